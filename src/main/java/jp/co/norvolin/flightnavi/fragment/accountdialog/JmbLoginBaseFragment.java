/*
 * Hosts the JMB login form inside a settings window. On attach it keeps the host activity as an
 * EarthActivity. When its view is created, it inflates the window, makes it swallow touches, and
 * places a JmbLoginDialogFragment inside it through the activity's fragment manager.
 */
package jp.co.norvolin.flightnavi.fragment.accountdialog;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import jp.co.norvolin.flightnavi.EarthActivity;
import jp.co.norvolin.flightnavi.R;

public class JmbLoginBaseFragment extends Fragment implements View.OnClickListener {
    public static final String TAG = JmbLoginBaseFragment.class.getName();

    /**EarthActivity*/
    protected EarthActivity mEarthActivity;

    private FrameLayout mSettingWindow;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // EarthActivityのインスタンスをここでセットする。
        try {
            // Fails at attach time with a ClassCastException when the host is not an
            // EarthActivity, so later code can use mEarthActivity without checking its type.
            mEarthActivity = (EarthActivity) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement EarthOperation");
        }
    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        View view = inflater.inflate(R.layout.settings_window, container, false);
        mSettingWindow = (FrameLayout) view.findViewById(R.id.setting_window);
        // Returning true consumes every touch on the window, so taps do not reach the views behind
        // it.
        mSettingWindow.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        // Uses the activity's fragment manager, not the child one, so the login fragment is added
        // at activity level. commit() runs later, after this view has been returned and attached,
        // when setting_window can be found. The tag lets it be found again by
        // JmbLoginDialogFragment.TAG.
        FragmentManager fm = getActivity().getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        transaction.replace(R.id.setting_window, new JmbLoginDialogFragment(), JmbLoginDialogFragment.TAG);
        transaction.commit();

        return view;
    }

    @Override
    public void onClick(View v) {

    }

}
