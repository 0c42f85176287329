package jp.co.norvolin.flightnavi.masterdata;

import java.util.List;

/**
 * 都市マスターデータ用のデータアクセス処理IF。<br>
 */
public interface CityDrumProvider {
	/**
	 * 都市マスタデータを保存します。<br>
	 * 
	 * @param cities 新規追加、更新する都市マスターデータのリスト
	 * @return 保存した行のID
	 */
	List<Long> save(List<? extends City> cities);
	
	/**
	 * 都市マスタデータを国内/国際の区分で取得します。<br>
	 * 
	 * @param domInt DomInt.DOMESTIC（国内）、DomInt.INTERNATIONAL（国際）、DomInt.ALL（全件）いずれか
	 * @return 都市マスタリスト
	 */
	List<City> findByDomInt(DomInt domInt);

	/**
	 * 都市マスタデータを全件取得します。<br>
	 * 
	 * @return 都市マスタリスト
	 */
	List<City> findAll();
	
	/**
	 * 都市マスタデータを国内/国際の区分で削除します。<br>
	 * 
	 * @param domInt DomInt.DOMESTIC（国内）、DomInt.INTERNATIONAL（国際）、DomInt.ALL（全件）いずれか
	 * @return 削除した行数
	 */
	int remove(DomInt domInt);
	
	/**
	 * 都市マスタデータを全件削除します。<br>
	 * 
	 * @return 削除した行数
	 */
	int removeAll();

	/**
	 * 指定された条件に該当する行数を返します。<br>
	 * 
	 * @param selection SQLのwhere句に指定する条件
	 * @param selectionArgs 条件の値を配列で指定
	 * @return 該当する行数
	 */
	int count(String selection, String[] selectionArgs);
	
	/**
	 * 
	 * 都市マスタデータを削除します。<br>
	 *
	 * @param city 削除したい都市
	 * @return 削除した行数
	 */
	int remove(City city);

	/**
	 * DB close
	 */
	void closeDb();

}
