/*
 * Collects everything parsed from a schedule response: header, result code, base time and
 * effective days as raw strings, plus a list of reservation references and a list of flights. Both
 * lists are created in the constructor and only ever appended to, so their getters never return
 * null, while the scalar fields stay null until set. The getters hand back the live lists, so a
 * caller's changes show up here.
 */
package jp.co.norvolin.flightnavi.webservice.rsv;

import java.util.ArrayList;
import java.util.List;

public class RsvScheduleResponseDto {
    private HeaderDto mHeader;
    private String mResultCode;
    private String mBaseTime;
    private String mEffectiveDays;

    private List<String> mPnrReferences;
    private List<FlightDto> mFlights;

    public RsvScheduleResponseDto() {
        mPnrReferences = new ArrayList<String>();
        mFlights = new ArrayList<FlightDto>();
    }

    /**
     * ヘッダ情報
     */

    public HeaderDto getHeader() {
        return mHeader;
    }

    public RsvScheduleResponseDto setHeader(HeaderDto header) {
        mHeader = header;
        return this;
    }

    /**
     * 検索結果コード
     */

    public String getResultCode() {
        return mResultCode;
    }

    public RsvScheduleResponseDto setResultCode(String resultCode) {
        mResultCode = resultCode;
        return this;
    }

    /**
     * 搭乗基準日
     */

    public String getBaseTime() {
        return mBaseTime;
    }

    public RsvScheduleResponseDto setBaseTime(String baseTime) {
        mBaseTime = baseTime;
        return this;
    }

    /**
     * 有効期限日数
     */

    public String getEffectiveDays() {
        return mEffectiveDays;
    }

    public RsvScheduleResponseDto setEffectiveDays(String effectiveDays) {
        mEffectiveDays = effectiveDays;
        return this;
    }

    /**
     * 搭乗予約番号
     */

    public List<String> getPnrReferences() {
        return mPnrReferences;
    }

    /**
     * 搭乗予約番号追加
     */
    public void addPnrReference(String pnr) {
        // Null and empty references are ignored, so splitting "A1,,B2" upstream still stores just
        // A1 and B2.
        if (pnr == null || pnr.isEmpty()) {
            return;
        }
        mPnrReferences.add(pnr);
    }

    public List<FlightDto> getFlights() {
        return mFlights;
    }

    /**
     * フライト情報追加
     */
    public RsvScheduleResponseDto addFlight(FlightDto flight) {
        // Flights are appended as given, in call order, with no filtering.
        mFlights.add(flight);
        return this;
    }
}
