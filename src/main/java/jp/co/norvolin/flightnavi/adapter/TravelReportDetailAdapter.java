/*
 * Fills a list of travel-report photos, where each row shows a large picture fetched through a
 * Volley ImageLoader with an in-memory ImageLruCache, plus the photo's comment text. It also
 * builds separate header and footer views for the list. Rows are recycled through a ViewHolder,
 * and each bind cancels the request whose ImageContainer is tagged on the row's picture view
 * before starting and tagging a new one. One listener factory serves both rows and header: it
 * shows the bitmap and hides the spinner on success, or shows an error icon on failure. clear()
 * releases the inflater and loader along with the items.
 */
package jp.co.norvolin.flightnavi.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.ImageLoader.ImageContainer;
import com.android.volley.toolbox.ImageLoader.ImageListener;

import java.util.List;

import jp.co.norvolin.flightnavi.R;
import jp.co.norvolin.flightnavi.util.ImageLruCache;
import jp.co.norvolin.flightnavi.webservice.travel.TravelReportDetailDto;
import jp.co.norvolin.flightnavi.webservice.travel.TravelReportDto;

public class TravelReportDetailAdapter extends ArrayAdapter<TravelReportDetailDto> {

    private LayoutInflater inflater;
    /** ネットワーク通信用のキュー */
    private RequestQueue mQueue;
    /** ImageLoader インスタンス */
    private ImageLoader mImageLoader;
    /**
     * Same list reference passed to the superclass; getView reads each row's data from it by
     * position.
     */
    private List<TravelReportDetailDto> detailList;

    /**
     * resource and textViewResourceId go only to the superclass, while getView inflates its own
     * fixed row layout.
     */
    public TravelReportDetailAdapter(Context pContext, int resource, int textViewResourceId, List<TravelReportDetailDto> travelReportDetailDtoList, RequestQueue queue) {
        super(pContext, resource, textViewResourceId, travelReportDetailDtoList);
        detailList = travelReportDetailDtoList;
        inflater = (LayoutInflater) pContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // ネットワーク通信用のキューを保持
        mQueue = queue;

        // メモリキャッシュ付きのImageLoaderを作成
        mImageLoader = new ImageLoader(mQueue, new ImageLruCache());
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        View travelDetailItemView;

        if (convertView == null) {
            holder = new ViewHolder();
            travelDetailItemView = inflater.inflate(R.layout.travel_reoport_detail_item, null, false);

            holder.picture = (ImageView) travelDetailItemView.findViewById(R.id.picturl);
            holder.progressBar = (ProgressBar) travelDetailItemView.findViewById(R.id.progressBar);
            holder.pictcomment = (TextView) travelDetailItemView.findViewById(R.id.pictcomment);

            // The holder lives in the row's tag, while the picture view's own tag is kept for the
            // ImageContainer set in setHolderData.
            travelDetailItemView.setTag(holder);
        } else {
            travelDetailItemView = convertView;
            holder = (ViewHolder) travelDetailItemView.getTag();
            // レイアウト再利用時はViewHolderインスタンスに保存されている値を一旦クリア
            holder.picture.setVisibility(View.GONE);
            holder.progressBar.setVisibility(View.VISIBLE);
        }

        // レイアウト初回作成時、あるいは再利用時、取得データをセット
        setHolderData(holder, detailList.get(position));

        return travelDetailItemView;
    }

    /**
     * The order matters: the old request is canceled before the new one is issued, and the new
     * container is then tagged so the next bind of this row can cancel it.
     */
    private void setHolderData(ViewHolder travelReportDetailItemHolder, TravelReportDetailDto dto) {
        // 前回の画像取得リクエストをキャンセルし、独自のImageListenerを渡して画像を取得する
        ImageContainer preImageContainer = (ImageContainer) travelReportDetailItemHolder.picture.getTag();
        // On a freshly inflated view no container has been tagged yet, and a null tag is skipped.
        cancelRequest(preImageContainer);
        ImageListener imageListener = getImageListener(travelReportDetailItemHolder.picture, travelReportDetailItemHolder.progressBar, android.R.drawable.ic_dialog_alert);

        // ImageLoader.get answers at once from the memory cache when it can; otherwise the bitmap
        // arrives later through the listener.
        ImageContainer imageContainer = mImageLoader.get(dto.getPicturlLarge(), imageListener);
        // 画像キャンセル処理のためにImageViewにタグとしてImageContainerインスタンスを持たせる
        travelReportDetailItemHolder.picture.setTag(imageContainer);

        travelReportDetailItemHolder.pictcomment.setText(dto.getPictcomment());
    }

    /**
     * 写真詳細情報のヘッダ情報を生成し、それを返却する。
     * 
     * @param headerInfo
     *            写真情報のヘッダ情報
     * @return 生成したViewのインスタンス
     */
    public View getHeaderView(TravelReportDto headerInfo) {
        // Each call inflates a new header and loads the report's large picture with the same
        // listener as the rows; the returned container is not kept, so this request is never
        // canceled.
        View view = inflater.inflate(R.layout.travel_reoport_detail_header, null, false);

        TextView area = (TextView) view.findViewById(R.id.area);
        TextView albumtitle = (TextView) view.findViewById(R.id.album_title);
        TextView traveler = (TextView) view.findViewById(R.id.traveler);
        TextView travelDate = (TextView) view.findViewById(R.id.travel_date);
        TextView uptimestamp = (TextView) view.findViewById(R.id.uptimestamp);
        ImageView picture = (ImageView) view.findViewById(R.id.picture);
        TextView description = (TextView) view.findViewById(R.id.description);
        ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.progressBar);

        // 独自のImageListenerを渡して画像を取得する
        ImageListener imageListener = getImageListener(picture, progressBar, android.R.drawable.ic_dialog_alert);

        mImageLoader.get(headerInfo.getPictureLarge(), imageListener);

        area.setText(headerInfo.getArea());
        albumtitle.setText(headerInfo.getAlbumtitle());
        traveler.setText(headerInfo.getTraveler());
        travelDate.setText(headerInfo.getFormatedFromToDate());
        // Shows the formatted upload time in parentheses followed by "投稿" (posted).
        uptimestamp.setText("(" + headerInfo.getFormatedUptimestamp() + " 投稿)");
        description.setText(headerInfo.getDescription());

        return view;
    }

    /**
     * 写真詳細情報のフッタ情報で返却する。
     * 
     * @return 生成したViewのインスタンス
     */
    public View getFooterView() {
        // The footer is a plain layout with no data bound to it.
        return inflater.inflate(R.layout.travel_reoport_detail_footer, null, false);
    }

    // VolleyのImageLoaderを使用している場合のみ、不要な処理をキャンセルする場合に使用してください
    private void cancelRequest(ImageContainer pImageContainer) {
        if (pImageContainer != null) {
            pImageContainer.cancelRequest();
        }
    }

    /**
     * 画像の取得処理に成功・失敗があった場合に呼ばれる処理を行うImageListenerインスタンスを作成します。
     * 
     * @param imageView
     *            画像処理の結果を表示するビュー
     * @param progressBar
     *            画像取得中に表示するプログレスバー
     * @param errorImageResId
     *            画像処理に失敗した場合の画像
     */
    private ImageListener getImageListener(final ImageView imageView, final ProgressBar progressBar, final int errorImageResId) {
        // The listener captures the target views, so each request updates only the picture and
        // spinner it was created for.
        return new ImageListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // ロード時にエラーが発生した場合に呼ばれる

                // ロード完了時、エラー画像を設定し、表示可能にする
                if (errorImageResId != 0) {
                    imageView.setImageResource(errorImageResId);
                } else {
                    imageView.setImageResource(android.R.drawable.ic_menu_report_image);
                }
                imageView.setVisibility(View.VISIBLE);
                // ロード完了時、Progressの表示をなくす
                if (progressBar != null) {
                    progressBar.setVisibility(View.GONE);
                }
            }

            @Override
            public void onResponse(ImageContainer response, boolean isImmediate) {
                // ロードが完了して画像が動的に取得されるか、キャッシュが使われる度に呼ばれる
                if (response.getBitmap() != null) {
                    // 画像表示を更新
                    imageView.setImageBitmap(response.getBitmap());
                    imageView.setVisibility(View.VISIBLE);
                    // ロード完了時、Progressの表示をなくす
                    if (progressBar != null) {
                        progressBar.setVisibility(View.GONE);
                    }
                }
            }
        };
    }

    /**
     * Holds a row's picture, comment text and spinner so a recycled row skips the findViewById
     * lookups.
     */
    private class ViewHolder {
        ImageView picture;
        TextView pictcomment;
        ProgressBar progressBar;
    }

    /**
     * Nulls the inflater and image loader before super.clear() empties the items, so neither is
     * used afterwards by this adapter.
     */
    @Override
    public void clear() {
        inflater = null;
        /** ImageLoader インスタンス */
        mImageLoader = null;
        super.clear();
    }

}
