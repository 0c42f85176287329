package jp.co.norvolin.flightnavi.fragment.flightssearch;

import jp.co.norvolin.flightnavi.masterdata.DomInt;

/**
 * ダイジェストアニメーション起動クラスに対するコマンドを提供するインタフェース。
 * ダイジェストアニメーション起動クラスと処理をきりわけるためにこのクラスを使用する。
 */
public interface DigestAnimationOperateListener {

    /** 読み込みするローカルHTMLファイル */
    String LOAD_URL = "file:///android_asset/digest_animation/index.html";

    /**
     * ダイジェストアニメーションを開始するためのインタフェースメソッド。
     *
     * @param domInt         ダイジェストアニメーションを再生する便のドメインInt
     * @param departureCode  出発地の空港コード
     * @param arrivalCode    目的地の空港コード
     */
    void startDigestAnimation(DomInt domInt, String departureCode, String arrivalCode);

    /**
     * ダイジェストアニメーション用Layoutのレイアウトを更新するためのインタフェースメソッド。
     */
    void layoutDigestAnimationView();

    /**
     * ダイジェストアニメーションをクリアするためのインタフェースメソッド。
     */
    void clearDigestAnimation();
}
