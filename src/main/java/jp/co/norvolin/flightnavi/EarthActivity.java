package jp.co.norvolin.flightnavi;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ActivityOptions;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.SparseIntArray;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextClock;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.norvolin.flightnavi.adapter.CityDrumAdapter;
import jp.co.norvolin.flightnavi.campaign.CampaignDialogFragment;
import jp.co.norvolin.flightnavi.campaign.CampaignUtil;
import jp.co.norvolin.flightnavi.common.AlertDialogFragment;
import jp.co.norvolin.flightnavi.common.SimpleDialogFragment;
import jp.co.norvolin.flightnavi.common.http.NetworkUtil;
import jp.co.norvolin.flightnavi.common.widget.AlertDialogManager;
import jp.co.norvolin.flightnavi.fragment.accountdialog.JmbLoginBaseFragment;
import jp.co.norvolin.flightnavi.fragment.accountdialog.JmbLoginDialogFragment;
import jp.co.norvolin.flightnavi.fragment.chkreservation.ConfirmReservationStartFragment;
import jp.co.norvolin.flightnavi.fragment.chkreservation.DomesticConfirmReservationFragment;
import jp.co.norvolin.flightnavi.fragment.chkreservation.InternationalConfirmReservationFragment;
import jp.co.norvolin.flightnavi.fragment.flightnote.FlightNoteFragment;
import jp.co.norvolin.flightnavi.fragment.flightssearch.DigestAnimationOperateListener;
import jp.co.norvolin.flightnavi.fragment.flightssearch.DomesticFlightSearchFragment;
import jp.co.norvolin.flightnavi.fragment.flightssearch.DomesticFlightSearchSpWebFragment;
import jp.co.norvolin.flightnavi.fragment.flightssearch.FlightSearchFragment;
import jp.co.norvolin.flightnavi.fragment.flightssearch.InternationalFlightSearchFragment;
import jp.co.norvolin.flightnavi.fragment.flightssearch.InternationalFlightSearchSpWebFragment;
import jp.co.norvolin.flightnavi.fragment.flightssearch.WeatherAsyncTask;
import jp.co.norvolin.flightnavi.fragment.setting.AgreementDialogFragment;
import jp.co.norvolin.flightnavi.masterdata.Airport;
import jp.co.norvolin.flightnavi.masterdata.City;
import jp.co.norvolin.flightnavi.masterdata.CityDrumProvider;
import jp.co.norvolin.flightnavi.masterdata.DepArrMulti;
import jp.co.norvolin.flightnavi.masterdata.DomInt;
import jp.co.norvolin.flightnavi.masterdata.JalPlaneRoute;
import jp.co.norvolin.flightnavi.masterdata.JalPlaneRouteProvider;
import jp.co.norvolin.flightnavi.masterdata.LatLon;
import jp.co.norvolin.flightnavi.masterdata.Weather;
import jp.co.norvolin.flightnavi.persistence.CityDrumDao;
import jp.co.norvolin.flightnavi.persistence.JalPlaneRouteDao;
import jp.co.norvolin.flightnavi.util.DateTimeUtil;
import jp.co.norvolin.flightnavi.util.FileUtil;
import jp.co.norvolin.flightnavi.util.FlightNaviConst;
import jp.co.norvolin.flightnavi.util.FlightNaviUtil;
import jp.co.norvolin.flightnavi.util.Logger;
import jp.co.jaltavik.jalrenderer.JALRenderer;
import jp.co.jaltavik.jalrenderer.ListenerInf;

import org.apache.commons.lang3.StringUtils;

/**
 * The renderer reports back through ListenerInf (OpeningAnimEnd, airplaneAnimEnd,
 * SpecifiedCoordinate), flight search fragments drive the digest animation through
 * DigestAnimationOperateListener, and AlertDialogFragment.Listener receives the buttons of the
 * location error dialogs.
 */
public class EarthActivity extends BackKeyHandleActivity implements View.OnClickListener, ListenerInf, DigestAnimationOperateListener, AlertDialogFragment.Listener {

	/**
	 * 一度にアニメーションさせる機体の最大数
	 */
	private final int JAL_PLANE_ANI_MAX = 30;
	/**
	 * 複数空港、１度にループするアニメーションの回数
	 */
	private final List<Integer> JAL_PLANE_MULTI_MAX = Arrays.asList(2,3,4,5);
	/**
	 * 複数空港、アニメーションのループ間隔
	 */
	private final int JAL_PLANE_MULTI_INTERVAL = 2 * 1000; // 単位ミリ秒

	/**
	 * 位置情報許可ダイアログ
	 */
	private static final int MESSAGE_DIALOG_REQUEST_CODE_ERROR_PERMISSION_LOCATION = 1;
	/**
	 * GPSサービスエラーダイアログ
	 */
	private static final int MESSAGE_DIALOG_REQUEST_CODE_ERROR_GPS_SERVICE = 2;
	/**
	 *　位置情報許可リクエスト
	 */
	private static final int PERMISSION_REQUEST_CODE_LOCATION = 1;


	/**
	 * Holds the globe plus the overlay views added in addViewsToEarth; onWindowFocusChanged widens
	 * it and moveEarthToLeft/Right slide it by setting its x.
	 */
	private FrameLayout mEarthView;
	/**
	 * Created in onCreate; every globe drawing, move, dot, course and point lookup goes through
	 * it.
	 */
	private JALRenderer mJal;
	/**
	 * Made on the main thread in onCreate, so runnables posted to it run on the UI thread even
	 * when posted from renderer callbacks or worker threads.
	 */
	private Handler mHandler;

	/**
	 * Shown only on a fresh start and faded out in onWindowFocusChanged.
	 */
	private View mSplashRedCover, mSplashLogoCover;
	private View mClearCoverOnEarth, mGrayCoverOnEarth;
    private TextView mDepartureAirportNameOnEarth, mArrivalAirportNameOnEarth;
    /**
     * The same instances are passed to addView, so displayDepartureName and displayArrivalName
     * move the labels by changing their margins.
     */
    private FrameLayout.LayoutParams mDepartureAirportNameLayoutParam = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    private FrameLayout.LayoutParams mArrivalAirportNameLayoutParam = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

    private LinearLayout mCityDrum;
    private ListView mCityDrumView;
    private ToggleButton mCityDrumToggleButton;
    /**
     * mCityDrumData points at one of the other two lists, picked by switchCityDrumList; the
     * adapter shows whichever is current.
     */
    private List<City> mCityDrumData, mDomesticCityDrumData, mInternationalCityDrumData;
    private CityDrumAdapter mCityDrumAdapter;
    /**
     * Created in prepareCityDrum during onCreate, so lifecycle methods can call it without a null
     * check; only onDestroy checks.
     */
    private CityDrumScrollRunnable mCityDrumScroller = null;

    private View mHomeTouchPinView, mFlightSearchInputTouchPinView;
    private TextView mHomeTouchPinAirportCode, mHomeTouchPinAirportName;
    private TextView mFlightSearchInputTouchPinAirportCode, mFlightSearchInputTouchPinAirportName;
    private ImageButton mHomeTouchPinbutton, mFlightSearchInputTouchPinDepButton, mFlightSearchInputTouchPinArrButton;
	private LinearLayout mFilghtSearchInputTouchPinButtonDivider;
    /**
     * Filled when a pin or drum city is chosen and read as intent extras by goMapActivity and
     * goMapActivityByConfirmReservation.
     */
    private String chgMapAirportCode, chgMapLatitude, chgMapLongitude;
    private DomInt chgMapDomInt;
	/**
	 * Name handed to the flight search fragment by the pin buttons; it may be the multi airport's
	 * name while the pin itself shows the tapped airport's name.
	 */
	private String mFlightSearchInputTouchPinParamAirportName;

	private ImageButton mMenuDomesticFlight, mMenuDomesticConfirmRsv, mMenuInternationalFlight, mMenuInternationalConfirmRsv, mMenuDomesticSkyWifi;

	/**
	 * Loaded from the provider in onCreate and updateMaster and scanned linearly for code and tap
	 * lookups.
	 */
	private List<Airport> airportList;
	/**
	 * Airports flagged multi, keyed by their own code; the tap and drum paths use it to swap a
	 * member airport for its multi airport.
	 */
	private Map<String, Airport> multiAirport = new HashMap<>();
	/**
	 * Member airports grouped under their multi code, used to expand a multi airport into several
	 * names and course lines.
	 */
	private Map<String, List<Airport>> multiAirportSub = new HashMap<>();

	/**
	 * 予約確認表示中に検索対象とする空港リスト
	 */
	private List<Airport> airportListCR;
	private List<JalPlaneRoute> jalPlaneRouteList;
	/**
	 * Cursor into jalPlaneRouteList; it also hands the route index to each new
	 * JalPlaneAnimationThread, which reads it in its constructor.
	 */
	private int jalPlaneAniIdx;
	/**
	 * Number of routes started at once by jalPlaneAnimation: up to 30 on the home screen, up to 10
	 * in loadFlightInfo.
	 */
	private int jalPlaneAniMax = 0;
	private boolean jalPlaneHomeFlg = true;

    private int mCityDrumViewWidth = 0;
    private int mCityDrumAllViewWidth = 0;
    private int mRightMenuContentsWidth = 0;

    /**
     * Set by a city search; displayTouchPinHome then clears planes for the single pin, and the
     * next touch-down restores dots and animations.
     */
    private boolean citySearchFlg = false;

    // 運航状況検索画面に渡す空港コード、空港名と発着フラグ
    private String drumArrivalAriportCode;
    /**
     * Set by showFlightSearch just before it calls onClick, and read there as fragment arguments;
     * code and name are cleared after use.
     */
    private String drumArrivalAriportName;
    private boolean drumIsArrival;

    /**
     * The current flight search fragment; the pin's departure and arrival buttons cast it to
     * FlightSearchFragment.
     */
    private Fragment rightModuleFragment;
    private JalPlaneAnimationThread jalPlaneAnimationThread;
    /**
     * Maps a route index to the id of its running animation; an entry means the route is busy and
     * repeatJalPlaneAnimation skips it.
     */
    private SparseIntArray curJalPlaneList;

    /**
     * Cleared in clearDigestAnimation so a page that finishes loading after the panel closed does
     * not show itself.
     */
    private boolean digestAnimFlg = false;
    private RelativeLayout mDigestAnim;
    private WebView mDigestAnimWeb;
    private RelativeLayout mWeatherLayout;
    private TextClock weatherTime, weatherDate;
    private TextView weatherCity, weatherTemperature;
    private ImageView weatherImage;

	/**
	 * Used to check the GPS provider before the onboard Wi-Fi page is opened.
	 */
	private LocationManager mLocationManager;

	/**
	 * 画面の種類
	 */
	private enum EarthMode {
		/** ベースメニュー */
		BASE_MENU,
		/** 右メニュー */
		RIGHT_MENU,
		/** その他 */
		REFRESH;
	}

	/**
	 * When a reservation confirmation dialog flow is under way, resets it, closes both login
	 * windows and zooms the globe home; returns true so the caller skips its own handling of the
	 * action.
	 */
	private boolean showHomePositionIfHasDialogShowing() {
		if (mDialogShowing != DialogShowing.NOTHING) {
			mDialogShowing = DialogShowing.NOTHING;
			closeActionItemWindowFragment(JmbLoginDialogFragment.TAG);
			closeActionItemWindow(JmbLoginBaseFragment.TAG);
			zoomEarth(2, null, Callback.AirportNameView.HOME);
			return true;
		}
		return false;
	}

	/**
	 * During a confirmation dialog flow the close goes through onBackButtonClicked with no
	 * fragment, which opens the matching confirmation panel instead of only closing the window.
	 */
	@Override
	protected void closeActionItemWindow() {
		if (mDialogShowing != DialogShowing.NOTHING) {
			onBackButtonClicked(null, false, false);
		} else {
			super.closeActionItemWindow();
		}
	}

	/**
	 * ALL and INTERNATIONAL both fall to the international resource string.
	 */
	public String getInitAirportCode(DomInt domInt) {
		if (domInt == DomInt.DOMESTIC) {
			return this.getResources().getString(R.string.flight_search_init_airport_code_dom);
		} else {
			return this.getResources().getString(R.string.flight_search_init_airport_code_int);
		}
	}

	/**
	 * Views must be found before addViewsToEarth and prepareCityDrum use them, and the airport
	 * data is loaded before the renderer starts because its callbacks search airportList;
	 * OpeningAnimation ends in OpeningAnimEnd.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mHandler = new Handler();

		setContentView(R.layout.activity_earth);

		mLocationManager = (LocationManager) this.getSystemService(LOCATION_SERVICE);
		
		findViewAndSetListener();

		// A recreated activity has saved state and skips the splash.
		if (savedInstanceState == null) {
			mSplashRedCover.setVisibility(View.VISIBLE);
			mSplashLogoCover.setVisibility(View.VISIBLE);
		}
		// Stays invisible until onWindowFocusChanged has sized it.
		mEarthView.setVisibility(View.INVISIBLE);
		mBaseMenu.setVisibility(View.GONE);
		mGrayCover.setVisibility(View.GONE);
		mClearCover.setVisibility(View.GONE);

		addViewsToEarth();

		prepareCityDrum();

		airportList = mAirportProvider.findAllWithoutKeyword();
		setMultiAirport();

		mJal = new JALRenderer(this);
		mJal.setListener(this);

		mJal.OpeningAnimation();

	}

	/**
	 * Rebuilds both multi maps from airportList. An airport flagged multi goes into multiAirport;
	 * any other with a non-empty multi code is appended to multiAirportSub under that code,
	 * skipping a code already listed. Example: X and Y with multi code M give {M: [X, Y]}, and a
	 * later second X is skipped; the duplicate test compares codes only, not DomInt.
	 */
	private void setMultiAirport() {
		// Cleared first so a master reload in updateMaster leaves no stale entries.
		multiAirport.clear();
		multiAirportSub.clear();

		for (Airport airport : airportList) {
			// ここでmulti判定
			if (airport.getFyi().isMulti()) {
				multiAirport.put(airport.getCode(), airport);
			} else {
				String multiCode = airport.getFyi().getMultiCode();
				if (!TextUtils.isEmpty(multiCode)) {
					if (multiAirportSub.containsKey(multiCode)) {
						List<Airport> subs = multiAirportSub.get(multiCode);
						boolean hasSameSub = false;
						for(Airport sub : subs){
							if(airport.getCode().equals(sub.getCode())){
								hasSameSub = true;
								break;
							}
						}
						if(!hasSameSub){
							subs.add(airport);
						}
					} else {
						List<Airport> subList = new ArrayList<>();
						subList.add(airport);
						multiAirportSub.put(multiCode, subList);
					}
				}
			}
		}
	}

    /**
     * 地球の上に表示するviewをassemblyする
     */
	private void addViewsToEarth() {
		// GlobeView用のView
		// SpecifiedCoordイベントのためのHideView
		mClearCoverOnEarth = new View(this);
		// The id lets onTouch recognise taps on this cover.
		mClearCoverOnEarth.setId(R.id.clear_cover_on_earth);
		mClearCoverOnEarth.setOnTouchListener(this);
		LayoutParams hideViewParam = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		mClearCoverOnEarth.setLayoutParams(hideViewParam);
		mClearCoverOnEarth.setVisibility(View.GONE);
		// Views added later draw on top, so the gray cover, added last, also darkens the two
		// airport name labels.
		mEarthView.addView(mClearCoverOnEarth);

		// SpecifiedCoordイベントのための出発空港名表示
		mDepartureAirportNameOnEarth = new TextView(this);
		mDepartureAirportNameOnEarth.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
		mEarthView.addView(createAirportNameView(mDepartureAirportNameOnEarth), mDepartureAirportNameLayoutParam);

		// SpecifiedCoordイベントのための到着空港名表示
		mArrivalAirportNameOnEarth = new TextView(this);
		mArrivalAirportNameOnEarth.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
		mEarthView.addView(createAirportNameView(mArrivalAirportNameOnEarth), mArrivalAirportNameLayoutParam);

		// 地球移動時に暗転させるためのCoverView
		mGrayCoverOnEarth = new View(this);
		mGrayCoverOnEarth.setId(R.id.gray_cover_on_earth);
		LayoutParams grayCoverParam = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		mGrayCoverOnEarth.setLayoutParams(grayCoverParam);
		mGrayCoverOnEarth.setBackgroundColor(getResources().getColor(R.color.cover_gray));
		mGrayCoverOnEarth.setAlpha(0);
		mEarthView.addView(mGrayCoverOnEarth);
	}

	/**
	 * Labels start invisible in white text; displayDepartureName and displayArrivalName show and
	 * place them.
	 */
	private TextView createAirportNameView(TextView textView) {
		textView.setVisibility(View.INVISIBLE);
		textView.setTextColor(getResources().getColor(android.R.color.white));
		return textView;
	}

	/**
	 * Reloads airports, multi maps and both drum lists after master data changes, keeps the drum
	 * on the list it showed, and on the plain home screen redraws dots and restarts the home plane
	 * animation.
	 */
	@Override
	public void updateMaster() {

		airportList = mAirportProvider.findAllWithoutKeyword();
		setMultiAirport();

		// Each lookup opens its own DAO, which is closed as soon as both lists are read.
		CityDrumProvider cityDrumDao = new CityDrumDao(getApplication());
		mDomesticCityDrumData = cityDrumDao.findByDomInt(DomInt.DOMESTIC);
		mInternationalCityDrumData = cityDrumDao.findByDomInt(DomInt.INTERNATIONAL);
		cityDrumDao.closeDb();

		// switchCityDrumList shows the list opposite to the DomInt given, so the other DomInt keeps
		// the drum on the list it shows.
		switchCityDrumList(mCityDrumAdapter.getDomInt() == DomInt.DOMESTIC ? DomInt.INTERNATIONAL : DomInt.DOMESTIC);

		if (mRightMenuShowing == RightMenu.NOTHING) {
			clearAllOnEarthAndDrawDot(DomInt.ALL);
			jalPlaneAnimationByHome();
		}

	}

	/**
	 * Globe rotation resumes only with no right panel open and no pin balloon, or right after a
	 * touch-down; the drum scroller resumes only while the drum is open.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if (mRightMenuShowing == RightMenu.NOTHING
				&& (mBalloonShowing == Balloon.NOTHING || mBalloonShowing == Balloon.EVENT_DOWN)) {
			mJal.AnimationGlobe(true);
		}

		// 都市ドラムを再読込しておく
		reloadCityDrum();
		if (mCityDrumToggleButton.isChecked()) {
			mCityDrumScroller.onResume();
		}
	}

    /**
     * A campaign dialog already present is removed before the new one is added, so at most one
     * shows; commitAllowingStateLoss lets the commit run even after state was saved, and the shown
     * preference is saved right away.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
		if (CampaignUtil.isShowCampaignDialog(this)) {

			final FragmentManager manager = getSupportFragmentManager();
			FragmentTransaction ft = manager.beginTransaction();
			Fragment prev = manager.findFragmentByTag(CampaignDialogFragment.TAG);
			if (prev != null) {
				ft.remove(prev);
			}
			ft.add(CampaignDialogFragment.newInstance(), null);
			ft.commitAllowingStateLoss();
			CampaignUtil.saveShowedPreference(this);

		}
	}

	/**
	 * Stops globe rotation and parks the drum thread at its next pause check.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		mJal.AnimationGlobe(false);
		mCityDrumScroller.onPause();
	}

	/**
	 * Runs on every focus change. Root height is screen height minus 55 dp each time, for example
	 * 1200 px at density 2 gives 1090 px. The drum and panel widths are zero only until the first
	 * call, so the globe widening and state restore run once.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);

		DisplayMetrics dMetrics = getResources().getDisplayMetrics();

		// rootLayout view
		FrameLayout.LayoutParams rootParam = (FrameLayout.LayoutParams) mRootLayout.getLayoutParams();
		rootParam.height = dMetrics.heightPixels - (int) (55 * dMetrics.density);
		mRootLayout.setLayoutParams(rootParam);

		if (mCityDrumViewWidth == 0) {
			// 都市ドラムの大きさ
			mCityDrumViewWidth = (int) (180 * dMetrics.density);
			mCityDrumAllViewWidth = (int) (250 * dMetrics.density);
		}

		// The globe is widened by the panel width, 320 dp, so it can slide left without exposing
		// an edge; at density 2 a 1280 px globe becomes 1920 px, and returnState then restores the
		// globe for a panel kept across recreation.
		if (mRightMenuContentsWidth == 0) {
			mRightMenuContentsWidth = (int) (320 * dMetrics.density);

			// 地球layout view
			final FrameLayout.LayoutParams layoutParam = (FrameLayout.LayoutParams) mEarthView.getLayoutParams();
			layoutParam.width = mEarthView.getWidth() + mRightMenuContentsWidth;
			layoutParam.gravity = Gravity.CENTER;
			mEarthView.setLayoutParams(layoutParam);

			mEarthView.setVisibility(View.VISIBLE);

			// 右メニューの状態を復元
			returnState(mRightMenuShowing);
		}

		// スプラッシュビューを消す
		if(mSplashRedCover.getVisibility() == View.VISIBLE) {
			// The red cover fades over 500 ms, then the logo fades over 500 ms after a 1 s delay,
			// and only then does the globe start turning.
			mSplashRedCover.animate().alpha(0).setDuration(500).withEndAction(new Runnable() {
				public void run() {
					mSplashRedCover.setVisibility(View.GONE);
					mSplashLogoCover.animate().setStartDelay(1000).alpha(0).setDuration(500).withEndAction(new Runnable() {
						public void run() {
							mSplashLogoCover.setVisibility(View.GONE);
							mJal.AnimationGlobe(true);
						}
					});
				}
			});
		}

	}

	/**
	 * 右メニューの状態に合わせて地球を元の状態に戻す
	 * @param rightMenu 右メニューの状態
	 */
	private void returnState(RightMenu rightMenu) {
		// Only the flight search panels need the globe zoomed and shifted; the confirmation states
		// leave it as it is.
		switch(rightMenu) {
			case NOTHING:
				drawDot(DomInt.ALL);
				break;
			case DOMESTIC_FLIGHT:
				// 国内線運航状況一覧
				zoomEarth(1, null, Callback.AirportNameView.DEPARTURE);
				moveEarthToLeft(RightModule.RIGHT_MENU);
				break;
			case INTERNATIONAL_FLIGHT:
				// 国際線運航状況一覧
				zoomEarth(2, null, Callback.AirportNameView.DEPARTURE);
				moveEarthToLeft(RightModule.RIGHT_MENU);
				break;
			case DOMESTIC_RSV_CONFIRM:
			case INTERNATIONAL_RSV_CONFIRM:
				// ここまでこないはず
				break;
		}
	}

	/**
	 * Binds views and wires click and touch listeners; it must run before addViewsToEarth and
	 * prepareCityDrum, which use mEarthView and mCityDrumView.
	 */
	private void findViewAndSetListener() {
		mRootLayout = (FrameLayout) findViewById(R.id.root_frame_layout);
		mEarthView = (FrameLayout) findViewById(R.id.earth_layout);

		mBaseMenu = (LinearLayout) findViewById(R.id.earth_base_menu);
		mMenuDomesticFlight = (ImageButton) findViewById(R.id.menu_domestic_flight_rsv);
		mMenuDomesticFlight.setOnClickListener(this);
		mMenuDomesticConfirmRsv = (ImageButton) findViewById(R.id.menu_domestic_confirm_rsv);
		mMenuDomesticConfirmRsv.setOnClickListener(this);
		mMenuInternationalFlight = (ImageButton) findViewById(R.id.menu_international_flight_rsv);
		mMenuInternationalFlight.setOnClickListener(this);
		mMenuInternationalConfirmRsv = (ImageButton) findViewById(R.id.menu_international_confirm_rsv);
		mMenuInternationalConfirmRsv.setOnClickListener(this);
		mMenuDomesticSkyWifi = (ImageButton) findViewById(R.id.menu_domestic_skywifi);
		mMenuDomesticSkyWifi.setOnClickListener(this);

		// The five base menu buttons, in this order.
		mMenuViewArray = new View[]{mMenuDomesticFlight, mMenuDomesticConfirmRsv, mMenuInternationalFlight,
				mMenuInternationalConfirmRsv, mMenuDomesticSkyWifi};

		mCityDrum = (LinearLayout) findViewById(R.id.city_drum);
		mCityDrumView = (ListView) findViewById(R.id.city_drum_list_view);
		mCityDrumView.setSelector(R.drawable.common_btn_tint_black);
		mCityDrumView.setDrawSelectorOnTop(true);

		mCityDrumToggleButton = (ToggleButton) findViewById(R.id.city_drum_toggle_button);
		// 都市ドラムの初期位置を設定
		final Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
		Point displayPoint = new Point();
		display.getSize(displayPoint);
		// Places the drum so only 35 dp stays on screen at the right edge; a 1080 px wide display
		// at density 3 gives x = 1080 - 105 = 975.
		mCityDrum.setX(displayPoint.x - (int) (getResources().getDisplayMetrics().density * 35));

		mRightMenuContainer = (FrameLayout) findViewById(R.id.right_menu_container);

		// 初期地選択ボタン
		mHomeTouchPinView = findViewById(R.id.touch_pin_home);
		mHomeTouchPinView.setOnClickListener(this);
		mHomeTouchPinAirportCode = (TextView) findViewById(R.id.home_touch_pin_airport_code);
		mHomeTouchPinAirportName = (TextView) findViewById(R.id.home_touch_pin_airport_name);
		mHomeTouchPinbutton = (ImageButton) findViewById(R.id.home_airport_select_button);
		mHomeTouchPinbutton.setOnClickListener(this);
		mHomeTouchPinView.setVisibility(View.INVISIBLE);
		// 運航状況検索入力画面ボタン
		mFlightSearchInputTouchPinView = findViewById(R.id.touch_pin_flight_search_input);
		mFlightSearchInputTouchPinAirportCode = (TextView) findViewById(R.id.touch_pin_airport_code);
		mFlightSearchInputTouchPinAirportName = (TextView) findViewById(R.id.touch_pin_airport_name);
		mFlightSearchInputTouchPinDepButton = (ImageButton) findViewById(R.id.departure_select_button);
		mFlightSearchInputTouchPinArrButton = (ImageButton) findViewById(R.id.arrival_select_button);
		mFilghtSearchInputTouchPinButtonDivider = (LinearLayout) findViewById(R.id.button_divider);
		mFlightSearchInputTouchPinDepButton.setOnClickListener(this);
		mFlightSearchInputTouchPinArrButton.setOnClickListener(this);
		mFlightSearchInputTouchPinView.setVisibility(View.INVISIBLE);

		// クリアカバー
		mGrayCover = findViewById(R.id.gray_cover);
		mGrayCover.setOnTouchListener(this);
		mClearCover = findViewById(R.id.clear_cover);
		mClearCover.setOnTouchListener(this);

		// スプラッシュ
		mSplashRedCover = findViewById(R.id.splash_red_cover);
		mSplashLogoCover = findViewById(R.id.splash_logo_cover);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.earth, menu);

		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);

		// With a right menu open, city search, site, settings and flight note are disabled. Any
		// open window disables the site and flight note items.
		switch (mActionItemWindowShowing) {
			case NOTHING:
				// ダイアログが表示されていないまたはウィンドウが開いていない場合
				if (mDialogShowing == DialogShowing.NOTHING && mRightMenuShowing != RightMenu.NOTHING) {
					// 右メニューが開いている際はアクションアイテムを無効にする
					menu.findItem(R.id.action_city_search).setEnabled(false);
					menu.findItem(R.id.action_open_jal_site).setEnabled(false);
					menu.findItem(R.id.action_settings).setEnabled(false);
					menu.findItem(R.id.action_flight_note).setEnabled(false);
				}
				break;
			default:
				// ウィンドウ表示時は公式サイトボタンとフライトノートボタンを無効化する
				menu.findItem(R.id.action_open_jal_site).setEnabled(false);
				menu.findItem(R.id.action_flight_note).setEnabled(false);
				break;
		}

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// The superclass handles its own items first; only items it leaves go to this switch.
		if (super.onOptionsItemSelected(item)) {
			return true;
		}

		switch (item.getItemId()) {
			// A confirmation dialog flow only resets and zooms home; otherwise any window and
			// panel are closed before the zoom.
			case R.id.action_home:
				// ダイアログ表示時
				if (showHomePositionIfHasDialogShowing()) return true;
				closeActionItemWindow();

				closeRightMenu(true);
				// ホームへ戻る
				zoomEarth(2, null, Callback.AirportNameView.HOME);
				break;
			case R.id.action_flight_note:
				// フライトノート画面を開く
				mRightMenuShowing = RightMenu.LIFE_FLIGHT;
				// The state is set before the panel is shown so the menu rebuilt next disables
				// items as onPrepareOptionsMenu requires.
				displayRightMenu(new FlightNoteFragment(), FlightNoteFragment.TAG);
				// メニュー更新
				supportInvalidateOptionsMenu();
				break;
			default:
				return false;
		}

		return true;
	}

	/**
	 * Shows the chosen city as a home pin after the globe moves there: moveLocation passes iata as
	 * its arrival code, and the CITY callback calls displayCityName with it.
	 */
	@Override
	public void onCitySearchItemClick(String iata, String name, DomInt domInt) {
		super.onCitySearchItemClick(iata, name, domInt);

		// 都市ドラムを隠す
		showCityDrum(false);

		// Marks city search mode so displayTouchPinHome clears planes and the next touch-down
		// restores them.
		citySearchFlg = true;
		mRightMenuShowing = RightMenu.NOTHING;
		// 地球停止
		mJal.AnimationGlobe(false);

		LatLon latLon = mAirportProvider.findLatLonBy(iata);
		moveLocation(latLon, 1, null, iata, name, Callback.AirportNameView.CITY, domInt);
	}

	/**
	 * 地球上の地点選択時、地点選択肢のある画面への遷移
	 */
	private void goMapActivityByConfirmReservation() {
		// Starts the popup map without a result request, so onActivityResult is not reached from
		// this screen.
		Intent intent = new Intent();
		intent.setClass(EarthActivity.this, MapPopupActivity.class);
		intent.putExtra("airportCode", chgMapAirportCode);
		intent.putExtra("domInt", chgMapDomInt);
		intent.putExtra("lat", chgMapLatitude);
		intent.putExtra("lon", chgMapLongitude);
		startActivity(intent);
		overridePendingTransition(R.anim.activity_slide_up, R.anim.activity_no_anim);
	}

	/**
	 * 地球上の地点選択時、画面への遷移
	 */
	private void goMapActivity() {
		Intent intent = new Intent();
		intent.setClass(EarthActivity.this, MapActivity.class);
		intent.putExtra("airportCode", chgMapAirportCode);
		intent.putExtra("domInt", chgMapDomInt);
		intent.putExtra("lat", chgMapLatitude);
		intent.putExtra("lon", chgMapLongitude);
		// Opened with REQUEST_CODE, so its result codes are handled in onActivityResult.
		startActivityForResult(intent, REQUEST_CODE, ActivityOptions.makeCustomAnimation(this,
				R.anim.activity_fade_in, R.anim.activity_fade_out).toBundle());
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_CODE) {
			// Returning from the map: reload master data if flagged, show the drum after a short
			// wait, and restart the home plane animation.
			if (resultCode == RESULT_CODE_SWITCH_EARTH) {

				// DBからマスタ情報を取得する
				Bundle bundle = data.getExtras();
				if (bundle.getBoolean(FlightNaviConst.UPDATE_MASTER_FLG)) {
					updateMaster();
				}

				// 都市ドラムが表示されてなければ表示する
				if (!mCityDrumToggleButton.isChecked())
					// 少し待ってから表示する
					new Thread(new Runnable() {
						public void run() {
							try {
								// Waits about 2.1 s off the UI thread and then posts showCityDrum
								// back to it, so the drum slides in once the return transition has
								// had time to play.
								Thread.sleep(2100);
							} catch (InterruptedException e) {
								// nothing...
							}
							EarthActivity.this.runOnUiThread(new Runnable() {

								@Override
								public void run() {
									showCityDrum(true);
								}
							});
						}
					}).start();
				// 一覧アニメーションループ
				jalPlaneAnimationByHome();
			} else if (resultCode == RESULT_CODE_SHOW_FLIGHT_SEARCH) {
				// The map asked for a flight search: the airport is found by code and DomInt and
				// opened as the arrival airport.
				Bundle bundle = data.getExtras();
				if (bundle.getBoolean(FlightNaviConst.UPDATE_MASTER_FLG)) {
					updateMaster();
				}

				// Map上で空港が選ばれた場合、運航状況表示
				String cd = bundle.getString(FlightNaviConst.ARRIVAL_AIRPORT_CODE);
				DomInt domInt = (DomInt) bundle.getSerializable(FlightNaviConst.ARRIVAL_AIRPORT_DOMINT);
				// An empty code also skips the forwarding to fragments below.
				if (TextUtils.isEmpty(cd))
					return;
				Airport air = null;
				for (Airport wk : airportList) {
					if (cd.equals(wk.getCode()) && domInt == wk.getDomInt()) {
						air = wk;
						break;
					}
				}
				if (air != null) {
					showFlightSearch(air);
				}
			}
		}

		// 下層Fragmentに通知してあげる
		FragmentManager manager = getSupportFragmentManager();
		// Every fragment gets the result too, so fragments that started activities see their own
		// request codes.
		List<Fragment> fragmentList = manager.getFragments();

		if(fragmentList != null) {
			for (Fragment fragment : fragmentList) {
				if (fragment != null) {
					fragment.onActivityResult(requestCode, resultCode, data);
				}
			}
		}
	}

	/**
	 * Pin taps open a map, the pin's departure and arrival buttons fill the flight search
	 * fragment, and base menu taps open panels; showFlightSearch also comes through here with a
	 * throwaway view carrying a menu id.
	 */
	@Override
	public void onClick(View v) {

		switch (v.getId()) {
			case R.id.home_airport_select_button:
			case R.id.touch_pin_home:
				// 地球上の地点選択時、地点選択肢のある画面への遷移
				switch (mRightMenuShowing) {
					// With a confirmation panel open, the popup map is opened instead of the full
					// map, and the globe and panel stay as they are.
					case DOMESTIC_RSV_CONFIRM:
						if (!NetworkUtil.networkCheck(this, R.string.e_015_msg_network)) {
							return;
						}
						goMapActivityByConfirmReservation();
						break;

					case INTERNATIONAL_RSV_CONFIRM:
						if (!NetworkUtil.networkCheck(this, R.string.e_015_msg_network)) {
							return;
						}
						goMapActivityByConfirmReservation();
						break;

					// Any other state opens the full map, then closes the panel and zooms home
					// behind it.
					default:
						if (!NetworkUtil.networkCheck(this, R.string.e_001_msg_network)) {
							return;
						}
						goMapActivity();
						closeRightMenu(true);
						// ホームへ戻る
						zoomEarth(2, null, Callback.AirportNameView.HOME);
						break;
				}
				break;

			// The pin's code text, which is the multi airport's code when one was passed, goes
			// with mFlightSearchInputTouchPinParamAirportName; this cast expects
			// rightModuleFragment to be a flight search fragment.
			case R.id.departure_select_button:
				((FlightSearchFragment) rightModuleFragment).onCityDialogClick(mFlightSearchInputTouchPinAirportCode.getText().toString(),
						mFlightSearchInputTouchPinParamAirportName, true);
				mFlightSearchInputTouchPinView.setVisibility(View.INVISIBLE);
				break;
			case R.id.arrival_select_button:
				((FlightSearchFragment) rightModuleFragment).onCityDialogClick(mFlightSearchInputTouchPinAirportCode.getText().toString(),
						mFlightSearchInputTouchPinParamAirportName, false);
				mFlightSearchInputTouchPinView.setVisibility(View.INVISIBLE);
				break;
			// A drum or map request sets drumArrivalAriportCode before calling onClick, so the
			// base menu fades only for real menu taps.
			default:
				// 空港指定がない場合はベースメニューを消す
				if(TextUtils.isEmpty(drumArrivalAriportCode))
					fadeOutBaseMenu();

				switch (v.getId()) {
					// A failed network check returns before any panel is closed; otherwise any
					// balloon sends the globe home before the start fragment is added.
					case R.id.menu_domestic_confirm_rsv:
						// 国内予約確認
						if (!NetworkUtil.networkCheck(this, R.string.e_009_msg_network)) {
							return;
						}
						closeRightMenuByModule();
						// バルーン表示時
						if (mBalloonShowing != Balloon.NOTHING) {
							// ホーム戻り
									zoomEarth(2, null,
											Callback.AirportNameView.HOME);
						}
						mDialogShowing = DialogShowing.DOMESTIC_RSV_CONFIRM;
						startConfirmReservaton(DomInt.DOMESTIC);
						break;
					// The drum is hidden and the globe cleared before the fragment is made; the
					// state is set before displayRightMenu, and the code and name are cleared
					// afterwards so the next plain menu tap passes none.
					case R.id.menu_domestic_flight_rsv:
						// 国内運航状況検索画面表示前の儀式
						showCityDrum(false);
						closeRightMenuByModule();
						clearAllOnEarth();
						// 遷移
						rightModuleFragment = new DomesticFlightSearchFragment();

						// 選択された空港データを渡す
						Bundle args = new Bundle();
						args.putString(FlightNaviConst.ARRIVAL_AIRPORT_CODE, drumArrivalAriportCode);
						args.putString(FlightNaviConst.ARRIVAL_AIRPORT_NAME, drumArrivalAriportName);
						args.putBoolean(FlightNaviConst.ARRIVAL_AIRPORT_IS_ARRIVAL, drumIsArrival);
						rightModuleFragment.setArguments(args);

						mRightMenuShowing = RightMenu.DOMESTIC_FLIGHT;

						displayRightMenu(rightModuleFragment, DomesticFlightSearchFragment.TAG);

							// nullクリア
						drumArrivalAriportCode = null;
						drumArrivalAriportName = null;
						moveEarthToLeft(RightModule.RIGHT_MENU);
						supportInvalidateOptionsMenu();
						break;
					case R.id.menu_international_confirm_rsv:
						// 国際予約確認
						if (!NetworkUtil.networkCheck(this, R.string.e_010_msg_network)) {
							return;
						}
						closeRightMenuByModule();
						// バルーン表示時
						if (mBalloonShowing != Balloon.NOTHING) {
							// ホーム戻り
									zoomEarth(2, null,
											Callback.AirportNameView.HOME);
						}
						mDialogShowing = DialogShowing.INTERNATIONAL_RSV_CONFIRM;
						startConfirmReservaton(DomInt.INTERNATIONAL);
						break;
					case R.id.menu_international_flight_rsv:
						// 国際運航状況検索画面表示前の儀式
						showCityDrum(false);
						closeRightMenuByModule();
						clearAllOnEarth();
						rightModuleFragment = new InternationalFlightSearchFragment();

						// 選択された空港データを渡す
						Bundle internationalFlightSearchArgs = new Bundle();
						internationalFlightSearchArgs.putString(FlightNaviConst.ARRIVAL_AIRPORT_CODE, drumArrivalAriportCode);
						internationalFlightSearchArgs.putString(FlightNaviConst.ARRIVAL_AIRPORT_NAME, drumArrivalAriportName);
						internationalFlightSearchArgs.putBoolean(FlightNaviConst.ARRIVAL_AIRPORT_IS_ARRIVAL, drumIsArrival);
						rightModuleFragment.setArguments(internationalFlightSearchArgs);

						mRightMenuShowing = RightMenu.INTERNATIONAL_FLIGHT;
						displayRightMenu(rightModuleFragment, InternationalFlightSearchFragment.TAG);

						// nullクリア
						drumArrivalAriportCode = null;
						drumArrivalAriportName = null;
						moveEarthToLeft(RightModule.RIGHT_MENU);
						supportInvalidateOptionsMenu();
						break;
					// Opens the onboard Wi-Fi page only after the permission and GPS checks in
					// checkPermission.
					case R.id.menu_domestic_skywifi:
						checkPermission();
						break;
				}
				break;
		}
	}

	/**
	 * 外部ブラウザ起動(新規タスクで開く）
	 *
	 * @param url 　遷移URL
	 */
	private void openUrlInExternalBrowser(String url) {
		// A view intent for the URL, handled by whatever browser the system picks.
		Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		// Opened as a new task, outside this app's back stack.
		browserIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		this.startActivity(browserIntent);
	}


	/**
	 * From Android 8.1 the page opens only with fine location granted and GPS on; a missing
	 * permission is requested and the flow resumes in onRequestPermissionsResult. Older versions
	 * go straight to openSkyWifiUrl.
	 */
	private void checkPermission() {
		Logger.d("openSkyWifiUrl ■Build.VERSION判定：");
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
			Logger.d("openSkyWifiUrl 8.1以上");
			Logger.d("openSkyWifiUrl ■権限判定：");
			if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
				Logger.d("openSkyWifiUrl ACCESS_FINE_LOCATION設定がOFF");
				ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, PERMISSION_REQUEST_CODE_LOCATION);
				return;
			} else {
				Logger.d("openSkyWifiUrl ACCESS_FINE_LOCATION設定がON");
				Logger.d("openSkyWifiUrl ■GPSサービス判定：");
				// GPS off shows a dialog whose positive button opens location settings.
				if (!mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
					Logger.d("openSkyWifiUrl OFF");
					errorGpsService();
					return;
				}else{
					Logger.d("openSkyWifiUrl ON");
				}
			}
		}else{
			Logger.d("openSkyWifiUrl 8.0以下");
		}
		openSkyWifiUrl();
	}

	private void openSkyWifiUrl() {
		// Three cases: the onboard network gives its portal page, any other network gives the
		// airline's Wi-Fi page, and no network gives an error naming the two SSIDs in
		// FlightNaviConst.
		if (FlightNaviUtil.isGogoinflightConnected(this)) {
			// Gogoに接続ずみ
			openUrlInExternalBrowser("http://onboard-wifi.example/");

		} else if (FlightNaviUtil.isConnectedNetwork(this)) {
			// 他のネットワークに接続ずみ
			openUrlInExternalBrowser("https://mobile.airline.example/wifi/");
		} else {
			// ネットワーク未接続
			AlertDialogManager dialogManager = new AlertDialogManager(this);
			dialogManager.errorDialog(R.string.dlg_title_confirm, getString(R.string.e_027, FlightNaviConst.WIFI_SSID_GOGOINFLIGHT[0], FlightNaviConst.WIFI_SSID_GOGOINFLIGHT[1]),
					android.R.drawable.ic_dialog_alert);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		switch (requestCode) {
			case PERMISSION_REQUEST_CODE_LOCATION:
				// An empty result array, as when the request is cancelled, counts as denied and
				// shows the app settings dialog.
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					Logger.d("openSkyWifiUrl ■GPSサービス判定：");
					if (!mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
						Logger.d("openSkyWifiUrl OFF");
						errorGpsService();
					}else{
						Logger.d("openSkyWifiUrl ON");
						openSkyWifiUrl();
					}
				} else {
					errorPermissionFineLocation();
				}
				break;
			default:
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
				break;
		}
	}

	/**
	 * Positive and negative labels are settings and cancel; the positive button is handled by
	 * request code in onAlertDialogFragmentPositiveButtonClick.
	 */
	private void errorPermissionFineLocation() {
		AlertDialogFragment.showDialog(getSupportFragmentManager(),MESSAGE_DIALOG_REQUEST_CODE_ERROR_PERMISSION_LOCATION,R.string.e_030,
				R.string.btn_setting, R.string.button_dialog_cancel, false, null, true);
	}

	private void errorGpsService() {
		AlertDialogFragment.showDialog(getSupportFragmentManager(),MESSAGE_DIALOG_REQUEST_CODE_ERROR_GPS_SERVICE,R.string.e_031,
				R.string.btn_gps_setting, R.string.button_dialog_cancel, false, null, true);
	}

	/**
	 * Each of the two location dialogs sends the user to the system page that clears its error;
	 * other request codes return false.
	 */
	@Override
	public boolean onAlertDialogFragmentPositiveButtonClick(int requestCode, Bundle params) {
		switch (requestCode) {
			case MESSAGE_DIALOG_REQUEST_CODE_ERROR_PERMISSION_LOCATION:
				// アプリ設定画面を開く
				Intent settingIntent = new Intent();
				// Opens this package's app details page, where location permission can be granted.
				settingIntent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
				settingIntent.setData(Uri.parse("package:" + getPackageName()));
				startActivity(settingIntent);
				return true;
			case MESSAGE_DIALOG_REQUEST_CODE_ERROR_GPS_SERVICE:
				// 位置情報設定画面を開く
				startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
				return true;
			default:
				return false;
		}
	}

	/**
	 * The negative button and cancel take no action of their own.
	 */
	@Override
	public boolean onAlertDialogFragmentNegativeButtonClick(int requestCode, Bundle params) {
		return false;
	}

	@Override
	public void onAlertDialogFragmentCancel(int requestCode, Bundle params) {
	}

    /**
     * 搭乗予約アクセスコード入力画面を開始する
     */
	private void startConfirmReservaton(DomInt domInt) {
		// Nulling the route list makes jalPlaneAnimation and repeatJalPlaneAnimation return at
		// once, so no new plane starts behind the confirmation flow.
		jalPlaneRouteList = null;
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		Fragment newFragment = new ConfirmReservationStartFragment();
		Bundle arg = new Bundle();
		// The start fragment receives the DomInt as its string value; the flow ends in
		// onBackButtonClicked, which opens the matching confirmation panel.
		arg.putString("domint", domInt.getValue());
		newFragment.setArguments(arg);
		ft.add(R.id.right_menu_container, newFragment, ConfirmReservationStartFragment.TAG);
		ft.commit();
	}

	/**
	 * Swaps the given fragment for the full-screen login fragment; the window state is set to
	 * SETTINGS first so the rebuilt menu disables the site and flight note items.
	 */
	public void displayJmbLogin(Fragment fragment) {
		removeFragment(fragment);
		mActionItemWindowShowing = ActionItemWindow.SETTINGS;
		supportInvalidateOptionsMenu();

		openSmallWindowBackGround();
		Fragment newFragment = new JmbLoginBaseFragment();
		addFragmentOnTopEntireScreen(newFragment, JmbLoginBaseFragment.TAG);
	}


	/**
	 * During a confirmation dialog flow, back closes both login windows and opens the confirmation
	 * panel for the DomInt chosen at the start; other states use the superclass handling.
	 */
	@Override
	public void onBackButtonClicked(Fragment currentDisplayingFragment, boolean isDestroy, boolean isError) {
		switch (mDialogShowing) {
			case DOMESTIC_RSV_CONFIRM:
				closeActionItemWindowFragment(JmbLoginDialogFragment.TAG);
				closeActionItemWindow(JmbLoginBaseFragment.TAG);
				displayConfirmReservation(currentDisplayingFragment, DomInt.DOMESTIC);
				break;
			case INTERNATIONAL_RSV_CONFIRM:
				closeActionItemWindowFragment(JmbLoginDialogFragment.TAG);
				closeActionItemWindow(JmbLoginBaseFragment.TAG);

				displayConfirmReservation(currentDisplayingFragment, DomInt.INTERNATIONAL);
				break;

			default:
				super.onBackButtonClicked(currentDisplayingFragment, isDestroy, isError);
				break;
		}

	}

	/**
	 * Clears the dialog and window states, removes the given fragment, then opens the confirmation
	 * panel with the globe zoomed for its routes. The panel state is set before zoomEarth because
	 * loadFlightInfo, run after the move, checks it.
	 */
	public void displayConfirmReservation(Fragment fragment, DomInt domInt) {
		mDialogShowing = DialogShowing.NOTHING;
		mActionItemWindowShowing = ActionItemWindow.NOTHING;
		// Set when the network check fails, so the panel state ends as NOTHING and the menu is
		// rebuilt for the home screen.
		boolean forceCurrentOperation = false;
		if (fragment != null)
			removeFragment(fragment);

		switch (domInt) {
			case DOMESTIC:
				// 国内予約確認を実施
				if (!NetworkUtil.networkCheck(this, R.string.e_009_msg_network)) {
					forceCurrentOperation = true;
					break;
				}

				showCityDrum(false);

				// ダイアログ表示前に位置設定
				mRightMenuShowing = RightMenu.DOMESTIC_RSV_CONFIRM;
				// Domestic zooms to altitude 1 and international to 2; CR_ANIMATION makes the
				// brighten step call loadFlightInfo.
				zoomEarth(1, DomInt.DOMESTIC, Callback.AirportNameView.CR_ANIMATION);
				displayRightMenu(new DomesticConfirmReservationFragment(), DomesticConfirmReservationFragment.TAG);
				moveEarthToLeft(RightModule.RIGHT_MENU);
				break;
			case INTERNATIONAL:
				// 国際予約確認を実施
				if (!NetworkUtil.networkCheck(this, R.string.e_010_msg_network)) {
					forceCurrentOperation = true;
					break;
				}

				showCityDrum(false);

				// ダイアログ表示前に位置設定
				mRightMenuShowing = RightMenu.INTERNATIONAL_RSV_CONFIRM;
				zoomEarth(2, DomInt.INTERNATIONAL, Callback.AirportNameView.CR_ANIMATION);
				displayRightMenu(new InternationalConfirmReservationFragment(), InternationalConfirmReservationFragment.TAG);
				moveEarthToLeft(RightModule.RIGHT_MENU);
				break;

			default:
				break;
		}

		if (forceCurrentOperation)
			mRightMenuShowing = RightMenu.NOTHING;

		// メニュー更新
		supportInvalidateOptionsMenu();
	}

	/**
	 * A null fragment is ignored.
	 */
	private void removeFragment(Fragment fragment) {
		if (fragment == null) return;
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.remove(fragment);
		ft.commit();
	}

	/**
	 * Stops rotation and moves to the standard point from resources. A null domInt makes the
	 * darken step redraw dots for every airport; any other value clears the globe without dots.
	 */
	public void zoomEarth(int zoomAltitude, DomInt domInt, Callback.AirportNameView airportNameView) {
		// 地球停止
		mJal.AnimationGlobe(false);

		//　基準位置にズームで移動
		String domesticLat = getString(R.string.latitude_standard_domestic_flight);
		String domesticLng = getString(R.string.longitude_standard_domestic_flight);
		LatLon latLon = new LatLon(domesticLat, domesticLng);
		moveLocation(latLon, zoomAltitude, null, null, null, airportNameView, domInt);
	}
	
	/**
	 * A null latLon falls back to the standard point; ROUTE makes the brighten step call drawRoute
	 * with both codes.
	 */
	public void zoomEarthSetRoute(LatLon latLon, String departureAriportCode, String arrivalAriportCode, int zoomAltitude, DomInt domInt) {

		// 地球停止
		mJal.AnimationGlobe(false);

		if(latLon == null){
			//　基準位置にズームで移動
			String domesticLat = getString(R.string.latitude_standard_domestic_flight);
			String domesticLng = getString(R.string.longitude_standard_domestic_flight);
			latLon = new LatLon(domesticLat, domesticLng);
		}
		moveLocation(latLon, zoomAltitude, departureAriportCode, arrivalAriportCode, null, Callback.AirportNameView.ROUTE, domInt);
	}
	
	/**
	 * Zooms home only when a panel is open; the zoom is animated, so its HOME callback runs after
	 * closeRightMenu has reset the state.
	 */
	public void closeRightMenuByModule() {
		if (mRightMenuShowing != RightMenu.NOTHING) {
			// 右メニューが開いている場合はホーム戻り
					zoomEarth(2, null, Callback.AirportNameView.HOME);
		}

		closeRightMenu(true);
	}

	/**
	 * Resumes rotation first, even when nothing is open; otherwise removes the panel's fragment by
	 * tag, resets panel and balloon states and rebuilds the menu.
	 */
	private void closeRightMenu(boolean initShowtype) {
		mJal.AnimationGlobe(true);

		switch (mRightMenuShowing) {
			case NOTHING:
				// 何も表示されてない
				return;
			case DOMESTIC_FLIGHT:
			case DOMESTIC_FLIGHT_WEB:
				FragmentManager webfm = getSupportFragmentManager();
				// The web state means a digest animation may be on screen, so it is cleared before
				// its fragment is removed.
				if (webfm.findFragmentByTag(DomesticFlightSearchSpWebFragment.TAG) != null) {
					clearDigestAnimation();
					FragmentTransaction wft = webfm.beginTransaction();
					wft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
					wft.remove(webfm.findFragmentByTag(DomesticFlightSearchSpWebFragment.TAG));
					wft.commit();
				}
				// 国内運航状況検索検索画面を閉じる
				closeRightMenu(DomesticFlightSearchFragment.TAG);
				break;
			case INTERNATIONAL_FLIGHT:
			case INTERNATIONAL_FLIGHT_WEB:
				webfm = getSupportFragmentManager();
				if (webfm.findFragmentByTag(InternationalFlightSearchSpWebFragment.TAG) != null) {
					clearDigestAnimation();
					FragmentTransaction wft = webfm.beginTransaction();
					wft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
					wft.remove(webfm.findFragmentByTag(InternationalFlightSearchSpWebFragment.TAG));
					wft.commit();
				}
				// 国際運航状況検索検索画面を閉じる
				closeRightMenu(InternationalFlightSearchFragment.TAG);
				break;
			case DOMESTIC_RSV_CONFIRM:
				// 国内予約確認を閉じる
				closeRightMenu(DomesticConfirmReservationFragment.TAG);
				break;
			case INTERNATIONAL_RSV_CONFIRM:
				// 国際予約確認を閉じる
				closeRightMenu(InternationalConfirmReservationFragment.TAG);
				break;
			case LIFE_FLIGHT:
				// 航空ライフ注目便画面を閉じる
				closeRightMenu(FlightNoteFragment.TAG);
				break;
		}

		mRightMenuShowing = RightMenu.NOTHING;
		mBalloonShowing = Balloon.NOTHING;

		// メニュー更新
		supportInvalidateOptionsMenu();
	}

	/**
	 * A negative x slides the globe left: the drum width, 250 dp, in 300 ms with no delay, or the
	 * panel width, 320 dp, after a 600 ms delay over 500 ms. At density 2 that is x = -500 or x =
	 * -640.
	 */
	private void moveEarthToLeft(RightModule module) {

		switch (module) {
			case CITY_DRUM:
				mEarthView.animate().setStartDelay(0).x(-mCityDrumAllViewWidth).setDuration(300);
				break;

			case RIGHT_MENU:
				mEarthView.animate().setStartDelay(600).x(-mRightMenuContentsWidth).setDuration(500);
				break;
		}
	}

	/**
	 * Does nothing with a panel open and keeps the drum offset while the drum is visible;
	 * otherwise slides to half the panel width, for example x = -320 at density 2.
	 */
	private void moveEarthToRight(RightModule module) {

		// 右メニューが表示中の場合は何もしない
		if (mRightMenuShowing != RightMenu.NOTHING) {
			return;
		}
		if (mCityDrumShowing == CityDrum.VISIBLE) {
			moveEarthToLeft(RightModule.CITY_DRUM);
			return;
		}

		switch (module) {
			case CITY_DRUM:
				mEarthView.animate().setStartDelay(0);
				break;

			case RIGHT_MENU:
				mEarthView.animate().setStartDelay(600);
				break;
		}

		mEarthView.animate().x(-(mRightMenuContentsWidth / 2)).setDuration(500);
	}

	/**
	 * Open slides the drum so the toggle plus 180 dp show, closed leaves only the toggle; with a
	 * 1920 px root, 70 px toggle and 360 px drum that is x = 1490 or x = 1850.
	 */
	public void onCityDrumToggleClicked(View view) {
		ToggleButton button = (ToggleButton) view;
		if (button.isChecked()) {
			reloadCityDrum();
			mCityDrumShowing = CityDrum.VISIBLE;

			moveEarthToLeft(RightModule.CITY_DRUM);
			mCityDrum.animate().x(mRootLayout.getWidth() - (mCityDrumToggleButton.getWidth() + mCityDrumViewWidth))
					.setDuration(300);
			mCityDrumScroller.onResume();
			mCityDrumView.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
			mCityDrumView.setFocusable(true);
		} else {
			mCityDrumShowing = CityDrum.INVISIBLE;
			moveEarthToRight(RightModule.CITY_DRUM);
			mCityDrumScroller.onPause();
			mCityDrum.animate().x(mRootLayout.getWidth() - mCityDrumToggleButton.getWidth()).setDuration(300);

			mCityDrumView.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
			mCityDrumView.setFocusable(false);
		}
	}

	/**
	 * リストへのオンタッチ、オンクリックのイベントハンドラを定義する
	 */
	private final void prepareCityDrum() {

		// Both lists are read once here; updateMaster re-reads them.
		CityDrumProvider cityDrumDao = new CityDrumDao(getApplication());
		mDomesticCityDrumData = cityDrumDao.findByDomInt(DomInt.DOMESTIC);
		mInternationalCityDrumData = cityDrumDao.findByDomInt(DomInt.INTERNATIONAL);
		cityDrumDao.closeDb();

		mCityDrumView.setScrollingCacheEnabled(false);
		mCityDrumView.setOnTouchListener(new CityDrumTouchListener());

		// デフォルトでは国際線の地名リスト
		mCityDrumData = mInternationalCityDrumData;
		// The drum starts on the international list, matching the DomInt given to the adapter.
		mCityDrumAdapter = new CityDrumAdapter(this, R.layout.city_drum_item, mCityDrumData, DomInt.INTERNATIONAL);
		mCityDrumView.setAdapter(mCityDrumAdapter);
		mCityDrumView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View viewClicked, int position, long id) {
				onCityDrumItemClick(position);
			}
		});

		// The scroller reads the adapter count in its field initializer, so the adapter has to be
		// set before it is built.
		mCityDrumScroller = new CityDrumScrollRunnable();
		new Thread(mCityDrumScroller).start();
	}

	/**
	 * Counts files in the two drum folders and redraws when either count differs from its list
	 * size, for example 12 files against 11 cities; the lists themselves are not reloaded.
	 */
	private void reloadCityDrum() {
		int domCnt = FileUtil.existsFileInDir(this, FileUtil.SUB_DIR_CITY_DRUM_DOM);
		int intCnt = FileUtil.existsFileInDir(this, FileUtil.SUB_DIR_CITY_DRUM_INT);

		if(domCnt != mDomesticCityDrumData.size() || intCnt != mInternationalCityDrumData.size()) {
			mCityDrumAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Sets the checked state and then calls callOnClick, which runs the click handler without
	 * toggling again, so the handler sees the new state.
	 */
	private void showCityDrum(boolean show) {

		if(show && !mCityDrumToggleButton.isChecked()) {
			mCityDrumToggleButton.setChecked(true);
			mCityDrumToggleButton.callOnClick();
			mCityDrumView.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
			mCityDrumView.setFocusable(true);
		}
		if(!show && mCityDrumToggleButton.isChecked()) {
			mCityDrumToggleButton.setChecked(false);
			mCityDrumToggleButton.callOnClick();

			mCityDrumView.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
			mCityDrumView.setFocusable(false);
		}

	}

	/**
	 * 都市ドラムのリストを国内線・国際線で切り替える
	 */
	private void switchCityDrumList(DomInt domInt) {

		// The argument names the list being left: INTERNATIONAL switches to domestic and any other
		// value switches to international.
		if (DomInt.INTERNATIONAL == domInt) {
			mCityDrumData = mDomesticCityDrumData;
			mCityDrumAdapter.setListData(mCityDrumData, DomInt.DOMESTIC);
			mCityDrumAdapter.notifyDataSetChanged();
		} else {
			mCityDrumData = mInternationalCityDrumData;
			mCityDrumAdapter.setListData(mCityDrumData, DomInt.INTERNATIONAL);
			mCityDrumAdapter.notifyDataSetChanged();
		}

	}

	/**
	 * 都市ドラムの項目選択
	 */
	private boolean onCityDrumItemClick(int position) {
		// The adapter repeats its rows, so the position is folded into the list: with 25 items,
		// position 53 is item 3. A tap off every row gives -1, and -1 % 25 is -1, so it returns
		// false.
		int index = position % mCityDrumData.size();
		if (index < 0) {
			return false;
		}

		// 都市以外の項目はリストを切り替える
		if (!mCityDrumData.get(index).isCity()) {
			// Rows that are not cities switch the drum to the other list instead of opening a map.
			switchCityDrumList(mCityDrumData.get(index).getDomInt());
			return true;
		}

		// With no network the drum stops scrolling and the tap is still reported as handled.
		if (!NetworkUtil.networkCheck(this, R.string.e_016_msg_network)) {
			mCityDrumScroller.onPause();
			return true;
		}

		City city = mCityDrumData.get(index);
		String airportCode = city.getAirportCode();
		// A city whose airport is not in the master data is ignored.
		Airport air = mAirportProvider.findAirportBy(airportCode, city.getDomInt());
		if (air == null) {
			return true;
		}

		// 地図切り替え用
		chgMapAirportCode = airportCode;
		// Same flow as a pin tap: store the map target, open the map, then close any panel and
		// zoom home behind it.
		chgMapDomInt = city.getDomInt();
		chgMapLatitude = air.getLatLon().getLatitude();
		chgMapLongitude = air.getLatLon().getLongitude();

		goMapActivity();
		closeRightMenu(true);
		// ホームへ戻る
		zoomEarth(2, null, Callback.AirportNameView.HOME);
		return true;
	}

	/**
	 * 指定空港を到着地として運航状況検索画面を表示する
	 */
	private void showFlightSearch(Airport air) {
		// A member airport is replaced by its multi airport when both have the same DomInt.
		Airport multi = multiAirport.get(air.getFyi().getMultiCode());
		if (multi != null && multi.getDomInt() == air.getDomInt()) {
			air = multi;
		}

		// The throwaway view only carries a menu id, so onClick runs the same path as tapping that
		// base menu button, with the drum fields set just below.
		View view = new View(this);
		if (DomInt.DOMESTIC == air.getDomInt()) {
			view.setId(R.id.menu_domestic_flight_rsv);
		} else {
			view.setId(R.id.menu_international_flight_rsv);
		}

		drumArrivalAriportCode = air.getCode();
		drumArrivalAriportName = air.getName().getJp();
		drumIsArrival = air.getFyi().isArrival();
		onClick(view);
	}

	/**
	 * Tells taps from drags. Touch-down pauses scrolling and returns false so the list still
	 * scrolls. A release within the tap timeout and at most 100 px from the down point opens the
	 * row under the finger; any other release resumes scrolling.
	 */
	private class CityDrumTouchListener implements View.OnTouchListener {
		private float lastTouchY;
		private float currentY;
		private long startTime;
		private long endTime;

		@Override
		public boolean onTouch(View v, MotionEvent event) {

			switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					startTime = new Date().getTime();
					lastTouchY = event.getY();
					mCityDrumScroller.onPause();
					return false;
				case MotionEvent.ACTION_UP:
					endTime = new Date().getTime();
					currentY = event.getY();
					// A touch held 80 ms that moved 30 px counts as a tap; one that moved 150 px
					// counts as a drag.
					if ((endTime - startTime) <= ViewConfiguration.getTapTimeout() && Math.abs(currentY - lastTouchY) <= 100) {
						int position = mCityDrumView.pointToPosition((int) event.getX(), (int) event.getY());
						mCityDrumScroller.onPause();
						return onCityDrumItemClick(position);
					} else {
						mCityDrumScroller.onResume();
						return false;
					}
				default:
					return false;
			}
		}

	}

	/**
	 * The finished flag wakes a paused scroller so its thread can end.
	 */
	@Override
	public void onDestroy() {
		if (mCityDrumScroller != null) {
			mCityDrumScroller.setFinished(true);
		}
		super.onDestroy();

	}

	/**
	 * Each step scrolls the row after the last visible one to the top over 30 s, sleeps 7 s, then
	 * waits while paused. onPause and onResume only flip a flag, so a pause takes effect after the
	 * current sleep.
	 */
	private class CityDrumScrollRunnable implements Runnable {
		private Object mPauseLock;
		private boolean mPaused;
		private boolean mFinished;

		/**
		 * Read once at construction; later adapter changes do not alter how many steps make one
		 * pass.
		 */
		private int mMaxIndex = mCityDrumView.getAdapter().getCount();

		public void setFinished(boolean finished) {
			// A paused scroller waits on mPauseLock, so it is woken to see the flag.
			synchronized (mPauseLock) {
				this.mFinished = finished;
				mPauseLock.notifyAll();
			}
		}

		public CityDrumScrollRunnable() {
			mPauseLock = new Object();
			mPaused = false;
			mFinished = false;

		}

		@Override
		public void run() {
			// mFinished is checked after every step, so the thread ends within one step (7 s) of
			// onDestroy. A pass of mMaxIndex steps (the endless adapter's count) never ends.
			while (!mFinished) {
				for (int i = 0; i < mMaxIndex && !mFinished; i++) {
					// The next step is started while the previous 30 s scroll may still be
					// running.
					mCityDrumView.smoothScrollToPositionFromTop(mCityDrumView.getLastVisiblePosition() + 1, 0, 30000);
					try {
						Thread.sleep(7000);
						synchronized (mPauseLock) {
							// The loop re-checks after every wake, so a wake without resume keeps
							// waiting and setFinished ends the wait.
							while (mPaused && !mFinished) {
								try {
									mPauseLock.wait();
								} catch (InterruptedException e) {
								}
							}
						}

					} catch (Exception e) {
						// Any failure in a step is logged and the loop goes on.
						Logger.d(e);
					}
				}
			}
		}

		/**
		 * Call this on pause.
		 */
		public void onPause() {
			// The flag is read under the same lock as in run, so a pause set here is seen at the
			// next check.
			synchronized (mPauseLock) {
				mPaused = true;
			}
		}

		/**
		 * Call this on resume.
		 */
		public void onResume() {
			// notifyAll releases the run loop if it is waiting on the lock.
			synchronized (mPauseLock) {
				mPaused = false;
				mPauseLock.notifyAll();
			}
		}

	}

	/**
	 * Called by the renderer after OpeningAnimation. The dialog and menu work is posted to
	 * mEarthView so it runs on the UI thread after pending layout, while the home plane animation
	 * starts right away.
	 */
	@Override
	public void OpeningAnimEnd() {
		mJal.AnimationGlobe(true);
		mEarthView.post(new Runnable() {
			public void run() {
				// A city search or settings window restored with the screen stays open.
				if (mActionItemWindowShowing == ActionItemWindow.NOTHING
						|| mActionItemWindowShowing == ActionItemWindow.INACTIVE_ITEM) {
					mActionItemWindowShowing = ActionItemWindow.NOTHING;
					getSupportActionBar().setHomeButtonEnabled(true);
					setHomeAsUpIndicator(R.drawable.btn_menu_open);
				}
				supportInvalidateOptionsMenu();

				Intent intent = getIntent();

				// キャンペーンダイアログ表示
				if (CampaignUtil.isShowCampaignDialog(getApplicationContext())) {
					CampaignDialogFragment.newInstance().show(getSupportFragmentManager());
					CampaignUtil.saveShowedPreference(getApplicationContext());
				}

				// 利用規約ダイアログ表示
				if (intent.getBooleanExtra(KEY_IS_AGREE, false)) {
					// Shown non-cancelable, so the agreement has to be answered from the dialog.
					AgreementDialogFragment dialog = new AgreementDialogFragment();
					dialog.setCancelable(false);
					dialog.show(getSupportFragmentManager(), "agree");
					// Each intent extra is removed once handled, so a later call with the same
					// intent does not show its dialog again.
					intent.removeExtra(KEY_IS_AGREE);
				}

				// 未接続エラー再表示
				if (intent.getBooleanExtra(KEY_NETWORK_UNCONNECT, false)) {
					// Added with commitAllowingStateLoss so the dialog can be queued even after
					// state was saved.
					SimpleDialogFragment dialog = SimpleDialogFragment.newInstance(R.string.h_001_msg_network);
					FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
					fragmentTransaction.add(dialog, null);
					fragmentTransaction.commitAllowingStateLoss();
					intent.removeExtra(KEY_NETWORK_UNCONNECT);
				}

				// The drum slides in after the dialogs have been queued.
				showCityDrum(true);
			}
		});

		// 全ての飛行機アニメーションを起動する
		jalPlaneAnimationByHome();
	}

	/**
	 * 運航状況を地球上に表示する
	 * 
	 * @param domInt
	 */
	private void loadFlightInfo(DomInt domInt) {
		// 運航状況表示画面かチェック
		if ((domInt == DomInt.DOMESTIC && mRightMenuShowing != RightMenu.DOMESTIC_RSV_CONFIRM)
				|| (domInt == DomInt.INTERNATIONAL && mRightMenuShowing != RightMenu.INTERNATIONAL_RSV_CONFIRM)) {
			// Runs after the globe move, so if the matching confirmation panel was closed during
			// the fade, nothing is drawn.
			return;
		}

		drawDot(domInt);

		// Domestic takes domestic routes; international takes only routes found by findJpn2World.
		JalPlaneRouteProvider jalPlaneRouteDao = new JalPlaneRouteDao(getApplication());

		if (domInt == DomInt.DOMESTIC) {
			jalPlaneRouteList = jalPlaneRouteDao.find(DomInt.DOMESTIC);
		} else {
			// 国際線のみ別途検索
			jalPlaneRouteList = jalPlaneRouteDao.findJpn2World();
		}

		jalPlaneRouteDao.closeDb();

		// 運航便アニメーションの作成
		// Up to 10 routes start together here, fewer when fewer routes come back. This count does
		// not go through the cap of 30 used on the home screen.
		jalPlaneAniMax = 10 < jalPlaneRouteList.size() ? 10 : jalPlaneRouteList.size();
		jalPlaneAnimation();

	}

	/**
	 * トップ画面からの運行情報表示</br>
	 * 運航．一覧空港への一括アニメ開始
	 */
	private void jalPlaneAnimationByHome() {
		// 全ての空港の飛行機アニメーションを起動する
		jalPlaneHomeFlg = true;

		// Loads every route and caps the first batch at JAL_PLANE_ANI_MAX.
		JalPlaneRouteProvider jalPlaneRouteDao = new JalPlaneRouteDao(getApplication());
		jalPlaneRouteList = jalPlaneRouteDao.findAll();
		jalPlaneRouteDao.closeDb();

		// 運航便アニメーションの作成
		jalPlaneAniMax = JAL_PLANE_ANI_MAX < jalPlaneRouteList.size() ? JAL_PLANE_ANI_MAX : jalPlaneRouteList.size();

		jalPlaneAnimation();
	}

	/**
	 * Runs every route in the first batch on the UI thread, without JalPlaneAnimationThread.
	 */
	public void jalPlaneAnimation() {
		jalPlaneAnimation(false);
	}

	/**
	 * 運行情報によるアニメーションを行う<br>
	 * 
	 * @param isSetThread
	 *            trueの場合、アニメーションをスレッド制御に変更する
	 */
	public void jalPlaneAnimation(boolean isSetThread) {
		// Null or empty lists end here, for example after startConfirmReservaton nulled the list.
		if (jalPlaneRouteList == null || jalPlaneRouteList.size() == 0)
			return;

		// A fresh busy map means ends of older animations are not found and are ignored in
		// repeatJalPlaneAnimation.
		jalPlaneAniIdx = 0;
		curJalPlaneList = new SparseIntArray();

		//　右メニュー表示中は路線の空港にDotを書く
		if (mRightMenuShowing != RightMenu.NOTHING) {
			// With a panel open, dots are drawn once per airport: the map keeps the last longitude
			// per latitude string, so two routes leaving the same airport draw one dot.
			Map<String, String> airportLonMap = new HashMap<>();
			// 重複DOT排除
			for (JalPlaneRoute route : jalPlaneRouteList) {
				LatLon depLatLon = route.getDepLatLon();
				LatLon arrLatLon = route.getArrLatLon();

				if (!route.isOnlineDep()) {
					String wk = airportLonMap.get(depLatLon.getLatitude());
					if (TextUtils.isEmpty(wk) || !wk.equals(depLatLon.getLongitude())) {
						mJal.Dot(depLatLon.getLatitudeFloat(), depLatLon.getLongitudeFloat());
						airportLonMap.put(depLatLon.getLatitude(), depLatLon.getLongitude());
					}
				}

				if (!route.isOnlineArr()) {
					String wk = airportLonMap.get(arrLatLon.getLatitude());
					if (TextUtils.isEmpty(wk) || !wk.equals(arrLatLon.getLongitude())) {
						mJal.Dot(arrLatLon.getLatitudeFloat(), arrLatLon.getLongitudeFloat());
						airportLonMap.put(arrLatLon.getLatitude(), arrLatLon.getLongitude());
					}
				}
			}
		}

		// Starts routes 0 to jalPlaneAniMax - 1 and leaves the cursor on the last one, so the
		// first ended animation starts the next route; with 45 routes and a cap of 30, routes 0 to
		// 29 run and route 30 comes next.
		for (int i = 0; i < jalPlaneAniMax; i++) {
			// 運行情報に従って飛行機アニメーションを動かす
			JalPlaneRoute route = jalPlaneRouteList.get(i);

			if (isSetThread) {
				// スレッド起動(運行画面上の複数空港対応)
				jalPlaneAniIdx = i;
				// The cursor is set just before, because the thread copies it in its constructor
				// on this thread.
				jalPlaneAnimationThread = new JalPlaneAnimationThread();
				jalPlaneAnimationThread.start();
			} else {
				// 通常アニメーション
				int aniId = showAnimation(route);

				// 動画終了フラグを監視するMapを作成
				curJalPlaneList.put(i, aniId);
				jalPlaneAniIdx = i;
			}
		}

	}

	/**
	 * 飛行機アニメーションを繰り返し動かす
	 * 
	 * @param aniId
	 *            現在アニメーション中の アニメーションID
	 */
	synchronized private void repeatJalPlaneAnimation(int aniId) {
		// Synchronized on the activity, the same lock JalPlaneAnimationThread takes to record its
		// id, so the busy map is not changed by both at once.
		if (jalPlaneRouteList == null)
			return;

		// Ids from cleared or replaced rounds are not in the map and are ignored.
		int curIdx = curJalPlaneList.indexOfValue(aniId);
		if (curIdx == -1) {
			return;
		}

		// The freed route is removed before the search, so it can be picked again.
		curJalPlaneList.removeAt(curIdx);
		int routeMax = jalPlaneRouteList.size();
		int loopCnt = 0;
		// Advances the cursor round the list, skipping busy routes, and starts the first idle one;
		// it gives up after routeMax busy hits. With 3 routes, cursor 2 and route 0 busy: index 0
		// is skipped, index 1 starts.
		while (loopCnt < routeMax) {
			// 最後の空港まで完了したら、先頭に戻る
			jalPlaneAniIdx = jalPlaneAniIdx < routeMax - 1 ? jalPlaneAniIdx + 1 : 0;

			// アニメーション中の路線は飛ばす
			if (curJalPlaneList.get(jalPlaneAniIdx, -1) != -1) {
				loopCnt++;
				continue;
			}

			JalPlaneRoute route = jalPlaneRouteList.get(jalPlaneAniIdx);

			// A route with a repeat count above 1 is handed to JalPlaneAnimationThread. That
			// thread takes its route from jalPlaneAniIdx when made and records its own animation
			// id when it is done.
			if (route.getRepeatCnt() > 1) {
				// スレッドの場合
				jalPlaneAnimationThread = new JalPlaneAnimationThread();
				jalPlaneAnimationThread.start();
			} else {
				// アニメーション実行
				int addAniId = showAnimation(route);
				curJalPlaneList.put(jalPlaneAniIdx, addAniId);
			}

			return;
		}
	}

	/**
	 * アニメーション実行
	 */
	private int showAnimation(JalPlaneRoute route) {
		// Name labels are posted to mHandler because this method also runs on
		// JalPlaneAnimationThread.
		if (!jalPlaneHomeFlg && mRightMenuShowing == RightMenu.DOMESTIC_RSV_CONFIRM) {
			mHandler.post(new Runnable() {
				public void run() {
					{
						float[] depLatLon = mJal.GetSpecifiedPoint(route.getDepLatLon().getLatitudeFloat(), route.getDepLatLon().getLongitudeFloat());
						displayDepartureName(depLatLon, route.getDepName());
					}
					{
						float[] arrLatLon = mJal.GetSpecifiedPoint(route.getArrLatLon().getLatitudeFloat(), route.getArrLatLon().getLongitudeFloat());
						displayArrivalName(arrLatLon, route.getArrName());
					}
				}
			});
		}
		// The returned id is the one the renderer later passes to airplaneAnimEnd.
		return mJal.AnimationCourseSingle(route.getDepLatLon().getLatitudeFloat(), route.getDepLatLon()
				.getLongitudeFloat(), route.getArrLatLon().getLatitudeFloat(), route.getArrLatLon().getLongitudeFloat());
	}

	/**
	 * アニメーションの終了
	 */
	@Override
	public void airplaneAnimEnd(final int aniId) {
		// アニメーションの終了時に呼ばれる
		mHandler.post(new Runnable() {
			// The renderer's end callback is moved to the UI thread, so the busy map and new
			// animations are handled there.
			public void run() {
				repeatJalPlaneAnimation(aniId);
			}
		});
	}

	/**
	 * タップイベント
	 */
	@Override
	public void SpecifiedCoordinate(float x, float y, float lat, float lon, int touchAction) {
		// イベントダウンの時
		if (touchAction == 0) {
			// A touch-down only clears balloons and labels; placing a pin waits for a later
			// coordinate event.
			clearBalloonByEventDownAction();
			return;
		} else if (x < 0 && y < 0) {
			// Negative screen coordinates are ignored.
			return;
		}

		// バルーン表示中は何もしない
		if (mBalloonShowing != Balloon.NOTHING) {
			// While a balloon or the EVENT_DOWN marker is set, taps do nothing, so the tap that
			// clears a pin does not open another.
			return;
		}

		// 地球停止
		mJal.AnimationGlobe(false);

		// The open panel decides which airports a tap can hit and which pin shows.
		switch (mRightMenuShowing) {
			case NOTHING:
				// 　ホーム位置を表示する
				displayTouchPinHome(lat, lon, DomInt.ALL);
				break;

			case DOMESTIC_FLIGHT:
				// Only domestic airports are hit-tested here; a hit shows the pin with departure
				// and arrival buttons.
				Airport airDom = searchAirportByLatLon(lat, lon, DomInt.DOMESTIC);
				if (airDom != null) {
					// 運航状況表示画面ボタンを表示する
					if (displayTouchPinFlightSearchInput(airDom, null, DomInt.DOMESTIC)) {
						mBalloonShowing = Balloon.DOMESTIC_FLIGHT;
					}
				}
				break;

			case INTERNATIONAL_FLIGHT:
				Airport airInt = searchAirportByLatLon(lat, lon, DomInt.INTERNATIONAL);
				if (airInt == null) {
					return;
				}

				// 運航状況表示画面ボタンを表示する
				if (displayTouchPinFlightSearchInput(airInt, multiAirport.get(airInt.getFyi().getMultiCode()), DomInt.INTERNATIONAL)) {
					// The pin shows the tapped airport's name but carries its multi airport's
					// code, when it has one.
					mBalloonShowing = Balloon.INTERNATIONAL_FLIGHT;
				}
				break;

			case DOMESTIC_RSV_CONFIRM:
				// In confirmation panels the home pin is used, and the balloon state is set only
				// when an airport was hit.
				if (displayTouchPinHome(lat, lon, DomInt.DOMESTIC)) {
					mBalloonShowing = Balloon.DOMESTIC_RSV_CONFIRM;
				}
				break;

			case INTERNATIONAL_RSV_CONFIRM:
				if (displayTouchPinHome(lat, lon, DomInt.INTERNATIONAL)) {
					mBalloonShowing = Balloon.INTERNATIONAL_RSV_CONFIRM;
				}
				break;
		}
	}

	/**
	 * バルーンの表示を消す
	 */
	private void clearBalloonByEventDownAction() {
		// 地点表示を消す
		mDepartureAirportNameOnEarth.setVisibility(View.GONE);
		// Labels are hidden on every touch-down, even with no balloon.
		mArrivalAirportNameOnEarth.setVisibility(View.GONE);

		// Sequence: a pin sets HOME; the next down hides it and sets EVENT_DOWN; taps are then
		// ignored until a further down resets to NOTHING.
		switch (mBalloonShowing) {
			case NOTHING:
				return;

			case EVENT_DOWN:
				mBalloonShowing = Balloon.NOTHING;
				return;

			case HOME:
				// ホーム位置を削除
				if (citySearchFlg) {
					// City search had cleared the planes, so dots and the previous route list are
					// redrawn and animated again.
					citySearchFlg = false;
					clearAllOnEarthAndDrawDot(DomInt.ALL);
					jalPlaneAnimation();
				} else {
					mHomeTouchPinView.setVisibility(View.INVISIBLE);
				}
				mJal.AnimationGlobe(true);
				break;

			case DOMESTIC_FLIGHT:
				// 運航状況表示画面ボタンを非表示する
				clearAllOnEarthAndDrawDot(DomInt.DOMESTIC);
				break;

			// Confirmation panels restore their own dots and restart the route animation after a
			// pin.
			case DOMESTIC_RSV_CONFIRM:
				clearAllOnEarth();
				// ドットを描く
				drawDot(DomInt.DOMESTIC);
				// アニメーション
				jalPlaneAnimation();
				break;

			case INTERNATIONAL_FLIGHT:
				// 運航状況表示画面ボタンを非表示する
				clearAllOnEarthAndDrawDot(DomInt.INTERNATIONAL);
				break;

			case INTERNATIONAL_RSV_CONFIRM:
				clearAllOnEarth();
				// ドットを描く
				drawDot(DomInt.INTERNATIONAL);
				// アニメーション
				jalPlaneAnimation();
				break;

		}

		// Reached only when a balloon was showing; onResume treats EVENT_DOWN like NOTHING for
		// rotation.
		mBalloonShowing = Balloon.EVENT_DOWN;
	}

	/**
	 * 地球上の指定地点からホームボタンを表示する
	 * 
	 * @param lat
	 * @param lon
	 * @param domInt
	 *            対象区分
	 */
	private boolean displayTouchPinHome(float lat, float lon, DomInt domInt) {

		// ALL tries domestic airports first and international ones only when no domestic airport
		// is near enough; false means no hit.
		if (domInt == DomInt.ALL) {
			Airport air = searchAirportByLatLon(lat, lon, DomInt.DOMESTIC);
			if (air == null) {
				air = searchAirportByLatLon(lat, lon, DomInt.INTERNATIONAL);
				if(air == null){
					return false;
				}
			}
			displayTouchPinHome(air);
		} else {
			Airport air = searchAirportByLatLon(lat, lon, domInt);
			if (air == null) {
				return false;
			}
			displayTouchPinHome(air);
		}
		return true;
	}

	/**
	 * Fills and places the home pin and records its airport as the map target.
	 */
	private void displayTouchPinHome(Airport air) {
		// 出発地を設定
		mHomeTouchPinAirportCode.setText(air.getCode());
		mHomeTouchPinAirportName.setText(air.getName().getJp());
		// サイズから位置決定
		int width = (int) mHomeTouchPinAirportName.getPaint().measureText(
				(String) mHomeTouchPinAirportName.getText());
		// Pin width is the measured name plus 50 px plus the button, for example 200 + 50 + 80 =
		// 330 px.
		width = width + 50 + mHomeTouchPinbutton.getWidth();
		float homeLat = air.getLatLon().getLatitudeFloat();
		float homeLon = air.getLatLon().getLongitudeFloat();
		float[] pos = calPointXYOfBalloon(width, homeLat, homeLon);
		mHomeTouchPinView.setX(pos[0]);
		mHomeTouchPinView.setY(pos[1]);
		mHomeTouchPinView.setVisibility(View.VISIBLE);

		// 地図切り替え用
		chgMapAirportCode = air.getCode();
		// Read by goMapActivity or goMapActivityByConfirmReservation when the pin is tapped.
		chgMapLatitude = air.getLatLon().getLatitude();
		chgMapLongitude = air.getLatLon().getLongitude();
		chgMapDomInt = air.getDomInt();

		if (mRightMenuShowing != RightMenu.NOTHING || citySearchFlg) {
			// アニメーションを削除
			clearEarth();
			// ドットを書く
			mJal.Dot(homeLat, homeLon);
		}

		mBalloonShowing = Balloon.HOME;
	}

	/**
	 * 地球上の指定空港に運航状況表示用ボタンを表示する
	 * 
	 * @param air
	 * @param touchPinAirport
	 * @param domInt
	 */
	private boolean displayTouchPinFlightSearchInput(Airport air, Airport touchPinAirport, DomInt domInt) {

		int buttonWidth = 0;

		if (DomInt.INTERNATIONAL == domInt) {
			// International pins offer departure only for airports in Japan's time zone and
			// arrival only for all others.
			if (DateTimeUtil.TIME_ZONE_JAPAN.equalsIgnoreCase(air.getUtc().getTimezone())) {
				// 出発（日本の空港）
				mFlightSearchInputTouchPinDepButton.setVisibility(View.VISIBLE);
				mFlightSearchInputTouchPinArrButton.setVisibility(View.GONE);
				mFilghtSearchInputTouchPinButtonDivider.setVisibility(View.GONE);
			} else {
				// 到着（それ以外すべて）
				mFlightSearchInputTouchPinDepButton.setVisibility(View.GONE);
				mFlightSearchInputTouchPinArrButton.setVisibility(View.VISIBLE);
				mFilghtSearchInputTouchPinButtonDivider.setVisibility(View.GONE);
			}
			// Half the two button widths is the width taken for the one visible button.
			buttonWidth = (mFlightSearchInputTouchPinDepButton.getWidth() + mFlightSearchInputTouchPinArrButton
					.getWidth()) / 2;
		} else {
			// 国内線は出発ボタンと到着ボタンの両方がある
			mFlightSearchInputTouchPinDepButton.setVisibility(View.VISIBLE);
			mFlightSearchInputTouchPinArrButton.setVisibility(View.VISIBLE);
			mFilghtSearchInputTouchPinButtonDivider.setVisibility(View.VISIBLE);
			// Domestic width is both buttons plus 20 px for the divider; 20 px more is added below
			// for either case.
			buttonWidth = mFlightSearchInputTouchPinDepButton.getWidth() + mFlightSearchInputTouchPinArrButton.getWidth() + 20;
		}
		buttonWidth = buttonWidth + 20;

		float depLat = air.getLatLon().getLatitudeFloat();
		float depLon = air.getLatLon().getLongitudeFloat();

		mFlightSearchInputTouchPinAirportName.setText(air.getName().getJp());

		// The multi airport supplies the code and the name passed on, while the position and the
		// shown name stay those of the tapped airport.
		if (touchPinAirport != null) {
			air = touchPinAirport;
		}
		mFlightSearchInputTouchPinAirportCode.setText(air.getCode());

		// 国際:バルーンのボタン幅を考慮し文字が長くなる場合は文字に会わせる
		mFlightSearchInputTouchPinParamAirportName = air.getName().getJp();
		// The name is measured with the home pin's paint plus 50 px, and the wider of text and
		// buttons wins: buttons 100 + 100 + 20 + 20 = 240 against a name of 150 + 50 = 200 gives
		// 240.
		int nameWidth = (int) mHomeTouchPinAirportName.getPaint().measureText(
				(String) mFlightSearchInputTouchPinAirportName.getText())
				+ 50;
		int balloonWidth = nameWidth >= buttonWidth ? nameWidth : buttonWidth;

		float[] pos = calPointXYOfBalloon(balloonWidth, depLat, depLon);
		mFlightSearchInputTouchPinView.setX(pos[0]);
		mFlightSearchInputTouchPinView.setY(pos[1]);
		mFlightSearchInputTouchPinView.setVisibility(View.VISIBLE);

		// アニメーションを削除
		clearEarth();

		// ドットを書く
		mJal.Dot(depLat, depLon);

		// Reports success whenever it is reached; callers set their balloon state from this.
		return true;
	}

	/**
	 * Finds the airport nearest the tapped point and returns it only if it lies within the hit
	 * threshold.
	 */
	private Airport searchAirportByLatLon(float lat, float lon, DomInt domInt) {
		float diff = -1.0f;

		int k = 0;
		for (int i = 0; i < airportList.size(); i++) {
			Airport air = airportList.get(i);
			// Only online airports that are not multi airports take part.
			if (!air.getFyi().isOnline()) {
				continue;
			}
			if (air.getFyi().isMulti()) {
				continue;
			}
			if (domInt == DomInt.ALL || domInt == air.getDomInt()) {
				float paramLat = air.getLatLon().getLatitudeFloat();
				float paramLon = air.getLatLon().getLongitudeFloat();
				// Distance is the sum of latitude and longitude differences in degrees.
				float wkDiff = Math.abs(paramLat - lat) + Math.abs(paramLon - lon);
				if (diff == -1.0f || diff > wkDiff) {
					diff = wkDiff;
					k = i;
				}
			}
		}
		// In confirmation panels the CR list is searched too; one of its airports wins only if
		// strictly closer, and k then indexes that list.
		boolean crTgt = false;
		// 予約確認画面時はCR空港リストも判断対象
		if ((mRightMenuShowing == RightMenu.DOMESTIC_RSV_CONFIRM || mRightMenuShowing == RightMenu.INTERNATIONAL_RSV_CONFIRM)
				&& airportListCR != null && airportListCR.size() != 0) {
			for (int i = 0; i < airportListCR.size(); i++) {
				Airport air = airportListCR.get(i);
				float paramLat = air.getLatLon().getLatitudeFloat();
				float paramLon = air.getLatLon().getLongitudeFloat();
				float wkDiff = Math.abs(paramLat - lat) + Math.abs(paramLon - lon);
				if (diff == -1.0f || diff > wkDiff) {
					diff = wkDiff;
					k = i;
					crTgt = true;
				}
			}
		}

		Airport airport = null;
		// If no airport passed the filters, k is still 0 and the first airport of the list is
		// tested.
		if (crTgt) {
			// CR空港リスト
			airport = airportListCR.get(k);
		} else {
			airport = airportList.get(k);
		}

		float paramLat = airport.getLatLon().getLatitudeFloat();
		float paramLon = airport.getLatLon().getLongitudeFloat();

		// 当たり判定
		float currentScale = mJal.GetCurrentScale();
		// The hit box grows with the renderer's scale: at scale 2 the threshold is 0.65 degrees,
		// so an airport 0.4 degrees off in latitude but 0.7 in longitude misses.
		float threshold = currentScale * 0.325f;
		if (Math.abs(paramLat - lat) > threshold || Math.abs(paramLon - lon) > threshold) {
			return null;
		}

		return airport;
	}

	private float[] calPointXYOfBalloon(int displayWidth, float orgLat, float orgLon) {
		// Converts the airport to screen coordinates, then shifts the balloon so it stays clear of
		// the left edge, the panel or drum, and the bottom.
		float[] pos = mJal.GetSpecifiedPoint(orgLat, orgLon);

		// 右側地図位置補正
		float rightViewMaxWidth = mRightMenuContentsWidth + (displayWidth / 2) + 50.0f;
		// Balloons right of rightMaxWidth flip to the left of the point. With no panel, a 2560 px
		// right edge, a 360 px drum and a 300 px balloon, rightMaxWidth is 2560 - (150 + 50 + 360)
		// = 2000, so x = 2100 becomes 1770.
		float rightMaxWidth = 0;
		float rightDisplayY = 0;
		switch (mRightMenuShowing) {
			case NOTHING:
				// 右メニュー非表示の場合は、都市ドラムの描画領域を考慮する
				rightMaxWidth = mEarthView.getRight()
						- (displayWidth / 2 + 50.0f + ((mCityDrumShowing == CityDrum.INVISIBLE) ? 0
								: mCityDrumViewWidth));
				rightDisplayY = 90;
				break;

			default:
				// With a panel open the panel width is kept clear instead of the drum, and more
				// room is kept at the bottom.
				rightMaxWidth = mEarthView.getRight() - (mRightMenuContentsWidth + (displayWidth / 2));
				rightDisplayY = 170;
				break;
		}

		// A point within rightDisplayY + 50 px of the bottom puts the balloon rightDisplayY + 30
		// px above it; otherwise it goes 30 px below.
		if (pos[1] > mEarthView.getBottom() - rightDisplayY - 50) {

			if (pos[0] < rightViewMaxWidth) {
				pos[0] = pos[0] + 30;
			} else if (pos[0] > rightMaxWidth) {
				pos[0] = pos[0] - (displayWidth + 30);
			} else {
				pos[0] = pos[0] - (displayWidth / 2);
			}
			pos[1] = pos[1] - rightDisplayY - 30;
		} else {
			if (pos[0] < rightViewMaxWidth) {
				pos[0] = pos[0] + 30;
			} else if (pos[0] > rightMaxWidth) {
				pos[0] = pos[0] - (displayWidth + 30);
			} else {
				pos[0] = pos[0] - (displayWidth / 2);
			}
			// Horizontal rules are the same: left of rightViewMaxWidth go 30 px right, past
			// rightMaxWidth go left by the width plus 30, else centre.
			pos[1] = pos[1] + 30;
		}

		return pos;
	}

	/**
	 * ダイジェストアニメーションViewを描画する
	 */
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void layoutDigestAnimationView() {

		// 運航状況表示前
		switch (mRightMenuShowing) {
			// Only the two flight search states switch to their web variants; closeRightMenu and
			// clearDigestAnimation rely on this mark, and the views looked up here must exist
			// before start or clear is called.
			case DOMESTIC_FLIGHT:
				mRightMenuShowing = RightMenu.DOMESTIC_FLIGHT_WEB;
				break;
			case INTERNATIONAL_FLIGHT:
				mRightMenuShowing = RightMenu.INTERNATIONAL_FLIGHT_WEB;
				break;
			default:
				return;
		}

		// レイアウト
		mDigestAnim = (RelativeLayout)findViewById(R.id.digest_animation_layout);
		mDigestAnimWeb = (WebView)findViewById(R.id.digest_animation_web);

		FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mDigestAnim.getLayoutParams();
		// The right margin keeps the animation clear of the panel.
		layoutParams.rightMargin = mRightMenuContentsWidth;
		mDigestAnim.setLayoutParams(layoutParams);
		// JavaScript is needed for the digestAnima.init call made after the page loads.
		mDigestAnimWeb.getSettings().setJavaScriptEnabled(true);

		// 天気レイアウト
		mWeatherLayout = (RelativeLayout)findViewById(R.id.weather_layout);
		weatherCity = (TextView)findViewById(R.id.weather_city);
		weatherTime = (TextClock)findViewById(R.id.weather_time);
		weatherDate = (TextClock)findViewById(R.id.weather_date);
		weatherImage = (ImageView)findViewById(R.id.weather_image);
		weatherTemperature = (TextView)findViewById(R.id.weather_temperature);

	}

	/**
	 * ダイジェストアニメーションを開始する
	 */
	@Override
	public void startDigestAnimation(final DomInt domInt, String depCode, String arrCode) {

		// The flag is set before the visibility check, so a visible animation stays marked as
		// active.
		digestAnimFlg = true;

		// すでに描画済みの場合は何もしない
		if(mDigestAnim.getVisibility() == View.VISIBLE) return;

		// WebView非表示
		mDigestAnim.setVisibility(View.INVISIBLE);

		// 出発空港と到着空港を取得
		Airport dep = null, arr = null;
		// Departure and arrival are matched by code within the given DomInt, stopping once both
		// are found.
		for(Airport air : airportList) {
			if(air.getDomInt() != domInt) continue;
			if(dep == null && air.getCode().equals(depCode)) {
				dep = air;
			}
			if(arr == null && air.getCode().equals(arrCode)) {
				arr = air;
			}
			if(dep != null && arr != null) break;
		}

		// HTML側に渡すデータを生成
		final String initParam = convertDigestLatLng(dep, arr);

		// HTMLロード
		mDigestAnimWeb.loadUrl("file:///android_asset/digest_animation/index.html");
		// onPageFinished passes the airports to the page, shows it, and for international flights
		// fetches the arrival weather.
		mDigestAnimWeb.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
			    super.onPageFinished(view, url);

				// 既にView非表示の場合は何もしない
			    if(! digestAnimFlg) return;

				// View表示
				view.loadUrl("javascript:digestAnima.init(" + initParam + ");");
				// Made opaque again because clearDigestAnimation faded it to zero.
				mDigestAnim.setVisibility(View.VISIBLE);
				mDigestAnim.setAlpha(1);

				// 天気
				if (domInt != null && DomInt.INTERNATIONAL.equals(domInt)) {
					(new WeatherAsyncTask(EarthActivity.this, new WeatherAsyncTask.AsyncCallbackWeather() {
						@Override
						public void onExecute(List<Weather> weathers) {
							if(weathers != null && weathers.size() > 0) {
								Weather weather = weathers.get(0);

								// Only the first weather entry is used; the clocks take the
								// arrival airport's time zone.
								Airport air = mAirportProvider.findAirportBy(arrCode, domInt);
								if (air == null) return;

								weatherTime.setTimeZone(air.getUtc().getTimezone());
								weatherDate.setTimeZone(air.getUtc().getTimezone());
								weatherCity.setText(air.getName().getJp());
								// The icon resource is named from the image file name, for example
								// "sun.gif" gives weather_sun.
								String resName = "weather_" + weather.getGifUrl().replaceAll(".gif", "");
								weatherImage.setImageResource(getResources().getIdentifier(resName, "drawable", getPackageName()));
								weatherTemperature.setText(weather.getHighestTemperature() + "/" + weather.getLowestTemperature());
								mWeatherLayout.setVisibility(View.VISIBLE);
							}
						}

						@Override
						public void onCancelled() {
						}
					})).execute(arrCode);
				}
			}

		});

	}

	/**
	 * ダイジェストアニメーションViewを消す
	 */
	@Override
	public void clearDigestAnimation() {

		// The flag is cleared first so a page still loading does not show itself.
		digestAnimFlg = false;

		// 運航状況表示後
		switch (mRightMenuShowing) {
			case DOMESTIC_FLIGHT_WEB:
				mRightMenuShowing = RightMenu.DOMESTIC_FLIGHT;
				break;
			case INTERNATIONAL_FLIGHT_WEB:
				mRightMenuShowing = RightMenu.INTERNATIONAL_FLIGHT;
				break;
			default: break;
		}

		// ダイジェストアニメーション非表示
		mDigestAnim.animate().alpha(0).withEndAction(new Runnable() {
			@Override
			public void run() {
				// After the fade the WebView is stopped and wiped, and its client removed, so no
				// later page load reaches this activity.
				mDigestAnim.setVisibility(View.GONE);
				mWeatherLayout.setVisibility(View.GONE);
				mDigestAnimWeb.stopLoading();
				mDigestAnimWeb.clearCache(true);
				mDigestAnimWeb.clearFormData();
				mDigestAnimWeb.clearHistory();
				mDigestAnimWeb.setWebViewClient(null);
			}
		});

	}

	/**
	 * ダイジェストアニメーションHTMLに渡す緯度・経度データを変換
	 */
	private String convertDigestLatLng(Airport dep, Airport arr) {

		// Builds a JavaScript argument list such as "[35.5, 139.7, 'A'], [34.4, 135.2, 'B']" for
		// digestAnima.init. A multi airport with listed subs shows their names joined with
		// "&nbsp;/&nbsp;".
		String depString = dep.getName().getJp();
		String arrString = arr.getName().getJp();
		List<Airport> multiList;
		List<String> multiNameList;

		// 出発空港の空港名が複数の場合
		if(dep.getFyi().isMulti()) {
			// Member names come from multiAirportSub in master order; a multi airport with no
			// members keeps its own name.
			multiList = multiAirportSub.get(dep.getCode());
			if(! (multiList == null || multiList.size() == 0)) {
				multiNameList = new ArrayList<>();
				for(Airport air : multiList) {
					multiNameList.add(air.getName().getJp());
				}
				depString = StringUtils.join(
						multiNameList
						, "&nbsp;/&nbsp;");
			}
		}

		// 到着空港の空港名が複数の場合
		if(arr.getFyi().isMulti()) {
			multiList = multiAirportSub.get(arr.getCode());
			if(! (multiList == null || multiList.size() == 0)) {
				multiNameList = new ArrayList<>();
				for(Airport air : multiList) {
					multiNameList.add(air.getName().getJp());
				}
				arrString = StringUtils.join(
					multiNameList
					, "&nbsp;/&nbsp;");
			}
		}

		// HTML側に渡す値を編集
		return "[" + dep.getLatLon().getLatitude()
				+ ", "  + dep.getLatLon().getLongitude()
				+ ", '" + depString
				+ "'], ["
				+ arr.getLatLon().getLatitude()
				+ ", "   + arr.getLatLon().getLongitude()
				+ ", '"  + arrString
				+ "']";

	}

	/*
	 * 指定空港間を線でつなぐ
	 */
	public void drawRoute(String departureAriportCode, String arrivalAriportCode, int zoomAltitude, DomInt domInt) {

		// 全てクリアする
		clearAllOnEarthAndDrawDot(domInt);

		// Dots are redrawn before the code check, so empty codes still leave the dot layer.
		if (TextUtils.isEmpty(departureAriportCode) || TextUtils.isEmpty(arrivalAriportCode)) {
			return;
		}

		// 出発空港到着空港の座標取得
		Airport departureAriport = null, arrivalAriport = null;
		// Both airports are matched within the given DomInt; each if is checked separately, so one
		// airport can fill both when the codes are equal.
		for (Airport airport : airportList) {
			if(airport.getDomInt() != domInt) continue;
			if (departureAriport == null && airport.getCode().equals(departureAriportCode)) {
				departureAriport = airport;
			} if (arrivalAriport == null && airport.getCode().equals(arrivalAriportCode)) {
				arrivalAriport = airport;
			}
			if(departureAriport != null && arrivalAriport != null) break;

		}

		if (departureAriport == null || arrivalAriport == null) {
			return;
		}

		LatLon departureLatLon = departureAriport.getLatLon();
		// 出発地の画面座標を取得
		float[] departureCoord = mJal.GetSpecifiedPoint(departureLatLon.getLatitudeFloat(),
				departureLatLon.getLongitudeFloat());

		// A domestic departure off screen moves the globe there with ROUTE, whose callback calls
		// drawRoute again at the new position.
		if (DomInt.DOMESTIC.equals(domInt)) {
			if (isOutScreenArea(departureCoord)) {
				// 地球表示エリア外出発地の場合は、フォーカスを地球上に
				moveLocation(departureLatLon, zoomAltitude, departureAriportCode, arrivalAriportCode, null, Callback.AirportNameView.ROUTE, domInt);
				return;
			}
		}

		LatLon arrivalLatLon = arrivalAriport.getLatLon();
		float[] arrivalCoord = mJal.GetSpecifiedPoint(arrivalLatLon.getLatitudeFloat(),
				arrivalLatLon.getLongitudeFloat());

		// 出発地と到着地が同じ場合
		if (departureLatLon.getLatitudeFloat() == arrivalLatLon.getLatitudeFloat()
				&& departureLatLon.getLongitudeFloat() == arrivalLatLon.getLongitudeFloat()) {
			// Same coordinates draw no line, only the departure name.
			displayDepartureName(departureCoord, departureAriport.getName().getJp());
			return;
		}

		// Multi codes expand to their member airports: two departure members and one arrival give
		// two course lines and two departure names joined with newlines.
		List<LatLon> courseLatLonList = new ArrayList<>();
		List<LatLon> arrivalLatLonList = new ArrayList<>();
		List<LatLon> onlineLatLonList = new ArrayList<>();
		String courseName = "";
		String arrivalName = "";

		List<Airport> wkLatList = null;
		if (multiAirportSub.containsKey(departureAriportCode)) {
			// 複数のLatLonで直線を書く
			wkLatList = multiAirportSub.get(departureAriportCode);
			for (Airport wk : wkLatList) {
				courseName += wk.getName().getJp() + "\n";
				courseLatLonList.add(wk.getLatLon());
				if (!wk.getFyi().isOnline()) {
					onlineLatLonList.add(wk.getLatLon());
				}
			}
		} else {
			// 単独のLatLonで直線を書く
			courseName = departureAriport.getName().getJp();
			courseLatLonList.add(departureLatLon);
			if (!departureAriport.getFyi().isOnline()) {
				onlineLatLonList.add(departureLatLon);
			}
		}

		if (multiAirportSub.containsKey(arrivalAriportCode)) {
			// 複数のLatLonで直線を書く
			wkLatList = multiAirportSub.get(arrivalAriportCode);
			for (Airport wk : wkLatList) {
				arrivalName += wk.getName().getJp() + "\n";
				arrivalLatLonList.add(wk.getLatLon());
				if (!wk.getFyi().isOnline()) {
					onlineLatLonList.add(wk.getLatLon());
				}
			}
		} else {
			// 単独のLatLonで直線を書く
			arrivalName = arrivalAriport.getName().getJp();
			arrivalLatLonList.add(arrivalLatLon);
			if (!arrivalAriport.getFyi().isOnline()) {
				onlineLatLonList.add(arrivalLatLon);
			}
		}

		// 出発地と到着地が同じ場合は何もしない
		for (LatLon course : courseLatLonList) {
			// Any departure and arrival pair sharing coordinates stops the whole drawing,
			// including the names.
			for (LatLon arrival : arrivalLatLonList) {
				if (course.getLatitudeFloat() == arrival.getLatitudeFloat()
						&& course.getLongitudeFloat() == arrival.getLongitudeFloat()) {
					return;
				}
			}
		}

		// The arrival name shows only on screen; the departure name always shows.
		if (!isOutScreenArea(arrivalCoord)) {
			// 到着地名を表示する(地球表示エリア外の到着地は除外)
			displayArrivalName(arrivalCoord, arrivalName);
		}
		displayDepartureName(departureCoord, courseName);

		// Every departure point is joined to every arrival point.
		for (LatLon course : courseLatLonList) {
			for (LatLon arrival : arrivalLatLonList) {
				// 出発地到着地直線を書く
				mJal.RenderingCourseSingle(course.getLatitudeFloat(), course.getLongitudeFloat(),
						arrival.getLatitudeFloat(), arrival.getLongitudeFloat());
			}
		}

		// オンラインでない空港にDotを書く
		for (LatLon online : onlineLatLonList) {
			// Airports not flagged online get an extra dot.
			mJal.Dot(online.getLatitudeFloat(), online.getLongitudeFloat());
		}

	}

	/**
	 * 地球上の絵をすべて消す
	 */
	public void clearEarth() {

		// 飛行機アニメーションを削除する
		if(jalPlaneAnimationThread != null) {
			// Only the last thread is interrupted; nulling the field below also ends the loops of
			// other threads, which test it on each pass.
			jalPlaneAnimationThread.interrupt();
		}
		jalPlaneAnimationThread = null;
		mJal.Clear();
	}

	/**
	 * 地球上の絵，ViewをすべてClearする
	 */
	public void clearAllOnEarth() {

		// Clears drawings, hides the cover, both labels and both pins, and resets the balloon
		// state.
		clearEarth();
		// 各種カバー、空港名、ボタンを消す
		mClearCoverOnEarth.setVisibility(View.GONE);
		mDepartureAirportNameOnEarth.setVisibility(View.GONE);
		mArrivalAirportNameOnEarth.setVisibility(View.GONE);
		mHomeTouchPinView.setVisibility(View.INVISIBLE);
		mFlightSearchInputTouchPinView.setVisibility(View.INVISIBLE);

		mBalloonShowing = Balloon.NOTHING;
	}

	/**
	 * 地球上の絵をすべて消し、Dotを書く
	 */
	public void clearAllOnEarthAndDrawDot(DomInt domInt) {
		clearAllOnEarth();
		drawDot(domInt);
	}

	/**
	 * 地点を表示するドットを書く
	 * domIntで判定を行う。DomInt.All時は全てが対象になる
	 */
	public void drawDot(DomInt domInt){
		// Draws one dot for each location the provider returns for the DomInt with NO_MULTI.
		List<LatLon> latLonList = mAirportProvider.findLatLonBy(domInt, DepArrMulti.NO_MULTI, true);
		for (LatLon latLon:latLonList) {
			mJal.Dot(latLon.getLatitudeFloat(), latLon.getLongitudeFloat());
		}
	}

	private void displayDepartureName(float[] departureCoord, String departureAriportName) {
		if (!TextUtils.isEmpty(departureAriportName)) {
			mDepartureAirportNameOnEarth.setText(departureAriportName);
			// The label's top-left sits 5 px right of and below the point; an empty name hides it.
			mDepartureAirportNameLayoutParam.leftMargin = (int) departureCoord[0] + 5;
			mDepartureAirportNameLayoutParam.topMargin = (int) departureCoord[1] + 5;
			mDepartureAirportNameOnEarth.setVisibility(View.VISIBLE);
		} else {
			mDepartureAirportNameOnEarth.setVisibility(View.INVISIBLE);
		}
	}

	private void displayArrivalName(float[] arrivalCoord, String arrivalAriportName) {
		if (!TextUtils.isEmpty(arrivalAriportName)) {
			mArrivalAirportNameOnEarth.setText(arrivalAriportName);
			mArrivalAirportNameLayoutParam.leftMargin = (int) arrivalCoord[0] + 5;
			mArrivalAirportNameLayoutParam.topMargin = (int) arrivalCoord[1] + 5;
			mArrivalAirportNameOnEarth.setVisibility(View.VISIBLE);
		} else {
			mArrivalAirportNameOnEarth.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * 地球表示エリア外かどうか
	 */
	private boolean isOutScreenArea(float[] coordinate) {
		// Tells whether a screen point lies outside the visible part of the globe.
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		float rightViewBegin = 0;
		float rightInvisibleArea = 0;
		switch (mRightMenuShowing) {
			case NOTHING:
				// With no panel the visible band runs from half the panel width to the globe's
				// right edge.
				rightViewBegin = mRightMenuContentsWidth / 2;
				rightInvisibleArea = mEarthView.getRight();
				break;
			default:
				rightViewBegin = mRightMenuContentsWidth;
				// With a panel it runs from the panel width to right minus panel plus 160 dp; at
				// density 2 with right 1920 and panel 640, that is 640 to 1600.
				rightInvisibleArea = mEarthView.getRight() - mRightMenuContentsWidth + 160 * metrics.density;
				break;
		}

		// Points above the globe's top or below its bottom are outside too.
		return (coordinate[0] < rightViewBegin || rightInvisibleArea < coordinate[0]
				|| coordinate[1] < mEarthView.getTop() || mEarthView.getBottom() < coordinate[1]);
	}

	/**
	 * Each call starts a new darken animation whose end action carries this request through the
	 * move and brighten steps.
	 */
	private void moveLocation(LatLon latLon, int zoomAltitude, String depCode, String arrCode, String dspName,
			Callback.AirportNameView airportNameView, DomInt domInt) {

		mGrayCoverOnEarth.animate().alpha(1).setDuration(500)
				.withEndAction(new GrayCoverOnEarthDarkenEndAction(latLon, zoomAltitude, domInt, new GrayCoverOnEarthBrightenEndCallback(
				depCode, arrCode, dspName, airportNameView)));

	}

	/**
	 * 地名：都市ドラム表示と同じ動作（左シフトなし）
	 */
	private void displayCityName(String airportCode, DomInt domInt) {
		// An empty code or an unknown airport shows nothing.
		if (TextUtils.isEmpty(airportCode)) {
			return;
		}

		Airport air = mAirportProvider.findAirportBy(airportCode, domInt);
		if (air == null) {
			return;
		}

		// In city search mode this also clears the planes and leaves one dot at the city.
		displayTouchPinHome(air);

	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {

		// The superclass gets the touch first; only touches it leaves reach this switch.
		boolean touched = super.onTouch(view, event);
		if (touched) {
			return true;
		}

		switch (view.getId()) {
			// Touching the clear cover resumes rotation unless the domestic flight search fragment
			// is present, then hides the cover and both labels.
			case R.id.clear_cover_on_earth:

				// 運航状況表示画面中は地球の移動を止めない
				if(getSupportFragmentManager().findFragmentByTag(DomesticFlightSearchFragment.TAG) == null) {
					// 地球移動
					mJal.AnimationGlobe(true);
				}

				// すべてクリアする
				mClearCoverOnEarth.setVisibility(View.GONE);
				mDepartureAirportNameOnEarth.setVisibility(View.GONE);
				mArrivalAirportNameOnEarth.setVisibility(View.GONE);
				return true;

			default:
				return false;
		}
	}

	@Override
	protected void onFocusableChange() {
		Log.d("***onFocusableChange", "Earth");
		if (mBaseMenu == null) {
			return;
		}
		// Base menu showing, home screen with no window, or anything else each get their own focus
		// layout.
		if (mBaseMenu.getVisibility() == View.VISIBLE) {
			refreshFocusable(EarthMode.BASE_MENU);
		} else if (mRightMenuShowing == RightMenu.NOTHING
				&& (mActionItemWindowShowing == ActionItemWindow.NOTHING
						|| mActionItemWindowShowing == ActionItemWindow.INACTIVE_ITEM)) {
			refreshFocusable(EarthMode.REFRESH);
		} else {
			refreshFocusable(EarthMode.RIGHT_MENU);
		}
	}

	/**
	 * 画面の種類に合わせてフォーカス可否を切り替える
	 */
	private void refreshFocusable(EarthMode mode) {
		// Sets which parts key focus can reach: the base menu alone, the panel with the pins, or
		// the drum, toggle and pins.
		Log.d("***refreshFocusable", "Earth mode:" + mode);
		switch (mode) {
			// Only the base menu takes focus; drum, toggle, pins and panel are blocked.
			case BASE_MENU:
				mCityDrumView.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
				mCityDrumView.setFocusable(false);
				mCityDrumToggleButton.setFocusable(false);
				mHomeTouchPinbutton.setFocusable(false);
				mFlightSearchInputTouchPinDepButton.setFocusable(false);
				mFlightSearchInputTouchPinArrButton.setFocusable(false);
				mBaseMenu.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
				mRightMenuContainer.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
				mBaseMenu.requestFocus();
				break;

			// The panel and pin buttons take focus; the drum and base menu are blocked.
			case RIGHT_MENU:
				mCityDrumView.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
				mCityDrumView.setFocusable(false);
				mCityDrumToggleButton.setFocusable(false);
				mHomeTouchPinbutton.setFocusable(true);
				mFlightSearchInputTouchPinDepButton.setFocusable(true);
				mFlightSearchInputTouchPinArrButton.setFocusable(true);
				mBaseMenu.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
				mRightMenuContainer.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
				mRightMenuContainer.requestFocus();
				break;

			// The open drum takes focus, otherwise its toggle; pins and toggle stay focusable, and
			// base menu and panel are blocked.
			default:
				if (mCityDrumToggleButton.isChecked()) {
					mCityDrumView.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
					mCityDrumView.setFocusable(true);
					mCityDrumView.requestFocus();
				} else {
					mCityDrumView.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
					mCityDrumView.setFocusable(false);
					mCityDrumToggleButton.requestFocus();
				}
				mHomeTouchPinbutton.setFocusable(true);
				mFlightSearchInputTouchPinDepButton.setFocusable(true);
				mFlightSearchInputTouchPinArrButton.setFocusable(true);
				mCityDrumToggleButton.setFocusable(true);
				mBaseMenu.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
				mRightMenuContainer.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
				break;
		}
	}

	class GrayCoverOnEarthDarkenEndAction implements Runnable {
		private LatLon mLatLon;
		private int mZoomFlg;
		private DomInt mDomInt;
		private Callback mCallback;

		/**
		 * zoomFlg is the altitude passed to the renderer's MoveLocation.
		 */
		public GrayCoverOnEarthDarkenEndAction(LatLon latLon, int zoomFlg, DomInt domInt, Callback callback) {
			mLatLon = latLon;
			mZoomFlg = zoomFlg;
			mDomInt = domInt;
			mCallback = callback;
		}

		/**
		 * Runs when the gray cover is fully dark: clears the globe, moves it, then brightens and
		 * calls the callback.
		 */
		@Override
		public void run() {

			// A null DomInt redraws dots for every airport; any other value clears the globe
			// without dots.
			if (mDomInt != null) {
				clearAllOnEarth();
			} else {
				// 全クリ＋ドット描画
				clearAllOnEarthAndDrawDot(DomInt.ALL);
			}

			// The target is captured so the screen point can be looked up after the move.
			final float lat = mLatLon.getLatitudeFloat();
			final float lon = mLatLon.getLongitudeFloat();
			// 地球移動
			mJal.MoveLocation(lat, lon, mZoomFlg);

			// The callback runs only once the cover is clear again.
			mGrayCoverOnEarth.animate().alpha(0).withEndAction(new Runnable() {
				@Override
				public void run() {
					// 出発空港名（名前、位置）を設定
					float[] coordinate = mJal.GetSpecifiedPoint(lat, lon);

					// The screen point is computed after the move so labels land on the moved
					// globe.
					mCallback.callback(coordinate, mLatLon, mZoomFlg, mDomInt);
				}
			});
		}
	}

	/**
	 * Carries the codes, name and AirportNameView of one move request and runs the matching
	 * follow-up after the globe brightens.
	 */
	class GrayCoverOnEarthBrightenEndCallback implements Callback {
		private String mDepCode;
		private String mArrCode;
		private String mDspAirportName;
		private AirportNameView mNameView;

		public GrayCoverOnEarthBrightenEndCallback(String departureAriportCode, String arrivalAriportCode,
				String dspAirportName, AirportNameView airportNameView) {
			mDepCode = departureAriportCode;
			mArrCode = arrivalAriportCode;
			mDspAirportName = dspAirportName;
			mNameView = airportNameView;
		}

		@Override
		public void callback(float[] coordinate, LatLon latLon, int zoomFlg, DomInt domInt) {

			switch (mNameView) {
				case NOTHING:
					break;
				// HOME shows the drum, resumes rotation and restarts the full plane animation.
				case HOME:
					// CityDrum表示後
					showCityDrum(true);
					mJal.AnimationGlobe(true);
					// 全機一覧アニメーション
					jalPlaneAnimationByHome();
					break;

				// ROUTE passes the move's altitude and DomInt back into drawRoute.
				case ROUTE:
					drawRoute(mDepCode, mArrCode, zoomFlg, domInt);
					break;

				case DEPARTURE:
					displayDepartureName(coordinate, mDspAirportName);
					break;

				// CITY uses the code given as the arrival code.
				case CITY:
					displayCityName(mArrCode, domInt);
					break;

				// CR_ANIMATION draws dots and routes for the confirmation panel.
				case CR_ANIMATION:
					loadFlightInfo(domInt);
					break;

				default:
					drawDot(domInt);
					break;

			}

		}
	}

	/**
	 * AirportNameView selects the follow-up; callback gets the screen point, the target, the
	 * altitude and the DomInt of the finished move.
	 */
	public interface Callback {
		enum AirportNameView {
			NOTHING, HOME, ROUTE, DEPARTURE, CITY, CR_ANIMATION
		}

		void callback(float[] coordinate, LatLon latLon, int zoomFlg, DomInt domInt);
	}

	/**
	 * 運航便アニメーション用スレッド
	 */
	private class JalPlaneAnimationThread extends Thread {
		/** The route index, taken on the main thread when the thread is made. */
		private final int mAniIdx;

		/**
		 * Copies the cursor on the creating thread, so the caller sets jalPlaneAniIdx just before
		 * construction.
		 */
		public JalPlaneAnimationThread() {
			mAniIdx = jalPlaneAniIdx;
		}

		/**
		 * Starts the route repeat-count times with JAL_PLANE_MULTI_INTERVAL between starts: a
		 * count of 3 starts at about 0, 2 and 4 s. It stops early on interrupt or once clearEarth
		 * nulls jalPlaneAnimationThread.
		 */
		@Override
		public void run() {
			int aniId = 0;
			JalPlaneRoute route = jalPlaneRouteList.get(mAniIdx);

			// A repeat count of 0 runs no animation and records id 0.
			int endIdx = route.getRepeatCnt();

			for (int i = 0; i < endIdx && jalPlaneAnimationThread != null; i++) {
				aniId = showAnimation(route);

				// 最終回かどうか
				if (i == endIdx - 1) {
					break;
				}

				// 指定秒間待機
				try {
					// There is no wait after the last start.
					Thread.sleep(JAL_PLANE_MULTI_INTERVAL);
				} catch (InterruptedException e) {
					break;
				}
			}
			// Only the id of the last run is stored. Its airplaneAnimEnd is the one that frees
			// this route's slot in repeatJalPlaneAnimation, which holds the same lock.
			synchronized (EarthActivity.this) {
				// Taken under the activity lock shared with repeatJalPlaneAnimation.
				curJalPlaneList.put(mAniIdx, aniId);
			}
		}
	}

}
