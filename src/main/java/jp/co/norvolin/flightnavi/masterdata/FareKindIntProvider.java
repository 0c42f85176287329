package jp.co.norvolin.flightnavi.masterdata;

import java.util.List;
import java.util.Map;

/**
 * 運賃種別マスターデータ用のデータアクセス処理IF。<br>
 */
public interface FareKindIntProvider {
	
	/**
	 * Masterから取得したデータを保存する。<br>
	 * 
	 * @param fareKindList 保存対象のリスト
	 * @return 保存した行のID
	 */
	List<Long> save(List<? extends FareKindInt> fareKindList);

	/**
	 * DBから全ての運賃種別データを取得する。<br>
	 * 
	 * @return 全ての運賃種別のマップ
	 */
	Map<String, List<FareKindInt>> findAllCategories();

	/**
	 * 総数取得<br>
	 * 
	 * @return ﾚｺｰﾄﾞ数
	 */
	int count();
	
	/**
	 * 全件削除<br>
	 * 
	 * @return 削除したﾚｺｰﾄﾞ数
	 */
	int removeAll();

	/**
	 * DB close
	 */
	void closeDb();

}
