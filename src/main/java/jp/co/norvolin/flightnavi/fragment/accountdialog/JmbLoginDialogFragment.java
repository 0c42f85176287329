/*
 * Reuses the settings JMB login screen inside the dialog. It builds the parent class's view and
 * then swaps the back button's image for a close icon.
 */
package jp.co.norvolin.flightnavi.fragment.accountdialog;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import jp.co.norvolin.flightnavi.R;
import jp.co.norvolin.flightnavi.fragment.setting.JmbLoginFragment;

public class JmbLoginDialogFragment extends JmbLoginFragment {
    public static final String TAG = JmbLoginDialogFragment.class.getName();

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        View view = super.onCreateView(inflater, container, savedInstanceState);

        // mBackButton is read only after super.onCreateView has built the view, which is why this
        // line follows the super call.
        mBackButton.setImageResource(R.drawable.btn_head_close);

        return view;
    }
}
