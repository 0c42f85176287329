/*
 * Holds the conditions of one international seat search and carries them between components as a
 * Parcelable: legs, dates as int arrays, passenger counts, areas and option flags. The fragment
 * reads it to build its POST body. toDate turns a {year, month, day} array with a 1-based month
 * into a Date at midnight. writeToParcel and the private Parcel constructor must stay in the same
 * field order.
 */
package jp.co.norvolin.flightnavi.fragment.flightssearch;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.apache.commons.lang3.StringUtils;

public class InternationalVacancyBean implements Parcelable {

    private boolean isRoundTrip;
    private int[] departureDate1;
    private int[] departureDate2;
    private String selectTime;
    private String selectTime2;
    /**
     * Defaults are one adult and zero for the other counts. The fragment's putIfPositive leaves
     * zero counts out of the request.
     */
    private int nbADT = 1;
    private int nbYADT = 0;
    private int nbCHD = 0;
    private int nbINF = 0;
    private String departureArea1;
    private String arrivalArea1;
    private String departureLocation1;
    private String arrivalLocation1;
    /**
     * The second-leg locations and cff default to the empty string rather than null.
     */
    private String departureLocation2 = "";
    private String arrivalLocation2 = "";
    private String cff = "";
    private String flexible;
    private String ugFlg;

    /**
     * Required by Parcelable. Both methods delegate, one to the private Parcel constructor and one
     * to plain array creation.
     */
    public static final Creator<InternationalVacancyBean> CREATOR = new Creator<InternationalVacancyBean>() {
        @Override
        public InternationalVacancyBean[] newArray(int size) {
            return new InternationalVacancyBean[size];
        }

        @Override
        public InternationalVacancyBean createFromParcel(Parcel source) {
            return new InternationalVacancyBean(source);
        }
    };

    public InternationalVacancyBean() {
    }

    /**
     * Reads in exactly the order writeToParcel writes: two date arrays, three int counts, then
     * eight strings. Reordering either side without the other shifts every later value.
     */
    private InternationalVacancyBean(Parcel parcel) {
        departureDate1 = parcel.createIntArray();
        departureDate2 = parcel.createIntArray();
        nbADT = parcel.readInt();
        nbCHD = parcel.readInt();
        nbINF = parcel.readInt();
        departureLocation1 = parcel.readString();
        arrivalLocation1 = parcel.readString();
        departureLocation2 = parcel.readString();
        arrivalLocation2 = parcel.readString();
        cff = parcel.readString();
        flexible = parcel.readString();
        selectTime = parcel.readString();
        selectTime2 = parcel.readString();
    }

    public boolean isRoundTrip() {
        return isRoundTrip;
    }

    public void setRoundTrip(boolean roundTrip) {
        isRoundTrip = roundTrip;
    }

    public int[] getDepartureDate1() {
        return departureDate1;
    }

    /**
     * Both ToDate getters throw if the array is null or has fewer than three elements.
     */
    public Date getDepartureDate1ToDate() {
        return toDate(departureDate1);
    }

    public void setDepartureDate1(int[] departureDate1) {
        this.departureDate1 = departureDate1;
    }

    public int[] getDepartureDate2() {
        return departureDate2;
    }

    public Date getDepartureDate2ToDate() {
        return toDate(departureDate2);
    }

    public void setDepartureDate2(int[] departureDate2) {
        this.departureDate2 = departureDate2;
    }

    public String getSelectTime() {
        return selectTime;
    }

    public void setSelectTime(String selectTime) {
        this.selectTime = selectTime;
    }

    public String getSelectTime2() {
        return selectTime2;
    }

    public void setSelectTime2(String selectTime2) {
        this.selectTime2 = selectTime2;
    }

    public int getNbADT() {
        return nbADT;
    }

    public void setNbADT(int nbADT) {
        this.nbADT = nbADT;
    }

    public int getNbYADT() {
        return nbYADT;
    }

    public void setNbYADT(int nbYADT) {
        this.nbYADT = nbYADT;
    }

    public int getNbCHD() {
        return nbCHD;
    }

    public void setNbCHD(int nbCHD) {
        this.nbCHD = nbCHD;
    }

    public int getNbINF() {
        return nbINF;
    }

    public void setNbINF(int nbINF) {
        this.nbINF = nbINF;
    }

    public String getDepartureArea1() {
        return departureArea1;
    }

    public String getArrivalArea1() {
        return arrivalArea1;
    }

    public void setDepartureArea1(String departureArea1) {
        this.departureArea1 = departureArea1;
    }

    public void setArrivalArea1(String arrivalArea1) {
        this.arrivalArea1 = arrivalArea1;
    }

    public String getDepartureLocation1() {
        return departureLocation1;
    }

    public void setDepartureLocation1(String departureLocation1) {
        this.departureLocation1 = departureLocation1;
    }

    public String getArrivalLocation1() {
        return arrivalLocation1;
    }

    public void setArrivalLocation1(String arrivalLocation1) {
        this.arrivalLocation1 = arrivalLocation1;
    }

    public String getDepartureLocation2() {
        return departureLocation2;
    }

    public void setDepartureLocation2(String departureLocation2) {
        this.departureLocation2 = departureLocation2;
    }

    public String getArrivalLocation2() {
        return arrivalLocation2;
    }

    public void setArrivalLocation2(String arrivalLocation2) {
        this.arrivalLocation2 = arrivalLocation2;
    }

    public String getCFF() {
        return cff;
    }

    public void setCFF(String cff) {
        this.cff = cff;
    }

    public String getFlexible() {
        return flexible;
    }

    public void setFlexible(String flexible) {
        this.flexible = flexible;
    }

    public String getUgFlg() { return ugFlg; }

    public void setUgFlg(String ugFlg) { this.ugFlg = ugFlg; }

    /**
     * StringUtils.equals is null-safe, so a null or any value other than "1" gives false.
     */
    public boolean isUgFlg() { return StringUtils.equals(ugFlg, "1"); }

    /**
     * Expects {year, month, day} with a 1-based month. For example, month 3 becomes Calendar index
     * 2, which is March. The time is set to 00:00:00 in the default time zone.
     */
    private Date toDate(int[] value) {
        final Calendar cal = Calendar.getInstance(Locale.JAPANESE);
        cal.set(value[0], value[1] - 1, value[2], 0, 0, 0);
        return cal.getTime();
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so 0.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // This order must match the private Parcel constructor field for field.
        parcel.writeIntArray(departureDate1);
        parcel.writeIntArray(departureDate2);
        parcel.writeInt(nbADT);
        parcel.writeInt(nbCHD);
        parcel.writeInt(nbINF);
        parcel.writeString(departureLocation1);
        parcel.writeString(arrivalLocation1);
        parcel.writeString(departureLocation2);
        parcel.writeString(arrivalLocation2);
        parcel.writeString(cff);
        parcel.writeString(flexible);
        parcel.writeString(selectTime);
        parcel.writeString(selectTime2);
    }
}
