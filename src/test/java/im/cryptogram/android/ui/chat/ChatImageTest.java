/*
 * Drives the chat's photo flow in both directions against the test server and the peer. The photo
 * button shows a list dialog of common_photo_sources. Choosing the second entry starts an activity
 * for result, and the test answers it with a 1000 by 1500 PNG written to the cache dir. The app
 * must then store the image, send it to the peer scaled down as an image payload, and show it.
 * Afterwards the peer sends a 30 by 20 PNG, which must be shown at its own width and saved byte
 * for byte in AttachmentStorage's picture directory.
 */
package im.cryptogram.android.ui.chat;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import im.cryptogram.android.R;
import im.cryptogram.android.data.db.Message;
import im.cryptogram.android.data.network.model.MessagePayload;
import im.cryptogram.android.data.network.model.MessageType;
import im.cryptogram.android.data.repository.AttachmentStorage;

/**
 * Job 16: the photo button offers camera and gallery; a gallery pick is scaled to 720 px on its
 * long side, sent and shown; a received image is saved through AttachmentStorage and shown.
 */
public class ChatImageTest extends ChatTestBase {
    /**
     * Returns the width of the bitmap in the last history row's msg_image. It returns 0 when that
     * row is not laid out, has no image view or holds no bitmap yet, so until can keep polling
     * instead of throwing.
     */
    private static int lastImageWidth(ChatActivity chat) {
        View row = lastRow(chat);
        ImageView image = row == null ? null : (ImageView) row.findViewById(R.id.msg_image);
        return image == null || !(image.getDrawable() instanceof BitmapDrawable) ? 0
                : ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth();
    }

    @Test
    public void sendsAPickedImageScaledAndShowsAReceivedOne() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ChatActivity chat = openChat();
        chat.findViewById(R.id.chat_btn_photo).performClick();
        AlertDialog sources = (AlertDialog) ShadowDialog.getLatestDialog();
        ListAdapter offered = sources.getListView().getAdapter();
        List<CharSequence> items = new ArrayList<>();
        for (int i = 0; i < offered.getCount(); i++) {
            items.add((CharSequence) offered.getItem(i));
        }
        assertEquals(Arrays.asList(chat.getResources().getTextArray(R.array.common_photo_sources)), items);
        // Selects the second listed source by its position; no row view is passed.
        sources.getListView().performItemClick(null, 1, 1);

        ShadowActivity.IntentForResult pick = shadowOf(chat).getNextStartedActivityForResult();
        File photo = new File(chat.getCacheDir(), "photo.png");
        // 1500 is the long side, so the expected factor is 720 / 1500 = 0.48, which gives 1000 *
        // 0.48 = 480 wide and 720 high.
        Files.write(photo.toPath(), png(1000, 1500));
        shadowOf(chat).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        until("image sent", () -> !messages().isEmpty());
        MessagePayload sent = (MessagePayload) peer.await(MessageType.MESSAGE).getPayload();
        assertEquals("image", sent.getMsgType());
        // The sent body is the encoded image itself, so decoding it gives the scaled dimensions
        // directly.
        Bitmap scaled = BitmapFactory.decodeByteArray(sent.getMsgBody(), 0, sent.getMsgBody().length);
        assertEquals(480, scaled.getWidth());
        assertEquals(720, scaled.getHeight());
        until("sent image shown", () -> lastImageWidth(chat) == 480);

        byte[] image = png(30, 20);
        // 30 by 20 is already below 720 on its long side, and the row is expected to show it at
        // width 30.
        send("image", image);
        until("received image shown", () -> lastImageWidth(chat) == 30);
        // Index 1 is the received image and index 0 the one sent above.
        Message received = messages().get(1);
        File saved = new File(received.getImagePath());
        assertEquals(AttachmentStorage.instance.getPictureDir(), saved.getParentFile());
        assertArrayEquals(image, Files.readAllBytes(saved.toPath()));
    }
}
