/*
 * Shows a one-button alert dialog whose message and button label come from string resource IDs
 * stored in the fragment arguments. The factory methods build that arguments bundle and may also
 * set a target fragment. onCreateDialog reads the arguments back and picks the listener, trying
 * the target fragment first and then the host activity. It then wires the positive button to call
 * that listener and dismiss the dialog. Because the IDs live in the arguments, the dialog can be
 * rebuilt when the fragment is recreated.
 */
package jp.co.norvolin.flightnavi.common;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import jp.co.norvolin.flightnavi.R;

/**
 * アラートダイアログを表示する。
 *
 */
public class SimpleDialogFragment extends DialogFragment {
	/**
	 * Passed as the fragment tag by show(FragmentManager), so the shown dialog can be found again
	 * by this tag.
	 */
	public static final String TAG = "jp.co.norvolin.flightnavi.common.SimpleDialogFragment";

	/** リスナー **/
	public interface OnSimpleDialogListener {

		/**
		 * ダイアログのボタンをクリックした時処理.
		 *
		 * <p>ターゲットフラグメントまたは親アクティビティーに実装し、
		 * ダイアログのボタンをクリックした時処理を実装する。</p>
		 */
		void onSimpleButtonClick();
	}

	/** ダイアログのボタン **/
	private static final int BUTTON_OK = R.string.button_dialog_ok;

	/**
	 * リスナー.
	 */
	private OnSimpleDialogListener mListener;

	/**
	 * メッセージIDを受取り、SimpleDialogFragmentを生成する。
	 *
	 * @param messageId メッセージID
	 * @return SimpleDialogFragment SimpleDialogFragment
	 */
	public static SimpleDialogFragment newInstance(int messageId) {
		// Uses the button_dialog_ok string as the button label.
		return newInstance(messageId, BUTTON_OK);
	}
	
	/**
	 * メッセージIDと名前ボタンIDを受取り、SimpleDialogFragmentを生成する。
	 * 
	 * @param messageId メッセージID
	 * @param buttonName 名前ボタンID
	 * @return SimpleDialogFragment SimpleDialogFragment
	 */
	public static SimpleDialogFragment newInstance(int messageId, int buttonName) {

		SimpleDialogFragment frg = new SimpleDialogFragment();
		Bundle args = new Bundle();
		// These keys must match the ones onCreateDialog reads; a missing key would make getInt
		// return 0, which is not a valid resource ID.
		args.putInt("buttonName", buttonName);
		args.putInt("message", messageId);
		frg.setArguments(args);
		return frg;
	}
	
	/**
	 * ターゲットフラグメントとメッセージIDを受取り、SimpleDialogFragmentを生成する。
	 * 使用する場合は、 ターゲットフラグメントで、
	 * OnSimpleDialogListenerを実装し、
	 * onSimpleButtonClickでターゲットフラグメント側でダイアログのボタンをタッチした時の処理を実装する。
	 * 
	 * @param targetFragment ターゲットフラグメント
	 * @param messageId メッセージID
	 * @return SimpleDialogFragment SimpleDialogFragment
	 */
	public static SimpleDialogFragment newInstance(Fragment targetFragment,
			int messageId) {
		return newInstance(targetFragment, messageId, BUTTON_OK);
	}

	/**
	 * ターゲットフラグメントとメッセージIDを受取り、SimpleDialogFragmentを生成する。
	 * 使用する場合は、 ターゲットフラグメントで、
	 * OnSimpleDialogListenerを実装し、
	 * onSimpleButtonClickでターゲットフラグメント側でダイアログのボタンをタッチした時の処理を実装する。
	 * 
	 * @param targetFragment ターゲットフラグメント
	 * @param messageId メッセージID
	 * @param buttonName 名前ボタンID
	 * @return SimpleDialogFragment SimpleDialogFragment
	 */
	public static SimpleDialogFragment newInstance(Fragment targetFragment,
			int messageId, int buttonName) {
		SimpleDialogFragment frg = new SimpleDialogFragment();
		Bundle args = new Bundle();
		args.putInt("buttonName", buttonName);
		args.putInt("message", messageId);
		frg.setArguments(args);
		// Request code 0; the target is used only so that onCreateDialog can pick it as the
		// listener.
		frg.setTargetFragment(targetFragment, 0);
		return frg;
	}

	/**
	 * ダイアログ生成する。
	 *
	 * @param savedInstanceState savedInstanceState
	 * @return dialog ダイアログ
	 */
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		final AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
		Bundle bundle = getArguments();
		int messageId = bundle.getInt("message");
		Resources res = getResources();
		dialog.setMessage(res.getString(messageId));
		Fragment fragment = getTargetFragment();
		FragmentActivity activity = getActivity();

		// newInstanceで、targetFragmentがある場合と無い場合でリスナーを代えるため、
		// フラグメントかアクティビティーのどちらかがリスナーを継承しているかチェックする。
		if (fragment != null
				&& (fragment instanceof OnSimpleDialogListener)) {
			mListener = (OnSimpleDialogListener) fragment;
		} else if (activity != null && (activity instanceof OnSimpleDialogListener)) {
			mListener = (OnSimpleDialogListener) activity;
		} else {
			// When neither the target fragment nor the activity implements the listener, creating
			// the dialog fails here instead of showing a button that has nothing to call.
			throw new RuntimeException("OnSimpleDialogListener "
					+ "が継承されていません。");
		}
		dialog.setPositiveButton(res.getString(bundle.getInt("buttonName")),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The listener runs before the dialog is dismissed.
						mListener.onSimpleButtonClick();
						SimpleDialogFragment.this.dismiss();
					}
				});

		Dialog alertDialog = dialog.create();
		// Only touches outside the dialog are blocked; the back key can still cancel it, and in
		// that case onSimpleButtonClick is not called.
		alertDialog.setCanceledOnTouchOutside(false);
		return alertDialog;
	}

	/**
	 * 表示
	 */
	public void show(FragmentManager fm) {
		// Always uses the fixed TAG, so callers pass only the FragmentManager.
		super.show(fm, TAG);
	}
}
