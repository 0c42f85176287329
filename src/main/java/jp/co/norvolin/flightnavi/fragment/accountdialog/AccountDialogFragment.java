/*
 * Base dialog fragment for account dialogs. It gives subclasses a Bundle key for their argument
 * and an Account enum that maps each account kind to its title string resource.
 */
package jp.co.norvolin.flightnavi.fragment.accountdialog;

import androidx.fragment.app.DialogFragment;

import jp.co.norvolin.flightnavi.R;

public class AccountDialogFragment extends DialogFragment {

    /**
     * Subclasses store the Account argument under this key; using the enum's class name keeps it
     * distinct from other keys.
     */
    protected static final String sBundleKeyAccount = Account.class.getName();

    public enum Account {

        JMB(R.string.text_setting_item_jmb),
        TWITTER(R.string.text_setting_item_twitter);

        private int mTitleId;

        private Account(int titleId)
        {
            mTitleId = titleId;
        }

        /**
         * ダイアログのタイトルを取得
         * @return string resource id
         */
        public int getTitleId()
        {
            return mTitleId;
        }
    }
}
