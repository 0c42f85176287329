/*
 * Holds one leg of a flight note: the departure date text, departure and arrival codes and names,
 * the flight number, and whether it is domestic or international. It writes these to a Parcel and
 * reads them back in a fixed order.
 */
package jp.co.norvolin.flightnavi.fragment.flightnote;

import android.os.Parcel;
import android.os.Parcelable;

import jp.co.norvolin.flightnavi.masterdata.DomInt;

/**
 * フライトノート行程詳細のモデルクラス.
 */
public class FlightNoteDetailBean implements Parcelable {
	// 出発日
	private String departureDate;
	// 出発地コード
	private String departureCode;
	// 到着地コード
	private String arrivalCode;
	// 出発地
	private String departureName;
	// 到着地
	private String arrivalName;
	// 便名
	private String flightNo;
	// 国際 OR 国内
	private DomInt domInt;
	
	/**
	 * コンストラクタ
	 */
	public FlightNoteDetailBean() {}
	
	/**
	 * コンストラクタ.
	 * @param in
	 */
	private FlightNoteDetailBean(Parcel in) {
		// Reads the six strings, then domInt, in exactly the order writeToParcel writes them, so
		// the two methods must change together.
		this.departureDate = in.readString();
		this.departureCode = in.readString();
		this.arrivalCode = in.readString();
		this.departureName = in.readString();
		this.arrivalName = in.readString();
		this.flightNo = in.readString();
		// readValue returns an Object, so the cast restores DomInt, and DomInt's own class loader
		// is supplied for the lookup.
		this.domInt = (DomInt) in.readValue(DomInt.class.getClassLoader());
	}

	/**
	 * Plain text, not a date object; the note dialog builds it as year/month/day with two-digit
	 * month and day, optionally followed by a space and the entered time.
	 */
	public String getDepartureDate() {
		return departureDate;
	}

	public void setDepartureDate(String departureDate) {
		this.departureDate = departureDate;
	}

	public String getDepartureCode() {
		return departureCode;
	}

	public void setDepartureCode(String departureCode) {
		this.departureCode = departureCode;
	}

	public String getArrivalCode() {
		return arrivalCode;
	}

	public void setArrivalCode(String arrivalCode) {
		this.arrivalCode = arrivalCode;
	}

	public String getDepartureName() {
		return departureName;
	}

	public void setDepartureName(String departureName) {
		this.departureName = departureName;
	}

	public String getArrivalName() {
		return arrivalName;
	}

	public void setArrivalName(String arrivalName) {
		this.arrivalName = arrivalName;
	}

	public String getFlightNo() {
		return flightNo;
	}

	public void setFlightNo(String flightNo) {
		this.flightNo = flightNo;
	}

	public DomInt getDomInt() {
		return domInt;
	}

	public void setDomInt(DomInt domInt) {
		this.domInt = domInt;
	}
	
	@Override
	public int describeContents() {
		// ファイルディスクリプタとして使用しないので必ず0
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.departureDate);
		dest.writeString(this.departureCode);
		dest.writeString(this.arrivalCode);
		dest.writeString(this.departureName);
		dest.writeString(this.arrivalName);
		dest.writeString(this.flightNo);
		dest.writeValue(this.domInt);
	}
	
    /**
     * Parcelable requires this static CREATOR; createFromParcel reads one leg, and newArray only
     * allocates.
     */
    public static final Parcelable.Creator<FlightNoteDetailBean> CREATOR
    		= new Parcelable.Creator<FlightNoteDetailBean>() {
        public FlightNoteDetailBean createFromParcel(Parcel in) {
            return new FlightNoteDetailBean(in);
        }

        public FlightNoteDetailBean[] newArray(int size) {
            return new FlightNoteDetailBean[size];
        }
    };
}
