package jp.co.norvolin.flightnavi.webservice.rsv;

// 国際線予約情報検索
public class InternationalSegmentDto extends SegmentDto {
}
