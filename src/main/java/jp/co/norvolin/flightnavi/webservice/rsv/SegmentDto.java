/*
 * Describes one flight segment: airline, flight number, boarding-day and arrival itineraries,
 * departure and arrival airports, and reservation kind. Itinerary and Airport are nested holders
 * for date-time and airport strings, and every setter returns its object for chaining. The parser
 * creates each nested object only when its first tag appears, so any of them may be null when the
 * response lacks those tags. Nothing is converted: dates, times and codes stay the strings the
 * response carried.
 */
package jp.co.norvolin.flightnavi.webservice.rsv;

public class SegmentDto {
    private String mAirline;
    /**
     * Set from the flightNo tag by the parser, so it holds the flight number rather than a
     * descriptive name.
     */
    private String mName;
    /**
     * Holds year, month, day and the departure time together, while mArrivalTime below holds only
     * a time.
     */
    private Itinerary mBoardingDay;
    private SegmentDto.Itinerary mArrivalTime;
    private Airport mDepartureAirport;
    private Airport mArrivalAirport;
    /**
     * Filled through RsvKindEnum.getEnum, so unmatched or non-numeric codes appear as UNKNOWN;
     * stays null if no rsvKind tag was read.
     */
    private RsvKindEnum mRsvKind;

    /**
     * 運航会社
     */

    public String getAirline() {
        return mAirline;
    }

    public SegmentDto setAirline(String airline) {
        mAirline = airline;
        return this;
    }

    /**
     * 便名
     */

    public String getName() {
        return mName;
    }

    public SegmentDto setName(String name) {
        mName = name;
        return this;
    }

    /**
     * 搭乗日
     */

    public Itinerary getBoardingDay() {
        return mBoardingDay;
    }

    public SegmentDto setBoardingDay(Itinerary boardingDay) {
        mBoardingDay = boardingDay;
        return this;
    }

    /**
     * 到着時刻
     */

    public Itinerary getArrivalTime() {
        return mArrivalTime;
    }

    public SegmentDto setArrivalTime(Itinerary arrivalTime) {
        mArrivalTime = arrivalTime;
        return this;
    }

    /**
     * 出発空港（情報）
     */

    public Airport getDepartureAirport() {
        return mDepartureAirport;
    }

    public SegmentDto setDepartureAirport(Airport departureAirport) {
        mDepartureAirport = departureAirport;
        return this;
    }

    /**
     * 到着空港（情報）
     */

    public Airport getArrivalAirport() {
        return mArrivalAirport;
    }

    public SegmentDto setArrivalAirport(Airport arrivalAirport) {
        mArrivalAirport = arrivalAirport;
        return this;
    }

    /**
     * 予約区分
     */

    public RsvKindEnum getRsvKind() {
        return mRsvKind;
    }

    public SegmentDto setRsvKind(RsvKindEnum rsvKind) {
        mRsvKind = rsvKind;
        return this;
    }

    /**
     * 時刻情報
     */
    public static class Itinerary {
        // 年
        private String mYear;
        // 月
        private String mMonth;
        // 日
        private String mDay;
        // 時分
        private String mTime;

        /**
         * 年
         */

        public String getYear() {
            return mYear;
        }

        /**
         * All four parts keep the response text as is, so zero padding and format checks are left
         * to callers.
         */
        public Itinerary setYear(String year) {
            mYear = year;
            return this;
        }

        /**
         * 月
         */
        public String getMonth() {
            return mMonth;
        }

        public Itinerary setMonth(String month) {
            mMonth = month;
            return this;
        }

        /**
         * 日
         */
        public String getDay() {
            return mDay;
        }

        public Itinerary setDay(String day) {
            mDay = day;
            return this;
        }

        /**
         * 時刻
         */
        public String getTime() {
            return mTime;
        }

        public Itinerary setTime(String time) {
            mTime = time;
            return this;
        }
    }

    /**
     * 空港情報
     */
    public static class Airport {
        // 空港コード
        private String mCode;
        // 空港名１
        private String mName1;
        // 空港名２
        private String mName2;

        /**
         * 空港コード
         */

        public String getCode() {
            return mCode;
        }

        /**
         * The code comes from depApoCd or arrApoCd, and name1 and name2 from the matching Apo1 and
         * Apo2 tags.
         */
        public Airport setCode(String code) {
            mCode = code;
            return this;
        }

        /**
         * 空港名１
         */

        public String getName1() {
            return mName1;
        }

        public Airport setName1(String name1) {
            mName1 = name1;
            return this;
        }

        /**
         * 空港名２
         */
        public String getName2() {
            return mName2;
        }

        public Airport setName2(String name2) {
            mName2 = name2;
            return this;
        }
    }
}
