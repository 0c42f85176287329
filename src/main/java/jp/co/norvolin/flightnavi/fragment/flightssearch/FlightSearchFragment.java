/*
 * Holds the shared state of a flight search screen: the chosen departure and arrival airports, the
 * travel dates and the input views. It receives results from the city dialog and the calendar
 * dialog, updating fields and button labels. onCreate prefills one airport from the arguments and
 * falls back to a default departure airport. Each concrete screen supplies its DomInt, the default
 * airport code and the web search step.
 */
package jp.co.norvolin.flightnavi.fragment.flightssearch;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;

import java.util.Calendar;

import jp.co.norvolin.flightnavi.EarthActivity;
import jp.co.norvolin.flightnavi.fragment.RightMenuFragment;
import jp.co.norvolin.flightnavi.fragment.calendar.CalendarDialogFragment;
import jp.co.norvolin.flightnavi.masterdata.Airport;
import jp.co.norvolin.flightnavi.masterdata.AirportProvider;
import jp.co.norvolin.flightnavi.masterdata.DomInt;
import jp.co.norvolin.flightnavi.persistence.AirportDao;
import jp.co.norvolin.flightnavi.util.DateTimeUtil;

public abstract class FlightSearchFragment extends RightMenuFragment implements FlightSearchCityDialogFragment.OnCityDialogClickListener,
		CalendarDialogFragment.OnCalendarDialogClickListener {


	// City
	protected String paramAirportCode;
	protected String paramAirportName;
	protected String depAirportCode;
	protected String depAirportName;
	protected String arrAirportCode;
	protected String arrAirportName;
	protected String depCountryCode;
	protected String depAreaCode;
	protected String arrCountryCode;
	protected String arrAreaCode;

	// Calendar
	protected Calendar depCalendar;
	protected Calendar returnCalendar;
	protected int depDateYear;
	protected int depDateMonth;
	protected int depDateDay;
	protected int arrDateYear;
	protected int arrDateMonth;
	protected int arrDateDay;

	// Value
	protected boolean isParam = false;
	protected boolean isArrival;

	// Provider
	protected AirportProvider mAirportProvider;
	protected EarthActivity mEarthActivity;

	// UI

	// select city
	protected LinearLayout mInputLayout;
	protected Button mDepartureButton;
	protected Button mArrivalButton;

	// select calendar
	protected Button mDepartureCalendarButton;
	protected ImageView mDepartureCalendarImage;
	protected Button mReturnCalendarButton;
	protected ImageView mReturnCalendarImage;

	protected ImageView mDpBanner;

	// select fare kind
	protected Spinner mFareKindSpinner;

	protected Button mSearchButton;


	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		try {
			// The activity must be an EarthActivity; any other type is rethrown as
			// ClassCastException.
			mEarthActivity = (EarthActivity) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement EarthOperation");
		}

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mAirportProvider = new AirportDao(getActivity());

		depCalendar = Calendar.getInstance();
		returnCalendar = Calendar.getInstance();

		// 遷移元から引数として航空券予約Fragmentへ遷移
		paramAirportCode = getArguments().getString("arrival_airport_code");
		// A non-empty code goes to the arrival or the departure side depending on
		// arrival_airport_is_arrival.
		if (!TextUtils.isEmpty(paramAirportCode)) {
			isParam = true;
			paramAirportName = getArguments().getString("arrival_airport_name");
			isArrival = getArguments().getBoolean("arrival_airport_is_arrival");
			if (isArrival) {
				arrAirportCode = paramAirportCode;
				arrAirportName = paramAirportName;
			} else {
				depAirportCode = paramAirportCode;
				depAirportName = paramAirportName;
			}
		}

		// 直接本画面に遷移した場合、初期出発空港をセット
		if (TextUtils.isEmpty(depAirportCode)) {
			depAirportCode = getInitAirportCode();
			Airport depAirport = mAirportProvider.findAirportBy(depAirportCode, getDomInt());
			if (depAirport != null) {
				depAirportName = depAirport.getName().getJp();
			}
		}

	}

	@Override
	public void onStart() {
		super.onStart();
		// The buttons are not assigned in this class, so they must already be set when onStart
		// runs; names may be null here.
		mDepartureButton.setText(depAirportName);
		mArrivalButton.setText(arrAirportName);
	}

	@Override
	public void onCityDialogClick(String code, String name, boolean depFlg) {
		if (depFlg) {
			depAirportCode = code;
			depAirportName = name;
			mDepartureButton.setText(depAirportName);
		} else {
			arrAirportCode = code;
			arrAirportName = name;
			mArrivalButton.setText(arrAirportName);
		}
	}

	/**
	 * Calendar Dialogの結果を受け取る。
	 */
	@Override
	public void onCalenderDialogClick(Calendar calendar, boolean depFlg) {

		int year = calendar.get(Calendar.YEAR);
		// Calendar.MONTH counts from 0, so 1 is added to get the month shown to the user, e.g.
		// March is read as 2 and stored as 3.
		int month = calendar.get(Calendar.MONTH) + 1;
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		String dateStr = DateTimeUtil.getDateStringKanji(year, month, day);
		if (depFlg) {
			depCalendar = calendar;
			depDateYear = year;
			depDateMonth = month;
			depDateDay = day;
			mDepartureCalendarButton.setText(dateStr);
			// 復路
			if (mReturnCalendarButton != null) {
				// Cloned so that adding days does not also move depCalendar.
				Calendar tmp = (Calendar) calendar.clone();
				tmp.add(Calendar.DATE, 4);
				Calendar ser = Calendar.getInstance();
				ser.add(Calendar.DATE, 360);
				Log.d("compareTo/tmp:選択+  4日後", " * " + tmp.get(Calendar.YEAR) + " / " + tmp.get(Calendar.MONTH) + " / " + tmp.get(Calendar.DATE));
				Log.d("compareTo/ser:現在+360日後", " * " + ser.get(Calendar.YEAR) + " / " + ser.get(Calendar.MONTH) + " / " + ser.get(Calendar.DATE));
				Log.d("compareTo", ser.compareTo(tmp) + " >= 0");
				// Example: a departure 358 days ahead gives tmp at 362 days, later than ser at
				// 360, so the return becomes ser; a departure 10 days ahead gives tmp at 14 days,
				// which is used. The recursive call with false takes the return branch below.
				if (ser.compareTo(tmp) < 0) {
					onCalenderDialogClick(ser, false);
				} else {
					onCalenderDialogClick(tmp, false);
				}
			}
		} else {
			returnCalendar = calendar;
			arrDateYear = year;
			arrDateMonth = month;
			arrDateDay = day;
			mReturnCalendarButton.setText(dateStr);
		}
	}


	/**
	 * Used as the DomInt for the default departure airport lookup.
	 */
	protected abstract DomInt getDomInt();

	protected abstract String getInitAirportCode();

	protected abstract void goFlightSearchWeb();

	@Override
	public void onDestroy() {
		super.onDestroy();
		// mAirportProvider is created in onCreate, so the null check only matters if that did not
		// run.
		if (mAirportProvider != null) {
			mAirportProvider.closeDb();
		}
	}

}
