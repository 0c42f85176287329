/*
 * Shows an indeterminate progress dialog while background work runs. newInstance stores the title
 * and message in the arguments Bundle, where onCreateDialog reads them. It also sets whether the
 * user can cancel and keeps the listener that onCancel notifies.
 */
package jp.co.norvolin.flightnavi.fragment.setting;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;

/**
 * 非同期処理中に表示するプログレスダイアログ
 */
public class AsyncProgressDialog extends DialogFragment {

    private static final String KEY_TITLE = "title";
    private static final String KEY_MESSAGE = "message";

    /**
     * Held only in this field, not in the arguments, so a fragment the system recreates has none;
     * onCancel checks for null.
     */
    private CancelListener mCancelListener;

    /**
     * キャンセルされた時に呼ばれるリスナー
     */
    public interface CancelListener {
        void canceled(DialogInterface dialog);
    }

    public static AsyncProgressDialog newInstance(String title, String message, boolean cancelable, CancelListener listener) {
        AsyncProgressDialog dialog = new AsyncProgressDialog();
        Bundle args = new Bundle();
        args.putString(KEY_TITLE, title);
        args.putString(KEY_MESSAGE, message);
        dialog.setArguments(args);
        // Set on the fragment, so it decides whether back or an outside touch cancels the dialog.
        dialog.setCancelable(cancelable);
        dialog.mCancelListener = listener;
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        ProgressDialog dialog = new ProgressDialog(getActivity());
        dialog.setTitle(getArguments().getString(KEY_TITLE));
        dialog.setMessage(getArguments().getString(KEY_MESSAGE));
        // Shows a spinning indicator with no progress value.
        dialog.setIndeterminate(true);
        return dialog;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Runs only on a user cancel, not on dismiss.
        super.onCancel(dialog);
        if (mCancelListener != null) {
            mCancelListener.canceled(dialog);
        }
    }
}
