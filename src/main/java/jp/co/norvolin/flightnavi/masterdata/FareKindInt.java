package jp.co.norvolin.flightnavi.masterdata;

import jp.co.norvolin.flightnavi.adapter.GroupSpinnerItem;

/**
 * 運賃種別情報を保持するクラス<br>
 */
public class FareKindInt extends GroupSpinnerItem {

	private String mCategoryCode;
	private String mGroupCode;
	private String mGroupName;
	private String mUgFlg;

	/**
	 * コンストラクタ<br>
	 * isGroupは使用せず、常にグループでない項目として生成する。
	 */
	public FareKindInt(boolean isGroup, String code, String name) {
		// The category, group and ugFlg fields stay null when this constructor is used.
		super(false, code, name);
	}

	/**
	 * コンストラクタ
	 * 
	 * @param categoryCode 運賃種別カテゴリのコード
	 * @param groupCode 運賃種別グループのコード
	 * @param groupName 運賃種別グループ名
	 * @param fareKindCode 運賃種別のコード
	 * @param fareKindName 運賃種別
	 * @param ugFlg ugFlg属性の値
	 */
	public FareKindInt(String categoryCode, String groupCode, String groupName, String fareKindCode, String fareKindName, String ugFlg) {
		super(false, fareKindCode, fareKindName);
		// The parser passes the attribute values unchanged, so a missing category or group
		// attribute leaves its field null.
		this.mCategoryCode = categoryCode;
		this.mGroupCode = groupCode;
		this.mGroupName = groupName;
		this.mUgFlg = ugFlg;
	}

	/**
	 * @return mCategoryCode
	 */
	public String getCategoryCode() {
		return mCategoryCode;
	}

	/**
	 * @return mGroupCode
	 */
	public String getGroupCode() {
		return mGroupCode;
	}

	/**
	 * @return mGroupName
	 */
	public String getGroupName() {
		return mGroupName;
	}

	/**
	 * @return mUgFlg（nullの場合は空文字）
	 */
	public String getUgFlg() {
		// Returns "" when ugFlg was absent or null, so callers can compare without a null check.
		// The other getters may return null.
		if (mUgFlg == null) {
			return "";
		} else {
			return mUgFlg;
		}
	}
}
