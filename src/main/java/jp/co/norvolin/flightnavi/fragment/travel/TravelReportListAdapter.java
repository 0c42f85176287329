/*
 * Binds TravelReportDto items to travel_list_item rows. Each row gets an album title, a formatted
 * date range, and a thumbnail loaded by a Volley ImageLoader that uses the caller's queue and an
 * ImageLruCache. A ViewHolder kept as the row's tag avoids repeated view lookups. The ImageView's
 * tag holds the row's current ImageContainer, so a recycled row cancels its old image request
 * before starting a new one. The image listener shows either the bitmap or an error icon and hides
 * the row's progress bar. clear() empties the items, drops the loader, then stops the shared queue
 * and cancels every request on it.
 */
package jp.co.norvolin.flightnavi.fragment.travel;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;

import java.util.List;

import jp.co.norvolin.flightnavi.R;
import jp.co.norvolin.flightnavi.util.ImageLruCache;
import jp.co.norvolin.flightnavi.webservice.travel.TravelReportDto;

/**
 * 旅日記リスト用アダプタ
 *
 */
public class TravelReportListAdapter extends ArrayAdapter<TravelReportDto> {

    /**
     * LayoutInflater
     */
    private LayoutInflater mInflater;

    /**
     * ImageLoader
     */
    private ImageLoader mImageLoader;

    /**
     * リクエストキュー
     */
    private RequestQueue mQueue;

    /**
     * コンストラクタ
     *
     * @param context   コンテキスト
     * @param resource  リソースID
     * @param list      旅日記一覧
     * @param queue     リクエストキュー
     */
    public TravelReportListAdapter(Context context,int resource, List<TravelReportDto> list, RequestQueue queue) {
        // The queue belongs to the caller and is shared. clear() stops it, so that call ends image
        // loading for anything else using the same queue.
        super(context, resource, list);
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mQueue = queue;

        // Each adapter instance gets its own cache.
        mImageLoader = new ImageLoader(mQueue, new ImageLruCache());
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View rowView = convertView;
        ViewHolder holder = null;

        // A recycled row may still show the previous item's picture. It is reset to image hidden
        // and progress bar shown, so the spinner is visible until the new image arrives.
        if (convertView == null) {
            holder = new ViewHolder();
            rowView = mInflater.inflate(R.layout.travel_list_item, null);
            holder.albumThumbnail = (ImageView) rowView.findViewById(R.id.album_thumbnail);
            holder.albumTitle = (TextView) rowView.findViewById(R.id.album_title);
            holder.progressBar = (ProgressBar) rowView.findViewById(R.id.progressBar);
            holder.travelDate = (TextView)rowView.findViewById(R.id.travel_date);

            rowView.setTag(holder);
        } else {
            // 再利用View
            holder = (ViewHolder) convertView.getTag();
            holder.albumThumbnail.setVisibility(View.GONE);
            holder.progressBar.setVisibility(View.VISIBLE);
        }

        setHolderData(holder, getItem(position));

        return rowView;
    }

    /**
     * Holderデータ設定
     *
     * @param holder   ViewHolder
     * @param dto      旅日記DTO
     */
    private void setHolderData(ViewHolder holder, TravelReportDto dto) {
        // 画像
        cancelRequest((ImageLoader.ImageContainer) holder.albumThumbnail.getTag());
        // The container from the row's previous request was cancelled first, so a late response
        // for the old item cannot overwrite this row. The only caller passes ic_dialog_alert,
        // which is non-zero, so onErrorResponse takes its first branch.
        ImageLoader.ImageListener listener = getImageListener(holder.albumThumbnail, holder.progressBar, android.R.drawable.ic_dialog_alert);
        // Requests the large picture scaled to at most 200 x 200. The returned container is stored
        // in the view's tag so the next bind of this view can cancel it.
        ImageLoader.ImageContainer container = mImageLoader.get(dto.getPictureLarge(), listener, 200, 200);
        holder.albumThumbnail.setTag(container);
        // アルバムタイトル
        holder.albumTitle.setText(dto.getAlbumtitle());
        //旅日記作成日時
        holder.travelDate.setText(dto.getFormatedFromToDate());

    }

    /**
     * 画像リクエストのキャンセル
     *
     * @param container 画像コンテナ
     */
    private void cancelRequest(ImageLoader.ImageContainer container) {
        if (container != null) {
            container.cancelRequest();
        }
    }

    /**
     * ImageListener取得
     *
     * @param view            ImageView
     * @param progressBar     ProgressBar
     * @param errorImageResId エラー時のイメージリソースID
     *
     * @return imageListener ImageListener
     */
    private ImageLoader.ImageListener getImageListener(final ImageView view, final ProgressBar progressBar, final int errorImageResId) {
        return new ImageLoader.ImageListener() {

            @Override
            public void onErrorResponse(VolleyError arg0) {
                if (errorImageResId != 0) {
                    view.setImageResource(errorImageResId);
                } else {
                    view.setImageResource(android.R.drawable.ic_menu_report_image);
                }
                view.setVisibility(View.VISIBLE);

                if (progressBar != null) {
                    progressBar.setVisibility(View.GONE);
                }
            }

            @Override
            public void onResponse(ImageLoader.ImageContainer response, boolean arg1) {
                // Volley calls this right away with a null bitmap when the image is not cached,
                // and again once it loads. The null check keeps the progress bar up until a real
                // bitmap arrives.
                Bitmap bitmap = response.getBitmap();

                if (bitmap != null) {
                    view.setImageBitmap(bitmap);
                    view.setVisibility(View.VISIBLE);
                    if (progressBar != null) {
                        progressBar.setVisibility(View.GONE);
                    }
                }

            }
        };

    }

    /**
     * mQueue is set to null after stopping it, so a second clear() skips the queue block. The
     * filter returns true, so cancelAll cancels every request on the queue, not just image
     * requests.
     */
    @Override
    public void clear() {
        super.clear();

        mImageLoader = null;

        if (mQueue != null) {
            mQueue.stop();
            mQueue.cancelAll(new RequestQueue.RequestFilter() {
                @Override
                public boolean apply(Request<?> request) {
                    return true;
                }
            });
        }

        mQueue = null;
    }

    /**
     * ArrayListのHolder
     */
    private class ViewHolder {
        ImageView albumThumbnail;
        TextView albumTitle;
        ProgressBar progressBar;
        /**
         * 旅日記作成日時
         */
        TextView travelDate;
    }

}
