/*
 * Wraps Java security and Curve25519 library calls behind one singleton: Base64 text for RSA keys,
 * RSA key pair generation, SHA256withRSA signing, MD5 digests and Curve25519 key pair generation.
 * Public keys come back through X.509 specs and private keys through PKCS#8, matching what
 * key.getEncoded returns for RSA keys, so encodeKey output fits the matching decode method.
 * Checked exceptions from the security APIs leave through sneakyThrow as they are, not wrapped.
 */
package im.cryptogram.android.crypto;

import kotlin.jvm.internal.Intrinsics;

import android.util.Base64;

import java.security.Key;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.KeySpec;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import org.whispersystems.curve25519.Curve25519;
import org.whispersystems.curve25519.Curve25519KeyPair;

public final class CryptoHelper {
    public static final CryptoHelper INSTANCE;
    /**
     * Set to 2048 in the static block, so each generated RSA pair has a 2048-bit modulus.
     */
    private static int keySize;
    private static byte[] iv;

    public final String encodeKey(Key key) {
        Intrinsics.checkParameterIsNotNull(key, "key");
        // Base64.DEFAULT puts line breaks into output this long; the decode methods use the same
        // flag.
        String s = Base64.encodeToString(key.getEncoded(), Base64.DEFAULT);
        return s;
    }

    public final KeyPair generateRsaKeyPair() {
        try {
            KeyPairGenerator keyPairGenerator = KeyPairGenerator.getInstance("RSA");
            keyPairGenerator.initialize(keySize);
            KeyPair pair = keyPairGenerator.genKeyPair();
            Intrinsics.checkExpressionValueIsNotNull(pair, "keyPairGenerator.genKeyPair()");
            return pair;
        } catch (Throwable thrown) {
            // sneakyThrow always throws, so this throw is never reached; it only tells the
            // compiler that the method cannot fall through.
            throw sneakyThrow(thrown);
        }
    }

    public final PrivateKey decodePrivateKey(String key) {
        try {
            Intrinsics.checkParameterIsNotNull(key, "key");
            byte[] keyBytes = Base64.decode(key, Base64.DEFAULT);
            KeySpec keySpec = (KeySpec)(new PKCS8EncodedKeySpec(keyBytes));
            // Throws InvalidKeySpecException, passed up unchecked, when the decoded bytes are not
            // a PKCS#8 RSA key, for example when a public key string is passed in.
            PrivateKey privateKey = KeyFactory.getInstance("RSA").generatePrivate(keySpec);
            Intrinsics.checkExpressionValueIsNotNull(privateKey, "KeyFactory.getInstance(\"…EncodedKeySpec(keyBytes))");
            return privateKey;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    public final byte[] md5(byte[] data) {
        try {
            Intrinsics.checkParameterIsNotNull(data, "data");
            // Returns a new 16-byte digest; the input array is only read.
            return MessageDigest.getInstance("MD5").digest(data);
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    public final byte[] sign(byte[] bytes, PrivateKey privateKey) {
        try {
            Intrinsics.checkParameterIsNotNull(bytes, "bytes");
            Intrinsics.checkParameterIsNotNull(privateKey, "privateKey");
            // A new Signature is made on each call, so no signing state is shared between calls.
            Signature signature = Signature.getInstance("SHA256withRSA");
            signature.initSign(privateKey);
            signature.update(bytes);
            byte[] signed = signature.sign();
            Intrinsics.checkExpressionValueIsNotNull(signed, "signature.sign()");
            return signed;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    public final PublicKey decodePublicKey(String key) {
        try {
            Intrinsics.checkParameterIsNotNull(key, "key");
            byte[] keyBytes = Base64.decode(key, Base64.DEFAULT);
            KeySpec keySpec = (KeySpec)(new X509EncodedKeySpec(keyBytes));
            PublicKey publicKey = KeyFactory.getInstance("RSA").generatePublic(keySpec);
            Intrinsics.checkExpressionValueIsNotNull(publicKey, "KeyFactory.getInstance(\"…EncodedKeySpec(keyBytes))");
            return publicKey;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    public final Curve25519KeyPair generateCurve25519KeyPair() {
        // Asks the library for its "best" provider and returns its key pair unchanged.
        Curve25519KeyPair keyPair = Curve25519.getInstance("best").generateKeyPair();
        Intrinsics.checkExpressionValueIsNotNull(keyPair, "cipher.generateKeyPair()");
        return keyPair;
    }

    private CryptoHelper() {
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Generic casts are erased at run time, so the original checked exception goes up
        // unchanged; the RuntimeException return type lets callers write throw sneakyThrow(e).
        throw (T) thrown;
    }

    static {
        CryptoHelper instance = new CryptoHelper();
        INSTANCE = instance;
        keySize = 2048;
        iv = new byte[]{1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16};
    }
}
