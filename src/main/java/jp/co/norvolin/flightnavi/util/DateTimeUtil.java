package jp.co.norvolin.flightnavi.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * DateTimeUtil
 * 
 * 日付・時間操作クラス
 *
 */
public class DateTimeUtil {

	/** 日本時間 */
	public static final String TIME_ZONE_JAPAN = "Asia/Tokyo";

	/** 指定フォーマットに変換するためのインスタンス */
	private static final SimpleDateFormat FORMAT_yyyyMMddHHmm = new SimpleDateFormat("yyyyMMddHHmm", Locale.JAPANESE);
	/** 指定フォーマットに変換するためのインスタンス */
	private static final SimpleDateFormat FORMAT_yyyyMMdd = new SimpleDateFormat("yyyyMMdd", Locale.JAPANESE);

	/** 曜日リテラル */
	private static final String[] WEEKS = { "日", "月", "火", "水", "木", "金", "土" };

	/**
	 * 現在の時間を起点として月リストから年を取得する 例)現在時刻が2014/6/30で3月を指定した場合にはその先の年である2015を返す
	 * 例)現在時刻が2014/6/30で7月を指定した場合には今年である2014を返す
	 * 
	 * @param month
	 *            月
	 * @return 年
	 */
	public static int getYearFromMonth(int month) {

		// カレンダーを作成
		Calendar cal = Calendar.getInstance();

		// 指定された月が今月以降かの判定
		if ((cal.get(Calendar.MONTH) + 1) <= month) {
			// 今年を返す
			return cal.get(Calendar.YEAR);
		} else {
			// 来年を返す
			return cal.get(Calendar.YEAR) + 1;
		}

	}

	/**
	 * 日リストを取得
	 * 
	 * @param month
	 *            月
	 * @return 日リスト
	 */
	public static ArrayList<String> getDayList(int month) {

		ArrayList<String> result = new ArrayList<String>();

		// month is 1 to 12. The current month counts as this year, and earlier months as next
		// year.
		int year = DateTimeUtil.getYearFromMonth(month); // 年を決める
		int weekStartNum = DateTimeUtil.getWeekNumber(year, month, 1); // 指定年月の初めの曜日を数値で取得
		int lastDay = DateTimeUtil.getLastDay(year, month); // 年月の末日を取得

		// 月の最後の日まで、リストに1日ずつ追加
		for (int i = 1; i <= lastDay; i++) {
			// Example: a month whose first day is 3 gives "1日 (水)", "2日 (木)", and the number wraps
			// from 6 (土) back to 0 (日).
			String dayStr = String.valueOf(i) + "日 ("
					+ DateTimeUtil.getWeekFromNumber(weekStartNum) + ")";
			result.add(dayStr);
			weekStartNum++;
			// 1周回ったら初期化
			if (weekStartNum > 6)
				weekStartNum = 0;
		}

		return result;
	}

	/**
	 * 日リストを取得
	 * 
	 * @param year
	 *            年
	 * @param intMonth
	 *            月(例：1月だったら「1」)
	 * @return 日リスト
	 */
	public static int[] getIntDayList(int year, int intMonth) {
		// 該当月の最終日を取得

		int lastday = DateTimeUtil.getLastDay(year, intMonth);

		// The length equals the day count, e.g. 30 for April holding 1 to 30.
		int[] intResult = new int[lastday];

		// 月内の日数を日にちリストにする(例:1,2,3,・・・・・・・・・・・・・,29)
		for (int i = 0; i < intResult.length; i++) {
			intResult[i] = i + 1;
		}
		return intResult;
	}

	/**
	 * 日付から末日を取得
	 * 
	 * @param year
	 *            年
	 * @param month
	 *            月
	 * @return 末日
	 */
	@SuppressWarnings("deprecation")
	public static int getLastDay(int year, int month) {
		// インスタンス
		Calendar cal = Calendar.getInstance();

		// 日時をセット
		cal.clear();

		// Calendar months are 0-based, hence month - 1. clear() resets the time fields so only the
		// date is set.
		cal.set(year, month - 1, 1); // 2012年2月1日
		cal.add(Calendar.MONTH, 1); // 月を１つ進める（2012年3月1日）
		// Example: month 12 moves to January 1 of the next year, and one day back gives 31.
		cal.add(Calendar.DATE, -1); // 日を１つ戻す（2012年2月28日）
		return cal.get(Calendar.DAY_OF_MONTH);
	}

	/**
	 * 年月日から曜日を数値で取得
	 * 
	 * @param year
	 *            年
	 * @param month
	 *            月
	 * @param day
	 *            日
	 * @return 曜日(0=日,1=月,2=火,3=水,4=木,5=金,6=土)
	 */
	public static int getWeekNumber(int year, int month, int day) {

		// インスタンス
		Calendar cal = Calendar.getInstance();

		// 日付をセット
		cal.clear();

		// 引数指定した日付
		cal.set(year, month - 1, day);

		// 曜日を0始まりに変換
		return cal.get(Calendar.DAY_OF_WEEK) - 1;
	}

	/**
	 * 曜日番号(0〜6)から漢字表記を取得
	 * 
	 * @param weekNumber
	 *            曜日番号
	 * @return 曜日の漢字表記
	 */
	public static String getWeekFromNumber(int weekNumber) {
		// weekNumber must be 0 to 6, as getWeekNumber returns; other values throw
		// ArrayIndexOutOfBoundsException.
		return WEEKS[weekNumber];
	}

	/**
	 * 年月日を指定し、漢字表記の曜日を取得
	 * 
	 * @param year
	 *            年(YYYY)
	 * @param month
	 *            月(MM)
	 * @param day
	 *            日(DD)
	 * @return 曜日
	 */
	public static String getWeekFromDate(int year, int month, int day) {
		return getWeekFromNumber(getWeekNumber(year, month, day));
	}
	
	/**
	 * 日時表記の文字列を作成
	 *
	 * @param year 年
	 * @param month 月
	 * @param day 日
	 * @return 日時表記の文字列
	 */
	public static String getDateStringKanji(int year, int month, int day){
		StringBuilder builder = new StringBuilder();
		// Example: month 2, day 5 falling on a Wednesday gives "2月5日 (水)".
		builder.append(month).append("月").append(day).append("日").append(" (").append(getWeekFromDate(year, month, day)).append(")");
		return builder.toString();
	}
	
	/**
	 * 日時表記の文字列を作成
	 *
	 * @param year 年
	 * @param month 月
	 * @param day 日
	 * @return 日時表記の文字列
	 */
	public static String getDateStringSlash(int year, int month, int day){
		StringBuilder builder = new StringBuilder();
		// Uses a full-width slash and parentheses, e.g. "2／5（水）".
		builder.append(month).append("／").append(day).append("（").append(getWeekFromDate(year, month, day)).append("）");
		return builder.toString();
	}
	
	/**
	 * 今日の日付
	 * 
	 * @return yyyymmdd
	 */
	public static String getToday() {

		// インスタンス
		Calendar cal = Calendar.getInstance();

		// yyyyMMdd(今日の日付)
		String pattern = "yyyyMMdd";
		// Uses the device default time zone, as does getTodayHour.
		SimpleDateFormat sdf = new SimpleDateFormat(pattern, Locale.getDefault());

		// 今日の日付
		return sdf.format(cal.getTime());

	}
	
	/**
	 * 今の時間
	 * 
	 * @return HH
	 */
	public static String getTodayHour() {

		// インスタンス
		Calendar cal = Calendar.getInstance();

		// HH(時間)
		String pattern = "HH";
		SimpleDateFormat sdf = new SimpleDateFormat(pattern, Locale.getDefault());

		// 今の時間
		return sdf.format(cal.getTime());

	}
	
	/**
	 * 文字列から日付に変換する。
	 * <ul>
	 * <li>変換できない場合は null を返す。</li>
	 * </ul>
	 * 
	 * @param yyyyMMddHHmmss
	 *            日付文字列
	 * @return 日付
	 */
	public static Date convStringToDate(String yyyyMMddHHmmss) {

		if (FlightNaviUtil.isBlank(yyyyMMddHHmmss)) {
			return null;
		}

		// Only 12-digit (yyyyMMddHHmm) or 14-digit (yyyyMMddHHmmss) strings are parsed; other
		// lengths give null.
		if (yyyyMMddHHmmss.length() < 12) {
			return null;
		}

		String pattern;
		if (yyyyMMddHHmmss.length() == 12) {
			pattern = "yyyyMMddHHmm";
		} else if (yyyyMMddHHmmss.length() == 14) {
			pattern = "yyyyMMddHHmmss";
		} else {
			return null;
		}

		Date date = null;
		// Parsing is lenient, so out-of-range fields roll over; for example, February 30 becomes a
		// March date. The device default time zone applies.
		SimpleDateFormat sdf = new SimpleDateFormat(pattern, Locale.getDefault());
		try {
			date = sdf.parse(yyyyMMddHHmmss);
		} catch (ParseException e) {

		}

		return date;

	}
	
	/**
	 * 指定されたタイムゾーンで指定されたフォーマットの日時表記文字列を返す
	 *
	 * @param date 指定された日時の Dateインスタンス
	 * @param format Dateインスタンスに変換したい日時表記のフォーマット
	 * @param timeZoneId タイムゾーン ID
	 * @return 指定フォーマットで表記された日時文字列
	 */
	public static String getCurrentCalendar(Date date, String format, String timeZoneId) {
		SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.getDefault());
		// An unknown time zone ID falls back to GMT.
		sdf.setTimeZone(TimeZone.getTimeZone(timeZoneId));
		return sdf.format(date);
	}
	
	/**
	 * 引数の日付が今年か判定する
	 *
	 * @param date 判定する日付
	 * @return true：今年の日付、false：それ以外
	 */
	public static boolean isCurrentYear(Date date) {
		final Calendar current = Calendar.getInstance();
		final int currentYear = current.get(Calendar.YEAR);
		final Calendar compare = Calendar.getInstance();
		// Both years are read in the device default time zone; a null date throws.
		compare.setTime(date);
		final int compareYear = compare.get(Calendar.YEAR);
		return (currentYear == compareYear);
	}

	/**
	 * 指定フォーマットに変換する yyyyMMddHHmm形式に変換する
	 * 
	 * @param target
	 *            変換したい日時
	 * @return 変換後日時
	 */
	public static String formatYyyyMMddHHmm(long target) {

		// The shared formatter has no time zone set, so the device default applies; any exception
		// gives null.
		try {
			Date date = new Date(target);

			// 文字列を返す
			return FORMAT_yyyyMMddHHmm.format(date);
		} catch (Exception e) {

			return null;
		}

	}

	/**
	 * 指定フォーマットに変換する yyyyMMdd形式に変換する
	 * 
	 * @param target
	 *            変換したい日時
	 * @return 変換後日時
	 */
	public static String formatYyyyMMdd(long target) {

		// The shared formatter has no time zone set, so the device default applies; any exception
		// gives null.
		try {
			Date date = new Date(target);

			// 文字列を返す
			return FORMAT_yyyyMMdd.format(date);
		} catch (Exception e) {

			return null;
		}

	}

}
