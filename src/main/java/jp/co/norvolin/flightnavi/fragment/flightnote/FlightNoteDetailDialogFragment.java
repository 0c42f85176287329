/*
 * Shows one saved note read-only, with its legs in a route list and its memo as scrolling text
 * while the editable memo field stays hidden. The note arrives as a Parcelable in the fragment
 * arguments. The update button opens an update dialog that targets this one, and update() then
 * saves the new note through the target FlightNoteFragment and redraws. Clicks are throttled by
 * the base class's canClickEvent.
 */
package jp.co.norvolin.flightnavi.fragment.flightnote;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;

import jp.co.norvolin.flightnavi.R;

public class FlightNoteDetailDialogFragment extends FlightNoteDialogFragment {
	// タグ
	public static final String TAG = FlightNoteDetailDialogFragment.class.toString();

	/**
	 * Bundle key for the note: newInstance writes it, onCreateView reads it and update replaces
	 * it.
	 */
	private static final String ARG_NAME = "arg";

	// 表示内容
	private FlightNoteBean mBean;
	// 更新ボタン
	private Button mButtonUpdate;

	public static FlightNoteDetailDialogFragment newInstance(FlightNoteBean bean) {
		FlightNoteDetailDialogFragment f = new FlightNoteDetailDialogFragment();
		Bundle args = new Bundle();
		args.putParcelable(ARG_NAME, bean);
		f.setArguments(args);
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.dialog_flight_note_detail, null);

		Button btnClose = (Button) view.findViewById(R.id.btn_close);
		btnClose.setOnClickListener(this);

		// Requires creation through newInstance; without arguments, getArguments() returns null.
		mBean = getArguments().getParcelable(ARG_NAME);
		ArrayList<FlightNoteDetailBean> detailList = mBean.getDetailList();
		// 空港リスト
		mRouteList = (ListView) view.findViewById(R.id.route_list);
		FlightNoteRouteAdapter flightNoteRouteAdapter = 
				new FlightNoteRouteAdapter(getActivity(), 0, 0, detailList,
						FlightNoteRouteAdapter.TYPE_DETAIL);
		mRouteList.setAdapter(flightNoteRouteAdapter);
		mButtonUpdate = (Button) view.findViewById(R.id.button_update);
		// 更新ボタン
		mButtonUpdate.setOnClickListener(this);
		// メモ(Scroll表示).
		ScrollView scrollView = (ScrollView) view.findViewById(R.id.memo_scroll);
		scrollView.setVisibility(View.VISIBLE);
		TextView memoRef = (TextView) view.findViewById(R.id.memo_ref);
		memoRef.setText(mBean.getMemo());
		// メモ
		mMemo = (EditText) view.findViewById(R.id.memo);
		// The editable memo stays hidden; this dialog shows the memo only through memo_ref.
		mMemo.setVisibility(View.GONE);

		return view;
	}

	/**
	 * Stores the updated note through the list (the target fragment) and shows it here.
	 */
	void update(FlightNoteBean bean) {
		((FlightNoteFragment) getTargetFragment()).save(bean);
		// The argument is replaced as well, so a recreated dialog rebuilds from the updated note
		// instead of the original.
		mBean = bean;
		getArguments().putParcelable(ARG_NAME, bean);
		// A new adapter is set rather than the old one refreshed, because the old adapter holds
		// the previous leg list.
		mRouteList.setAdapter(new FlightNoteRouteAdapter(getActivity(), 0, 0, bean.getDetailList(),
				FlightNoteRouteAdapter.TYPE_DETAIL));
		((TextView) getView().findViewById(R.id.memo_ref)).setText(bean.getMemo());
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = super.onCreateDialog(savedInstanceState);
		// Neither back nor an outside tap closes it, only the close button. The no-title feature
		// is requested here, before the dialog receives its content view.
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		// タイトルレイアウトを非表示.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		return dialog;
	}

	@Override
	public void onClick(View v) {
		// A click within 1500 ms of the last accepted one is ignored, including on the close
		// button.
		if (!canClickEvent()) {
			return;
		}

		switch (v.getId()) {
		// 更新.
		case R.id.button_update:
			FlightNoteUpdateDialogFragment updateDialog =
					FlightNoteUpdateDialogFragment.newInstance(mBean);
			updateDialog.setCancelable(false);
			// Targeting this dialog lets the update dialog reach it through getTargetFragment.
			updateDialog.setTargetFragment(this, 0);
			updateDialog.show(getFragmentManager(),
					FlightNoteUpdateDialogFragment.TAG);
			break;
		// ダイアログクローズ.
		case R.id.btn_close:
			dismiss();
			break;
		default:
			break;
		}
	}
}
