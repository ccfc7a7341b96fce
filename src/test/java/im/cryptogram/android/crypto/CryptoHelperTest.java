/*
 * Generates an RSA pair through CryptoHelper and checks its modulus length. Both keys go through
 * encodeKey and the matching decoder and must come back equal. A signature made with the decoded
 * private key must verify for the decoded public key and fail for altered data.
 */
package im.cryptogram.android.crypto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.PublicKey;
import java.security.Signature;
import java.security.interfaces.RSAPublicKey;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The RSA pair the app signs in with: its size, its Base64 round trip and its signature. */
@RunWith(RobolectricTestRunner.class)
public class CryptoHelperTest {
    private final CryptoHelper crypto = CryptoHelper.INSTANCE;

    /**
     * Verifies with the JCA's own SHA256withRSA rather than through CryptoHelper, so sign must
     * produce signatures of exactly that algorithm for the test to pass.
     */
    private static boolean verifies(byte[] data, byte[] sig, PublicKey key) throws Exception {
        Signature signature = Signature.getInstance("SHA256withRSA");
        signature.initVerify(key);
        signature.update(data);
        return signature.verify(sig);
    }

    @Test
    public void rsaPairRoundTripsThroughBase64AndSignsForItsPublicKey() throws Exception {
        KeyPair pair = crypto.generateRsaKeyPair();
        assertEquals(2048, ((RSAPublicKey) pair.getPublic()).getModulus().bitLength());
        PublicKey publicKey = crypto.decodePublicKey(crypto.encodeKey(pair.getPublic()));
        assertEquals(pair.getPublic(), publicKey);
        assertEquals(pair.getPrivate(), crypto.decodePrivateKey(crypto.encodeKey(pair.getPrivate())));

        byte[] data = "payload".getBytes(StandardCharsets.UTF_8);
        byte[] sig = crypto.sign(data, crypto.decodePrivateKey(crypto.encodeKey(pair.getPrivate())));
        assertTrue(verifies(data, sig, publicKey));
        // Changing one letter's case changes the bytes, so the same signature must be rejected.
        assertFalse(verifies("payloaD".getBytes(StandardCharsets.UTF_8), sig, publicKey));
    }
}
