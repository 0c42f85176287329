/*
 * Builds the domestic seat-search form. onCreateView wires the airport, date, passenger and search
 * controls to onClick and asks mEarthActivity to zoom to the current route; the codes, names, date
 * fields and depCalendar belong to the FlightSearchFragment parent. Airport and date choices go
 * through dialog fragments created with this fragment as their target, and the date dialog is
 * reached only through the READ_CALENDAR permission path. Search packs the current values into a
 * DomesticVacancyBean and adds a DomesticFlightSearchSpWebFragment into domestic_flight_contents,
 * whose presence the layout listener then uses to block focus in the form.
 */
package jp.co.norvolin.flightnavi.fragment.flightssearch;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import jp.co.norvolin.flightnavi.R;
import jp.co.norvolin.flightnavi.common.http.NetworkUtil;
import jp.co.norvolin.flightnavi.fragment.calendar.CalendarDialogFragment;
import jp.co.norvolin.flightnavi.masterdata.DomInt;
import jp.co.norvolin.flightnavi.util.FlightNaviConst;

/**
 * 国内線空席検索画面のFragmentクラス。
 */
public class DomesticFlightSearchFragment extends FlightSearchFragment implements View.OnClickListener {

    public static final String TAG = DomesticFlightSearchFragment.class.getName();
    /**
     * Request code shared by the permission request and showCalenderDialog; 1 is the only code
     * showCalenderDialog acts on.
     */
    private static final int REQUEST_CODE_CALENDAR_DIALOG_DEPARTURE = 1;

    /**
     * Passenger spinners. getVacancyBean reads their selected positions as the counts, so each
     * item's position, not its text, is what gets sent.
     */
    private Spinner mAdultNumberSpinner;
    private Spinner mChildNumberSpinner;
    private Spinner mInfantNumberSpinner;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate so it sees the codes that call leaves. With no arrival chosen,
        // arrival starts as a copy of the departure airport and name.
        if (TextUtils.isEmpty(arrAirportCode)) {
            arrAirportCode = depAirportCode;
            arrAirportName = depAirportName;
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View ret = inflater.inflate(R.layout.flight_search_input_domestic, container, false);

        rootView = ret.findViewById(R.id.flight_search_input_domestic);
        mCloseButton = (ImageView) ret.findViewById(R.id.domestic_flight_close_button);
        mCloseButton.setOnClickListener(this);

        ret.findViewById(R.id.flight_search_head).setOnClickListener(this);

        // 出発空港ボタン
        mDepartureButton = (Button) ret.findViewById(R.id.departure_button);
        mDepartureButton.setOnClickListener(this);
        // 到着空港ボタン
        mArrivalButton = (Button) ret.findViewById(R.id.arrival_button);
        mArrivalButton.setOnClickListener(this);
        // 出発日付入力ボタン
        mDepartureCalendarButton = (Button) ret.findViewById(R.id.departure_calendar_button);
        mDepartureCalendarButton.setOnClickListener(this);
        // 出発日付入力ボタン右端カレンダー型式
        mDepartureCalendarImage = (ImageView) ret.findViewById(R.id.departure_calendar_Image);
        mDepartureCalendarImage.setOnClickListener(this);
        // 搭乗者人数_大人
        mAdultNumberSpinner = (Spinner) ret.findViewById(R.id.number_adult_spinner);
        final ArrayAdapter<String> adultNumberAdapter = new ArrayAdapter<>(getActivity()
                , R.layout.spinner_item
                , getResources().getStringArray(R.array.number_adult));
        adultNumberAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        mAdultNumberSpinner.setAdapter(adultNumberAdapter);
        // Adult starts at position 1, so an untouched form sends adult=1 (position 1 becomes the
        // count in getVacancyBean); child and infant keep the default position 0.
        mAdultNumberSpinner.setSelection(1);

        // 搭乗者人数_子供
        mChildNumberSpinner = (Spinner) ret.findViewById(R.id.number_child_spinner);
        final ArrayAdapter<String> childNumberAdapter = new ArrayAdapter<>(getActivity()
                , R.layout.spinner_item
                , getResources().getStringArray(R.array.number_child));
        childNumberAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        mChildNumberSpinner.setAdapter(childNumberAdapter);
        // 搭乗者人数_幼児
        mInfantNumberSpinner = (Spinner) ret.findViewById(R.id.number_infant_spinner);
        final ArrayAdapter<String> infantNumberAdapter = new ArrayAdapter<>(getActivity()
                , R.layout.spinner_item
                , getResources().getStringArray(R.array.number_infant));
        infantNumberAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        mInfantNumberSpinner.setAdapter(infantNumberAdapter);
        // 空席照会ボタン
        mSearchButton = (Button) ret.findViewById(R.id.vacancy_search_button);
        mSearchButton.setOnClickListener(this);

        // 国内線ダイナミックパッケージバナー
        mDpBanner = (ImageView) ret.findViewById(R.id.search_dynamic_package_button);
        mDpBanner.setImageResource(R.drawable.bnr_dp_domestic);
        mDpBanner.setOnClickListener(this);

        // 国内線入力レイアウト
        mInputLayout = (LinearLayout) ret.findViewById(R.id.domestic_input_layout);
        // Zooms to the current departure/arrival pair while the view is built; when onCreate
        // copied the departure code, both arguments name the same airport.
        mEarthActivity.zoomEarthSetRoute(null, depAirportCode, arrAirportCode, 1, DomInt.DOMESTIC);
        // Fires on every layout pass of this view, so the focus rule keeps tracking whether a
        // fragment is currently added to domestic_flight_contents.
        ret.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                final FragmentActivity activity = getActivity();
                // The listener can run while the fragment is detached; without an activity there
                // is no fragment manager to ask.
                if (activity == null) {
                    return;
                }
                final Fragment detailTopFragment = activity.getSupportFragmentManager().findFragmentById(R.id.domestic_flight_contents);
                // While goFlightSearchWeb's fragment, or any other, occupies
                // domestic_flight_contents, the form's children cannot take focus; once it is
                // removed, focus goes back to the normal order.
                mInputLayout.setDescendantFocusability(detailTopFragment == null ? ViewGroup.FOCUS_BEFORE_DESCENDANTS
                        : ViewGroup.FOCUS_BLOCK_DESCENDANTS);
            }
        });
        return ret;
    }

    @Override
    public void onStart(){
        super.onStart();

        // Runs onCalenderDialogClick with the current depCalendar and the departure flag on every
        // start, not only after a dialog choice.
        onCalenderDialogClick(depCalendar, true);
    }


    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            case R.id.domestic_flight_close_button:
                mEarthActivity.closeRightMenuByModule();
                break;
            case R.id.departure_button:
                // The boolean tells the city dialog which end is being chosen: true here for
                // departure, false below for arrival.
                FlightSearchCityDialogFragment.newInstance(this, DomInt.DOMESTIC, true).show(getFragmentManager(), FlightSearchCityDialogFragment.TAG);
                break;
            case R.id.arrival_button:
                FlightSearchCityDialogFragment.newInstance(this, DomInt.DOMESTIC, false).show(getFragmentManager(), FlightSearchCityDialogFragment.TAG);
                break;

            case R.id.departure_calendar_button:
            case R.id.departure_calendar_Image:
                // The button and the calendar icon share one path: permission check first, then
                // the date dialog.
                requestShowCalenderDialog(REQUEST_CODE_CALENDAR_DIALOG_DEPARTURE);
                break;
            case R.id.vacancy_search_button:
                goFlightSearchWeb();
                break;
            case R.id.search_dynamic_package_button:
                // Opens the tour URL constant through an external ACTION_VIEW handler rather than
                // in this screen's web view.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(FlightNaviConst.URL_TOUR_DOM)));
                break;
            default:
                break;
        }
    }

    /**
     * カレンダー権限が未許可ならパーミッション確認ダイアログを、許可済みなら日付選択ダイアログを表示
     * @param requestCode リクエストコード
     */
    private void requestShowCalenderDialog(final int requestCode){
        // A user who already granted READ_CALENDAR goes straight to the dialog; otherwise the
        // system prompt runs and onRequestPermissionsResult continues the flow.
        if (ContextCompat.checkSelfPermission(getActivity(), android.Manifest.permission.READ_CALENDAR) != PackageManager.PERMISSION_GRANTED) {
            //同意されていない場合は同意ダイアログを表示
            requestPermissions(new String[]{android.Manifest.permission.READ_CALENDAR}, requestCode);
        } else {
            //既に同意されている場合
            // 日付選択ダイアログを表示
            showCalenderDialog(requestCode);
        }
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, @NonNull final String[] permissions, @NonNull final int[] grantResults) {
        // Opens the dialog for the returned request code without reading grantResults, so it shows
        // whether the user allowed or denied the permission.
        showCalenderDialog(requestCode);
    }


    /**
     * 日付選択ダイアログを表示
     * @param requestCode リクエストコード
     */
    private void showCalenderDialog(final int requestCode) {
        // Only REQUEST_CODE_CALENDAR_DIALOG_DEPARTURE opens a dialog; any other request code does
        // nothing.
        switch (requestCode) {
            case REQUEST_CODE_CALENDAR_DIALOG_DEPARTURE:
                // Given this fragment, depCalendar as the starting date and true for the departure
                // side.
                CalendarDialogFragment.newInstance(this, depCalendar, DomInt.DOMESTIC, true).show(getFragmentManager(), CalendarDialogFragment.TAG);
                break;
            default:
                break;
        }
    }

    /**
     * 任意の条件で検索処理を行う。
     */
    @Override
    protected void goFlightSearchWeb() {

        // When networkCheck returns false, no bean or fragment is built and nothing is added.
        if (!NetworkUtil.networkCheck(getActivity(), R.string.e_004_msg_network)) {
            return;
        }

        final DomesticFlightSearchSpWebFragment domWeb = DomesticFlightSearchSpWebFragment.newInstance(getVacancyBean());

        final FragmentManager manager = getActivity().getSupportFragmentManager();
        final FragmentTransaction transaction = manager.beginTransaction();
        // add, not replace: the form stays underneath while the web fragment sits in
        // domestic_flight_contents, the container the layout listener checks; no back-stack entry
        // is recorded.
        transaction.add(R.id.domestic_flight_contents, domWeb, DomesticFlightSearchSpWebFragment.TAG);
        transaction.commit();
    }

    private DomesticVacancyBean getVacancyBean() {
        // Only the codes, departure date parts and spinner positions are filled; airport names,
        // the return date and boardingTargetDate stay null or 0.
        final DomesticVacancyBean vacancyBean = new DomesticVacancyBean();
        // 出発地
        vacancyBean.setDepartureKey(depAirportCode);
        // 到着地
        vacancyBean.setArrivalKey(arrAirportCode);
        // 出発年
        vacancyBean.setBoardingYear(depDateYear);
        // 出発月
        vacancyBean.setBoardingMonth(depDateMonth);
        // 出発日
        vacancyBean.setBoardingDate(depDateDay);
        // 大人人数
        vacancyBean.setAdultCnt(mAdultNumberSpinner.getSelectedItemPosition());
        // 子供人数
        vacancyBean.setChildCnt(mChildNumberSpinner.getSelectedItemPosition());
        // 乳幼児人数
        vacancyBean.setInfantCnt(mInfantNumberSpinner.getSelectedItemPosition());

        return vacancyBean;
    }

    @Override
    protected DomInt getDomInt() {
        return DomInt.DOMESTIC;
    }

    @Override
    protected String getInitAirportCode() {
        return mEarthActivity.getInitAirportCode(DomInt.DOMESTIC);
    }

    @Override
    public void onCityDialogClick(final String code, final String name, final boolean depFlg) {
        super.onCityDialogClick(code, name, depFlg);
        // super runs first so whatever it stores is in place before drawRoute reads depAirportCode
        // and arrAirportCode.
        mEarthActivity.drawRoute(depAirportCode, arrAirportCode, 1, getDomInt());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

}
