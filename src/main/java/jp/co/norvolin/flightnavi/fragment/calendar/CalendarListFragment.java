/*
 * Lists the device calendar's event instances for one day, given in the arguments as year, 1-based
 * month and day of month. onActivityCreated sets up a SimpleCursorAdapter with no cursor and
 * starts loader 0. The loader callbacks turn the arguments into a Julian-day range, query the
 * calendar provider's instances-by-day table, and hand the resulting cursor to the adapter.
 * CalendarViewBinder formats each row's start time and title.
 */
package jp.co.norvolin.flightnavi.fragment.calendar;

import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.text.format.Time;
import android.view.View;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import androidx.fragment.app.ListFragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import jp.co.norvolin.flightnavi.R;

/**
 * カレンダーリストフラグメント
 *
 */
public class CalendarListFragment extends ListFragment {

    /**
     * Filled from the arguments each time the loader is created.
     */
    private int calYear = 0;
    private int calMonth = 0;
    private int calDayOfMonth = 0;

    // 表示単位
    SimpleCursorAdapter mAdapter;

    // カレンダー情報のデータ取得を行います
    LoaderManager.LoaderCallbacks<Cursor> mCallbacks = new LoaderManager.LoaderCallbacks<Cursor>() {
        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            String[] projection = null;
            Uri calendarUri = null;

            Bundle bundle = getArguments();
            calYear = bundle.getInt("year");
            calMonth = bundle.getInt("month");
            calDayOfMonth = bundle.getInt("dayOfMonth");

            // 表示するイベントの期間を設定します
            Time beginTime = new Time("UTC");
            // setToNow fills every field before the date fields are overwritten, so only the date
            // comes from the arguments and the time is reset to midnight UTC.
            beginTime.setToNow();
            beginTime.allDay = true;
            beginTime.year = calYear;
            beginTime.month = calMonth - 1;
            beginTime.monthDay = calDayOfMonth;
            beginTime.hour = 0;
            beginTime.minute = 0;
            beginTime.second = 0;

            // toMillis(true) ignores the DST flag, and the Julian day is taken with a zero offset
            // to match the UTC time.
            long startMillis = beginTime.toMillis(true);
            int startJulianDay = Time.getJulianDay(startMillis, 0);

            // The end is built from the same fields, so start and end Julian days are equal and
            // the query covers exactly one day.
            beginTime.year = calYear;
            beginTime.month = calMonth - 1;
            beginTime.monthDay = calDayOfMonth;
            long endMillis = beginTime.toMillis(true);
            int endJulianDay = Time.getJulianDay(endMillis, 0);

            // データの問い合わせを行います
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                calendarUri = CalendarContract.Instances.CONTENT_BY_DAY_URI;
                projection = new String[] {
                        CalendarContract.Instances._ID, CalendarContract.Instances.EVENT_ID,
                        CalendarContract.Instances.BEGIN, CalendarContract.Instances.END,
                        CalendarContract.Instances.TITLE
                };
            } else {
                calendarUri = Uri.parse("content://com.android.calendar/instances/whenbyday");
                projection = new String[] {
                        "_id", "event_id", CalendarContract.Instances.BEGIN, CalendarContract.Instances.END,
                        CalendarContract.Instances.TITLE
                };
            }
            Uri uri = buildQueryUri(startJulianDay, endJulianDay, calendarUri);
            // Events sort by start time, then longer events first when starts are equal, then by
            // title.
            return new CursorLoader(getActivity(), uri, projection, null, null, CalendarContract.Instances.BEGIN
                    + " ASC, " + CalendarContract.Instances.END + " DESC, "
                    + CalendarContract.Instances.TITLE + " ASC");
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
            // swapCursor leaves the old cursor open; the loader owns and closes the cursors it
            // delivers.
            mAdapter.swapCursor(data);
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {
            // Dropping the cursor on reset keeps the adapter from reading one the loader is about
            // to close.
            mAdapter.swapCursor(null);
        }
    };

    /**
     * リスト表示の初期化
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The adapter starts with no cursor and shows rows once onLoadFinished swaps one in; only
        // BEGIN and TITLE are bound to views.
        super.onActivityCreated(savedInstanceState);

        getListView().setBackgroundColor(Color.parseColor("#88222222"));
        getListView().setDivider(new ColorDrawable(Color.parseColor("#B3666666")));
        getListView().setDividerHeight(1);

        // 表示単位
        mAdapter = new SimpleCursorAdapter(getActivity(), R.layout.calendar_schedule_list, null, new String[] {CalendarContract.Instances.BEGIN, CalendarContract.Instances.TITLE}, new int[] {R.id.schedule_list_time, R.id.schedule_list_title}, 0);

        // カレンダー情報を表示単位にバインドします
        mAdapter.setViewBinder(new CalendarViewBinder());

        // アダプタをリストビューに設定します
        setListAdapter(mAdapter);

        // データの問い合わせを行います
        getLoaderManager().initLoader(0, null, mCallbacks);

    }

    /**
     * Uri取得
     */
    private Uri buildQueryUri(int start, int end, Uri calendarUri) {
        // The provider expects the start and end Julian days as two trailing path segments.
        Uri uri = Uri.withAppendedPath(calendarUri, start + "/" + end);
        return uri;
    }

    /**
     * カレンダー情報表示クラス
     */
    private class CalendarViewBinder implements SimpleCursorAdapter.ViewBinder {
        @Override
        public boolean setViewValue(View view, Cursor c, int columnIndex) {
            // Returning true tells the adapter the view is filled; false lets it bind the column
            // as plain text.
            boolean bReturn = false;
            String strValue;
            switch (columnIndex) {
                // Index 2 is BEGIN, epoch milliseconds read as a string and shown as 24-hour
                // hours:minutes in the default time zone.
                case 2: // 時刻情報
                    strValue = c.getString(columnIndex);
                    Time time = new Time();
                    time.set(Long.parseLong(strValue));
                    ((TextView) view).setText(time.format("%H:%M"));
                    ((TextView) view).setTextColor(Color.WHITE);
                    bReturn = true;
                    break;
                case 4: // 予定情報
                    strValue = c.getString(columnIndex);
                    ((TextView) view).setText(strValue);
                    ((TextView) view).setTextColor(Color.WHITE);
                    bReturn = true;
                    break;
            }
            return bReturn;
        }
    }
}
