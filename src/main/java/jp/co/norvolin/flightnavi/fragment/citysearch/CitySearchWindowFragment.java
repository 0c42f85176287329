/*
 * Lets the user pick a city in one of three modes. Free-text search queries the airport provider
 * on every edit, and the domestic and international buttons each load a full list. Every load
 * fills two parallel lists: codes go in mCitySearchCodeList and display names go in the adapter. A
 * row click hands the code, the name and the current domInt to the host activity. The provider is
 * opened in onCreateView and closed in onDestroy, and the keyboard is shown or hidden as the edit
 * field gains or loses focus.
 */
package jp.co.norvolin.flightnavi.fragment.citysearch;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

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

/**
 * 都市検索ウィンドウ
 */
public class CitySearchWindowFragment 
								extends Fragment
								implements OnItemClickListener, OnClickListener, TextWatcher, OnFocusChangeListener {

	public static final String TAG = CitySearchWindowFragment.class.getName();
	
	// 画面パーツ
	private LinearLayout mCitySearchWindow;				// 全体ウィンドウ
	private LinearLayout mTextSearchLayout;				// テキスト検索エリア
	private ImageView mTextSearchDelete;				// テキスト検索消すマーク
	private Button mTextSearchButton;					// テキスト検索ボタン
	private EditText mTextSearchEdit;					// テキスト検索テキストフィールド
	private TextView mTitleText;						// タイトルテキスト
	private Button mDomesticButton;						// 国内ボタン
	private Button mInternationalButton;				// 国際ボタン
	private ListView mCitySearchListView;				// 都市検索リスト
	private ArrayAdapter<String> mCitySearchAdapter;	// 都市検索アダプタ
		
	/**
	 * Kept index-aligned with mCitySearchAdapter: entry i is the code of the name shown at row i,
	 * and clearList and setCityListData always change both together.
	 */
	private List<String> mCitySearchCodeList = new ArrayList<>();					// 表示中の都市に対応する都市コードのリスト
	private OnCitySearchItemClickListener mListener;

	private AirportProvider mAirportProvider;			// AirportProviderを経由して空港データを参照
	
	/**
	 * Mode reported with a pick: ALL in text mode, which is the start state, or DOMESTIC or
	 * INTERNATIONAL after the matching button.
	 */
	private DomInt domInt = DomInt.ALL;	
	
	// 都市検索アイテムクリック受け取りインターフェース
	public interface OnCitySearchItemClickListener {
		public void onCitySearchItemClick(String cs_code, 
											String cs_name, DomInt domInt);
	}

	// アタッチ
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// The host activity must implement the interface; any other host fails here with a
			// ClassCastException whose message names the activity.
			mListener = (OnCitySearchItemClickListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement OnCitySearchItemClickListener");
		}
		
	}
	
	// 生成
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,  
	         Bundle savedInstanceState) {  
	  View rootView = inflater.inflate(R.layout.city_search_window,container,false);  
		mCitySearchWindow = (LinearLayout) rootView.findViewById(R.id.city_search_window);
		// ウィンドウ内のタッチを消費して背後へ伝えない
		mCitySearchWindow.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		// テキスト検索レイアウト
		mTextSearchLayout = (LinearLayout) rootView.findViewById(R.id.city_search_by_text_layout);
		// テキスト検索Edit
		mTextSearchEdit = (EditText) rootView.findViewById(R.id.city_search_by_text_edit);
		mTextSearchEdit.addTextChangedListener(this);
		mTextSearchEdit.setOnFocusChangeListener(this);
		// タイトルテキスト
		mTitleText = (TextView) rootView.findViewById(R.id.city_search_title_text);
		// 都市検索リスト
		mCitySearchListView = (ListView) rootView.findViewById(R.id.city_search_list);
		// テキスト検索消す
		mTextSearchDelete = (ImageView) rootView.findViewById(R.id.city_search_by_text_delete_image);
		mTextSearchDelete.setOnClickListener(this);
		// テキスト検索ボタン
		mTextSearchButton = (Button) rootView.findViewById(R.id.city_search_by_text_button);
		mTextSearchButton.setOnClickListener(this);
		// Starts in text-search mode: the button that switches to it is disabled, as
		// updateTextSearchUi(true) would leave it, while both list buttons are enabled.
		mTextSearchButton.setEnabled(false);
		// 国内ボタン
		mDomesticButton = (Button) rootView.findViewById(R.id.city_search_domestic_button);
		mDomesticButton.setOnClickListener(this);
		mDomesticButton.setEnabled(true);
		// 国際ボタン
		mInternationalButton = (Button) rootView.findViewById(R.id.city_search_international_button);
		mInternationalButton.setOnClickListener(this);
		mInternationalButton.setEnabled(true);
		// アダプター
		mCitySearchAdapter = new ArrayAdapter<>(getActivity(), R.layout.list_item);
		mCitySearchListView.setAdapter(mCitySearchAdapter);
		mCitySearchListView.setOnItemClickListener(this);
		// データ読み込み
		mAirportProvider = new AirportDao(getActivity());
		// リターン
		return rootView;
	}
	
	// スタート
	@Override
	public void onStart() {
		super.onStart();
		// 初期フォーカスを設定　、EditTextにフォーカスを設定
		mTextSearchEdit.requestFocus();
	}
	
	// 検索した都市のリストでクリック処理
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// mListenerを確認してリスナーのメソッドを呼び出す
		if (mListener != null) {
			// One position indexes both lists, which works only because they are filled in the
			// same order; the name comes from the adapter rather than from another lookup.
			mListener.onCitySearchItemClick(mCitySearchCodeList.get(position), mCitySearchAdapter.getItem(position),
					domInt);
		}
	}

    /**
     * 自クラスにイベントリスナを設定した場合！！
     * こちらが接着剤となりViewとイベントを紐づける
     */
	@Override
	public void onClick(View v) {
		// クリックされたボタンに応じてフラグとサーチタイプをセット
		switch (v.getId()) {
			// 国内ボタン
			case R.id.city_search_domestic_button:
				// 現在入力中の文字を保持させない
				mTitleText.requestFocus();
				// 表示内容リセット
				clearList();
				// テキスト入力エリア非表示
				updateTextSearchUi(false);
				// ボタンの状態変更
				mDomesticButton.setEnabled(false);
				mInternationalButton.setEnabled(true);
				
				// ドメインと検索対象を取得後、DBから都市コードと日本語名を取得
				domInt = DomInt.DOMESTIC;
				// Loads every domestic city; the clearList above matters because setCityListData
				// only appends.
				setCityListData(mAirportProvider.findJpNameBy(domInt, DepArrMulti.NO_MULTI));

				break;
				
			// 国際ボタン
			case R.id.city_search_international_button:
				// 予め現在入力中の文字を保持させない
				mTitleText.requestFocus();
				// 表示内容リセット
				clearList();
				// テキスト入力エリア非表示
				updateTextSearchUi(false);
				// ボタンの状態変更
				mInternationalButton.setEnabled(false);
				mDomesticButton.setEnabled(true);
				
				// ドメインと検索対象を取得後、DBから都市コードと日本語名を取得
				domInt = DomInt.INTERNATIONAL;
				// Same steps as the domestic case, but with the international domInt and the
				// NO_MULTI_EXCLUDE_JAPAN filter in place of NO_MULTI.
				setCityListData(mAirportProvider.findJpNameBy(domInt, DepArrMulti.NO_MULTI_EXCLUDE_JAPAN));

				break;
				
			// テキスト入力 消すマーク
			case R.id.city_search_by_text_delete_image:
				// Setting empty text fires afterTextChanged, which clears the list and stops at
				// its empty check.
				mTextSearchEdit.setText("");
				break;
				
			// テキスト入力ボタン
			case R.id.city_search_by_text_button:
				// 表示内容リセット
				clearList();
				// テキスト入力エリア表示
				updateTextSearchUi(true);
				// ボタンの状態変更
				mDomesticButton.setEnabled(true);
				// Re-enables both list buttons, and domInt goes back to ALL so that a pick from
				// text results is reported as ALL.
				mInternationalButton.setEnabled(true);
				// サーチタイプをリセット
				domInt = DomInt.ALL;
				mTextSearchEdit.requestFocus();
				
				break;
		}
	}
	
	// テキスト入力エリア表示状態設定
	private void updateTextSearchUi(boolean isOpened) {
		// The text-search button is disabled exactly while its area is visible, so it can only be
		// pressed from a list mode.
		if (isOpened) {
			mTextSearchButton.setEnabled(false);
			mTextSearchLayout.setVisibility(View.VISIBLE);
		} else {
			mTextSearchButton.setEnabled(true);
			mTextSearchLayout.setVisibility(View.GONE);
		}
	}
	
	// 表示内容のリストをクリア
	private void clearList() {
		// Both lists are emptied together to keep their indexes aligned.
		mCitySearchAdapter.clear();
		mCitySearchCodeList.clear();
	}
	
	// DBの値を元に表示内容のリストを作成
	private void setCityListData(Map<String, String> map) {
		// Rows follow the map's iteration order. For example, entries (c1, n1) then (c2, n2) give
		// codes [c1, c2] and rows [n1, n2], so tapping row 1 reports c2 and n2. Callers clear
		// first, since this only appends.
		for (Map.Entry<String, String> entryMap : map.entrySet()) {
			mCitySearchCodeList.add(entryMap.getKey());
			mCitySearchAdapter.add(entryMap.getValue());
		}
	}
	
	//******************************
	// テキスト入力
	//******************************
	// テキスト入力の処理
	@Override
	public void afterTextChanged(Editable s) {
		// Runs after every edit; clearing first means an empty field or a search with no hits
		// leaves an empty list.
		clearList();
		String text = s.toString();
		// テキストフィールドの内容が空のときに終了
		if (TextUtils.isEmpty(text)) {
			return;
		}
		// 検索キーワードに変換
		text = ConvertUtil.convertKeyword(text);
		// Text results always span all domains with NO_MULTI, whatever the domInt field holds.
		Map<String, String> map = mAirportProvider.findJpNameBy(text, DomInt.ALL, DepArrMulti.NO_MULTI);
		if (map.size() == 0) {
			return;
		}
		// DBの値を元に表示内容のリストを作成
		setCityListData(map);
	}
	/**
	 * Required by TextWatcher; only afterTextChanged does any work.
	 */
	public void beforeTextChanged(CharSequence s, int start, int count,	int after) {}
	public void onTextChanged(CharSequence s, int start, int before, int count) {}

	// フォーカス
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// When onClick moves focus to the title, the edit field loses it and the branch below
		// hides the keyboard.
		if (v.getId() != R.id.city_search_by_text_edit) return;
		// フォーカス取得時にキーボード表示
		if (hasFocus) {
			// Runs when the field gains focus, as in onStart and after the text-search button.
			InputMethodManager imManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			imManager.showSoftInput(mTextSearchEdit, InputMethodManager.SHOW_IMPLICIT);
		} else {
			// キーボードを隠す
			InputMethodManager imManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			imManager.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	// 消滅
	@Override
	public void onDestroy() {
		super.onDestroy();
		// The null check covers onDestroy running when onCreateView never created the provider.
		if (mAirportProvider != null) {
			mAirportProvider.closeDb();
		}
	}
}
