/*
 * Shows an alert with confirm and cancel buttons; its title, message and optional confirm label
 * come from the fragment arguments. Callers build it through FACTORY, from strings or from
 * resource IDs, and the factory packs the texts into a Bundle. onCreateDialog reads them back when
 * the dialog is created. Confirming delivers true through BaseResultDialog, and cancelling reports
 * a cancellation instead of false.
 */
package im.cryptogram.android.ui.misc.dialog;

import kotlin.jvm.internal.DefaultConstructorMarker;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;

import im.cryptogram.android.R;

import java.util.HashMap;

public final class ConfirmDialog extends BaseResultDialog<Boolean> {

    /**
     * The constructor that takes a marker lets this shared instance be created outside the nested
     * class, whose no-argument constructor is private.
     */
    public static final ConfirmDialogFactory FACTORY = new ConfirmDialogFactory(null);
    private HashMap viewCache;

    @Override
    public Dialog onCreateDialog(Bundle bundle) {
        String string = getArguments().getString("confirmBtn");
        // A missing or null label falls back to the common_confirm text. That is what happens when
        // a factory call leaves confirmBtn out or passes 0.
        string = string == null ? getString(R.string.common_confirm) : string;
        // The factory must have set the arguments. Title and message default to empty strings when
        // absent.
        final AlertDialog.Builder builder = new AlertDialog.Builder(getContext())
                .setTitle((CharSequence) getArguments().getString("title", ""))
                .setMessage((CharSequence) getArguments().getString("message", ""))
                .setPositiveButton((CharSequence) string, new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialogInterface, int which) {
                        // This is the only place a result is delivered, and it is always true.
                        deliverResult(true);
                    }
                })
                .setNegativeButton(R.string.common_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialogInterface, int which) {
                        // Cancelling calls the cancel callback instead of delivering false, so a
                        // result listener only hears confirmations.
                        notifyCancelled();
                    }
                });
        AlertDialog dialog = builder.create();
        return (Dialog) dialog;
    }

    @Override
    public void onDestroyView() {
        // The base onDestroyView already calls this overridden method, so the next line repeats it
        // with no further effect. This class keeps its own viewCache, separate from the private
        // one in the base class.
        super.onDestroyView();
        _$_clearFindViewByIdCache();
    }

    @Override
    public void _$_clearFindViewByIdCache() {
        if (this.viewCache != null) {
            this.viewCache.clear();
        }
    }


    public static final class ConfirmDialogFactory {

        public static ConfirmDialog newInstance$default(ConfirmDialogFactory factory, Context ctx, int title, int message, int confirmBtn, int mask, Object handler) {
            // Bit 3 of mask marks the fourth parameter as omitted. It then becomes 0, which
            // newInstance maps to no custom label.
            if ((mask & 8) != 0)
                confirmBtn = 0;
            return factory.newInstance(ctx, title, message, confirmBtn);
        }

        public static ConfirmDialog newInstance$default(ConfirmDialogFactory factory, String title, String message, String confirmBtn, int mask, Object handler) {
            // Bit 2 marks confirmBtn as omitted. Null then selects the default confirm text in
            // onCreateDialog.
            if ((mask & 4) != 0)
                confirmBtn = ((String) null);
            return factory.newInstance(title, message, confirmBtn);
        }

        /**
         * Passes the texts in the arguments bundle rather than in fields, so they are read back
         * from getArguments() in onCreateDialog.
         */
        public final ConfirmDialog newInstance(String title, String message, String confirmBtn) {
            ConfirmDialog dialog = new ConfirmDialog();
            Bundle bundle;
            Bundle args = bundle = new Bundle();
            Bundle $receiver = bundle;
            // These keys must match the ones onCreateDialog reads: title, message and confirmBtn.
            $receiver.putString("title", title);
            $receiver.putString("message", message);
            $receiver.putString("confirmBtn", confirmBtn);
            dialog.setArguments(args);
            return dialog;
        }

        public final ConfirmDialog newInstance(Context ctx, int title, int message, int confirmBtn) {
            // Title and message must be valid string resource IDs. A confirmBtn of 0 or below
            // means no custom label, so newInstance(ctx, t, m, 0) passes null.
            String string = ctx.getString(title);
            String string$value = ctx.getString(message);
            ConfirmDialog dialog = newInstance(string, string$value,
                    confirmBtn <= 0 ? ((String) null) : ctx.getString(confirmBtn));
            return dialog;
        }


        private ConfirmDialogFactory() {
        }

        public ConfirmDialogFactory(DefaultConstructorMarker $constructor_marker) {
            this();
        }
    }
}
