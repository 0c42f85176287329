/*
 * A compound row showing a title, a spinner for a passenger count and an age-range label. Each
 * constructor inflates the layout and looks up the three child views, so the setters can use them
 * right away. Callers fill the spinner with setPassengerAdapter and then read or set its position.
 */
package jp.co.norvolin.flightnavi.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import jp.co.norvolin.flightnavi.R;

public class PassengerItemView extends LinearLayout {

    private static final String TAG = "PassengerItemView";
    private TextView mTitle;
    private Spinner mPassenger;
    private TextView mPassengerAgeRange;
    private Context mContext;

    /**
     * Passes a default style of 0 to the parent constructor.
     */
    public PassengerItemView(Context context, AttributeSet attrs) {

        super(context, attrs, 0);

        init(context);
    }

    public PassengerItemView(Context context, AttributeSet attrs, int defStyle) {

        super(context, attrs, defStyle);

        init(context);
    }


    public PassengerItemView(Context context) {

        super(context);

        init(context);
    }

    /**
     * Inflates the layout into this view as its parent, then caches the children by their ids.
     */
    private void init(Context context) {

        this.mContext = context;

        View.inflate(context, R.layout.custom_int_passenger, this);

        mTitle = (TextView) findViewById(R.id.passenger_title);
        mPassenger = (Spinner) findViewById(R.id.passenger_num);
        mPassengerAgeRange = (TextView) findViewById(R.id.passenger_age_range);
    }

    public void setTitle(String title) {

        mTitle.setText(title);
    }

    public void setTitle(int resourceId) {

        mTitle.setText(resourceId);
    }

    public void setPassengerAdapter(ArrayAdapter<String> adapter) {

        mPassenger.setAdapter(adapter);
    }

    public void setPassengerEnabled(boolean enabled) {

        mPassenger.setEnabled(enabled);
    }

    public void setPassengerAgeRage(int resId) {

        mPassengerAgeRange.setText(resId);
    }

    /**
     * Counts the adapter's items, so setPassengerAdapter must be called first.
     */
    public int getPassengerSize() {

        return mPassenger.getAdapter().getCount();
    }

    public void setPassengerPosition(int position) {

        mPassenger.setSelection(position);
    }

    /**
     * Returns the spinner's selected position, which is AdapterView.INVALID_POSITION when nothing
     * is selected.
     */
    public int getPassengerSelectedItemPosition() {

        return mPassenger.getSelectedItemPosition();
    }

}
