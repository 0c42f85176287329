/*
 * Base class for setting sub-windows. On attach it takes the host activity as the back-button
 * listener, it turns a click on the shared back button into that callback, and on pause it hides
 * the soft keyboard. Subclasses inflate their own layout, fill the protected views and pass clicks
 * they do not handle to this onClick.
 */
package jp.co.norvolin.flightnavi.fragment.setting;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import jp.co.norvolin.flightnavi.R;

/**
 * 子設定ウィンドウフラグメント<br>
 */
public class ChildSettingWindowFragment extends Fragment implements View.OnClickListener{

	/**
	 * 子設定ウィンドウイベントリスナーインターフェース
	 */
	public interface OnBackButtonClickListener
	{
		/**
		 * recall and isPanicMode are passed through unchanged from callOnbackButton; the plain
		 * back button sends false for both.
		 */
		void onBackButtonClicked(Fragment frag, boolean recall, boolean isPanicMode);
	}

	protected OnBackButtonClickListener mListener;

	// プロパティ
	protected TextView mTitle;
	protected LinearLayout mLayout;
	public ImageButton mBackButton;

	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);

		try
		{
			// Rethrows with a clearer message when the activity does not implement the listener,
			// so attaching to the wrong host fails at once.
			mListener = (OnBackButtonClickListener) activity;
		} catch (ClassCastException e)
		{
			throw new ClassCastException(activity.toString() + " must implement OnBackButtonClickListener");
		}
	}

	@Override
	public void onClick(View v)
	{
		int id = v.getId();

		switch(id)
		{
		case R.id.setting_window_back_button: // バックボタン
			callOnbackButton(false, false);
			break;
		}
	}

	@Override
	public void onPause()
	{
		super.onPause();

		InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		// Uses mLayout's window token, so every subclass must assign mLayout in onCreateView.
		inputMethodManager.hideSoftInputFromWindow(mLayout.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}

	/*
	 * バックボタンイベントを呼び出す
	 */
	protected void callOnbackButton(boolean recallFlg, boolean isPanicMode)
	{
		mListener.onBackButtonClicked(this, recallFlg, isPanicMode);
	}
}
