/*
 * Shows an agreement layout in a dialog that back presses and outside taps cannot cancel. Tapping
 * the close button reports acceptance, with the "no more" checkbox state, to a listener and then
 * dismisses. The root view consumes the back key and forwards each key-up to the same listener.
 * The listener is looked up on every event: the parent fragment if it implements the interface,
 * otherwise the hosting activity. Events are dropped unless the dialog is resumed.
 */
package jp.co.norvolin.flightnavi.fragment.mediaplayer;

import android.app.Dialog;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CheckBox;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import jp.co.norvolin.flightnavi.R;

public class AgreementDialog extends DialogFragment {

    public interface AgreementDialogListener {
        void onAgreementDialogAccepted(boolean isNoMoreChecked);
        void onAgreementDialogOnBackKeyPressed(int keyCode, KeyEvent keyEvent);
    }

    /**
     * Attaches an empty argument bundle; nothing in this class reads arguments.
     */
    public static AgreementDialog newInstance() {
        AgreementDialog fragment = new AgreementDialog();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style has to be set before onCreateDialog builds the dialog, which is why it goes in
        // onCreate.
        setStyle(STYLE_NORMAL, R.style.Theme_AppCompat_Light_Dialog);
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // With cancelling off, the dialog can only be closed through the close button.
        // onCreateView also sets the fragment-level flag to false, so the flag DialogFragment
        // applies to its dialog agrees with this one.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        // A window feature has to be requested before the dialog's content is set, which happens
        // after this method returns.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.dialog_agreement, container, false);

        final View btnClose      = view.findViewById(R.id.btn_close);
        final CheckBox noMoreCheckBox = view.findViewById(R.id.agree_chk_btn);

        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener, because the fragment is not resumed, the tap is ignored and
                // the dialog stays open, since dismiss sits inside the check.
                final AgreementDialogListener listener = getListenerIfResumed();
                if (listener != null) {
                    listener.onAgreementDialogAccepted(noMoreCheckBox.isChecked());
                    dismiss();
                }
            }
        });

        setCancelable(false);
        // The root view must be focusable in touch mode to take focus and so receive key events
        // through the listener below.
        view.setFocusableInTouchMode(true);
        view.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Both down and up are consumed, so the back key never reaches default handling.
                // Only the up event is forwarded, and only while resumed.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    final AgreementDialogListener listener = getListenerIfResumed();
                    if (listener != null && event.getAction() == KeyEvent.ACTION_UP) {
                        listener.onAgreementDialogOnBackKeyPressed(keyCode, event);
                    }
                    return true;
                }
                return false;
            }
        });
        return view;
    }

    @Nullable
    private AgreementDialogListener getListenerIfResumed() {
        if (!this.isResumed()) {
            return null;
        }
        // The parent fragment wins when it implements the listener, so a dialog shown from a child
        // fragment reports there. Otherwise the hosting activity is cast to the listener.
        Fragment parent = getParentFragment();
        if (parent != null && parent instanceof AgreementDialogListener) {
            return (AgreementDialogListener) parent;
        } else {
            return (AgreementDialogListener) getActivity();
        }
    }
}
