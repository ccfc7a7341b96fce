/*
 * Builds a QR bitmap that carries the user's id and a digest of their RSA public key. The text is
 * Base64-encoded twice: first the key digest, then the whole "SNWD:1:..." string. decodeBase64
 * undoes only the outer layer.
 */
package im.cryptogram.android.data.repository

import android.graphics.Bitmap
import android.graphics.Color
import android.util.Base64
import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.qrcode.QRCodeWriter
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel
import im.cryptogram.android.crypto.CryptoHelper
import im.cryptogram.android.data.PreferenceStore
import java.nio.charset.Charset
import java.util.Hashtable

object QrCodeHelper {

    fun buildProfileQr(): Bitmap {

        val userId = PreferenceStore.INSTANCE.userId
        val enc = PreferenceStore.INSTANCE.getRsaPublicKey()
        val pubKey = CryptoHelper.INSTANCE.decodePublicKey(enc)
        // Base64.DEFAULT wraps lines and ends with a newline, so the digest is trimmed before it
        // goes into the colon-separated text.
        val keyHash = Base64.encodeToString(CryptoHelper.INSTANCE.md5(pubKey.encoded), Base64.DEFAULT)

        // Format: "SNWD:1:<userId>:<base64 digest of the public key>"
        val content = "SNWD:1:$userId:${keyHash.trim()}"
        // The outer Base64 layer uses ISO-8859-1, the same charset decodeBase64 uses, so decoding
        // gets back the same text.
        val str = Base64.encodeToString(content.toByteArray(Charset.forName("ISO-8859-1")), Base64.DEFAULT)
        return encodeQr(str)
    }


    private fun encodeQr(content: String): Bitmap {

        val hints = Hashtable<EncodeHintType, Any>()
        // Level L adds the least redundancy, which leaves the most room for data in a given symbol
        // size.
        hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.L)

        val result = QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, 256, 256, hints)

        val w = result.width
        // The height is taken from the width, so the bitmap is square.
        val h = w

        // RGB_565 is enough here because every pixel is pure black or white.
        val bmp = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565)
        for (y in 0..h - 1) {
            for (x in 0..w - 1) {
                bmp.setPixel(x, y, if (result.get(x, y)) Color.BLACK else Color.WHITE)
            }
        }
        return bmp
    }


    fun decodeBase64(base64str: String): String {
        return String(Base64.decode(base64str, Base64.DEFAULT),
                Charset.forName("ISO-8859-1"))
    }
}
