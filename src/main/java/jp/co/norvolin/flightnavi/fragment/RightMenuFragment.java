package jp.co.norvolin.flightnavi.fragment;

import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

/**
 * 右からスライドインするメニュー画面の基底クラス。<br>
 * 閉じる時は BaseMenuActivity#closeRightMenu が rootView をフェードアウトさせてから削除する。
 */
public class RightMenuFragment extends Fragment {

    /** フェードアウトさせる画面のルート */
    public View rootView;

    /** 閉じるボタン */
    protected ImageView mCloseButton;

    /** 右メニュー表示中フラグ */
    protected boolean showRightMenuFlg;
}
