package jp.co.norvolin.flightnavi.masterdata;

/**
 * JalPlane固有ルート情報を保持するクラス<br>
 */
public class JalPlaneRoute {

	/** 地図グループコード */
	private String mGroupCode;
	/** 出発空港 */
	private String mDepCode;
	/** 出発空港名 */
	private String mDepName;
	/** 到着空港 */
	private String mArrCode;
	/** 到着空港名 */
	private String mArrName;
	/** 出発空港の座標 */
	private LatLon mDepLatLon;
	/** 到着空港の座標 */
	private LatLon mArrLatLon;

	/**
	 * 複数出発空港があるかどうか
	 * 
	 * true: ある false: ない
	 */
	private boolean mIsMultiDep = false;

	/**
	 * 複数到着空港があるかどうか
	 * 
	 * true: ある false: ない
	 */
	private boolean mIsMultiArr = false;

	/**
	 * 出発空港に対するオンライン判定
	 * 
	 * デフォルトはオンライン対応とする。 true: オンライン対応 false: オフライン対応
	 */
	private boolean mIsOnlineDep = true;

	/**
	 * 到着空港に対するオンライン判定
	 * 
	 * デフォルトはオンライン対応とする。 true: オンライン対応 false: オフライン対応
	 */
	private boolean mIsOnlineArr = true;

	/**
	 * 経由単位での連続繰り返し到着回数
	 */
	private int repeatCnt = 1;

	/**
	 * ルート単位での連続繰り返し到着回数
	 */
	private int repeatTotalCnt = 1;

	/**
	 * コンストラクタ
	 */
	public JalPlaneRoute() {
	}

	/**
	 * コンストラクタ<br>
	 * 
	 * @param groupCode 地図グループコード
	 * @param depCode 出発空港
	 * @param arrCode 到着空港
	 * @param depLat 出発空港座標の緯度
	 * @param depLon 出発空港座標の経度
	 * @param arrLat 到着空港座標の緯度
	 * @param arrLon 到着空港座標の経度
	 */
	public JalPlaneRoute(String groupCode, String depCode, String arrCode, String depLat, String depLon, String arrLat, String arrLon) {
		// Names stay null, multi flags false, online flags true and both repeat counts 1.
		mGroupCode = groupCode;
		mDepCode = depCode;
		mArrCode = arrCode;
		// Both LatLon objects are created even from null strings, as JalPlaneRouteParser passes.
		// So after this constructor the coordinate getters return objects, while the no-argument
		// constructor leaves them null.
		mDepLatLon = new LatLon(depLat, depLon);
		mArrLatLon = new LatLon(arrLat, arrLon);
	}

	/**
	 * 地図グループコードを取得する<br>
	 * 
	 * @return 地図グループコード
	 */
	public String getGroupCode() {
		return mGroupCode;
	}

	public void setGroupCode(String groupCode) {
		this.mGroupCode = groupCode;
	}

	/**
	 * Writes the same field as setGroupCode, so either setter has the same effect.
	 */
	public void setmGroupCode(final String mGroupCode) {
		this.mGroupCode = mGroupCode;
	}

	/**
	 * 出発空港を取得<br>
	 * 
	 * @return 出発空港
	 */
	public String getDepCode() {
		return mDepCode;
	}

	public void setDepCode(String depCode) {
		mDepCode = depCode;
	}

	/**
	 * 出発空港名を取得<br>
	 * 
	 * @return 出発空港名
	 */
	public String getDepName() {
		return mDepName;
	}

	/**
	 * 出発空港名を設定<br>
	 * 
	 * @param depName 出発空港名
	 */
	public void setDepName(String depName) {
		mDepName = depName;
	}

	/**
	 * 到着空港コードを取得<br>
	 * 
	 * @return 到着空港コード
	 */
	public String getArrCode() {
		return mArrCode;
	}

	public void setArrCode(String arrCode) {
		mArrCode = arrCode;
	}

	/**
	 * 到着空港名を取得<br>
	 * 
	 * @return 到着空港名
	 */
	public String getArrName() {
		return mArrName;
	}

	/**
	 * 到着空港名を設定<br>
	 * 
	 * @param arrName 到着空港名
	 */
	public void setArrName(String arrName) {
		mArrName = arrName;
	}

	/**
	 * 出発空港座標を取得
	 * 
	 * @return 出発空港座標
	 */
	public LatLon getDepLatLon() {
		return mDepLatLon;
	}

	/**
	 * 出発空港座標を設定<br>
	 * 
	 * @param depLatLon 緯度経度
	 */
	public void setDepLatLon(LatLon depLatLon) {
		// Passing null makes getDepLatLon return null again.
		this.mDepLatLon = depLatLon;
	}

	/**
	 * 到着空港座標を取得<br>
	 * 
	 * @return 到着空港座標
	 */
	public LatLon getArrLatLon() {
		return mArrLatLon;
	}

	/**
	 * 到着空港座標を設定<br>
	 * 
	 * @param arrLatLon 緯度経度
	 */
	public void setArrLatLon(LatLon arrLatLon) {
		this.mArrLatLon = arrLatLon;
	}

	/**
	 * 複数出発空港があるかどうか
	 * 
	 * @return true: ある false: ない
	 */
	public boolean isMultiDep() {
		return mIsMultiDep;
	}

	public void setIsMultiDep(boolean isMultiDep) {
		mIsMultiDep = isMultiDep;
	}

	/**
	 * 複数到着空港があるかどうか
	 * 
	 * @return true: ある false: ない
	 */
	public boolean isMultiArr() {
		return mIsMultiArr;
	}

	public void setIsMultiArr(boolean isMultiArr) {
		mIsMultiArr = isMultiArr;
	}

	/**
	 * 出発空港に対するオンライン判定
	 * 
	 * @return true: オンライン対応 false: オフライン対応
	 */
	public boolean isOnlineDep() {
		return mIsOnlineDep;
	}

	public void setIsOnlineDep(boolean isOnlineDep) {
		// Online flags default to true, so a route counts as online until set otherwise.
		mIsOnlineDep = isOnlineDep;
	}

	/**
	 * 到着空港に対するオンライン判定
	 * 
	 * @return true: オンライン対応 false: オフライン対応
	 */
	public boolean isOnlineArr() {
		return mIsOnlineArr;
	}

	public void setIsOnlineArr(boolean isOnlineArr) {
		mIsOnlineArr = isOnlineArr;
	}

	/**
	 * 経由単位での連続繰り返し到着回数を取得
	 * 
	 * @return 経由単位での連続繰り返し到着回数（初期値1）
	 */
	public int getRepeatCnt() {
		return repeatCnt;
	}

	/**
	 * 経由単位での連続繰り返し到着回数を設定
	 * 
	 * @param repeatCnt 経由単位での連続繰り返し到着回数
	 */
	public void setRepeatCnt(int repeatCnt) {
		// No range check: zero or negative values are stored as given and replace the default of
		// 1.
		this.repeatCnt = repeatCnt;
	}

	/**
	 * ルート単位での連続繰り返し到着回数を取得
	 * 
	 * @return ルート単位での連続繰り返し到着回数（初期値1）
	 */
	public int getRepeatTotalCnt() {
		return repeatTotalCnt;
	}

	/**
	 * ルート単位での連続繰り返し到着回数を設定
	 * 
	 * @param repeatTotalCnt ルート単位での連続繰り返し到着回数
	 */
	public void setRepeatTotalCnt(int repeatTotalCnt) {
		// No range check: zero or negative values are stored as given and replace the default of
		// 1.
		this.repeatTotalCnt = repeatTotalCnt;
	}
}
