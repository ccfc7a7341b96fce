/*
 * Gives the app's activities a portrait lock, a resumed flag, a DebugLog call on every start and a
 * best-effort keyboard hide. onResume and onPause keep the flag in step with the lifecycle, and
 * onStart runs the overridable checkLock hook.
 */
package im.cryptogram.android.ui.base

import android.content.Context
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.view.View
import android.view.inputmethod.InputMethodManager
import im.cryptogram.android.ui.DebugLog

/**
 * The typed findViewById of newer SDKs, which AppCompatActivity's untyped override hides.
 */
@Suppress("UNCHECKED_CAST")
fun <T : View> android.app.Activity.findViewById(id: Int): T = findViewById<View>(id) as T

@Suppress("DEPRECATION")
abstract class BaseActivity : android.support.v7.app.AppCompatActivity() {
    /**
     * True only from the end of super.onResume until the start of onPause, so code running inside
     * either super call reads false.
     */
    private var resumed = false

    @get:JvmName("isResumedFlag") protected val isResumed: Boolean
        get() = resumed

    /**
     * Runs on each onStart; the default logs this activity through DebugLog, and subclasses may
     * override it.
     */
    protected open fun checkLock() {
        DebugLog.INSTANCE.log(this)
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
        checkLock()
    }

    open fun findCachedView(id: Int): View? = findViewById(id)

    /**
     * With a view, hides the keyboard for that view's window. Without one, it acts only while the
     * input method is accepting text, and it uses the focused view or else a new View that is not
     * attached to any window.
     */
    fun dismissKeyboard(view: View?) {
        try {
            val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            if (view != null) {
                imm.hideSoftInputFromWindow(view.windowToken, 0)
                return
            }
            if (imm.isAcceptingText) {
                imm.hideSoftInputFromWindow((currentFocus ?: View(this)).windowToken, 0)
            }
        } catch (e: Exception) {
            // Hiding the keyboard is best effort
        }
    }
}
