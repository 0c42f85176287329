/*
 * Holds one photo entry of an album report, with small and large image URLs and a caption, and
 * lets it move between Android components as a Parcelable. TravelReportParser fills it through the
 * setters, and TravelReportDto parcels a list of these.
 */
package jp.co.norvolin.flightnavi.webservice.travel;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 4travel トラベログレポート構成子DTO
 * 
 */
public class TravelReportDetailDto implements Parcelable {

	private String picturlSmall; // 写真URL（小）
	private String picturlLarge; // 写真URL（大）
	private String pictcomment; // 写真コメント

	public TravelReportDetailDto() {
	}

	/**
	 * Android looks up this static field by name to rebuild instances from a Parcel.
	 */
	public static final Parcelable.Creator<TravelReportDetailDto> CREATOR = new Creator<TravelReportDetailDto>() {
		@Override
		public TravelReportDetailDto createFromParcel(Parcel source) {
			TravelReportDetailDto dto = new TravelReportDetailDto(source);
			return dto;
		}

		@Override
		public TravelReportDetailDto[] newArray(int size) {
			return new TravelReportDetailDto[size];
		}
	};

	/**
	 * Reads the three strings in the same order writeToParcel writes them; changing one order
	 * without the other shifts values into the wrong fields.
	 */
	private TravelReportDetailDto(Parcel in) {
		picturlSmall = in.readString();
		picturlLarge = in.readString();
		pictcomment = in.readString();
	}

	public String getPicturlSmall() {
		return picturlSmall;
	}

	public void setPicturlSmall(String picturlSmall) {
		this.picturlSmall = picturlSmall;
	}

	public String getPicturlLarge() {
		return picturlLarge;
	}

	public void setPicturlLarge(String picturlLarge) {
		this.picturlLarge = picturlLarge;
	}

	public String getPictcomment() {
		return pictcomment;
	}

	public void setPictcomment(String pictcomment) {
		this.pictcomment = pictcomment;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(picturlSmall);
		dest.writeString(picturlLarge);
		dest.writeString(pictcomment);

	}

}
