package jp.co.norvolin.flightnavi.masterdata;

import java.util.List;

/**
 * 運賃種別マスターデータ用のデータアクセス処理IF。<br>
 */
public interface FareKindProvider {
	
	/**
	 * Collectionを保存します。<br>
	 * 
	 * @param fareKinds 保存する運賃種別リスト
	 * @return 挿入された値のID
	 */
	List<Long> save(List<? extends FareKind> fareKinds);

	/**
	 * DBから国内・国際の運賃種別データを取得します。<br>
	 * 
	 * @param domInt 国内・国際
	 * @return リスト
	 */
	List<FareKind> findAllByDomInt(DomInt domInt);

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
	 * 運賃種別データを全件削除します。<br>
	 *
	 * @return 削除した行数
	 */
	int removeAll();
	
	/**
	 * 
	 * 運賃種別データを削除します。<br>
	 *
	 * @param domInt 削除したい国内・国際の種別
	 * @return 削除した行数
	 */
	int remove(DomInt domInt);

	/**
	 * DB close
	 */
	void closeDb();

}
