/*
 * Drives the international flight search input panel: it builds the views, keeps the departure and
 * arrival airports, dates, passenger counts and fare kind, and hands the search off to web
 * fragments. City and calendar dialog callbacks flow into onCityDialogClick and the base class,
 * which refresh the fare kind list, the passenger rules and the globe route. A search runs through
 * a network check and validCondition, then starts the shared GetEncModel. The observer, registered
 * only between onResume and onPause, receives the model's result and adds a search web fragment
 * built from getVacancyBean. The three tabs only toggle which input layouts are visible, and the
 * chosen tab is saved so a restore reselects it.
 */
package jp.co.norvolin.flightnavi.fragment.flightssearch;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTabHost;
import androidx.fragment.app.FragmentTransaction;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

import jp.co.norvolin.flightnavi.R;
import jp.co.norvolin.flightnavi.adapter.GroupArrayAdapter;
import jp.co.norvolin.flightnavi.common.http.NetworkUtil;
import jp.co.norvolin.flightnavi.common.widget.AlertDialogManager;
import jp.co.norvolin.flightnavi.fragment.calendar.CalendarDialogFragment;
import jp.co.norvolin.flightnavi.masterdata.Airport;
import jp.co.norvolin.flightnavi.masterdata.DomInt;
import jp.co.norvolin.flightnavi.masterdata.FareKindInt;
import jp.co.norvolin.flightnavi.masterdata.FareKindIntProvider;
import jp.co.norvolin.flightnavi.masterdata.LatLon;
import jp.co.norvolin.flightnavi.persistence.FareKindIntDao;
import jp.co.norvolin.flightnavi.util.FlightNaviConst;
import jp.co.norvolin.flightnavi.util.Logger;
import jp.co.norvolin.flightnavi.widget.PassengerItemView;

/**
 * 国際線フライト検索テキスト入力フラグメント
 */
public class InternationalFlightSearchFragment extends FlightSearchFragment implements OnClickListener {

    public static final String TAG = InternationalFlightSearchFragment.class.getName();

    /**
     * These request codes select which calendar dialog to open, and they are also passed to
     * requestPermissions so that onRequestPermissionsResult can reopen the same dialog.
     */
    private static final int REQUEST_CODE_CALENDAR_DIALOG_DEPARTURE = 1;
    private static final int REQUEST_CODE_CALENDAR_DIALOG_RETURN = 2;

    /**
     * Bundle key for mTabTag, so a recreated view reselects the tab the user left.
     */
    private static final String SAVE_KEY_TAB_POSITION = "SAVE_KEY_TAB_POSITION";

    /**
     * Tab tags are compared in onTabChanged and checkRoundtrip, and each must match a tab added in
     * initTab.
     */
    private static final String TAB_ROUND_TRIP = "tab_round_trip";
    private static final String TAB_ONE_WAY = "tab_one_way";
    private static final String TAB_ETC_TRIP = "tab_etc_trip";

    /**
     * Fare category used when the arrival airport is unknown or its category has no entry in
     * mFareKindMap.
     */
    private static final String DEFAULT_FARE_CATEGORY = "default";

    private final String EXT_LINK_ID = "164";

    /** タブ */
    private FragmentTabHost mTabHost;

    /** 往復 / 片道タブのレイアウト */
    private LinearLayout mTripLayout;

    /** その他の旅程タブのレイアウト */
    private LinearLayout mEtcTripLayout;

    /** 幼児情報リンク */
    private TextView mInfantInformationLinkView;

    /** 初回フラグ */
    private boolean initFlg = true;

    /** 希望時間スピナー */
    protected Spinner mTimeSpinner;
    /** 希望時間復路スピナー */
    protected Spinner mTimeReturnSpinner;

    /** 搭乗対象日スピナー */
    private Spinner mBoardTargetDateSpinner;
    /** 大人人数レイアウト */
    private PassengerItemView mAdultView;
    /** ユース人数レイアウト */
    private PassengerItemView mYouthView;
    /** 小人人数レイアウト */
    private PassengerItemView mChildView;
    /** 幼児人数レイアウト */
    private PassengerItemView mInfantView;

    /** セキュリティーコード取得用モデル */
    private GetEncModel mEncModel;

    /**
     * Maps each fare category to its display list, in which group title rows are inserted before
     * each group's fares; it is rebuilt on every onStart.
     */
    private HashMap<String, List<FareKindInt>> mFareKindMap = new HashMap<String, List<FareKindInt>>();

    // 運賃区分取得オブジェクト
    private FareKindIntProvider mFareKindIntProvider;

    // 現在表示しているタブ
    private String mTabTag = TAB_ROUND_TRIP;

    // 到着日
    private LinearLayout mArrivalDateLayout;

    // プログレスレイアウト
    private LinearLayout mProgressLayout;

    private GroupArrayAdapter fareKindAdapter;

    /**
     * Category currently shown in the spinner; it starts null so the first arrival selection
     * always loads a list.
     */
    private String mFareCategory;

    /**
     * Resolves area and country codes for the preset airports before any view exists. The
     * departure airport lookup must succeed, because its fields are read right away; an empty
     * arrival code instead gets the placeholder button label and no area or country.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Airport depAirport = mAirportProvider.findAirportBy(depAirportCode, getDomInt());
        depAreaCode = depAirport.getArea();
        depCountryCode = depAirport.getCountry();

        if (TextUtils.isEmpty(arrAirportCode)) {
            arrAirportCode = "";
            arrAirportName = getResources().getString(R.string.btn_flight_search_arrival_init);
        } else {
            Airport arrAirport = mAirportProvider.findAirportBy(arrAirportCode, getDomInt());
            arrAreaCode = arrAirport.getArea();
            arrCountryCode = arrAirport.getCountry();
        }

        // The model is a shared instance, so results are only received while the observer is
        // attached in onResume.
        mEncModel = GetEncModel.getInstance();
        mFareKindIntProvider = new FareKindIntDao(getActivity());
    }

    /**
     * Inflates the panel, wires every button to onClick, fills the time, date-range and passenger
     * spinners from string arrays, and sets up the tabs. The fare kind adapter starts empty and is
     * filled later by setFareKindList.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.flight_search_input_international, container, false);

        rootView = v.findViewById(R.id.flight_search_input_international);

        // 閉じるボタン
        mCloseButton = (ImageView) v.findViewById(R.id.international_flight_close_button);
        mCloseButton.setOnClickListener(this);

        // タイトル部分のタッチを受け取る
        v.findViewById(R.id.flight_search_head).setOnClickListener(this);

        // A restored tag replaces the round-trip default before initTab selects it.
        if (savedInstanceState != null) {
            mTabTag = savedInstanceState.getString(SAVE_KEY_TAB_POSITION);
        }

        mTripLayout = (LinearLayout) v.findViewById(R.id.trip_layout);
        mEtcTripLayout = (LinearLayout) v.findViewById(R.id.etc_trip_layout);
        // 到着日
        mArrivalDateLayout = (LinearLayout) v.findViewById(R.id.layout_arrival_date);

        // その他の旅程レイアウト
        View etcMultiLayout = v.findViewById(R.id.etc_multi_trip_layout);
        // Each of the three itinerary rows opens its own page through goEtcTripWeb, which also
        // picks the matching network error message.
        etcMultiLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                goEtcTripWeb("https://sp.airline.example/inter/booking/stopover.html");
            }
        });
        View etcOpenJawLayout = v.findViewById(R.id.etc_open_jaw_layout);
        etcOpenJawLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                goEtcTripWeb(FlightNaviConst.URL_INTER_OPEN_JAW);
            }
        });
        View etcFreeTripLayout = v.findViewById(R.id.etc_free_trip_layout);
        etcFreeTripLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                goEtcTripWeb(FlightNaviConst.URL_INTER_FREE_TRIP);
            }
        });

        // 出発地ボタン
        mDepartureButton = (Button) v.findViewById(R.id.departure_button);
        mDepartureButton.setOnClickListener(this);
        // 到着地ボタン
        mArrivalButton = (Button) v.findViewById(R.id.arrival_button);
        mArrivalButton.setOnClickListener(this);
        // カレンダーボタン
        mDepartureCalendarButton = (Button) v.findViewById(R.id.departure_calendar_button);
        mDepartureCalendarButton.setOnClickListener(this);
        mDepartureCalendarImage = (ImageView) v.findViewById(R.id.departure_calendar_Image);
        mDepartureCalendarImage.setOnClickListener(this);
        // カレンダーボタン復路
        mReturnCalendarButton = (Button) v.findViewById(R.id.return_calendar_button);
        mReturnCalendarButton.setOnClickListener(this);
        mReturnCalendarImage = (ImageView) v.findViewById(R.id.return_calendar_image);
        mReturnCalendarImage.setOnClickListener(this);

        // 時間選択
        mTimeSpinner = (Spinner) v.findViewById(R.id.time_spinner);
        // The display array for the time spinners is paired by position with time_select_param in
        // getVacancyBean, so both arrays must keep the same order and length.
        String[] timeSelectStrings = getResources().getStringArray(R.array.time_select_display);
        ArrayAdapter<String> timeSelectAdapter = new ArrayAdapter<String>(getActivity(), R.layout.spinner_item, timeSelectStrings);
        timeSelectAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        mTimeSpinner.setAdapter(timeSelectAdapter);

        // 時間選択復路
        mTimeReturnSpinner = (Spinner) v.findViewById(R.id.time_return_spinner);
        ArrayAdapter<String> timeSelectReturnAdapter = new ArrayAdapter<String>(getActivity(), R.layout.spinner_item, getResources().getStringArray(R.array.time_select_display));
        timeSelectReturnAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        mTimeReturnSpinner.setAdapter(timeSelectReturnAdapter);

        // 運賃区分選択
        fareKindAdapter = new GroupArrayAdapter(getActivity(), R.layout.spinner_item, new ArrayList<FareKindInt>());
        fareKindAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        // Position 1 is chosen because position 0 of a loaded list is normally a group title row
        // from createFareKindGroupList; while the adapter is still empty this selection has no
        // effect.
        mFareKindSpinner = (Spinner) v.findViewById(R.id.fare_kind_spinner);
        mFareKindSpinner.setAdapter(fareKindAdapter);
        // デフォルトで先頭を選択させる
        mFareKindSpinner.setSelection(1);
        mSearchButton = (Button) v.findViewById(R.id.vacancy_search_button);
        mSearchButton.setOnClickListener(this);

        // 日程選択
        mBoardTargetDateSpinner = (Spinner) v.findViewById(R.id.board_target_date_spinner);
        String[] boardTargetDate = getResources().getStringArray(R.array.board_target_date_display);
        ArrayAdapter<String> boardTargetDateAdapter = new ArrayAdapter<String>(getActivity(), R.layout.spinner_item, boardTargetDate);
        boardTargetDateAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        mBoardTargetDateSpinner.setAdapter(boardTargetDateAdapter);

        // 空席照会ボタン
        mSearchButton = (Button) v.findViewById(R.id.vacancy_search_button);
        mSearchButton.setOnClickListener(this);

        // 動的パッケージバナー
        mDpBanner = (ImageView) v.findViewById(R.id.search_dynamic_package_button);
        mDpBanner.setImageResource(R.drawable.bnr_dp_international);
        mDpBanner.setOnClickListener(this);

        /** 
         * 入力エリア全体を囲うビュー
         */
        mInputLayout = (LinearLayout) v.findViewById(R.id.international_input_layout);

        // タブ
        initTab(v);

        // 大人人数
        mAdultView = (PassengerItemView) v.findViewById(R.id.passenger_adult);
        // Spinner positions are read as passenger counts in validCondition and getVacancyBean, so
        // position 1 here starts the search with one adult.
        setPassengerItem(mAdultView, R.array.int_number_adult);
        mAdultView.setTitle(R.string.text_title_int_adult);
        mAdultView.setPassengerPosition(1);

        // 青年人数
        mYouthView = (PassengerItemView) v.findViewById(R.id.passenger_youth);
        setPassengerItem(mYouthView, R.array.int_number_youth);
        mYouthView.setTitle(R.string.text_title_int_youth);
        mYouthView.setPassengerAgeRage(R.string.text_age_int_youth);

        // 小人人数
        mChildView = (PassengerItemView) v.findViewById(R.id.passenger_child);
        setPassengerItem(mChildView, R.array.int_number_child);
        mChildView.setTitle(R.string.text_title_int_child);
        mChildView.setPassengerAgeRage(R.string.text_age_int_child);

        // 幼児人数
        mInfantView = (PassengerItemView) v.findViewById(R.id.passenger_infant);
        setPassengerItem(mInfantView, R.array.int_number_infant);
        mInfantView.setTitle(R.string.text_title_int_infat);
        mInfantView.setPassengerAgeRage(R.string.text_age_int_infant);
        // The infant information link is shown only for the arrival airport handled in
        // switchInfantEnabled.
        mInfantInformationLinkView = (TextView) v.findViewById(R.id.infant_information_link);
        mInfantInformationLinkView.setText(Html.fromHtml(getResources().getString(R.string.text_age_int_infant_information_link_html)));
        mInfantInformationLinkView.setOnClickListener(this);

        // プログレスレイアウト
        mProgressLayout = (LinearLayout) v.findViewById(R.id.layout_progress);

        // The focus rule is recomputed after every layout pass rather than only at the moments the
        // web fragment or progress view changes.
        v.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        FragmentActivity activity = getActivity();
                        if (activity == null) return;
                        Fragment fragment = activity.getSupportFragmentManager().findFragmentById(R.id.international_flight_contents);

                        // Runs on every layout pass. While a web fragment sits in
                        // international_flight_contents (added by goEtcTripWeb or
                        // onGetEncSuccess) or the progress view shows, the input area blocks focus
                        // so its hidden fields cannot take it. Once both are gone, focus is handed
                        // back.
                        int flag = (fragment == null && mProgressLayout.getVisibility() != View.VISIBLE) ? ViewGroup.FOCUS_BEFORE_DESCENDANTS : ViewGroup.FOCUS_AFTER_DESCENDANTS|ViewGroup.FOCUS_BLOCK_DESCENDANTS;
                        mInputLayout.setDescendantFocusability(flag);
                    }
                });

        return v;
    }

    /**
     * Saves only the tab tag; airports, dates and passenger counts are not written to the bundle
     * here.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(SAVE_KEY_TAB_POSITION, mTabTag);
    }

    /**
     * Creates three tabs whose content is an empty Fragment, so switching tabs changes no child
     * content; the visible inputs are switched in onTabChanged instead.
     */
    private void initTab(View v) {
        mTabHost = (FragmentTabHost) v.findViewById(android.R.id.tabhost);
        mTabHost.setup(getActivity(), getChildFragmentManager(), R.id.content);

        TabWidget tabWidget = (TabWidget) v.findViewById(android.R.id.tabs);
        tabWidget.setStripEnabled(false);
        tabWidget.setShowDividers(0);

        TabHost.TabSpec tabSpec = mTabHost.newTabSpec(TAB_ROUND_TRIP);
        tabSpec.setIndicator(getString(R.string.text_title_roundtrip));
        mTabHost.addTab(tabSpec, Fragment.class, null);

        TabHost.TabSpec oneWaySpec = mTabHost.newTabSpec(TAB_ONE_WAY);
        oneWaySpec.setIndicator(getString(R.string.text_title_oneway));
        mTabHost.addTab(oneWaySpec, Fragment.class, null);

        TabHost.TabSpec etcTripSpec = mTabHost.newTabSpec(TAB_ETC_TRIP);
        etcTripSpec.setIndicator(getString(R.string.text_title_etc_trip));
        mTabHost.addTab(etcTripSpec, Fragment.class, null);

        // The third tab's indicator gets a fixed width of 80 pixels, while the others keep their
        // default widths.
        View etcTabIndicator = tabWidget.getChildAt(2);
        ViewGroup.LayoutParams layoutParams = etcTabIndicator.getLayoutParams();
        layoutParams.width = 80;
        etcTabIndicator.setLayoutParams(layoutParams);

        mTabHost.setBackgroundResource(R.color.int_tab_background);

        Resources res = getResources();
        // Each indicator gets the same text color list, a 14sp title and a white tint on its
        // background.
        for (int i = 0;i < tabWidget.getChildCount(); i++) {
            View tabIndicator = tabWidget.getChildAt(i);
            TextView titleText = (TextView) tabIndicator.findViewById(android.R.id.title);
            titleText.setTextColor(getResources().getColorStateList(R.color.tab_widget_text));
            titleText.setTextSize(14.0F);

            tabIndicator.getBackground().setColorFilter(res.getColor(R.color.white), PorterDuff.Mode.SRC_IN);
        }

        mTabHost.setOnTabChangedListener(new FragmentTabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String tabId) {
                // Round trip shows the arrival-date row, one way hides it, and the other-itinerary
                // tab hides the trip inputs without touching the arrival-date row, which stays
                // hidden inside the hidden trip layout.
                if (tabId.equals(TAB_ROUND_TRIP)) {
                    mArrivalDateLayout.setVisibility(View.VISIBLE);
                    mTripLayout.setVisibility(View.VISIBLE);
                    mEtcTripLayout.setVisibility(View.GONE);
                    mTabTag = TAB_ROUND_TRIP;
                } else if (tabId.equals(TAB_ONE_WAY)) {
                    mArrivalDateLayout.setVisibility(View.GONE);
                    mTripLayout.setVisibility(View.VISIBLE);
                    mEtcTripLayout.setVisibility(View.GONE);
                    mTabTag = TAB_ONE_WAY;
                } else if (tabId.equals(TAB_ETC_TRIP)) {
                    mTripLayout.setVisibility(View.GONE);
                    mEtcTripLayout.setVisibility(View.VISIBLE);
                    mTabTag = TAB_ETC_TRIP;
                }
            }
        });
        // Selected after the change listener is attached, so a restored tab other than the first
        // sets its layouts.
        mTabHost.setCurrentTabByTag(mTabTag);
    }

    /**
     * 人数の選択肢をリソースから取得しセット
     */
    private void setPassengerItem(final PassengerItemView passengerView, int rId) {

        // Each passenger spinner lists the entries of its own array, so the highest selectable
        // count per type comes from that resource.
        String[] number = getResources().getStringArray(rId);
        ArrayAdapter<String> passengerAdapter = new ArrayAdapter<String>(getActivity(),
                R.layout.spinner_item, number);
        passengerAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        passengerView.setPassengerAdapter(passengerAdapter);
    }

    /**
     * 着空港が英国の場合のみ 若者（YOUTH）を表示する
     */
    private void switchYouthVisibility() {
        // Youth counts matter only when the arrival country code is "UK"; elsewhere the youth row
        // is hidden and its count is moved into adults.
        if (TextUtils.equals(arrCountryCode, "UK")) {
            mYouthView.setVisibility(View.VISIBLE);
            mAdultView.setPassengerAgeRage(R.string.text_age_int_adult_uk);
        } else {
            mAdultView.setPassengerAgeRage(R.string.text_age_int_adult);
            mYouthView.setVisibility(View.GONE);

            // Read both positions before resetting youth to zero, otherwise the youth count would
            // be lost from the sum.
            int adultPos = mAdultView.getPassengerSelectedItemPosition();
            int youthPos = mYouthView.getPassengerSelectedItemPosition();

            mYouthView.setPassengerPosition(0);

            // Adults take the combined count, capped at the last spinner position; for example
            // adults 3 plus youth 2 gives 5, but with a four-entry list (positions 0 to 3) it is
            // capped at 3.
            int adultAmount = adultPos + youthPos;
            if (adultAmount >= mAdultView.getPassengerSize()) {
                mAdultView.setPassengerPosition(mAdultView.getPassengerSize() - 1);
            } else {
                mAdultView.setPassengerPosition(adultAmount);
            }
        }
    }

    /**
     * 乳幼児選択の活性、非活性を切り替え
     */
    private void switchInfantEnabled() {
        // For arrival code "QYG" the infant spinner is disabled and reset to zero, and the
        // information link is shown in its place.
        if (TextUtils.equals(arrAirportCode, "QYG")) {
            mInfantView.setPassengerEnabled(false);
            mInfantView.setPassengerPosition(0);
            mInfantInformationLinkView.setVisibility(View.VISIBLE);
        } else {
            mInfantView.setPassengerEnabled(true);
            mInfantInformationLinkView.setVisibility(View.GONE);
        }
    }

    /**
     * 選択中のタブが往復か調べる
     * 
     * @return true:往復 false:往復以外
     */
    private boolean checkRoundtrip() {
        // Both the one-way and the other-itinerary tabs count as not round trip.
        if (mTabTag.equals(TAB_ROUND_TRIP)) {
            return true;
        }
        return false;
    }

    /**
     * Reloads all fare categories from the database and builds their grouped lists, then replays
     * the current airport selection so the fare list, passenger rules and route match it.
     */
    @Override
    public void onStart() {
        super.onStart();

        // The map is cleared first so categories removed from the database do not linger between
        // starts.
        mFareKindMap.clear();

        Map<String, List<FareKindInt>> map = mFareKindIntProvider.findAllCategories();
        for (Map.Entry<String, List<FareKindInt>> entry : map.entrySet()) {
            List<FareKindInt> groupList = createFareKindGroupList(entry.getValue());
            mFareKindMap.put(entry.getKey(), groupList);
        }

        // 起動時のカレンダー等、初期化
        if (isParam) {
            // When the fragment was opened with an airport parameter, that airport is applied to
            // the opposite side of isArrival; otherwise the current arrival airport is applied
            // again.
            onCityDialogClick(paramAirportCode, paramAirportName, !isArrival);
        } else {
            onCityDialogClick(arrAirportCode, arrAirportName, false);
        }

        // Only the first start moves the departure date 30 days after depCalendar's current value,
        // so returning from the background keeps the user's chosen date.
        if (initFlg) {
            // 出発日セット
            depCalendar.add(Calendar.DATE, 30);
            onCalenderDialogClick(depCalendar, true);
        }
        initFlg = false;
    }

    /**
     * Pairs with onPause so the shared model only notifies this fragment while it is in the
     * foreground.
     */
    @Override
    public void onResume() {
        super.onResume();
        mEncModel.addObserver(observer);
    }

    /**
     * Detaching the observer means a result that arrives after pause is not handled here, so the
     * progress view is hidden and input focus released to avoid leaving the panel blocked.
     */
    @Override
    public void onPause() {
        super.onPause();
        mEncModel.deleteObserver(observer);
        mProgressLayout.setVisibility(View.GONE);
        mInputLayout.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
    }

    @Override
    public void onClick(View v) {
        // City dialogs are opened with this fragment as the target and report back through
        // onCityDialogClick; the boolean picks the departure or arrival side.
        switch (v.getId()) {
        case R.id.departure_button:
            FlightSearchCityDialogFragment.newInstance(this, DomInt.INTERNATIONAL, true).show(
                    getFragmentManager(), FlightSearchCityDialogFragment.TAG);
            break;
        case R.id.arrival_button:
            FlightSearchCityDialogFragment.newInstance(this, DomInt.INTERNATIONAL, false).show(
                    getFragmentManager(), FlightSearchCityDialogFragment.TAG);
            break;
        case R.id.departure_calendar_button:
        case R.id.departure_calendar_Image:
            requestShowCalenderDialog(REQUEST_CODE_CALENDAR_DIALOG_DEPARTURE);
            break;
        case R.id.return_calendar_button:
        case R.id.return_calendar_image:
            requestShowCalenderDialog(REQUEST_CODE_CALENDAR_DIALOG_RETURN);
            break;
        case R.id.search_dynamic_package_button:
            startActivity(new Intent(Intent.ACTION_VIEW, Uri
                    .parse(FlightNaviConst.URL_TOUR_INT)));
            break;

        case R.id.vacancy_search_button: // 空席照会ボタン
            // 到着地が未入力の場合、エラー
            if (TextUtils.isEmpty(arrAirportCode)) {
                // An empty arrival code means no arrival airport has been chosen yet, so the
                // search is refused before any network check.
                new AlertDialogManager(getActivity()).errorDialog(
                        R.string.dlg_title_confirm, R.string.e_006_msg_flight_search_no_airport,
                        android.R.drawable.ic_dialog_alert);
            } else {
                goFlightSearchWeb();
            }
            break;

        case R.id.international_flight_close_button: // 閉じるボタン
            mEarthActivity.closeRightMenuByModule();
            break;

        case R.id.infant_information_link: // 幼児情報リンク

            // With no network an error message is shown using the given string and the browser is
            // not opened.
            if (!NetworkUtil.networkCheck(getActivity(), R.string.e_029_msg_network)) {
                return;
            }

            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://mobile-info.airline.example/mobile/information/inter/"));
            startActivity(intent);
            break;

        default:
            break;
        }
    }

    /**
     * カレンダーダイアログ表示リクエスト
     * @param requestCode 出発日または復路のリクエストコード
     */
    private void requestShowCalenderDialog(int requestCode) {

        // When the calendar permission is missing it is requested first, and the dialog then opens
        // from onRequestPermissionsResult.
        int result = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_CALENDAR);
        if (result != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.READ_CALENDAR}, requestCode);
        } else {
            showCalenderDialog(requestCode);
        }
    }

    /**
     * リクエストパーミッション リクエスト結果受け取り
     * 許可の可否にかかわらずカレンダーダイアログを表示する
     * @param requestCode リクエストコード
     * @param permissions 要求したパーミッション
     * @param grantResults 許可結果
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // The dialog opens whether or not the permission was granted; the request code alone
        // decides which calendar is shown.
        showCalenderDialog(requestCode);
    }

    /**
     * カレンダーダイアログ表示
     * @param requestCode 出発日または復路のリクエストコード
     */
    private void showCalenderDialog(int requestCode) {
        // Codes other than the two calendar codes open nothing.
        switch (requestCode) {
            case REQUEST_CODE_CALENDAR_DIALOG_DEPARTURE:
                CalendarDialogFragment.newInstance(this, depCalendar,
                        DomInt.INTERNATIONAL, true).show(getFragmentManager(),
                        CalendarDialogFragment.TAG);
                break;

            case REQUEST_CODE_CALENDAR_DIALOG_RETURN:
                CalendarDialogFragment.newInstance(this, returnCalendar,
                        DomInt.INTERNATIONAL, false).show(getFragmentManager(),
                        CalendarDialogFragment.TAG);
                break;
        }
    }

    @Override
    protected void goFlightSearchWeb() {

      // Checks run in order, network then passenger counts, and either failure shows its own
      // message and stops before the progress view appears.
      if (!NetworkUtil.networkCheck(getActivity(), R.string.e_007_msg_network)) {
          return;
      }

        // validCondition already shows the error dialog, so this method only returns.
        if (!validCondition()) return;

        // プログレス表示
        mProgressLayout.setVisibility(View.VISIBLE);
        mInputLayout.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS | ViewGroup.FOCUS_BLOCK_DESCENDANTS);

        // The search continues asynchronously: the model's result reaches the observer, which
        // hides the progress view and either adds the search web fragment or reports the failure.
        mEncModel.start();
    }

    /**
     * その他の旅程のタップ時、Web画面
     */
    private void goEtcTripWeb(String url) {

        // The network error message depends on which itinerary page was tapped; any other URL
        // leaves -1 as the message.
        int msg = -1;
        if (url.equals("https://sp.airline.example/inter/booking/stopover.html")) {
            msg = R.string.e_022_msg_network;
        } else if (url.equals(FlightNaviConst.URL_INTER_FREE_TRIP) ||
                url.equals(FlightNaviConst.URL_INTER_OPEN_JAW)) {
            msg = R.string.e_023_msg_network;
        }

        // No fragment is added without a network connection.
        if (!NetworkUtil.networkCheck(getActivity(), msg)) {
            return;
        }

        // The web fragment is added to the activity-level container, which is the container the
        // global layout listener checks to block focus in the input area.
        InternationalFlightEtcTripWebFragment fragment = InternationalFlightEtcTripWebFragment.newInstance(url);
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.add(R.id.international_flight_contents, fragment, InternationalFlightEtcTripWebFragment.TAG);
        transaction.commit();
    }

    /**
     * 検索条件を取得
     * @return 検索条件
     */
    private InternationalVacancyBean getVacancyBean() {
        // Builds the search request from the current fields and spinner positions; leg 2 is leg 1
        // reversed and uses the arrival date fields as its departure date.
        InternationalVacancyBean vacancyBean = new InternationalVacancyBean();
        vacancyBean.setRoundTrip(checkRoundtrip());
        vacancyBean.setDepartureArea1(depAreaCode);
        vacancyBean.setArrivalArea1(arrAreaCode);
        vacancyBean
                .setDepartureDate1(new int[] { depDateYear, depDateMonth, depDateDay });
        vacancyBean
                .setDepartureDate2(new int[] { arrDateYear, arrDateMonth, arrDateDay });
        vacancyBean.setDepartureLocation1(depAirportCode);
        vacancyBean.setArrivalLocation1(arrAirportCode);
        // The return leg swaps the airports of the outbound leg, and it is filled in even when the
        // one-way tab is selected.
        vacancyBean.setDepartureLocation2(arrAirportCode);
        vacancyBean.setArrivalLocation2(depAirportCode);
        // Selected positions are sent directly as counts, so position 0 means no passengers of
        // that type.
        vacancyBean.setNbADT(mAdultView.getPassengerSelectedItemPosition());
        vacancyBean.setNbYADT(mYouthView.getPassengerSelectedItemPosition());
        vacancyBean.setNbCHD(mChildView.getPassengerSelectedItemPosition());
        vacancyBean.setNbINF(mInfantView.getPassengerSelectedItemPosition());
        // The selected item is cast to FareKindInt, and its code and upgrade flag are both sent.
        FareKindInt fareKindInt = (FareKindInt) mFareKindSpinner.getSelectedItem();
        vacancyBean.setCFF(fareKindInt.getCode());
        // The date-range and time choices are mapped by spinner position into parallel parameter
        // arrays, so display and parameter arrays must line up entry for entry.
        vacancyBean.setFlexible(getResources().getStringArray(R.array.search_calendar)[mBoardTargetDateSpinner.getSelectedItemPosition()]);
        // 希望時間
        vacancyBean.setSelectTime(getResources().getStringArray(R.array.time_select_param)[mTimeSpinner.getSelectedItemPosition()]);
        // 希望時間復路
        vacancyBean.setSelectTime2(getResources().getStringArray(R.array.time_select_param)[mTimeReturnSpinner.getSelectedItemPosition()]);
        vacancyBean.setUgFlg(fareKindInt.getUgFlg());
        return vacancyBean;
    }

    /**
     * Inserts a title row whenever the group code changes from the previous entry, assuming
     * same-group fares are adjacent; for example A1, A2 (group A) and B1 (group B) become title A,
     * A1, A2, title B, B1.
     */
    private List<FareKindInt> createFareKindGroupList(List<FareKindInt> fareKindIntList) {

        List<FareKindInt> groupList = new ArrayList<>();
        String lastGroupCode = "";
        // An input of A, B, A would produce two separate titles for A, because only the previous
        // entry's group is compared.
        for (FareKindInt fareKindInt : fareKindIntList) {
            // Since lastGroupCode starts as an empty string, a first entry whose group code is
            // also empty gets no title row.
            if (!lastGroupCode.equals(fareKindInt.getGroupCode())) {
                lastGroupCode = fareKindInt.getGroupCode();
                FareKindInt groupTitle = new FareKindInt(true, lastGroupCode,
                        fareKindInt.getGroupName());
                groupTitle.setGroupTitle(true);
                groupList.add(groupTitle);
            }

            groupList.add(fareKindInt);
        }
        return groupList;
    }

    /**
     * 運賃指定リスト表示を切り替え
     * @param isDeparture 出発地の選択かどうか
     */
    private Airport setFareKindList(boolean isDeparture) {

        // Looks up the airport for the side just chosen; only the arrival side can change the fare
        // list, and the found airport, possibly null, is returned for the caller's area, country
        // and zoom work.
        Airport airport = null;
        if (isDeparture) {
            airport = mAirportProvider.findAirportBy(depAirportCode,
                    getDomInt());

        } else {
            airport = mAirportProvider.findAirportBy(arrAirportCode,
                    getDomInt());
            String desiredFareCategory;
            // A missing airport or an unmapped category falls back to the default category, so for
            // example an airport whose category has no list shows the default fares.
            if (airport == null) {
                desiredFareCategory = DEFAULT_FARE_CATEGORY;
            } else {
                desiredFareCategory = airport.getFyi().getFareCategory();
                if (!mFareKindMap.containsKey(desiredFareCategory)) {
                    desiredFareCategory = DEFAULT_FARE_CATEGORY;
                }
            }

            Logger.d("desiredFareCategory=" + desiredFareCategory);
            // The list is replaced only when the category changes, so choosing another arrival
            // airport in the same category keeps the user's fare selection.
            if (!desiredFareCategory.equals(mFareCategory)) {
                Logger.d("運賃指定リスト更新 " + desiredFareCategory);

                // Selecting position 1 after a reload skips the leading group title row.
                fareKindAdapter.setListData(mFareKindMap.get(desiredFareCategory));
                fareKindAdapter.notifyDataSetChanged();
                // デフォルトで先頭を選択させる
                mFareKindSpinner.setSelection(1);
                mFareCategory = desiredFareCategory;
            }
        }
        return airport;
    }

    @Override
    protected DomInt getDomInt() {
        return DomInt.INTERNATIONAL;
    }

    @Override
    protected String getInitAirportCode() {
        return mEarthActivity.getInitAirportCode(DomInt.INTERNATIONAL);
    }

    @Override
    public void onCityDialogClick(String cityCode, String cityName, boolean isDeparture) {
        // After the base handler runs, setFareKindList reads the depAirportCode or arrAirportCode
        // field, not the cityCode argument.
        super.onCityDialogClick(cityCode, cityName, isDeparture);

        // For the departure side the airport is dereferenced just below, so a departure lookup
        // must return an airport.
        Airport airport = setFareKindList(isDeparture);

        // An empty arrival code, as on first start with no preset arrival, leaves the arrival area
        // and country unchanged.
        if (!isDeparture && !TextUtils.isEmpty(cityCode)) {
            arrAreaCode = airport.getArea();
            arrCountryCode = airport.getCountry();
        } else if (isDeparture) {
            depAreaCode = airport.getArea();
            depCountryCode = airport.getCountry();
        }

        // ズーム種別: 空港がズーム対象なら1、それ以外は2
        LatLon latLon = null;
        // With no airport, no coordinates are passed and zoom type 2 is used.
        int zoomType = 2;
        if (airport!= null) {
            latLon = airport.getLatLon();
            if (airport.getFyi().isZoom()) {
                zoomType = 1;
            } else {
                zoomType = 2;
            }
        }
        // The route on the globe is redrawn on every city selection, using both current airport
        // codes.
        mEarthActivity.zoomEarthSetRoute(latLon, depAirportCode, arrAirportCode, zoomType, getDomInt());
        // Youth and infant rules depend on the arrival country and code set above, so they run
        // after those fields are updated.
        switchYouthVisibility();
        switchInfantEnabled();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The provider holds a database that is closed only here, so it stays open from onCreate
        // until destroy.
        if (mFareKindIntProvider != null) mFareKindIntProvider.closeDb();
    }

    //region validation

    /**
     * 旅行条件を入力して空席照会ボタンを押下した時のチェック
     *
     * @return true:正常 false:エラー
     */
    private boolean validCondition() {

        // 人数
        int adult = mAdultView.getPassengerSelectedItemPosition();
        // Checks run in a fixed order and only the first failure is shown; for example 2 adults, 0
        // youth, 5 children and 2 infants pass the nine-person limit (2 + 5 = 7, infants not
        // counted) but fail the child rule, since 7 children and infants exceed 2 × 3 = 6. The
        // infant rule compares against adults alone, not youth.
        int youth = mYouthView.getPassengerSelectedItemPosition();
        int child = mChildView.getPassengerSelectedItemPosition();
        int infant = mInfantView.getPassengerSelectedItemPosition();

        // 大人数
        int adultSum = adult + youth;

        // 子どもの数(幼児含む)
        int childSum = child + infant;

        // エラーメッセージID
        int messageId = -1;

        // 大人が0人エラー
        if (adultSum < 1) {
            // 1名以上にしてください
            messageId = R.string.e_017_msg_search_no_adult;
            // 大人+子どもが9人以下にさせるエラー
        } else if (9 < adultSum + child) {
            // 9人以下にしてください
            messageId = R.string.e_018_msg_search_member_over;
            // 子どもが大人の数の３倍より多い場合エラー
        } else if (adultSum * 3 < childSum) {
            // 大人の数の3倍までにしてください
            messageId = R.string.e_019_msg_search_child_over;
            // 幼児が大人の数より多いエラー
        } else if (adult < infant) {
            // 大人の数以下にしてください
            messageId = R.string.e_020_msg_search_infant_over;
        }

        // エラーアラート出力
        if (messageId != -1) {
            new AlertDialogManager(getActivity()).errorDialog(R.string.dlg_title_confirm,
                    messageId, android.R.drawable.ic_dialog_alert);
            return false;
        }
        return true;
    }
    //endregion

    //region enc

    /**
     *  暗号化して検索画面へ
     */
    private void onGetEncSuccess() {

        // Called from the observer once the model reports success; getVacancyBean reads the
        // spinners at this moment, so changes made while the progress view was shown are included.
        InternationalFlightSearchSpWebFragment fragment = InternationalFlightSearchSpWebFragment.newInstance(getVacancyBean());
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.add(R.id.international_flight_contents, fragment, InternationalFlightSearchSpWebFragment.TAG);
        transaction.commit();
    }

    private void onGetEncFail() {

        // A missing network is reported with its own message; only when the network is available
        // is the failure message shown.
        if (!NetworkUtil.networkCheck(getActivity(), R.string.e_025_msg_network)) {
            return;
        }

        new AlertDialogManager(getActivity()).errorDialog(
                R.string.dlg_title_confirm,
                R.string.e_021_msg_enc_failed,
                android.R.drawable.ic_dialog_alert);
    }
    //endregion

    private Observer observer = new Observer() {
        @Override
        public void update(Observable o, Object arg) {
            // Progress and focus are released for any result before the value is examined.
            mProgressLayout.setVisibility(View.GONE);
            mInputLayout.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);

            // The model reports ENC_FAIL or ENC_SUCCESS. Any other value only hides the progress
            // view. A null arg throws on unboxing.
            int result = (Integer) arg;
            // Only the two known result codes trigger further work.
            switch (result) {
            case GetEncModel.ENC_FAIL:
                onGetEncFail();
                break;

            case GetEncModel.ENC_SUCCESS:
                onGetEncSuccess();
                break;
            }
        }
    };
}
