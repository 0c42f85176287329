/*
 * Carries one domestic search form from DomesticFlightSearchFragment to
 * DomesticFlightSearchSpWebFragment through Bundle arguments and saved state. Plain getters and
 * setters hold the values. writeToParcel and the private Parcel constructor, reached through
 * CREATOR, copy every field in one fixed order, so the two must change together. The shown caller
 * sets only codes, departure date parts and counts; names, return date and boardingTargetDate stay
 * null or 0 but still travel through the parcel.
 */
package jp.co.norvolin.flightnavi.fragment.flightssearch;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * ドメスティック空席照会ボタンの状態を保持するためのParcelableクラス。
 */
public class DomesticVacancyBean implements Parcelable {

    // 出発地
    private String departureName;
    // 出発地空港コード
    private String departureKey;
    // 到着地
    private String arrivalName;
    // 到着地空港コード
    private String arrivalKey;
    // 搭乗日(出発日年)
    private int boardingYear;
    // 搭乗日(出発日月)
    private int boardingMonth;
    // 搭乗日(出発日日)
    private int boardingDate;
    // 帰り日(帰り日年)
    private int boardingReturnYear;
    // 帰り日(帰り日月)
    private int boardingReturnMonth;
    // 帰り日(帰り日日)
    private int boardingReturnDate;
    // 出発日付入力ボタンで選択している日付
    private String boardingTargetDate;
    // 大人人数
    private int adultCnt;
    // 子供人数
    private int childCnt;
    // 乳幼児人数
    private int infantCnt;

    /**
     * 出発地を取得する。
     *
     * @return 出発地
     */
    public String getDepartureName() {
        return departureName;
    }

    /**
     * 出発地を設定する。
     *
     * @param departureName 出発地
     */
    public void setDepartureName(final String departureName) {
        this.departureName = departureName;
    }

    /**
     * 出発地空港コードを取得する。
     *
     * @return 出発地空港コード
     */
    public String getDepartureKey() {
        return departureKey;
    }

    /**
     * 出発地空港コードを設定する。
     *
     * @param departureKey 出発地空港コード
     */
    public void setDepartureKey(final String departureKey) {
        this.departureKey = departureKey;
    }

    /**
     * 到着地を取得する。
     *
     * @return 到着地
     */
    public String getArrivalName() {
        return arrivalName;
    }

    /**
     * 到着地を設定する。
     *
     * @param arrivalName 到着地
     */
    public void setArrivalName(final String arrivalName) {
        this.arrivalName = arrivalName;
    }

    /**
     * 到着地空港コードを取得する。
     *
     * @return 到着地空港コード
     */
    public String getArrivalKey() {
        return arrivalKey;
    }

    /**
     * 到着地空港コードを設定する。
     *
     * @param arrivalKey 到着地空港コード
     */
    public void setArrivalKey(final String arrivalKey) {
        this.arrivalKey = arrivalKey;
    }

    /**
     * 搭乗日(出発日年)を取得する。
     *
     * @return 搭乗日(出発日年)
     */
    public int getBoardingYear() {
        // Not among the POST fields that the web fragment builds; only month and day are sent.
        return boardingYear;
    }

    /**
     * 搭乗日(出発日年)を設定する。
     *
     * @param boardingYear 搭乗日(出発日年)
     */
    public void setBoardingYear(final int boardingYear) {
        this.boardingYear = boardingYear;
    }

    /**
     * 搭乗日(出発日月)を取得する。
     *
     * @return 搭乗日(出発日月)
     */
    public int getBoardingMonth() {
        // Sent with String.valueOf, so 3 goes out as "3", not "03".
        return boardingMonth;
    }

    /**
     * 搭乗日(出発日月)を設定する。
     *
     * @param boardingMonth 搭乗日(出発日月)
     */
    public void setBoardingMonth(final int boardingMonth) {
        this.boardingMonth = boardingMonth;
    }

    /**
     * 搭乗日(出発日日)を取得する。
     *
     * @return 搭乗日(出発日日)
     */
    public int getBoardingDate() {
        // Day of the month, despite the name; sent unpadded as departureDay1.
        return boardingDate;
    }

    /**
     * 搭乗日(出発日日)を設定する。
     *
     * @param boardingDate 搭乗日(出発日日)
     */
    public void setBoardingDate(final int boardingDate) {
        this.boardingDate = boardingDate;
    }

    /**
     * 帰り日(帰り日年)を取得する。
     *
     * @return 帰り日(帰り日年)
     */
    public int getBoardingReturnYear() {
        // The return-date fields are kept and parceled but never sent by the web fragment, whose
        // segmentType is fixed at "1".
        return boardingReturnYear;
    }

    /**
     * 帰り日(帰り日年)を設定する。
     *
     * @param boardingReturnYear 帰り日(帰り日年)
     */
    public void setBoardingReturnYear(final int boardingReturnYear) {
        this.boardingReturnYear = boardingReturnYear;
    }

    /**
     * 帰り日(帰り日月)を取得する。
     *
     * @return 帰り日(帰り日月)
     */
    public int getBoardingReturnMonth() {
        return boardingReturnMonth;
    }

    /**
     * 帰り日(帰り日月)を設定する。
     *
     * @param boardingReturnMonth 帰り日(帰り日月)
     */
    public void setBoardingReturnMonth(final int boardingReturnMonth) {
        this.boardingReturnMonth = boardingReturnMonth;
    }

    /**
     * 帰り日(帰り日日)を取得する。
     *
     * @return 帰り日(帰り日日)
     */
    public int getBoardingReturnDate() {
        return boardingReturnDate;
    }

    /**
     * 帰り日(帰り日日)を設定する。
     *
     * @param boardingReturnDate 帰り日(帰り日日)
     */
    public void setBoardingReturnDate(final int boardingReturnDate) {
        this.boardingReturnDate = boardingReturnDate;
    }

    /**
     * 出発日付入力ボタンで選択している日付を取得する。
     *
     * @return 出発日付入力ボタンで選択している日付
     */
    public String getBoardingTargetDate() {
        return boardingTargetDate;
    }

    /**
     * 出発日付入力ボタンで選択している日付を設定する。
     *
     * @param boardingTargetDate 出発日付入力ボタンで選択している日付
     */
    public void setBoardingTargetDate(final String boardingTargetDate) {
        this.boardingTargetDate = boardingTargetDate;
    }

    /**
     * 大人人数を取得する。
     *
     * @return 大人人数
     */
    public int getAdultCnt() {
        // Holds the adult spinner's selected position, which DomesticFlightSearchFragment passes
        // as the count; that spinner starts at position 1.
        return adultCnt;
    }

    /**
     * 大人人数を設定する。
     *
     * @param adultCnt 大人人数
     */
    public void setAdultCnt(final int adultCnt) {
        this.adultCnt = adultCnt;
    }

    /**
     * 子供人数を取得する。
     *
     * @return 子供人数
     */
    public int getChildCnt() {
        // Child spinner position; 0 unless the user changes it.
        return childCnt;
    }

    /**
     * 子供人数を設定する。
     *
     * @param childCnt 子供人数
     */
    public void setChildCnt(final int childCnt) {
        this.childCnt = childCnt;
    }

    /**
     * 乳幼児人数を取得する。
     *
     * @return 乳幼児人数
     */
    public int getInfantCnt() {
        // Infant spinner position; 0 unless the user changes it.
        return infantCnt;
    }

    /**
     * 乳幼児人数を設定する。
     *
     * @param infantCnt 乳幼児人数
     */
    public void setInfantCnt(final int infantCnt) {
        this.infantCnt = infantCnt;
    }


    @Override
    public int describeContents() {
        // 0 because no field is a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        // Order: four strings, six ints, boardingTargetDate, then the three counts, and the Parcel
        // constructor reads in that same order. Swapping two writes, such as boardingMonth and
        // boardingDate, without swapping the reads would turn month 3 day 7 into month 7 day 3
        // after a restore.
        dest.writeString(departureName);
        dest.writeString(departureKey);
        dest.writeString(arrivalName);
        dest.writeString(arrivalKey);
        dest.writeInt(boardingYear);
        dest.writeInt(boardingMonth);
        dest.writeInt(boardingDate);
        dest.writeInt(boardingReturnYear);
        dest.writeInt(boardingReturnMonth);
        dest.writeInt(boardingReturnDate);
        // Usually null from the shown caller; writeString and readString carry null through as
        // null.
        dest.writeString(boardingTargetDate);
        dest.writeInt(adultCnt);
        dest.writeInt(childCnt);
        dest.writeInt(infantCnt);
    }

    /**
     * Bundle.getParcelable uses this public static CREATOR to rebuild the bean in the web
     * fragment's onCreate.
     */
    public static final Parcelable.Creator<DomesticVacancyBean> CREATOR =
            new Parcelable.Creator<DomesticVacancyBean>() {
        @Override
        public DomesticVacancyBean createFromParcel(final Parcel in) {
            return new DomesticVacancyBean(in);
        }

        @Override
        public DomesticVacancyBean[] newArray(final int size) {
            // Returns an array of nulls of the requested size.
            return new DomesticVacancyBean[size];
        }
    };

    /**
     * Private, so only CREATOR builds a bean from a Parcel; the reads mirror writeToParcel field
     * for field.
     */
    private DomesticVacancyBean(final Parcel in) {
        departureName = in.readString();
        departureKey = in.readString();
        arrivalName = in.readString();
        arrivalKey = in.readString();
        boardingYear = in.readInt();
        boardingMonth = in.readInt();
        boardingDate = in.readInt();
        boardingReturnYear = in.readInt();
        boardingReturnMonth = in.readInt();
        boardingReturnDate = in.readInt();
        boardingTargetDate = in.readString();
        adultCnt = in.readInt();
        childCnt = in.readInt();
        infantCnt = in.readInt();
    }

    /**
     * 引数のない空のコンストラクタ。
     */
    public DomesticVacancyBean() {
        // 引数のない空のコンストラクタ。
    }

}
