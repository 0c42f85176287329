/*
 * Shows the terms-of-use screen as a child setting window. It inflates the agreement layout, sets
 * its title and wires the back button to the base class's click handling, which reports back to
 * the host activity.
 */
package jp.co.norvolin.flightnavi.fragment.setting;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import jp.co.norvolin.flightnavi.R;

/**
 * 利用規約画面フラグメント<br>
 */
public class AgreemantFragment extends ChildSettingWindowFragment{

	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
	}



	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState)
	{
		View root = inflater.inflate(R.layout.agreement, container, false);

		mLayout = (LinearLayout)root.findViewById(R.id.agreement_linear_layout);
		// Consumes every touch on the layout so that touches do not reach views beneath this
		// window.
		mLayout.setOnTouchListener(new View.OnTouchListener(){
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// 画面の操作無効
				return true;
			}
		});
		mTitle = (TextView)root.findViewById(R.id.child_setting_window_title_text);
		mTitle.setText(R.string.text_setting_item_agreement);
		mBackButton = (ImageButton)root.findViewById(R.id.setting_window_back_button);
		mBackButton.setOnClickListener(this);

		// mLayout has to be set here because the base onPause uses its window token.
		mLayout.requestFocus();
		return root;
	}


}
