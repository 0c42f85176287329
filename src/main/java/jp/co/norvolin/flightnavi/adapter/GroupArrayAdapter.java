package jp.co.norvolin.flightnavi.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * グループ表示可能なアダプタ
 */
public class GroupArrayAdapter extends BaseAdapter {
    /** ビューを取得する為に使用 */
    private LayoutInflater mInflater;
    /** ビューの resource ID */
    private int mResource;
    /** プルダウンメニュー のビューの resource ID */
    private int mDropDownResource;
    /**
     * 表示データのリスト
     */
    private List<?> mObjects;

    /**
     * mDropDownResource stays 0 until setDropDownViewResource is called, and getDropDownView
     * inflates it, so the setter must run before the drop-down opens.
     */
    public GroupArrayAdapter(Context context, int textViewResourceId,
            List<?> objects) {
        mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mResource = textViewResourceId;

        mObjects = objects;
    }

    public void setListData(List<?> objects) {
        mObjects = objects;
    }

    /**
     * ビューのインスタンス作成
     * 
     * @param position 作成される View の ListView 内における位置。
     * @param convertView
     *            TextView インスタンスとして再利用可能な古い View。 TextView でない場合と null
     *            の場合は、あたらしくインスタンスを作成。
     * @param parent この View が最終的に登録させる親
     * @param resource ビューの resource ID
     * @param isDropDown プルダウンメニューなら true、それ以外なら false
     * @return position で指定されたデータ並べられた View
     */
    private View createView(int position, View convertView, ViewGroup parent,
            int resource, boolean isDropDown) {
        // Only a TextView is reused; any other convertView is replaced by a fresh inflation.
        TextView text = convertView instanceof TextView ? (TextView) convertView
                : null;
        if (text == null) {
            text = (TextView) mInflater.inflate(resource, parent, false);
        }
        // Every element of the list must be a GroupSpinnerItem, or the cast in getItem throws
        // ClassCastException.
        GroupSpinnerItem item = getItem(position);
        // In the closed view, a group title sets neither text nor background, so the view keeps
        // whatever it had before.
        if (item.isGroupTitle()) {
            // グループの場合
            if (isDropDown) {
                // プルダウンの場合のみグループを表示する
                text.setText(item.getName());
                text.setBackgroundColor(Color.GRAY); // グレーの背景
            }
        } else {
            // グループでない場合
            text.setText(item.getName());
            // Setting transparency here clears the gray that a reused view may carry over from a
            // group title.
            text.setBackgroundColor(Color.TRANSPARENT); // 無色の背景
        }
        return text;
    }

    @Override
    public int getCount() {
        return mObjects.size();
    }

    @Override
    public GroupSpinnerItem getItem(int position) {
        return (GroupSpinnerItem) mObjects.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is simply the position.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return createView(position, convertView, parent, mResource, false);
    }

    /**
     * プルダウンメニュー のビューの resource ID を設定します。
     * 
     * @param resource ビューの resource ID
     */
    public void setDropDownViewResource(int resource) {
        mDropDownResource = resource;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return createView(position, convertView, parent, mDropDownResource, true);
    }

    @Override
    public boolean isEnabled(int position) {
        // Group titles report disabled, so they cannot be chosen.
        GroupSpinnerItem item = getItem(position);
        // グループでない場合のみ有効となる
        return !item.isGroupTitle();
    }

}
