/*
 * Holds one flight entry of a schedule response: its reservation reference and a single segment,
 * filled by the XML parser as flightInfo, pnrReference and segInfo tags arrive.
 */
package jp.co.norvolin.flightnavi.webservice.rsv;

public class FlightDto {
    private String mPnrReference;
    private SegmentDto mSegment;

    /**
     * フライト情報
     */

    public String getPnrReference() {
        return mPnrReference;
    }

    public FlightDto setPnrReference(String pnrReference) {
        mPnrReference = pnrReference;
        return this;
    }

    /**
     * 便情報
     */

    public SegmentDto getSegment() {
        return mSegment;
    }

    public FlightDto setSegment(SegmentDto segment) {
        mSegment = segment;
        return this;
    }
}
