package jp.co.norvolin.flightnavi.masterdata;

import java.util.List;

/**
 * JalPlane固有ルートマスターデータ用のデータアクセス処理IF。<br>
 */
public interface JalPlaneRouteProvider {

	/**
	 * JalPlaneRouteのコレクションを保存します。<br>
	 * 
	 * @param routes 保存したいルートのコレクション
	 * @return 保存した行のID
	 */
	List<Long> save(List<? extends JalPlaneRoute> routes);

	/**
	 * 国内/国際区分でJalPlaneRouteのコレクションを取得します。<br>
	 * 
	 * @param domInt 国内/国際区分
	 * @return ルートのコレクション
	 */
	List<JalPlaneRoute> find(DomInt domInt);

	/**
	 * JalPlaneRouteのコレクションを全件取得します。<br>
	 * 
	 * @return ルートのコレクション
	 */
	List<JalPlaneRoute> findAll();

	/**
	 * 出発地がJPNのJalPlaneRouteのコレクションを取得します。<br>
	 * 
	 * @return ルートのコレクション
	 */
	List<JalPlaneRoute> findJpn2World();

	/**
	 * 全てのJalPlaneRouteを削除します。<br>
	 * 
	 * @return 削除した行数
	 */
	int removeAll();

	/**
	 * 登録されている地図ルートの数を取得します。<br>
	 * 
	 * @return 登録されている地図ルートの数
	 */
	int count();

	/**
	 * DB close
	 */
	void closeDb();
}
