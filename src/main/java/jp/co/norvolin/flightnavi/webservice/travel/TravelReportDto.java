/*
 * Describes one album report from a search result, with its title, text, area, traveler, cover
 * picture URLs, stay dates, update time and list of photo entries, and carries it between Android
 * components as a Parcelable. TravelReportParser creates one for each item element and fills it
 * through the setters. The formatted getters build display strings from the raw date fields.
 */
package jp.co.norvolin.flightnavi.webservice.travel;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * 4travel トラベログ一覧戻り値DTO
 * 
 */
public class TravelReportDto implements Parcelable {

	private String albumtitle; // トラベログタイトル
	private String description; // トラベログ詳細
	private String area; // トラベログエリア
	private String traveler; // 旅行者
	private String pictureSmall; // 代表画像（小）
	private String pictureLarge; // 代表画像（大）
	private String fromdate; // 滞在開始日
	private String todate; // 滞在終了日
	private String uptimestamp; // トラベログ更新日
	/**
	 * For parsed reports this is never null: the parser creates a list at each item start and
	 * assigns it at the item end, even when it is empty.
	 */
	private List<TravelReportDetailDto> detailList; // トラベログ詳細

	public TravelReportDto() {
	}
	
	public static final Parcelable.Creator<TravelReportDto> CREATOR = new Creator<TravelReportDto>() {
		
		@Override
		public TravelReportDto createFromParcel(Parcel source) {
			TravelReportDto dto = new TravelReportDto(source);
			return dto;
		}
		
		@Override
		public TravelReportDto[] newArray(int size) {
			return new TravelReportDto[size];
		}
	};

	/**
	 * Fields are read in exactly the order writeToParcel writes them, area first. The list is read
	 * with the detail class's loader so its elements come back as TravelReportDetailDto.
	 */
	private TravelReportDto(Parcel in) {
		area = in.readString();
		albumtitle = in.readString();
		description = in.readString();
		traveler = in.readString();
		pictureSmall = in.readString();
		pictureLarge = in.readString();
		fromdate = in.readString();
		todate = in.readString();
		uptimestamp = in.readString();
		detailList = in.readArrayList(TravelReportDetailDto.class.getClassLoader());
	}

	public String getArea() {
		return area;
	}

	public void setArea(String area) {
		this.area = area;
	}

	public String getAlbumtitle() {
		return albumtitle;
	}

	public void setAlbumtitle(String albumtitle) {
		this.albumtitle = albumtitle;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getTraveler() {
		return traveler;
	}

	public void setTraveler(String traveler) {
		this.traveler = traveler;
	}

	public String getPictureSmall() {
		return pictureSmall;
	}

	public void setPictureSmall(String pictureSmall) {
		this.pictureSmall = pictureSmall;
	}

	public String getPictureLarge() {
		return pictureLarge;
	}

	public void setPictureLarge(String pictureLarge) {
		this.pictureLarge = pictureLarge;
	}

	public String getFromdate() {
		return fromdate;
	}

	public void setFromdate(String fromdate) {
		this.fromdate = fromdate;
	}

	public String getTodate() {
		return todate;
	}
	
	/**
	 * Joins the raw dates with " - "; a missing date appears as the text "null", because string
	 * concatenation turns null into that word.
	 */
	public String getFormatedFromToDate(){
		return fromdate + " - " + todate;
	}

	public void setTodate(String todate) {
		this.todate = todate;
	}

	public List<TravelReportDetailDto> getDetailList() {
		return detailList;
	}

	public void setDetailList(List<TravelReportDetailDto> detailList) {
		this.detailList = detailList;
	}

	public String getUptimestamp() {
		return uptimestamp;
	}
	
	/**
	 * Keeps the first ten characters and turns hyphens into slashes, so a value shaped like
	 * "YYYY-MM-DD hh:mm:ss" becomes "YYYY/MM/DD". The value must be non-null and at least ten
	 * characters long, or substring throws.
	 */
	public String getFormatedUptimestamp(){
		return uptimestamp.substring(0, 10).replaceAll("-", "/");
	}

	public void setUptimestamp(String uptimestamp) {
		this.uptimestamp = uptimestamp;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(area);
		dest.writeString(albumtitle);
		dest.writeString(description);
		dest.writeString(traveler);
		dest.writeString(pictureSmall);
		dest.writeString(pictureLarge);
		dest.writeString(fromdate);
		dest.writeString(todate);
		dest.writeString(uptimestamp);
		// writeList parcels each TravelReportDetailDto through its own writeToParcel, and the
		// private constructor reads it back with readArrayList.
		dest.writeList(detailList);
		
	}

}
