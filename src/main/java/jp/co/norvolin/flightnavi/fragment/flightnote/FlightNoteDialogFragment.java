package jp.co.norvolin.flightnavi.fragment.flightnote;

import android.app.Dialog;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import jp.co.norvolin.flightnavi.R;
import jp.co.norvolin.flightnavi.common.widget.AlertDialogManager;
import jp.co.norvolin.flightnavi.fragment.flightssearch.FlightSearchCityDialogFragment;
import jp.co.norvolin.flightnavi.masterdata.DomInt;
import jp.co.norvolin.flightnavi.persistence.AirportDao;

/**
 * Base for the note dialogs. It sizes the window, holds the input views subclasses look up, and
 * throttles clicks. For the register and update dialogs it also enters the legs: airports from
 * the flight search's airport dialog, the date from the spinners, and the route list's add, edit
 * and remove.
 */
public class FlightNoteDialogFragment extends DialogFragment implements OnClickListener,
		FlightSearchCityDialogFragment.OnCityDialogClickListener {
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
	// 復路入力チェックボックス
	protected CheckBox mRtnCheckbox;
	// 区間リストの内容
	protected ArrayList<FlightNoteDetailBean> mRoutes;
	// 入力中の出発地・到着地
	private String mDepCode;
	private String mDepName;
	private String mArrCode;
	private String mArrName;
	// 編集中の区間の位置 (-1: 追加)
	private int mEditPosition = -1;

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
	 * The input buttons of the register and update dialogs; subclasses handle their own buttons
	 * and pass the others here.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.departure_button:
			case R.id.arrival_button:
				FlightSearchCityDialogFragment.newInstance(this, DomInt.ALL, v.getId() == R.id.departure_button)
						.show(getFragmentManager(), FlightSearchCityDialogFragment.TAG);
				break;
			case R.id.button_add:
				addRoute();
				break;
			case R.id.button_edit:
				// The row's leg goes back into the inputs; 区間を追加 then replaces it.
				mEditPosition = mRouteList.getPositionForView(v);
				setInput(mRoutes.get(mEditPosition));
				break;
			case R.id.button_remove:
				mRoutes.remove(mRouteList.getPositionForView(v));
				mEditPosition = -1;
				((ArrayAdapter<?>) mRouteList.getAdapter()).notifyDataSetChanged();
				break;
			case R.id.button_update:
				// 保存: with no leg listed yet, the entered leg is added first.
				if (mRoutes.isEmpty() && !addRoute()) {
					break;
				}
				save(mMemo.getText().toString());
				dismiss();
				break;
			default:
				break;
		}
	}

	/**
	 * Stores mRoutes with the memo; the register and update dialogs store their own note.
	 */
	protected void save(String memo) {
	}

	@Override
	public void onCityDialogClick(String code, String name, boolean depFlg) {
		if (depFlg) {
			mDepCode = code;
			mDepName = name;
			mDeparture.setText(name);
		} else {
			mArrCode = code;
			mArrName = name;
			mArrival.setText(name);
		}
	}

	/**
	 * Adds the entered leg to the route list (or replaces the edited one), with its return leg
	 * when the return checkbox is checked. A leg without departure, arrival or date is refused
	 * with a message.
	 * @return true when the leg was added
	 */
	protected boolean addRoute() {
		if (mDepCode == null || mArrCode == null || mDepYear.getSelectedItemPosition() <= 0
				|| mDepMonth.getSelectedItemPosition() <= 0 || mDepDate.getSelectedItemPosition() <= 0) {
			new AlertDialogManager(getActivity()).errorDialog(R.string.dlg_title_confirm,
					R.string.e_032_msg_flight_note_no_route, android.R.drawable.ic_dialog_alert);
			return false;
		}
		String date = mDepYear.getSelectedItem() + "/" + mDepMonth.getSelectedItem() + "/" + mDepDate.getSelectedItem();
		String time = mDepTime.getText().toString().trim();
		// 両空港が国内線の空港なら国内
		AirportDao airports = new AirportDao(getActivity());
		DomInt domInt = airports.findAirportBy(mDepCode, DomInt.DOMESTIC) != null
				&& airports.findAirportBy(mArrCode, DomInt.DOMESTIC) != null ? DomInt.DOMESTIC : DomInt.INTERNATIONAL;
		airports.closeDb();

		FlightNoteDetailBean leg = newRoute(time.isEmpty() ? date : date + " " + time,
				mDepCode, mDepName, mArrCode, mArrName, mFlightNo.getText().toString(), domInt);
		if (mEditPosition < 0) {
			mRoutes.add(leg);
		} else {
			mRoutes.set(mEditPosition, leg);
			mEditPosition = -1;
		}
		// 復路: the same airports the other way, on the same date
		if (mRtnCheckbox.isChecked()) {
			mRoutes.add(newRoute(date, mArrCode, mArrName, mDepCode, mDepName, "", domInt));
		}
		((ArrayAdapter<?>) mRouteList.getAdapter()).notifyDataSetChanged();
		return true;
	}

	private static FlightNoteDetailBean newRoute(String date, String depCode, String depName,
			String arrCode, String arrName, String flightNo, DomInt domInt) {
		FlightNoteDetailBean leg = new FlightNoteDetailBean();
		leg.setDepartureDate(date);
		leg.setDepartureCode(depCode);
		leg.setDepartureName(depName);
		leg.setArrivalCode(arrCode);
		leg.setArrivalName(arrName);
		leg.setFlightNo(flightNo);
		leg.setDomInt(domInt);
		return leg;
	}

	/**
	 * Puts a leg's values ("yyyy/MM/dd" or "yyyy/MM/dd HH:mm") back into the inputs.
	 */
	private void setInput(FlightNoteDetailBean leg) {
		onCityDialogClick(leg.getDepartureCode(), leg.getDepartureName(), true);
		onCityDialogClick(leg.getArrivalCode(), leg.getArrivalName(), false);
		String[] dateTime = leg.getDepartureDate().split(" ", 2);
		String[] date = dateTime[0].split("/");
		Spinner[] spinners = {mDepYear, mDepMonth, mDepDate};
		for (int i = 0; i < spinners.length; i++) {
			spinners[i].setSelection(((ArrayAdapter<String>) spinners[i].getAdapter()).getPosition(date[i]));
		}
		mDepTime.setText(dateTime.length > 1 ? dateTime[1] : "");
		mFlightNo.setText(leg.getFlightNo());
	}

	/**
	 * Fills a date spinner: the label first (no date chosen), then from..to.
	 */
	private void setItems(Spinner spinner, String label, int from, int to) {
		List<String> items = new ArrayList<>();
		items.add(label);
		for (int i = from; i <= to; i++) {
			items.add(String.format(Locale.US, "%02d", i));
		}
		ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(), R.layout.spinner_item, items);
		adapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
		spinner.setAdapter(adapter);
	}

	/**
	 * Looks up the inputs of the register / update layout, fills the date spinners (ten years
	 * back to next year) and listens to the input buttons.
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

		mDeparture.setOnClickListener(this);
		mArrival.setOnClickListener(this);
		mAddButton.setOnClickListener(this);
		mUpdateButton.setOnClickListener(this);
		int year = Calendar.getInstance().get(Calendar.YEAR);
		setItems(mDepYear, "年", year - 10, year + 1);
		setItems(mDepMonth, "月", 1, 12);
		setItems(mDepDate, "日", 1, 31);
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
