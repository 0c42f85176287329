package jp.co.norvolin.flightnavi.auth;

import java.util.Map;

/***
 * JMB会員認証情報
 *
 */
public class JmbAuthBean {

	/**
	 * 認証キー
	 */
	private String authKey;

	/**
	 * 認証結果コード
	 */
	private String resultCode;

	/**
	 * レスポンス時刻
	 */
	private String responseTime;

	/**
	 * 通信結果  true:通信エラー
	 */
	private boolean isNetworkError;

	/**
	 * タイムアウト  true:タイムアウトエラー
	 */
	private boolean isTimeoutError;

	/**
	 * 国際線認証成否  true:成功
	 */
	private boolean authIntResult = true;

	/**
	 * 国際線認証情報
	 */
	private Map<String,String> authIntInfo;

	/**
	 * JMB会員認証結果コード(パスワードエラー)
	 */
	private static final String ERROR_PASSWORD = "E01P0001";

	/**
	 * JMB会員認証結果コード(取り消しマイル)
	 */
	private static final String ERROR_REVOKE = "E01P0002";

	/**
	 * JMB会員認証結果コード(その他エラー)
	 */
	private static final String ERROR_ETC = "E01P0003";

	/**
	 * JMB会員認証結果コード(パラメタバリデートエラー)
	 */
	private static final String ERROR_PARAM_VALIDATE = "E00C0004";

	/**
	 * JMB会員認証結果コード(正常)
	 */
	private static final String OK = "I00C0000";

	/**
	 * @return the authKey
	 */
	public String getAuthKey() {
		return authKey;
	}

	/**
	 * @param authKey the authKey to set
	 */
	public void setAuthKey(String authKey) {
		this.authKey = authKey;
	}

	/**
	 * @return the resultCode
	 */
	public String getResultCode() {
		return resultCode;
	}

	/**
	 * @param resultCode the resultCode to set
	 */
	public void setResultCode(String resultCode) {
		this.resultCode = resultCode;
	}

	/***
	 * 結果コードに正常をセットする
	 */
	public void setResultCodeOk() {
		this.resultCode = OK;
	}

	/**
	 * @return the responseTime
	 */
	public String getResponseTime() {
		return responseTime;
	}

	/**
	 * @param responseTime the responseTime to set
	 */
	public void setResponseTime(String responseTime) {
		this.responseTime = responseTime;
	}

	/**
	 * @return the isNetworkError
	 */
	public boolean isNetworkError() {
		return isNetworkError;
	}

	/**
	 * @param isNetworkError the isNetworkError to set
	 */
	public JmbAuthBean setNetworkError(boolean isNetworkError) {
		this.isNetworkError = isNetworkError;
		return this;
	}

	/**
	 * @return the isTimeoutError
	 */
	public boolean isTimeoutError() {
		return isTimeoutError;
	}

	/**
	 * @param isTimeoutError the isTimeoutError to set
	 */
	public JmbAuthBean setTimeoutError(boolean isTimeoutError) {
		this.isTimeoutError = isTimeoutError;
		return this;
	}

	/**
	 * JMB認証失敗(パスワードエラー)判定
	 * @return boolean	true:パスワードエラー
	 */
	public boolean isPasswordError() {
		return null != this.resultCode && ERROR_PASSWORD.equals(this.resultCode);
	}

	/**
	 * JMB認証失敗(取消マイルエラー)判定
	 * @return boolean	true:取消マイルエラー
	 */
	public boolean isRevokeError() {
		return null != this.resultCode && ERROR_REVOKE.equals(this.resultCode);
	}

	/**
	 * JMB認証失敗(その他エラー)判定
	 * @return boolean	true:その他エラー
	 */
	public boolean isEtcError() {
		return null != this.resultCode && ERROR_ETC.equals(this.resultCode);
	}

	/**
	 * JMB認証失敗(パラメータバリデーションエラー)判定
	 * @return boolean	true:パラメータバリデーションエラー
	 */
	public boolean isValidateionError() {
		return null != this.resultCode && ERROR_PARAM_VALIDATE.equals(this.resultCode);
	}

	/**
	 * JMB認証成功(正常)判定
	 * @return boolean	true:正常
	 */
	public boolean isJmbAuthOK() {
		return null != this.resultCode && OK.equals(this.resultCode);
	}

	/**
	 * @return the authIntInfo
	 */
	public Map<String,String> getAuthIntInfo() {
		return authIntInfo;
	}

	/**
	 * 国際線認証情報セット
	 * @param authIntInfo 国際線認証情報取得結果
	 */
	public void setAuthIntInfo(Map<String,String> authIntInfo) {
		this.authIntInfo = authIntInfo;
	}

	/**
	 * @return the isAuthIntError
	 */
	public boolean isAuthIntError() {
		return !authIntResult;
	}

	/***
	 * 国際線認証失敗をセットする
	 */
	public void setAuthIntError() {
		this.authIntResult = false;
	}

}
