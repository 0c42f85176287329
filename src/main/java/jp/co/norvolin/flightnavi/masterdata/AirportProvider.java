package jp.co.norvolin.flightnavi.masterdata;

import java.util.List;
import java.util.Map;

/**
 * Storage for airport master data. Most lookups filter by DomInt and take a raw selection string.
 * The findJpNameBy and findLatLonBy overloads differ only in the filters they accept.
 */
public interface AirportProvider {

    long save(Airport airport);

    List<Long> save(List<? extends Airport> masters);
    int remove(DomInt domInt);

	int count(String selections, String[] args);

    Airport findAirportBy(String selection, DomInt domInt);

    List<Airport> findAllWithoutKeyword();

    Map<String, String> findJpNameBy(DomInt domInt, DepArrMulti isDepOrIsMulti);

    List<LatLon> findLatLonBy(DomInt domInt, DepArrMulti depArrMulti, boolean isSetting);

    /**
     * Key: 空港コード, Value:Wikipediaページ名 のマップを取得する。<br>
     *
     * @param domInt
     * @return 取得できたwikipediaページ名のマップ
     */
    Map<String, String> findWikiNameByAirportCode(String selection, DomInt domInt);

    List<LatLon> findLatLonBy(List<String> codes);
    LatLon findLatLonBy(String selection);
    
    List<Airport> findByJpNameForFareReview(String[] selectionArgs);
	Map<String, String> findJpNameBy(DomInt day);
    Map<String, String> findJpNameBy(String selection, DomInt domInt, DepArrMulti depArrMulti);
    
    /**
     * DBのcloseを行います.
     */
    void closeDb();
    
}
