/*
 * Scans QR codes, checks that a scanned code names a user whose public key matches the hash it
 * carries, and offers to add that user as a contact. The camera runs only while the activity is
 * resumed and has camera permission: onResume starts it and registers this activity as result
 * handler, and onPause and onDestroy stop it. Each scan arrives in handleResult, which fetches the
 * profile. A match opens ContactRequestDialog; anything else shows an error and resumes scanning.
 */
package im.cryptogram.android.ui

import android.Manifest
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat
import android.support.v7.app.AlertDialog
import android.util.Base64
import android.widget.Toast
import me.dm7.barcodescanner.zxing.ZXingScannerView
import com.google.zxing.Result
import im.cryptogram.android.R
import im.cryptogram.android.crypto.CryptoHelper
import im.cryptogram.android.data.network.model.UserProfile
import im.cryptogram.android.data.repository.ContactRepository
import im.cryptogram.android.data.repository.ProfileRepository
import im.cryptogram.android.data.repository.QrCodeHelper
import im.cryptogram.android.ui.base.BaseActivity
import im.cryptogram.android.ui.misc.dialog.ContactRequestDialog

class QRScannerActivity : BaseActivity(), ZXingScannerView.ResultHandler {

    /**
     * Request code used by both permission requests and checked in onRequestPermissionsResult.
     */
    private val requestCode = 1
    private var scannerView: ZXingScannerView? = null

    override fun handleResult(rawResult: Result) {
        try {
            // The decoded text is split on colons, with the third part as user id and the fourth
            // as key hash, so "a:b:u1:h" gives user "u1" and hash "h". Fewer than four parts
            // throws here and is caught below.
            val array = QrCodeHelper.decodeBase64(rawResult.text).split(":")
            val userId = array[2]
            val pubKeyHash = array[3].trim()

            ProfileRepository.getProfile(userId)
                .doOnNext(rx.functions.Action1<UserProfile> {
                    // The profile's public key is hashed with md5 and Base64 encoded. Both sides
                    // are trimmed because Base64.DEFAULT ends its output with a line break. A
                    // mismatch thrown inside doOnNext reaches the error callback.
                    val b64hash = Base64.encodeToString(CryptoHelper.INSTANCE.md5(it.publicKey), Base64.DEFAULT)
                    if (b64hash.trim() != pubKeyHash.trim())
                        throw IllegalArgumentException("Wrong hash!")
                })
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(rx.functions.Action1<UserProfile> { showProfileConfirm(it) }, rx.functions.Action1<Throwable> { showInvalidQr() })
        } catch (e: Exception) {
            showInvalidQr()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val scannerView = ZXingScannerView(this)
        this.scannerView = scannerView
        scannerView.setFormats(listOf(com.google.zxing.BarcodeFormat.QR_CODE))
        setContentView(scannerView)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !hasCameraPermission()) {
            requestCameraPermission()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        scannerView?.stopCamera()
    }

    override fun onPause() {
        super.onPause()
        // Released for other apps while in the background; onResume starts it again.
        scannerView?.stopCamera()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        // Nothing to do when the request is not this one, was cancelled (empty results) or was
        // granted, since onResume starts the camera once permission exists.
        if (requestCode != this.requestCode || grantResults.isEmpty() || grantResults[0] == PackageManager.PERMISSION_GRANTED)
            return

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
            return

        // The user is asked again only while the system still allows a rationale; after a
        // permanent denial nothing happens.
        if (shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)) {
            showConfirmDialog("You need to allow access to both the permissions") {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    requestPermissions(arrayOf(Manifest.permission.CAMERA), this.requestCode)
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!hasCameraPermission()) {
                requestCameraPermission()
            } else {
                // A new scanner view is created and shown only if none exists yet.
                val scanner = scannerView ?: ZXingScannerView(this).also {
                    scannerView = it
                    setContentView(it)
                }

                scanner.setResultHandler(this)
                scanner.startCamera()
            }
        }
    }

    private fun showProfileConfirm(profile: UserProfile) {
        val alertDialog = ContactRequestDialog.newInstance(profile.id, profile.username, profile.avatar720)
        alertDialog.setResultCallback {
            ContactRepository.instance.createContact(profile.id, profile)
            finish()
        }
        // Cancelling resumes the preview so the next code can be delivered to handleResult.
        alertDialog.setCancelCallback { scannerView?.resumeCameraPreview(this) }
        alertDialog.show(supportFragmentManager, "requestDialog")
    }

    private fun showConfirmDialog(message: String, doOnOkListener: () -> Unit) {
        val alertDialog = AlertDialog.Builder(this@QRScannerActivity)
            .setMessage(message)
            .setPositiveButton("OK") { _, _ -> doOnOkListener() }
            .setNegativeButton("Cancel", null)
            .create()
        alertDialog.show()
    }

    private fun showInvalidQr() {
        // Resumes the preview after the last result so another code can be scanned.
        scannerView?.resumeCameraPreview(this)
        Toast.makeText(this@QRScannerActivity, R.string.err_qr_not_valid, Toast.LENGTH_SHORT).show()
    }

    private fun hasCameraPermission(): Boolean =
        ContextCompat.checkSelfPermission(applicationContext, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED

    private fun requestCameraPermission() {
        ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.CAMERA), requestCode)
    }

}
