/*
 * Shows a Wikipedia summary for a map place and passes the screen's buttons on to the host
 * activity, which onAttach casts to MapOperation. onCreateView binds the views and registers this
 * fragment as their click listener. The WikiApi callback accept later fills them in, makes the
 * root layout visible and hides the host's progress indicator. setVisibilityTravelMenu hides the
 * root layout again, so the article stays hidden until the next accept call.
 */
package jp.co.norvolin.flightnavi.fragment.wiki;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import jp.co.norvolin.flightnavi.R;
import jp.co.norvolin.flightnavi.fragment.MapOperation;
import jp.co.norvolin.flightnavi.webservice.wiki.WikiApi;
import jp.co.norvolin.flightnavi.webservice.wiki.WikiResponseDto;

public class WikiDetailFragment extends Fragment implements WikiApi.ResponseCallback, View.OnClickListener {

    public static final String TAG = WikiDetailFragment.class.getName();
    private ImageButton mWikiBookingButton;

    private TextView mWikiTitle;

    private ImageButton mWikiCloseButton;

    private RelativeLayout mWikiTravel;

    /**
     * Assigned in onAttach by an unchecked cast, so a host that does not implement MapOperation
     * fails there with a ClassCastException.
     */
    protected MapOperation mMapOperation;

    private TextView mWikiContent;

    private TextView mWikiLink;

    /**
     * Bound only by subclasses; this class never assigns or reads it.
     */
    protected LinearLayout mWikiBookingLayout;

    protected ImageButton mWikiTravelButton;

    protected RelativeLayout mWikiRootLayout;

    protected ImageView line1;

    /**
     * Maximum summary length passed to getSummary; 85 here, while the map popup subclass sets 200
     * after building the view.
     */
    protected int mWikiTextLength = 85;

    public WikiDetailFragment() {

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mMapOperation = (MapOperation) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.wikipedia, container, false);

        mWikiRootLayout = (RelativeLayout) view.findViewById(R.id.wikipedia_root);
        //   wikipedia_travel_layoutをmWikiTravelに格納
        mWikiTravel = (RelativeLayout) view.findViewById(R.id.wikipedia_travel_layout);

        mWikiCloseButton = (ImageButton) view.findViewById(R.id.wiki_close_button);
        mWikiBookingButton = (ImageButton) view.findViewById(R.id.wiki_booking_button);
        mWikiTitle = (TextView) view.findViewById(R.id.wiki_title_text);
        mWikiContent = (TextView) view.findViewById(R.id.wiki_article_text);
        mWikiLink = (TextView) view.findViewById(R.id.wiki_link_text);

        //   wikipedia_travel_layoutにリスナー登録
        mWikiTravel.setOnClickListener(this);

        mWikiCloseButton.setOnClickListener(this);

        mWikiBookingButton.setOnClickListener(this);

        return view;
    }

    @Override
    public void accept(WikiResponseDto wRes, boolean isSuccessful) {
        // The response can arrive after the fragment has been detached; returning early avoids
        // touching the host or views when getActivity() is null.
        if (getActivity() == null) {
            return;
        }
        mWikiRootLayout.setVisibility(View.VISIBLE);
        //   wiki情報取得完了でプログレス非表示
        mMapOperation.showWikiProgress(View.INVISIBLE);

        if (isSuccessful) {
            mWikiTitle.setText(wRes.getTitle());
            // A null or empty summary shows the literal text NONE; otherwise the summary is cut to
            // mWikiTextLength with "..." as the suffix.
            if(wRes.getSummary() != null && !wRes.getSummary().isEmpty()) {
                // Activity側とPopup側では渡す文字数を変える
                String str = wRes.getSummary(mWikiTextLength, "...");
                mWikiContent.setText(str);
            }else{
                mWikiContent.setText("NONE");
            }
            // Without LinkMovementMethod the anchor produced by Html.fromHtml would render, but
            // tapping it would not open the page.
            mWikiLink.setMovementMethod(LinkMovementMethod.getInstance());
            // The page URL is built from the returned title, encoded for the URL and the HTML.
            String link = "<font color='#ff0000'><a href=\"http://ja.wikipedia.org/wiki/" + Uri.encode(wRes.getTitle()) + "\">ウィキペディア</a></font>";
            Spanned spannedLinkStr = Html.fromHtml(link);
            mWikiLink.setText(spannedLinkStr);
        }
        // Wikipediaが取得できなかった場合は、マスタデータのタイトルを表示
        else {
            // On failure only the master-data title remains; content and link are cleared so text
            // from an earlier response does not stay on screen.
            mWikiTitle.setText(wRes.getTitleByMaster());
            mWikiContent.setText("");
            mWikiLink.setText("");
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.wiki_booking_button:
                // Each click is only passed on; the host decides what the booking, close and
                // travel actions do.
                mMapOperation.wikiRequest();

                break;
            case R.id.wiki_close_button:
                mMapOperation.closeWikiDetail();

                break;
            case R.id.wiki_travel_button:
            case R.id.wikipedia_travel_layout:
                mMapOperation.showTravel();
                break;
        }

    }


    /**
     * Always hides the whole root layout, not just the travel menu, so the article disappears
     * until accept makes the root visible again.
     */
    public void setVisibilityTravelMenu(boolean isVisible) {

        mWikiRootLayout.setVisibility(View.GONE);

        //   isVisible値に応じてvisibilityを設定
        if (isVisible) {
            mWikiTravel.setVisibility(View.VISIBLE);

        } else {

            mWikiTravel.setVisibility(View.GONE);
        }
    }
}
