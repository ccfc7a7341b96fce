/*
 * Shows the terms of service from a bundled HTML asset in a WebView under a toolbar with an up
 * arrow. Every exit, whether the back key, the up arrow or a direct finish, goes through finish.
 * finish first starts SplashActivity and only then closes this screen. Views are found once and
 * kept in viewCache.
 */
package im.cryptogram.android.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;

import im.cryptogram.android.R;
import im.cryptogram.android.ui.base.BaseActivity;

import java.util.HashMap;

public final class TosActivity extends BaseActivity {
    private HashMap viewCache;

    @Override
    public View findCachedView(int id) {
        // The cache map is created on the first lookup.
        if(this.viewCache == null) {
            this.viewCache = new HashMap();
        }

        View view = (View)this.viewCache.get(id);
        // A view that isn't found is cached as null, and null reads as a miss, so findViewById
        // runs again on the next call for that id.
        if(view == null) {
            view = this.findViewById(id);
            this.viewCache.put(id, view);
        }

        return view;
    }

    @Override
    public void finish() {
        Intent intent = new Intent((Context)this, SplashActivity.class);
        // Brings back the start screen that opened this one instead of stacking a second.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        this.startActivity(intent);
        super.finish();
    }

    @Override
    public void onBackPressed() {
        // The back key is routed through finish instead of the default handling, so the splash
        // screen is shown again.
        this.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_tos);
        Toolbar toolbar = (Toolbar)this.findCachedView(R.id.toolbar);
        this.setSupportActionBar(toolbar);
        ActionBar actionBar = this.getSupportActionBar();
        if(actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        ((WebView)this.findCachedView(R.id.tos_web_view)).loadUrl("file:///android_asset/terms.html");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        switch(item.getItemId()) {
            // The toolbar's up arrow arrives as android.R.id.home and is treated like back; any
            // other item goes to the base class.
            case android.R.id.home:
                this.finish();
                handled = true;
                break;
            default:
                handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }
}
