package im.cryptogram.android.ui.base

import android.content.Context
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.view.View
import android.view.inputmethod.InputMethodManager
import im.cryptogram.android.ui.DebugLog

@Suppress("DEPRECATION")
abstract class BaseActivity : android.support.v7.a.d_2() {
    /**
     * Set after super.onResume and cleared before super.onPause, so it is true only between those
     * two calls.
     */
    private var resumed = false

    protected val isResumed: Boolean
        get() = resumed

    protected open fun checkLock() {
        DebugLog.log(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Force screen orientation
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
    }

    override fun onPause() {
        resumed = false
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        resumed = true
    }

    override fun onStart() {
        super.onStart()
        // Runs on every start, including a return from the background, not only on first creation.
        checkLock()
    }

    fun dismissKeyboard(view: View?) {
        try {
            val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            if (view != null) {
                imm.hideSoftInputFromWindow(view.windowToken, 0)
                return
            }
            // With no view given, the keyboard is hidden only while an editor is taking text. A
            // new View stands in when nothing has focus.
            if (imm.isAcceptingText) {
                imm.hideSoftInputFromWindow((currentFocus ?: View(this)).windowToken, 0)
            }
        } catch (e: Exception) {
            // Hiding the keyboard is best effort
        }
    }
}
