package jp.co.norvolin.flightnavi.masterdata;

/**
 * 運賃種別情報を保持するクラス<br>
 */
public class FareKind {

	/**
	 * Only the code is final, but the class has no setters, so name and domInt also never change
	 * after construction.
	 */
	private final String mCode;

	private String mName;
	
	private DomInt mDomInt;

	/**
	 * コンストラクタ<br>
	 * 
	 * @param code 運賃種別のコード
	 * @param name 運賃種別
	 * @param domInt 国内/国際区分
	 */
	public FareKind(final String code, final String name, DomInt domInt) {
		mCode = code;
		mName = name;
		mDomInt = domInt;
	}

	/**
	 * 運賃種別のコードを取得します。<br>
	 * 
	 * @return 運賃種別のコード
	 */
	public String getCode() {
		return mCode;
	}

	/**
	 * 運賃種別を取得します。<br>
	 * 
	 * @return 運賃種別
	 */
	public String getName() {
		return mName;
	}

	/**
	 * 国内、国際の属性値を取得します。<br>
	 * 
	 * @return 国内=DomInt.DOMESTIC、国際=DomInt.INTERNATIONAL
	 */
	public DomInt getDomInt() {
		return mDomInt;
	}

	/**
	 * Spinnerに表示する為のオーバーライド<br>
	 * 
	 * @return 運賃種別名
	 */
	@Override
	public String toString() {
		// A Spinner shows this value, so the visible label is the name, not the code.
		return mName;
	}
}
