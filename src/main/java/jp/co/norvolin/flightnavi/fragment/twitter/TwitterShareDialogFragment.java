/*
 * Composes a tweet that always carries a fixed hashtag and an attached image. newInstance sets the
 * arguments, calls init to store mContext and scale a preview of the bitmap to 130dp high, and
 * registers the listener. onCreateView reads mContext, so the dialog must be built through
 * newInstance. As the user types, afterTextChanged recomputes the characters left, counting each
 * URL at its short-URL length, and disables posting when the count goes negative or the text is
 * empty. Tweet builds a twitter4j StatusUpdate with the text plus hashtag and the full-size image
 * as PNG and passes it to onComplete; Cancel calls onFinish, and both dismiss the dialog.
 */
package jp.co.norvolin.flightnavi.fragment.twitter;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.twitter.Extractor;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.List;

import jp.co.norvolin.flightnavi.R;
import jp.co.norvolin.flightnavi.common.http.NetworkUtil;
import jp.co.norvolin.flightnavi.util.TwitterUtil;

import twitter4j.StatusUpdate;

/**
 * Twitter投稿用ダイアログ
 */
public class TwitterShareDialogFragment extends DialogFragment implements View.OnClickListener, TextWatcher {

    public final static String TAG = TwitterShareDialogFragment.class.getName();

    private EditText messageView;

    private Context mContext;

    private Button mSubmitButton;

    /**
     * screenshot is the scaled preview shown in the dialog. attachedImage is the original bitmap
     * that is sent with the tweet.
     */
    private Bitmap screenshot, attachedImage;

    private TextView limitCount;

    private String hashTag;

    //先頭の空白を含めたハッシュタグのサイズ
    private int hashSize;

    // 写真の参考サイズ(dp)
    private final int PHOTO_HEIGHT = 130;

    // ツイートサイズ
    private final int MAX_TWEET_SIZE = 140;

    /**
     * Holds the last computed count of characters left, which is negative when the text is over
     * the limit.
     */
    private int mRest;

    /**
     * Lengths charged for the attached image and for http and https URLs. They are read from
     * TwitterUtil in onCreateView.
     */
    private int mediaLength, shortUrlLength, shortUrlHttpsLength;

    private OnCompleteListener onCompleteListener;

    /**
     * The framework recreates fragments through this constructor. A recreated instance has no
     * mContext, bitmap or listener, because those are set only by newInstance.
     */
    public TwitterShareDialogFragment() {
    }

    /**
     * TwitterShareDialogFragmentを取得します。
     *
     * @param context  Bitmapをリサイズするためのコンテキスト
     * @param bundle   TwitterShareDialogFragmentに渡すBundle(通常と同じ様にsetArgumentsで渡すのと同じもの)
     * @param bitmap   プレビュー用のBitmap
     * @param response 完了時のリスナ
     */
    public static TwitterShareDialogFragment newInstance(Context context, Bundle bundle, Bitmap bitmap, OnCompleteListener response) {
        TwitterShareDialogFragment dialog = new TwitterShareDialogFragment();
        dialog.setArguments(bundle);
        dialog.init(context, bitmap);
        dialog.setOnCompleteListener(response);
        // Not cancelable, so the back key does not dismiss the dialog. Only the Tweet and Cancel
        // buttons close it.
        dialog.setCancelable(false);
        return dialog;
    }

    /*
     * (非 Javadoc)
     *
     * @see
     * android.app.DialogFragment#onCreateDialog(android.os.Bundle)
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);

        // The transparent background lets the layout draw its own frame. requestFeature must be
        // called before any content view is set on the window.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(false);

        return dialog;
    }

    /*
     * (非 Javadoc)
     * @see android.app.Fragment#onCreateView(android.view.LayoutInflater, android.view.ViewGroup, android.os.Bundle)
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View dialogView = inflater.inflate(R.layout.tweet_dialog, container, false);
        messageView = (EditText) dialogView.findViewById(R.id.tweet_message);
        messageView.clearFocus();
        messageView.addTextChangedListener(this);
        ImageView photo = (ImageView) dialogView.findViewById(R.id.twitter_share_photo);
        photo.setImageBitmap(screenshot);

        Button cancelButton = (Button) dialogView.findViewById(R.id.tweet_cancel_button);
        mSubmitButton = (Button) dialogView.findViewById(R.id.tweet_button);

        cancelButton.setOnClickListener(this);
        mSubmitButton.setOnClickListener(this);

        //ツイートに必ず入れるハッシュタグを変数に代入
        hashTag = " " + mContext.getResources().getString(R.string.twitter_hash);
        //ハッシュタグのサイズを代入(先頭の空白を含む)
        hashSize = hashTag.length();
        //画像のサイズ
        mediaLength = TwitterUtil.getMediaLength(getActivity());
        //投稿URLのサイズ(短縮URLを想定)
        shortUrlLength = TwitterUtil.getShortUrlLength(getActivity());
        shortUrlHttpsLength = TwitterUtil.getShortUrlHttpsLength(getActivity());
        //残りの文字数を表示
        limitCount = (TextView) dialogView.findViewById(R.id.limit_count);
        //ツイートの制限サイズ - 画像サイズ - ハッシュサイズ
        limitCount.setText(String.valueOf(MAX_TWEET_SIZE - (mediaLength + hashSize)));

        return dialogView;
    }

    /**
     * Bitmapのリサイズ及びViewの用意
     *
     * @param context Bitmapリサイズのためのコンテキスト(厳密にはView用のContext)
     * @param bitmap  プレビュー用に表示するBitmap
     */
    public void init(Context context, Bitmap bitmap) {
        mContext = context;
        final float scale = mContext.getResources().getDisplayMetrics().density;
        final int height = (int) (PHOTO_HEIGHT * scale);
        // Keeps the aspect ratio. On a density-2 screen the height is 260 px, and a 1080 x 1920
        // bitmap gives p = 0.5625 and a width of 146.
        double p = (double) bitmap.getWidth() / bitmap.getHeight();
        int width = (int) (height * p);
        screenshot = Bitmap.createScaledBitmap(bitmap, width, height, true);
        attachedImage = bitmap;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tweet_button:
                // When networkCheck returns false, nothing is sent and the dialog stays open.
                if(NetworkUtil.networkCheck(getActivity(), R.string.m_028_msg_network)) {
                    // ダイアログの中に入力された文字列をtwitterに送信
                    String message = messageView.getText().toString() + hashTag;

                    // StatusUpdateのインスタンス作成
                    StatusUpdate status = new StatusUpdate(message);

                    // The PNG bytes are fully in memory before media() receives the stream. PNG is
                    // lossless, so the quality value 100 does not affect the output.
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    InputStream is = null;

                    try {
                        // ツイートに写真を添える
                        attachedImage.compress(Bitmap.CompressFormat.PNG, 100, baos);
                        is = new ByteArrayInputStream(baos.toByteArray());
                        status.media("attachedImage.png", is);
                    } finally {
                        try {
                            baos.close();
                        } catch (Exception ignore) {
                        }

                        if (is != null) {
                            try {
                                is.close();
                            } catch (Exception ignore) {
                            }
                        }
                    }


                    // The listener must be set, as newInstance does. Actually posting the status
                    // is left to the listener.
                    onCompleteListener.onComplete(status);
                    dismiss();
                }
                break;

            case R.id.tweet_cancel_button:
                onCompleteListener.onFinish();
                dismiss();
                break;
        }
    }

    /**
     * *
     * ユーザーがツイートを終了した時に呼ばれるコールバック
     *
     * @param onCompleteListener
     */
    public void setOnCompleteListener(OnCompleteListener onCompleteListener) {
        this.onCompleteListener = onCompleteListener;
    }

    public interface OnCompleteListener {
        public void onComplete(StatusUpdate statusUpdate);

        public void onFinish();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Example: a result of −3 turns the count red and bold and disables Tweet. At 0 or more
        // the count turns black in the default typeface, and Tweet is disabled only while the text
        // is empty.
        mRest = getTweetSize(s.toString());
        if(mRest < 0) {
            limitCount.setTextColor(Color.RED);
            limitCount.setTypeface(limitCount.getTypeface(), Typeface.BOLD);
            mSubmitButton.setEnabled(false);
        } else {
            limitCount.setTextColor(Color.BLACK);
            limitCount.setTypeface(Typeface.DEFAULT);
            if(s.length() == 0) {
                mSubmitButton.setEnabled(false);
            } else {
                mSubmitButton.setEnabled(true);
            }
        }

        limitCount.setText(String.valueOf(mRest));
    }

    /**
     * Returns the characters left, counting every URL at the short-URL length. A 60-character
     * https URL with shortUrlHttpsLength 23 adds 37 to urlLengthSaved. String length counts UTF-16
     * units.
     */
    private int getTweetSize(String status) {
        // 抽出したURLの文字数はすべて短縮URLのものとみなし、URL部分を短縮URLの長さに置き換えて文字数を計算する。
        Extractor extractor = new Extractor();
        List<String> extractedUrls = extractor.extractURLs(status);
        // Full example: "hi " plus a 60-character https URL is 63 characters. With
        // shortUrlHttpsLength 23, textLength is 26, and with mediaLength 23 and hashSize 10 the
        // result is 140 − 33 − 26 = 81.
        int urlLengthSaved = 0;
        for(String url: extractedUrls) {
            // A URL counts as https only when its text starts with "https". Every other extracted
            // URL is charged shortUrlLength.
            if(url.indexOf("https") == 0) {
                urlLengthSaved += url.length() - shortUrlHttpsLength;
            } else {
                urlLengthSaved += url.length() - shortUrlLength;
            }
        }

        // 文字数(URL分はその分短い文字数に変換)
        int textLength = status.length() - urlLengthSaved;

        // 画像を投稿するので、画像の文字数とハッシュタグの分を引く
        return MAX_TWEET_SIZE - (mediaLength + hashSize) - textLength;
    }
}
