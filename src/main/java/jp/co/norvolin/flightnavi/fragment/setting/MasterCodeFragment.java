/*
 * Shows the master data screen inside the settings window. The view is built with a title, a back
 * button and an update button. Tapping update checks the network, runs MasterDataAsyncTask and,
 * once the task finishes, stores the new last-confirmed time and leaves the screen through
 * callOnbackButton. Clicks on other controls, the back button among them, go to the parent class's
 * onClick.
 */
package jp.co.norvolin.flightnavi.fragment.setting;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import jp.co.norvolin.flightnavi.R;
import jp.co.norvolin.flightnavi.common.AsyncCallback;
import jp.co.norvolin.flightnavi.common.http.NetworkUtil;
import jp.co.norvolin.flightnavi.masterdata.MasterDataAsyncTask;
import jp.co.norvolin.flightnavi.util.FlightNaviUtil;

/**
 * マスター情報画面クラス
 */
public class MasterCodeFragment extends ChildSettingWindowFragment {

    private Button mUpdateButton;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.master_code, container, false);
        mLayout = (LinearLayout) view.findViewById(R.id.master_linear_layout);
        // Consuming every touch on the root layout keeps taps from reaching the views that lie
        // under this screen.
        mLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        // title
        mTitle = (TextView) view.findViewById(R.id.child_setting_window_title_text);
        mTitle.setText(R.string.text_title_setting_group_master);

        // back button
        mBackButton = (ImageButton) view.findViewById(R.id.setting_window_back_button);
        mBackButton.setOnClickListener(this);

        // update button
        mUpdateButton = (Button) view.findViewById(R.id.update_master_button);
        mUpdateButton.setOnClickListener(this);
        //Set focus
        mUpdateButton.requestFocus();

        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        // update button
        case R.id.update_master_button:
            // With no network the task is not started, and the screen stays as it is.
            if(!NetworkUtil.networkCheck(getActivity(), R.string.c_015_msg_network)){
                return;
            }
            // The time is stored only in onExecute, so a cancelled update leaves the previously
            // recorded time unchanged and the screen open.
            new MasterDataAsyncTask(getActivity(), new AsyncCallback() {
                @Override
                public void onExecute() {
                    // Update last checked date time ofマスタデータ
                    FlightNaviUtil.updateLastConfirmDatetime(getActivity());
                    callOnbackButton(true, false);
                }
                @Override
                public void onCancelled() {
                }
            }) .execute();
            break;
        // Other controls
        default:
            // The back button is registered with this listener but has no case here, so its clicks
            // end up in this branch.
            super.onClick(v);
            break;
        }
    }
}
