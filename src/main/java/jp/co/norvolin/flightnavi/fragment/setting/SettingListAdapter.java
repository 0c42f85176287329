/*
 * Turns SettingItem objects into rows of the settings ListView. When getView is given a recycled
 * row, it reuses that row and its cached ViewHolder. Otherwise it inflates setting_item and stores
 * the looked-up views in a ViewHolder kept as the view's tag. setHolderData then fills the row
 * according to its Setting, and isEnabled keeps GROUP_TITLE rows from being clicked.
 */
package jp.co.norvolin.flightnavi.fragment.setting;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import jp.co.norvolin.flightnavi.R;

/**
 * 設定画面リストアダプタクラス
 */
public class SettingListAdapter extends ArrayAdapter<SettingItem> {

    private LayoutInflater mInflater;

    public SettingListAdapter(Context context, int textViewResourceId, List<SettingItem> objects) {
        super(context, textViewResourceId, objects);
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        ViewHolder holder;

        // A null convertView means no row is available for reuse, so the findViewById lookups run
        // only once for each inflated row.
        if (convertView == null) {
            holder = new ViewHolder();

            // With a null root, the layout parameters declared on the item layout's root element
            // are not taken from a parent.
            view = mInflater.inflate(R.layout.setting_item, null);

            holder.groupTitle = (TextView) view.findViewById(R.id.setting_group_title_text);
            holder.line = view.findViewById(R.id.setting_group_title_line);
            holder.itemLayout = (LinearLayout) view.findViewById(R.id.setting_item_layout);
            holder.title = (TextView) view.findViewById(R.id.setting_item_title_text);
            holder.state = (TextView) view.findViewById(R.id.setting_item_state_text);

            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ViewHolder) view.getTag();
        }

        SettingItem item = getItem(position);

        setHolderData(holder, item);

        return view;
    }

    /**
     * ViewHolderにデータをセットする
     *
     * @param holder
     *            ViewHolder
     * @param item
     *            設定項目データ
     */
    private void setHolderData(ViewHolder holder, SettingItem item) {
        // A recycled row may come from another kind, so what any kind hides or adds is reset first.
        holder.groupTitle.setVisibility(View.VISIBLE);
        holder.line.setVisibility(View.VISIBLE);
        holder.itemLayout.setVisibility(View.VISIBLE);
        holder.state.setVisibility(View.VISIBLE);
        holder.title.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        // JMB and TWITTER put the account icon to the left of the title and show the state text
        // ID. MASTER_CODE shows the date string instead. APP_INFO keeps its header but hides the
        // state. AGREE and GUIDE fall to default, which hides the header, line and state, so
        // setText is never called with their unset group title ID of 0.
        switch (item.getSetting()) {
        case GROUP_TITLE:
            holder.groupTitle.setText(item.getGroupTitleTextId());
            // A header row clears its click listener and hides the item layout. It returns before
            // the title is set, because its title ID is not used.
            holder.groupTitle.setOnClickListener(null);
            holder.itemLayout.setVisibility(View.GONE);
            return;
        case JMB:
        case TWITTER:
            holder.groupTitle.setText(item.getGroupTitleTextId());
            holder.title.setCompoundDrawablesWithIntrinsicBounds(item.getAccountImageId(), 0, 0, 0);
            // The padding between the icon and the title text is given in pixels.
            holder.title.setCompoundDrawablePadding(5);
            holder.state.setText(item.getStateTextId());
            break;
        case MASTER_CODE:
            holder.groupTitle.setText(item.getGroupTitleTextId());
            holder.state.setText(item.getLastConfirmDateTimeOfMasterData());
            break;
        case APP_INFO:
            holder.groupTitle.setText(item.getGroupTitleTextId());
            holder.state.setVisibility(View.GONE);
            break;
        default:
            holder.groupTitle.setVisibility(View.GONE);
            holder.line.setVisibility(View.GONE);
            holder.state.setVisibility(View.GONE);
            break;
        }

        holder.title.setText(item.getTitleTextId());
    }

    /**
     * ViewHolderクラス
     */
    private class ViewHolder {

        TextView groupTitle;
        View line;
        LinearLayout itemLayout;
        TextView title;
        TextView state;
    }

    @Override
    public boolean isEnabled(int position) {
        SettingItem item = getItem(position);

        return item.getSetting() != SettingItem.Setting.GROUP_TITLE;
    }

}
