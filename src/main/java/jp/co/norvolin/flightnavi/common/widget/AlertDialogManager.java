/*
 * Shows a one-button error alert with a title, icon and message, using the stored context. An
 * optional listener is told when OK is pressed. The cancelable flag set beforehand applies to
 * every dialog shown afterward. The two errorDialog overloads build the same dialog and differ
 * only in whether the message is a resource id or literal text.
 */
package jp.co.norvolin.flightnavi.common.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class AlertDialogManager {

    private Context context;
    private AlertDialogListener listener = null;
    private boolean mCancelable = true;

    public AlertDialogManager(Context context) {
        this.context = context;
    }

    public AlertDialogManager(Context context, AlertDialogListener listener) {
        this(context);
        this.listener = listener;
    }

    /**
     * The flag is read each time a dialog is built, so this affects only dialogs shown after the
     * call.
     */
    public void setCanecelable(boolean mCancelable){
        this.mCancelable = mCancelable;
    }

    /**
     * mgsResId is a string resource id for the message body.
     */
    public void errorDialog(int titleResId, int mgsResId, int iconResId) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(mgsResId);
        builder.setTitle(titleResId);
        builder.setIcon(iconResId);
        builder.setCancelable(mCancelable);
        builder.setPositiveButton("OK",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The listener is optional; without one, OK only closes the dialog.
                        if (listener != null) {
                            listener.onOkClick();
                        }
                        dialog.dismiss();
                    }
                });

        // show() creates and displays the dialog at once and nothing is returned, so callers
        // cannot dismiss it themselves.
        builder.show();
    }

    /**
     * The message here is literal text, for example one built at run time, rather than a resource
     * id.
     */
    public void errorDialog(int titleResId, CharSequence errorMgs, int iconResId) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(errorMgs);
        builder.setTitle(titleResId);
        builder.setIcon(iconResId);
        builder.setCancelable(mCancelable);
        builder.setPositiveButton("OK",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null) {
                            listener.onOkClick();
                        }
                        dialog.dismiss();
                    }
                });

        builder.show();
    }

    public interface AlertDialogListener {
        void onOkClick();
    }
}
