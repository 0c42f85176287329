/*
 * Decides on creation whether to open the reservation check directly or to ask first about logging
 * in. The arguments must hold a "domint" string that picks domestic or international.
 * checkAuthInfo then reads a per-type asked-before preference and checks whether member info is
 * stored. A first visit without member info records the preference and shows a confirm dialog: its
 * OK opens the login screen and its cancel opens the reservation screen through the activity.
 */
package jp.co.norvolin.flightnavi.fragment.chkreservation;

import android.app.Activity;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import jp.co.norvolin.flightnavi.EarthActivity;
import jp.co.norvolin.flightnavi.R;
import jp.co.norvolin.flightnavi.common.ConfirmDialogFragment;
import jp.co.norvolin.flightnavi.common.SharedPreferencesManager;
import jp.co.norvolin.flightnavi.masterdata.DomInt;

/**
 * 便予約確認開始画面<br>
 */
public class ConfirmReservationStartFragment extends Fragment implements ConfirmDialogFragment.OnConfirmDialogListener {
	/** ﾀｸﾞ */
	public static final String TAG = ConfirmReservationStartFragment.class.getName();
	/** 親ｱｸﾃｨﾋﾞﾃｨ */
	private EarthActivity mEarthActivity;
	/** 国内・国際ﾌﾗｸﾞ */
	private DomInt domInt;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mEarthActivity = (EarthActivity) activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// getArguments() must not be null here, or this line throws NullPointerException.
		domInt = DomInt.getDomInt(getArguments().getString("domint"));
		checkAuthInfo();
	}

	/**
	 * 設定された認証情報を検証し、それぞれのWebViewを表示する<br>
	 * 未設定の場合は初回のみJMBログインの確認ﾀﾞｲｱﾛｸﾞを表示する<br>
	 */
	private void checkAuthInfo() {
		boolean isShowCrLoginFlg = false;
		if (domInt == DomInt.DOMESTIC) {
			isShowCrLoginFlg = SharedPreferencesManager.isShowCrLoginDom(mEarthActivity);
		}
		else {
			// Any type other than DOMESTIC uses the international flag.
			isShowCrLoginFlg = SharedPreferencesManager.isShowCrLoginInt(mEarthActivity);
		}
		// Stored member info skips the question, and so does having asked once before for this
		// type.
		if (isShowCrLoginFlg || SharedPreferencesManager.hasMemberInfo(mEarthActivity)) {
			// 予約確認画面
			showConfirmReservation();
		} else {
			// 初回のみJMBログインの問い合わせをする
			if (domInt == DomInt.DOMESTIC) {
				// The flag is stored before the dialog is shown, so leaving the dialog by any
				// route still counts as asked.
				SharedPreferencesManager.setShowCrLoginDom(mEarthActivity, true);
			}
			else {
				SharedPreferencesManager.setShowCrLoginInt(mEarthActivity, true);
			}
			// JMBログイン選択画面ﾀﾞｲｱﾛｸﾞ表示
			ConfirmDialogFragment newFragment = ConfirmDialogFragment.newInstance(R.string.msg_confirm_login, this);
			newFragment.setLayout(R.layout.confirm_reservation_login_dialog);
			newFragment.setButtonOk(R.string.msg_confirm_login_ok);
			newFragment.setButtonCancel(R.string.msg_confirm_login_cancel);
			newFragment.show(getFragmentManager(), ConfirmDialogFragment.TAG);
		}
	}

	/**
	 * 予約確認画面へ切替
	 */
	private void showConfirmReservation() {
		mEarthActivity.displayConfirmReservation(this, domInt);
	}

	@Override
	public void onPositiveClick() {
		mEarthActivity.displayJmbLogin(this);

	}

	@Override
	public void onNegativeClick() {
		showConfirmReservation();
	}
}
