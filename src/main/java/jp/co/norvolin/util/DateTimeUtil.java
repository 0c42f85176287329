/*
 * Calendar-based helpers that build Japanese month and day picker labels and format dates with
 * kanji weekday names. getDayList combines getYearFromMonth, getWeekNumber and getLastDay to
 * produce one label per day of the month. Public month arguments are 1-based and converted to
 * Calendar's 0-based month inside; weekday numbers run from 0 (Sunday) to 6 and index WEEKS.
 */
package jp.co.norvolin.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 日付処理共通化用クラス
 * 日付処理のユーティリティメソッドを提供します.
 * staticメソッドを提供します.
 */
public class DateTimeUtil {

    // 月の文字列
    private static final String[] MONTHS = {
        "1月","2月","3月","4月","5月","6月"
        ,"7月","8月","9月","10月","11月","12月"
    };

    // 週の文字列
    private static final String[] WEEKS = {
        "日","月","火","水","木","金","土"
    };


    //月リストを取得します.
    public static String[] getMonths(){
        // Returns the internal array itself, not a copy.
        return MONTHS;
    }


    //月リストから、何年なのかを取得します.
    public static int getYearFromMonth(int monthIndex){
        Calendar cal = Calendar.getInstance();
        int year;
        // Calendar.MONTH is 0-based, so nowMonth + 1 is the current 1-based month. In December
        // (12), monthIndex 1 is before it and maps to next year, while 12 stays in this year.
        int nowMonth = cal.get(Calendar.MONTH);
        //年が変わっているかの調査.
        if(monthIndex < (nowMonth + 1)){
            //年を越えている場合
            year = cal.get(Calendar.YEAR) + 1;
        }else{
            year = cal.get(Calendar.YEAR);
        }
        return year;
    }


    //指定した月の日付リストを取得します
    public static ArrayList<String> getDayList(int month){
        ArrayList<String> dayList = new ArrayList<String>();
        // Uses the same year rule as the month list, so days of an earlier month belong to next
        // year.
        int year = DateTimeUtil.getYearFromMonth(month);
        //１日をもとに、曜日を取得します.
        int week = getWeekNumber(year,month, 1);
        //月の最終日を取得します.
        int last = getLastDay(year,month);

        // The weekday counter wraps from 6 to 0. A month starting on Friday (5) gives "1日 (金)",
        // "2日 (土)", then wraps so "3日 (日)".
        for(int i = 1 ; i <= last ; i++ ){
            dayList.add(i + "日" + " (" + getWeekFromNumber(week++) + ")");
            if(week > 6){
                //次の曜日の処理。曜日分繰り返し追加
                week = 0;
            }
        }
        return dayList;
    }


    //指定の月の末日を取得します.
    public static int getLastDay(int year ,int month){
        Calendar cal = Calendar.getInstance();
        // clear() drops the current time fields, so only the year, month and day set below take
        // effect.
        cal.clear();
        cal.set(year, month-1, 1);
        // Day 1, plus one month, minus one day lands on the last day: February in a leap year
        // gives 29.
        cal.add(Calendar.MONTH,  1);
        cal.add(Calendar.DATE,  -1);
        return cal.get(Calendar.DATE);
    }


    //指定された日付の曜日を取得します. 戻り値は0～6 0:日曜日・・6：土曜日
    public static int getWeekNumber(int year,int month,int day){
        Calendar cal = Calendar.getInstance();
        cal.clear();
        cal.set(year, month-1, day);//MONTHは0ベースのため月を1ヶ月引いて指定する.
        // DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so subtracting 1 gives 0 to 6.
        return cal.get(Calendar.DAY_OF_WEEK) -1;
    }


    //0~6の値から、漢字の曜日を取得します.
    public static String getWeekFromNumber(int weekNumber){
        // A value outside 0 to 6 throws ArrayIndexOutOfBoundsException.
        return WEEKS[weekNumber];
    }


    //指定の日付から、漢字で曜日を返します.
    public static String getWeekFromDate(int year,int month,int day){
        return getWeekFromNumber(getWeekNumber(year, month, day));
    }

    public static String getWeekFromDate(String year,String month,String day){
        // Non-numeric text throws NumberFormatException from parseInt.
        return getWeekFromNumber(getWeekNumber(Integer.parseInt(year),Integer.parseInt(month),Integer.parseInt(day)));
    }

    //指定の日付を漢字にします.
    public static String getDateStringKanji(String year,String month,String day){
        StringBuilder sb = new StringBuilder();
        // Year, month and day are inserted as given, so "03" stays "03月"; only the weekday uses
        // their parsed values.
        sb.append(year).append("年").append(month).append("月").append(day).append("日 (").append(getWeekFromDate(year, month, day)).append(")");
        return sb.toString();
    }
    //指定の年月を漢字にします.
    public static String getYearMonthStringKanji(String year,String month){
        StringBuilder sb = new StringBuilder();
        sb.append(year).append("年").append(month).append("月");
        return sb.toString();
    }

    //指定の日付をslashに変換します.
    public static String getDateStringSlash(int year,int month,int day){
        StringBuilder sb = new StringBuilder();
        // The year is used only to find the weekday; month 3 and day 5 give "3/5（…）" with
        // full-width parentheses.
        sb.append(month).append("/").append(day).append("（").append(getWeekFromDate(year, month, day)).append("）");
        return sb.toString();
    }


    //今日の日付を取得 yyyyMMddの形で返却.
    public static String getToday(){
        Calendar cal = Calendar.getInstance();
        // Locale.US keeps the digits ASCII whatever the device locale is.
        SimpleDateFormat sdfAdd = new SimpleDateFormat("yyyyMMdd",Locale.US);
        return sdfAdd.format(cal.getTime());
    }


    //現在の時間を取得 HHを返却.
    public static String getTodayHour(){
        Calendar cal = Calendar.getInstance();
        SimpleDateFormat sdfAdd = new SimpleDateFormat("HH",Locale.US);
        return sdfAdd.format(cal.getTime());
    }


    /**
     * 日付文字列をパースします.
     *
     * パースに失敗した場合はnullが返されます.
     * @param dateString 日付文字列
     * @return パースした結果
     */
    public static Date parseDate(String dateString){
        Date date = null;
        // The string must be 14 digits, year through seconds; anything that fails to parse yields
        // null.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss",Locale.JAPANESE);
        try {
            date = sdf.parse(dateString);
        } catch (ParseException e) {
            // 文字列パースに失敗した場合は nullとします。
            date = null;
        }

        return date;
    }
}
