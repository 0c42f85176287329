/*
 * Supplies an endlessly repeating ("drum") list of City entries. getCount reports
 * Integer.MAX_VALUE and getItem wraps each position by the list size, so the rows cycle through
 * the cities. getView reuses rows through a ViewHolder kept in the row's tag and shows the airport
 * code. It then either starts a CityDrumImageGetAsyncTask to fetch the city image or shows the
 * bitmap already stored on the City. The image view is tagged with the image URL before the task
 * starts, and the task compares that tag on completion. domInt, set by the constructor or
 * setListData, is handed to the task.
 */
package jp.co.norvolin.flightnavi.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.List;

import jp.co.norvolin.flightnavi.R;
import jp.co.norvolin.flightnavi.masterdata.City;
import jp.co.norvolin.flightnavi.masterdata.DomInt;
import jp.co.norvolin.flightnavi.util.CommonUtil;

/**
 * 都市アダプタクラス(ArrayAdapter)
 */
public class CityDrumAdapter extends ArrayAdapter<City> {

    private Context context;
    private LayoutInflater inflater;

    private int textViewResourceId;

    private List<City>  items;

    private DomInt domInt;

    /**
     * アダプタクラスコンストラクタ
     * 
     * @param pContext
     * @param pTextViewResourceId
     * @param pItems
     * @param pDomInt
     */
    public CityDrumAdapter(Context pContext, int pTextViewResourceId,
            List<City> pItems, DomInt pDomInt) {
        super(pContext, pTextViewResourceId, pItems);

        context = pContext;
        textViewResourceId = pTextViewResourceId;
        items = pItems;
        domInt = pDomInt;

        inflater = (LayoutInflater) pContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void setListData(List<City> pItems, DomInt pDomInt) {
        items = pItems;
        domInt = pDomInt;
    }

    /**
     * 国内／国外情報の取得
     * 
     * @return
     */
    public DomInt getDomInt() {
        return domInt;
    }

    /**
     * Wraps any position into the list: with 5 cities, position 12 gives 12 % 5 = 2, the third
     * city. The list must hold at least one city, since a size of zero makes the remainder throw
     * ArithmeticException.
     */
    @Override
    public City getItem(int position) {
        // 都市リストの件数で剰余を求める
        int resetPosition = position % items.size();
        return items.get(resetPosition);
    }

    /**
     * Reporting Integer.MAX_VALUE lets the drum scroll without an end; every index is mapped back
     * into items by getItem.
     */
    @Override
    public int getCount() {
        // 表示件数を無限にする
        return Integer.MAX_VALUE;
    }

    /**
     * Every row reports the same id, so ids cannot tell cities apart and only positions identify
     * rows.
     */
    @Override
    public long getItemId(int position) {
        // itemIdは常に0を返す
        return 0;
    }

    /**
     * Caches a row's child views so a recycled row skips the findViewById lookups; it travels in
     * the row view's tag.
     */
    private class ViewHolder {

        LinearLayout itemLayout;
        TextView cityText;
        ImageView cityImage;
        ProgressBar progressBar;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        View drumListItemView;

        // A new row is inflated from the resource id given to the constructor, and its holder is
        // stored in the tag that the else branch reads back on reuse.
        if (convertView == null) {
            holder = new ViewHolder();
            drumListItemView = inflater.inflate(textViewResourceId, null);

            holder.itemLayout = (LinearLayout) drumListItemView.findViewById(R.id.city_drum_item_layout);
            holder.cityText = (TextView) drumListItemView.findViewById(R.id.city_text);
            holder.cityImage = (ImageView) drumListItemView.findViewById(R.id.city_image);
            holder.progressBar = (ProgressBar) drumListItemView.findViewById(R.id.progressBar);

            drumListItemView.setTag(holder);
        } else {
            drumListItemView = convertView;
            holder = (ViewHolder) drumListItemView.getTag();
        }

        // 都市データ取得
        City city = getItem(position);
        holder.cityText.setText(city.getAirportCode());

        // 画像取得・設定
        String tempUrl = city.getImgUrl();
        // The URL tag marks which city this row now shows; the download task compares it on
        // completion, so a row recycled for another city is not painted with this image.
        holder.cityImage.setTag(tempUrl);
        // Every bind starts in the loading state, with the spinner shown and the image hidden, and
        // switches only once a bitmap is at hand.
        holder.progressBar.setVisibility(View.VISIBLE);
        holder.cityImage.setVisibility(View.GONE);

        // 画像を未読込状態で、ネットワークに接続している時
        if (!city.isLoadedImage() && CommonUtil.isConnectedNetwork(context)) {
            // ステータス：読込済みにする
            city.setLoadedImage(true);

            // The loaded flag is set before the download starts, so later binds of this city take
            // the else branch instead of starting another task. If the download fails, the task
            // clears the flag again.
            new CityDrumImageGetAsyncTask(context, holder.itemLayout,
                    holder.cityImage, holder.progressBar, domInt, city)
                    .execute(tempUrl);
        } else {
            // Reached when the image was already requested or the device is offline; if no bitmap
            // is stored yet, the row keeps its spinner.
            Bitmap tempImage = city.getImage();
            if (tempImage != null) {
                holder.cityImage.setImageBitmap(tempImage);

                holder.progressBar.setVisibility(View.GONE);
                holder.itemLayout.setBackgroundResource(android.R.color.transparent);
                holder.cityImage.setVisibility(View.VISIBLE);
            }
        }

        return drumListItemView;
    }

}
