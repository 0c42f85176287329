/*
 * Shows an OK/Cancel logout confirmation for one Account and reports the choice to a target
 * fragment. newInstance stores the account in the arguments and the listener as the target
 * fragment, and both are kept when the fragment is recreated. onCreateDialog reads them back,
 * picks the title and message for the account, and passes the account to the listener's positive
 * or negative callback.
 */
package jp.co.norvolin.flightnavi.fragment.accountdialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import jp.co.norvolin.flightnavi.R;

/**
 * ログアウト時の確認ダイアログ
 */
public class LogoutDialogFragment extends AccountDialogFragment {
    public static final String TAG = LogoutDialogFragment.class.getName();

    public interface LogoutDialogListener {
        public void onLogoutDialogPositiveClick(Account account);
        public void onLogoutDialogNegativeClick(Account account);
    }

    public static LogoutDialogFragment newInstance(Account account, LogoutDialogListener targetFragment) {
        // The listener must be a Fragment because it is kept as the target fragment; a null
        // listener passes this check.
        if(targetFragment != null && !(targetFragment instanceof Fragment)) {
            throw new RuntimeException("targetFragment is not Fragment");
        }

        LogoutDialogFragment newFragment = new LogoutDialogFragment();
        Bundle args = new Bundle();
        // The enum is Serializable, so the account can travel in the arguments Bundle and be
        // restored after the fragment is recreated.
        args.putSerializable(sBundleKeyAccount, account);
        newFragment.setArguments(args);
        newFragment.setTargetFragment((Fragment)targetFragment, 0);
        return newFragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Account account = (Account) getArguments().getSerializable(sBundleKeyAccount);

        // TWITTER gets its own logout message; JMB and any other value get the general logout
        // message.
        int message = (Account.TWITTER == account) ?
                R.string.c_023_dialog_message_twitter_logout :
                R.string.c_010_dialog_message_logout;

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(account.getTitleId())
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The target fragment is fetched when the button is clicked rather than
                        // captured earlier, so a recreated target fragment is still reached.
                        LogoutDialogListener listener = (LogoutDialogListener)getTargetFragment();
                        listener.onLogoutDialogPositiveClick(account);
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        LogoutDialogListener listener = (LogoutDialogListener)getTargetFragment();
                        listener.onLogoutDialogNegativeClick(account);
                    }
                });
        return builder.create();
    }
}
