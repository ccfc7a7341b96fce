/*
 * Keeps the presenter in a support Loader so it can survive activity recreation, and attaches it
 * to this activity when the loader delivers it. onCreate starts the loader, and onLoadFinished
 * stores and attaches the presenter and then calls onPresenterAttached. onDestroy only detaches,
 * and onLoaderReset destroys.
 */
package im.cryptogram.android.ui.base

import android.content.Intent
import android.os.Bundle
import android.support.v4.app.LoaderManager

@Suppress("DEPRECATION")
abstract class BasePresenterActivity<P : Presenter<in V>, V : MvpView> : BaseActivity(), LoaderManager.LoaderCallbacks<P> {
    private val loaderId = 1

    /**
     * The cast is unchecked, so subclasses must implement V themselves.
     */
    protected val view: V
        @Suppress("UNCHECKED_CAST")
        get() = this as V

    protected var presenter: P? = null
        private set

    abstract fun createPresenterFactory(): @JvmSuppressWildcards PresenterFactory<P>

    abstract fun onPresenterAttached()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // When a loader with this id already exists, initLoader reuses it, so
        // createPresenterFactory runs only when no such loader exists yet.
        supportLoaderManager.initLoader(loaderId, null, this)
    }

    override fun onDestroy() {
        // Only detaches here. destroy() is called only from onLoaderReset below.
        presenter?.detach()
        super.onDestroy()
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        supportLoaderManager.initLoader(loaderId, null, this)
    }

    override fun onCreateLoader(id: Int, args: Bundle?): android.support.v4.content.Loader<P> {
        @Suppress("UNCHECKED_CAST")
        return PresenterLoader(this, createPresenterFactory()) as android.support.v4.content.Loader<P>
    }

    override fun onLoadFinished(loader: android.support.v4.content.Loader<P>, presenter: P) {
        // Keeps the first presenter delivered; later deliveries only reattach the view and call
        // the hook again.
        if (this.presenter == null) {
            this.presenter = presenter
        }
        this.presenter?.let {
            it.attach(view)
        }
        onPresenterAttached()
    }

    override fun onLoaderReset(loader: android.support.v4.content.Loader<P>) {
        presenter?.destroy()
    }
}
