/*
 * Loads one city image for the drum off the UI thread. doInBackground reads the image from local
 * storage, in a domestic or international subfolder, when the file exists. Otherwise it downloads
 * the URL, decodes it, and saves the decoded bitmap to that subfolder. onPostExecute stores the
 * result on the City and paints the row only if the image view's tag still equals the tag captured
 * in the constructor. The task must be created after the adapter has tagged the image view,
 * because the constructor reads that tag.
 */
package jp.co.norvolin.flightnavi.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

import jp.co.norvolin.flightnavi.masterdata.City;
import jp.co.norvolin.flightnavi.masterdata.DomInt;
import jp.co.norvolin.flightnavi.util.FileUtil;

/**
 * 都市の画像読み込み非同期処理クラス.
 */
public class CityDrumImageGetAsyncTask extends
        AsyncTask<String, Void, Bitmap> {

    private Context mContext;
    private ImageView mImageView;
    private ProgressBar mProgressBar;
    private LinearLayout mItemLayout;
    private String mTag;
    private DomInt mDomInt;
    private City mCity;

    /**
     * コンストラクタ.
     * 
     * @param context
     * @param itemLayout
     * @param imageView
     * @param progressBar
     * @param domInt
     * @param city
     */
    public CityDrumImageGetAsyncTask(Context context, LinearLayout itemLayout,
            ImageView imageView, ProgressBar progressBar, DomInt domInt,
            City city) {
        mContext = context;
        mItemLayout = itemLayout;
        mImageView = imageView;
        mProgressBar = progressBar;
        mDomInt = domInt;
        // Snapshot of the URL the row showed when the task was created; the image view must
        // already carry a tag, or toString throws NullPointerException.
        mTag = mImageView.getTag().toString();
        mCity = city;
    }

    @Override
    protected Bitmap doInBackground(String... params) {
        Bitmap tempBitmap = null;
        // Synchronizing on the shared context lets only one task using that context check,
        // download or write a file at a time.
        synchronized (mContext) {
            try {
                // The stored file name is the part after the last slash, so ".../img/tokyo.jpg"
                // gives "tokyo.jpg". With no slash, lastIndexOf returns -1 and the whole string is
                // used.
                String fileNm = params[0].substring(params[0].lastIndexOf("/") + 1);
                // International is the default subfolder; only DOMESTIC switches it.
                String listType = FileUtil.SUB_DIR_CITY_DRUM_INT;
                if (DomInt.DOMESTIC == mDomInt) {
                    listType = FileUtil.SUB_DIR_CITY_DRUM_DOM;
                }

                // 画像ファイルが存在するか確認。
                if (FileUtil.isExistsFile(
                        mContext,
                        listType,
                        fileNm)) {

                    // 画像ファイルを取得。
                    tempBitmap = FileUtil.readBitmapFile(mContext, listType,
                            fileNm);

                } else {

                    URL url = new URL(params[0]);

                    // URLから画像をダウンロード。
                    try (InputStream in = url.openStream()) {
                        // inPurgeable asks the decoder for pixel memory that the system may
                        // reclaim when memory runs low.
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        options.inPurgeable = true;
                        tempBitmap = BitmapFactory.decodeStream(in, null,
                                options);
                    }

                    // 画像取得に成功した場合のみローカルに保存。
                    if (tempBitmap != null) {
                        // decodeStream returns null for data it cannot decode, so only a real
                        // bitmap is written and later read back as a stored file.
                        FileUtil.saveBitmapFile(mContext, tempBitmap,
                                listType, fileNm);
                    }

                }
            } catch (MalformedURLException e) {
                // A malformed URL or a read failure yields null, which onPostExecute handles as a
                // failed load.
                return null;
            } catch (IOException e) {
                return null;
            }

            return tempBitmap;
        }
    }

    @Override
    protected void onPostExecute(Bitmap result) {

        // 取得した画像をセット
        mCity.setImage(result);
        // A failed download leaves the city unloaded, so its next bind tries again.
        if (result == null) {
            mCity.setLoadedImage(false);
        }

        // On a null result, or when the row now carries another city's URL tag, the view is left
        // untouched and keeps its spinner.
        if (mTag.equals(mImageView.getTag())) {
            if (result != null) {
                mImageView.setImageBitmap(result);

                mProgressBar.setVisibility(View.GONE);
                mItemLayout.setBackgroundResource(android.R.color.transparent);
                mImageView.setVisibility(View.VISIBLE);
            }
        }
    }
}
