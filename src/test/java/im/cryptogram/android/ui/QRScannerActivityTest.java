/*
 * Tests the QR scanner screen reached from the contact list. Each setUp signs the app in afresh
 * against the test server with a new database and opens the scanner from the intent the QR button
 * started. It also signs in a ProtocolPeer with a known RSA key pair, and QrCodeHelper draws that
 * peer's profile code. The tests hand the scanner decoded results directly, skipping the camera:
 * the peer's real code leads through a confirm dialog to a contact request at the peer, and
 * malformed codes give the invalid-code toast. A separate scanner instance checks that the camera
 * is released on pause and opened again on resume.
 */
package im.cryptogram.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.support.v4.app.DialogFragment;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.lang.reflect.Field;
import java.security.KeyPair;
import java.util.Collections;

import me.dm7.barcodescanner.core.BarcodeScannerView;
import me.dm7.barcodescanner.core.CameraWrapper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import im.cryptogram.android.R;
import im.cryptogram.android.crypto.CryptoHelper;
import im.cryptogram.android.data.PreferenceStore;
import im.cryptogram.android.data.network.model.MessageType;
import im.cryptogram.android.data.network.model.PublicKeyPayload;
import im.cryptogram.android.data.repository.ContactRepository;
import im.cryptogram.android.data.repository.QrCodeHelper;
import im.cryptogram.android.testing.ProtocolPeer;
import im.cryptogram.android.testing.Stand;
import im.cryptogram.android.ui.contacts.ContactListActivity;
import im.cryptogram.android.ui.contacts.ContactListActivityTest;

@RunWith(RobolectricTestRunner.class)
public class QRScannerActivityTest {

    private ProtocolPeer peer;
    private QRScannerActivity scanner;

    /** Signs in, opens the scanner from the contact list's QR button; a peer with known keys. */
    @Before
    public void setUp() throws Exception {
        // Order matters: server() points the app at the test server before it connects, signOut
        // closes any connection left from an earlier test so this one signs in anew, and
        // freshDatabase makes the repositories use this test's database.
        Stand.server();
        Stand.signOut();
        Stand.freshDatabase();
        ContactListActivity contacts = ContactListActivityTest.signIn(false);
        contacts.findViewById(R.id.toolbar_qr_btn).performClick();
        Intent intent = shadowOf(contacts).getNextStartedActivity();
        assertEquals(QRScannerActivity.class.getName(), intent.getComponent().getClassName());
        scanner = Robolectric.buildActivity(QRScannerActivity.class, intent).setup().get();
        // The peer registers with a generated key, so its public key is known here for drawing its
        // code.
        KeyPair keys = CryptoHelper.INSTANCE.generateRsaKeyPair();
        peer = ProtocolPeer.connect(Stand.server().url());
        peer.signIn(keys.getPublic().getEncoded());
        // The code on the peer's screen: QrCodeHelper with the peer's own id and key.
        String userId = PreferenceStore.INSTANCE.getUserId();
        String publicKey = PreferenceStore.INSTANCE.getRsaPublicKey();
        // buildProfileQr is given the peer's user id and public key through the stored values,
        // which are swapped in for the call and restored right after, so the app stays signed in
        // as itself.
        PreferenceStore.INSTANCE.setUserId(peer.id());
        PreferenceStore.INSTANCE.setRsaPublicKey(CryptoHelper.INSTANCE.encodeKey(keys.getPublic()));
        peerCode = QrCodeHelper.INSTANCE.buildProfileQr();
        PreferenceStore.INSTANCE.setUserId(userId);
        PreferenceStore.INSTANCE.setRsaPublicKey(publicKey);
    }

    private Bitmap peerCode;

    @After
    public void tearDown() {
        ContactListActivityTest.destroyStarted();
        // Closes the peer's WebSocket connection to the server.
        peer.close();
    }

    /** What ZXingScannerView hands its ResultHandler for this picture. */
    static Result scan(Bitmap bitmap) throws Exception {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // One ARGB int per pixel, read row by row with the bitmap's width as stride; a 200 by 200
        // code gives 40,000 ints for the luminance source.
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        RGBLuminanceSource source = new RGBLuminanceSource(width, height, pixels);
        // The picture holds the code alone, as the screen shows it, so it is read as a pure barcode.
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source)),
                Collections.singletonMap(DecodeHintType.PURE_BARCODE, Boolean.TRUE));
    }

    /**
     * Builds the Result the scanner would get for a code holding this text: the text's bytes
     * Base64-encoded, in QR format, with no raw bytes or result points.
     */
    static Result code(String text) {
        String encoded = Base64.encodeToString(text.getBytes(), Base64.DEFAULT);
        return new Result(encoded, null, null, BarcodeFormat.QR_CODE);
    }

    @Test
    public void scannedProfileCodeSendsARequest() throws Exception {
        scanner.handleResult(scan(peerCode));
        Stand.until("request dialog", () -> scanner.getSupportFragmentManager().findFragmentByTag("requestDialog") != null);
        DialogFragment dialog = (DialogFragment) scanner.getSupportFragmentManager().findFragmentByTag("requestDialog");
        // Confirming the dialog sends the request. The peer must then receive it with a 32-byte
        // public key, the peer must be stored as a contact, and the scanner must finish.
        dialog.getDialog().findViewById(R.id.dialog_positive_btn).performClick();

        PublicKeyPayload request = (PublicKeyPayload) peer.await(MessageType.CONTACT_REQUEST).getPayload();
        assertEquals(32, request.getPublicKey().length);
        assertEquals(peer.id(), ContactRepository.instance.findContact(peer.id()).getId());
        assertTrue(scanner.isFinishing());
    }

    @Test
    public void codeOfAnotherShapeOrWrongHashIsRefused() {
        String invalid = scanner.getString(R.string.err_qr_not_valid);
        // Three colon-separated fields with no hash are refused at once, so the toast is checked
        // without waiting.
        scanner.handleResult(code("SNWD:1:" + peer.id()));
        assertEquals(invalid, ShadowToast.getTextOfLatestToast());

        // Clearing the toast keeps the next check from passing on the first refusal.
        ShadowToast.reset();
        // With a fourth field that does not match, refusal is not immediate, hence the wait, and
        // no request dialog may appear.
        scanner.handleResult(code("SNWD:1:" + peer.id() + ":AAAAAAAAAAAAAAAAAAAAAA=="));
        Stand.until("refused", () -> invalid.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(null, scanner.getSupportFragmentManager().findFragmentByTag("requestDialog"));
    }

    @Test
    public void cameraIsReleasedWhilePausedAndOpenedAgainOnResume() {
        // The permission is granted so the scanner can open the camera; a fresh activity built
        // without an intent is used, apart from the one made in setUp.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        ActivityController<QRScannerActivity> controller = Robolectric.buildActivity(QRScannerActivity.class).setup();
        Stand.until("camera open", () -> camera(controller.get()) != null);
        Camera first = camera(controller.get());
        // Pausing must release the camera the view held; resuming opens one again, which is then
        // looked up through the view anew.
        controller.pause();
        assertTrue(shadowOf(first).isReleased());
        controller.resume();
        Stand.until("camera open again", () -> camera(controller.get()) != null);
        assertFalse(shadowOf(camera(controller.get())).isReleased());
    }

    /** The camera the scanner view holds, or null. */
    private static Camera camera(QRScannerActivity activity) {
        // Relies on the scanner view being the first child of the content view; its private camera
        // wrapper is read by reflection and is null while no camera is held.
        View view = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        try {
            Field field = BarcodeScannerView.class.getDeclaredField("mCameraWrapper");
            field.setAccessible(true);
            CameraWrapper wrapper = (CameraWrapper) field.get(view);
            return wrapper == null ? null : wrapper.mCamera;
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
