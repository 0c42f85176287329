/*
 * Shows a dialog for picking a departure or arrival airport, either from a full list or by
 * filtering on typed text, and hands the chosen code and name to the target fragment. Two parallel
 * lists hold the results: mCitySearchCodeList has the codes and mCitySearchAdapter has the display
 * names, always filled and cleared together so one index points at the same airport in both. The
 * list and text buttons switch modes, and each disables itself while its mode is active. Typing
 * triggers afterTextChanged, which asks the AirportProvider again for each change, and the
 * provider's database is closed in onDestroy.
 */
package jp.co.norvolin.flightnavi.fragment.flightssearch;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import jp.co.norvolin.flightnavi.R;
import jp.co.norvolin.flightnavi.masterdata.AirportProvider;
import jp.co.norvolin.flightnavi.masterdata.DepArrMulti;
import jp.co.norvolin.flightnavi.masterdata.DomInt;
import jp.co.norvolin.flightnavi.persistence.AirportDao;
import jp.co.norvolin.flightnavi.util.ConvertUtil;

public class FlightSearchCityDialogFragment extends DialogFragment implements AdapterView.OnItemClickListener,
		View.OnClickListener, TextWatcher, View.OnFocusChangeListener {

	public static final String TAG = FlightSearchCityDialogFragment.class.getName();

	// UI
	// city_search
	private RelativeLayout mCitySearchWindow;

	// city_search_by_text
	private EditText mTextSearchEdit;
	private ImageView mTextSearchDelete;

	// BUTTON
	private Button mTextSearchButton;
	private Button mListSearchButton;

	// List
	private ListView mCitySearchListView;
	private ArrayAdapter<String> mCitySearchAdapter;
	private List<String> mCitySearchCodeList = new ArrayList<String>();

	private TextView mTitleText;

	private LinearLayout mTextSearchLayout;

	// FIELD
	private DepArrMulti depArrMulti;
	private DomInt domInt;
	private boolean mDepFlg;
	private AirportProvider mAirportProvider;


	/**
	 * Packs the flag and the DomInt value into the arguments Bundle rather than fields, so they
	 * survive re-creation of the fragment; the target fragment is the one that later receives
	 * onCityDialogClick.
	 */
	public static FlightSearchCityDialogFragment newInstance(Fragment fragment, DomInt domInt, boolean flg) {
		FlightSearchCityDialogFragment f = new FlightSearchCityDialogFragment();

		Bundle args = new Bundle();
		args.putBoolean("depFlg", flg);
		args.putString("domInt", domInt.getValue());

		f.setArguments(args);
		f.setTargetFragment(fragment, 0);
		return f;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// The title feature is requested here, before the dialog gets its content view, because
		// the window rejects requestFeature once content has been set.
		Dialog dialog = super.onCreateDialog(savedInstanceState);

		// タイトルをなくす
		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		// ソフトキーボード表示時にリサイズ
		dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		return dialog;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// true selects DEPARTURE and false ARRIVAL, and the same flag is passed back to the
		// listener so it knows which airport was chosen.
		mDepFlg = getArguments().getBoolean("depFlg");
		if (mDepFlg) {
			depArrMulti = DepArrMulti.DEPARTURE;
		} else {
			depArrMulti = DepArrMulti.ARRIVAL;
		}

		domInt = DomInt.getDomInt(getArguments().getString("domInt"));

		View view = inflater.inflate(R.layout.flight_search_input_city_search, container, false);

		mCitySearchWindow = (RelativeLayout) view.findViewById(R.id.flight_search_input_city_search);
		// Returning true consumes every touch on the dialog's root, so touches never fall through
		// to views beneath it.
		mCitySearchWindow.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent ev) {
				return true;
			}
		});

		mTextSearchLayout = (LinearLayout) view.findViewById(R.id.city_search_by_text_layout);

		mTextSearchEdit = (EditText) view.findViewById(R.id.city_search_by_text_edit);
		mTextSearchEdit.addTextChangedListener(this);
		mTextSearchEdit.setOnFocusChangeListener(this);

		mTitleText = (TextView) view.findViewById(R.id.city_search_title_text);

		mCitySearchListView = (ListView) view.findViewById(R.id.city_search_list);

		// delete button
		mTextSearchDelete = (ImageView) view.findViewById(R.id.city_search_by_text_delete_image);
		mTextSearchDelete.setOnClickListener(this);

		// button
		mTextSearchButton = (Button) view.findViewById(R.id.city_search_by_text_button);
		mTextSearchButton.setOnClickListener(this);
		// Starts in text mode: the text button is disabled as the active mode and the list button
		// stays enabled.
		mTextSearchButton.setEnabled(false);
		mListSearchButton = (Button) view.findViewById(R.id.city_search_by_list_button);
		mListSearchButton.setOnClickListener(this);
		mListSearchButton.setEnabled(true);

		mCitySearchAdapter = new ArrayAdapter<String>(getActivity(), R.layout.list_item);
		mCitySearchListView.setAdapter(mCitySearchAdapter);
		mCitySearchListView.setOnItemClickListener(this);

		mAirportProvider = new AirportDao(getActivity());


		// デフォルト表示
		if (domInt == DomInt.DOMESTIC) {
			// For domestic searches the dialog opens in list mode by running the list button's
			// click handler directly.
			mListSearchButton.callOnClick();
		}

		return view;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		OnCityDialogClickListener listener;
		// A target that does not implement the interface is rethrown as a ClassCastException with
		// a message; a null target sends no callback and leaves the dialog open.
		try {
			listener = (OnCityDialogClickListener) getTargetFragment();
		} catch (ClassCastException e) {
			throw new ClassCastException(getFragmentManager().toString() + " must implement OnCityDialogClickListener");
		}
		if (listener != null) {
			// position indexes both parallel lists, so the code at position 3 belongs to the name
			// at position 3.
			listener.onCityDialogClick(mCitySearchCodeList.get(position), mCitySearchAdapter.getItem(position), mDepFlg);
			FlightSearchCityDialogFragment.this.dismiss();
		}
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.city_search_by_text_delete_image:
				mTextSearchEdit.setText("");
				break;

			case R.id.city_search_by_text_button:
				// リスト、テキスト入力リセット
				clearList();
				// Setting empty text also fires afterTextChanged, which clears the list again and
				// returns early on the empty string.
				mTextSearchEdit.setText("");
				updateTextSearchUi(true);
				// フォーカスを当てる
				mListSearchButton.setEnabled(true);
				mTextSearchEdit.requestFocus();

				break;

			case R.id.city_search_by_list_button:
				// リスト、テキスト入力リセット
				// ui
				mTitleText.requestFocus();
				clearList();
				updateTextSearchUi(false);
				mListSearchButton.setEnabled(false);

				// Fills the list with every airport for this DomInt and direction, with no keyword
				// filter.
				setCityListData(mAirportProvider.findJpNameBy(domInt, depArrMulti));
				break;
			default:
				break;
		}

	}

	/**
	 * Clears both lists in the same call so their indexes stay aligned.
	 */
	private void clearList() {
		mCitySearchAdapter.clear();
		mCitySearchCodeList.clear();

	}

	/**
	 * true shows the text input and disables the text button; false hides the input and enables
	 * the button so the user can switch back.
	 */
	private void updateTextSearchUi(boolean visibilityFlg) {
		if (visibilityFlg) {
			mTextSearchButton.setEnabled(false);
			mTextSearchLayout.setVisibility(View.VISIBLE);
		} else {
			mTextSearchButton.setEnabled(true);
			mTextSearchLayout.setVisibility(View.GONE);
		}
	}

	private void setCityListData(Map<String, String> nameMap) {
		// Rows follow the map's iteration order: each key is stored as the code and each value as
		// the shown name.
		for (Map.Entry<String, String> s : nameMap.entrySet()) {
			mCitySearchCodeList.add(s.getKey());
			mCitySearchAdapter.add(s.getValue());
		}
	}

	@Override
	public void afterTextChanged(Editable edit) {
		// Old results are cleared before any early return, so deleting the last character leaves
		// an empty list.
		clearList();

		String nameStr = edit.toString();
		if (TextUtils.isEmpty(nameStr)) {
			return;
		}

		// 検索用キーワードに変換
		String kanaStr = ConvertUtil.convertKeyword(nameStr);

		// 絞り込み検索
		Map<String, String> nameMap = mAirportProvider.findJpNameBy(kanaStr, domInt, depArrMulti);

		if (nameMap.size() == 0) {
			return;
		}

		setCityListData(nameMap);
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		switch (v.getId()) {
			case R.id.city_search_by_text_edit:
				// Gaining focus shows the keyboard implicitly; losing focus hides it using the
				// field's window token.
				if (hasFocus) {
					((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(
							mTextSearchEdit, InputMethodManager.SHOW_IMPLICIT);
				} else {
					((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
							v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				}
				break;
			default:
				break;
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}


	@Override
	public void onDestroy() {
		super.onDestroy();
		// The provider is created only in onCreateView, so it can still be null here if no view
		// was ever made.
		if (mAirportProvider != null) {
			mAirportProvider.closeDb();
		}
	}

	/**
	 * Fragment間のInterface
	 */
	public interface OnCityDialogClickListener {

		/**
		 * code and name are the values of one row from the key and value lists, and depFlg is the
		 * flag from newInstance.
		 */
		public void onCityDialogClick(String code, String name, boolean depFlg);

	}

}
