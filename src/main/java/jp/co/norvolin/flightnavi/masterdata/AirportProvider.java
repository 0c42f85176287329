package jp.co.norvolin.flightnavi.masterdata;

import java.util.List;
import java.util.Map;

/**
 * Storage for airport master data. Most lookups filter by DomInt and take an airport code or
 * keyword. The findJpNameBy and findLatLonBy overloads differ only in the filters they accept.
 */
public interface AirportProvider {

    long save(Airport airport);

    List<Long> save(List<? extends Airport> masters);
    int remove(DomInt domInt);

	int count(String column, String[] selectionArgs);

    Airport findAirportBy(String code, DomInt domInt);

    List<Airport> findAllWithoutKeyword();

    Map<String, String> findJpNameBy(DomInt domInt, DepArrMulti depArrMulti);

    List<LatLon> findLatLonBy(DomInt domInt, DepArrMulti depArrMulti, boolean isOnline);

    /**
     * Key: 空港コード, Value:Wikipediaページ名 のマップを取得する。<br>
     *
     * @param domInt
     * @return 取得できたwikipediaページ名のマップ
     */
    Map<String, String> findWikiNameByAirportCode(String code, DomInt domInt);

    List<LatLon> findLatLonBy(List<String> codes);
    LatLon findLatLonBy(String code);
    
    List<Airport> findByJpNameForFareReview(String[] jpNames);
	Map<String, String> findJpNameBy(DomInt domInt);
    Map<String, String> findJpNameBy(String keyword, DomInt domInt, DepArrMulti depArrMulti);
    
    /**
     * DBのcloseを行います.
     */
    void closeDb();
    
}
