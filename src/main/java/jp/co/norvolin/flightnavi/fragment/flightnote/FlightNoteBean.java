/*
 * Holds one flight note, made of an id, a memo and its ordered legs. It writes these to a Parcel
 * and reads them back, so a note can be placed in a Bundle.
 */
package jp.co.norvolin.flightnavi.fragment.flightnote;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * フライトノートのモデルクラス.
 */
public class FlightNoteBean implements Parcelable {
	// ID
	private int id;
	// 行程詳細List
	private ArrayList<FlightNoteDetailBean> detailList;
	// メモ
	private String memo;
	
	/**
	 * コンストラクタ.
	 */
	public FlightNoteBean() {}
	
	/**
	 * コンストラクタ.
	 * @param in
	 */
	private FlightNoteBean(Parcel in) {
		// Reads in the order writeToParcel writes: id, memo, then the leg list. Changing one side
		// alone misreads every later field.
		this.id = in.readInt();
		this.memo = in.readString();
		// The leg class's loader lets the list's FlightNoteDetailBean elements be recreated.
		this.detailList = in.readArrayList(FlightNoteDetailBean.class.getClassLoader());
	}

	public int getId() {
		return id;
	}
	
	public void setId(int id) {
		this.id = id;
	}
	
	public ArrayList<FlightNoteDetailBean> getDetailList() {
		return detailList;
	}
	
	public void setDetailList(ArrayList<FlightNoteDetailBean> detailList) {
		this.detailList = detailList;
	}

	public String getMemo() {
		return memo;
	}

	public void setMemo(String memo) {
		this.memo = memo;
	}
	
	/**
	 * The leg count decides the trip kind: one leg is one-way, two is a round trip, and three or
	 * more is neither.
	 */
	public boolean isOneWay() {
		return detailList.size() == 1;
	}
	
	public boolean isRoundTrip() {
		return detailList.size() == 2;
	}
	
	/**
	 * 先頭の行程詳細を取得.
	 * @return 行程詳細
	 */
	public FlightNoteDetailBean getFirstDetail() {
		return detailList.get(0);
	}
	
	@Override
	public int describeContents() {
		// ファイルディスクリプタとして使用しないので必ず0
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(this.id);
		dest.writeString(memo);
		dest.writeList(detailList);
	}
	
    /**
     * Parcelable requires this static CREATOR to rebuild the bean from a Parcel.
     */
    public static final Parcelable.Creator<FlightNoteBean> CREATOR
    		= new Parcelable.Creator<FlightNoteBean>() {
        public FlightNoteBean createFromParcel(Parcel in) {
            return new FlightNoteBean(in);
        }

        public FlightNoteBean[] newArray(int size) {
            return new FlightNoteBean[size];
        }
    };
}
