/*
 * Reuses the wiki detail screen for a map popup: it builds the parent's view, then hides the close
 * button and the booking layout and raises the summary limit from the parent's 85 characters to
 * 200. Its onClick replaces the parent's with empty cases, so the listeners the parent registers
 * on the booking, close and travel views do nothing here.
 */
package jp.co.norvolin.flightnavi.fragment.wiki;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import jp.co.norvolin.flightnavi.R;

public class WikiDetailByMapPopupFragment extends WikiDetailFragment {

    public static final String TAG = WikiDetailByMapPopupFragment.class.getName();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        ImageButton imageButton = (ImageButton) view.findViewById(R.id.wiki_close_button);
        imageButton.setVisibility(View.GONE);

        mWikiBookingLayout = (LinearLayout) view.findViewById(R.id.wikipedia_booking_layout);
        mWikiBookingLayout.setVisibility(View.GONE);
        mWikiTextLength = 200;  //Activityの時の文字数の最大値
        return view;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.wiki_booking_button:
                break;
            case R.id.wiki_close_button:
                break;
            case R.id.wiki_travel_button:
            case R.id.wikipedia_travel_layout:
                break;
        }

    }

}
