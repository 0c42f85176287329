package jp.co.norvolin.flightnavi.fragment.flightnote;

import android.app.Dialog;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import jp.co.norvolin.flightnavi.R;

/**
 * Base for the note dialogs. It sizes the window, holds the input views subclasses look up, and
 * throttles clicks.
 */
public class FlightNoteDialogFragment extends DialogFragment implements OnClickListener {
	// 最終押下日時
	private long mClickTime = 0;
	// ダブルクリック防止（ミリ秒）
	private static final long CLICK_DELAY = 1500;

	// 出発地ボタン
	protected Button mDeparture;
	// 到着地ボタン
	protected Button mArrival;
	// 年
	protected Spinner mDepYear;
	// 月
	protected Spinner mDepMonth;
	// 日
	protected Spinner mDepDate;
	// 時刻
	protected EditText mDepTime;
	// 便名
	protected EditText mFlightNo;
	// メモ
	protected EditText mMemo;
	// 追加ボタン
	protected Button mAddButton;
	// 更新ボタン
	protected Button mUpdateButton;
	// 空港リスト
	protected ListView mRouteList;
	// タイトルテキスト
	protected TextView mTitleText;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// 画面サイズ調整.
		Dialog dialog = getDialog();
		// Runs after the dialog window exists; the size is a fraction of the screen. For example,
		// on 1080x1920 the dialog is 864x1728.
		WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
		DisplayMetrics disp = getResources().getDisplayMetrics();

		// The int cast drops the fraction, so 0.8 of 1079 gives 863.
		int dialogWidth = (int) (disp.widthPixels * 0.8);
		int dialogHeight = (int) (disp.heightPixels * 0.9);
		params.width = dialogWidth;
		params.height = dialogHeight;
		dialog.getWindow().setAttributes(params);
	}

	/**
	 * Does nothing here; subclasses handle their own buttons.
	 */
	@Override
	public void onClick(View v) {

	}

	/**
	 * findViewById returns null for ids missing from the given layout, so those fields stay null.
	 */
	protected void findInputItem(View v) {
		// 出発空港
		mDeparture = (Button) v.findViewById(R.id.departure_button);
		// 到着空港
		mArrival = (Button) v.findViewById(R.id.arrival_button);
		// 年
		mDepYear = (Spinner) v.findViewById(R.id.dep_year);
		// 月
		mDepMonth = (Spinner) v.findViewById(R.id.dep_month);
		// 日
		mDepDate = (Spinner) v.findViewById(R.id.dep_date);
		// 時刻
		mDepTime = (EditText) v.findViewById(R.id.dep_time);
		// 便名
		mFlightNo = (EditText) v.findViewById(R.id.dep_flight_no);
		// 追加ボタン
		mAddButton = (Button) v.findViewById(R.id.button_add);
		// 更新ボタン
		mUpdateButton = (Button) v.findViewById(R.id.button_update);
	}

	protected void findAndsetMemo(View view, String inputMemo) {
		// メモ
		mMemo = (EditText) view.findViewById(R.id.memo);
		mMemo.setText(inputMemo);
	}

	/**
	 * ボタン押下イベントが実施可能か判定
	 * @return true=>クリック可、 false=>クリック不可
	 */
	protected boolean canClickEvent() {
		long nowTime = System.currentTimeMillis();
		// Rejected clicks do not update mClickTime, so the 1500 ms window counts from the last
		// accepted click.
		if (nowTime - mClickTime < FlightNoteDialogFragment.CLICK_DELAY) {
			return false;
		}

		mClickTime = nowTime;
		return true;
	}

}
