/*
 * Supplies the 42 day cells of a month grid, computing each cell's date from its position and the
 * month held in CalendarDialogFragment.sCalendar. Every position gets a freshly inflated view,
 * coloured by weekday column, greyed when it belongs to a neighbouring month, and marked when it
 * is sCalendar's day. The position-to-date mapping matches the dialog's onItemClick, so a tapped
 * position resolves to the date the cell shows.
 */
package jp.co.norvolin.flightnavi.fragment.calendar;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.Calendar;

import jp.co.norvolin.flightnavi.R;

/**
 * カレンダーアダプタクラス
 */
public class DateCellAdapter extends BaseAdapter {

    /** 行数 */
    private static final int NUM_ROWS = 6;
    /** セル数 */
    private static final int NUM_OF_CELLS = NUM_ROWS * CalendarDialogFragment.DAYS_OF_WEEK;
    private LayoutInflater mLayoutInflater = null;
    private TextView mDayOfMonthView;

    /**
     * コンストラクタ
     *
     * @param context
     */
    public DateCellAdapter(Context context) {
        mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        // Always 42 cells: six weeks starting on the Sunday on or before the 1st.
        return NUM_OF_CELLS;
    }

    @Override
    public Object getItem(int position) {
        // Items carry no data; the position itself is returned and every id is 0.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is not reused, so each call builds a new cell.
        View v = mLayoutInflater.inflate(R.layout.datecell, null);
        // Splits the grid height across the six rows, one pixel less each.
        v.setMinimumHeight((parent.getHeight() / NUM_ROWS) - 1);

        mDayOfMonthView = (TextView) v.findViewById(R.id.datecell_dayOfMonth);
        mDayOfMonthView.setBackgroundColor(Color.TRANSPARENT);

        // The shared static calendar is read at draw time, so a month change shows on the next
        // redraw.
        Calendar curCalendar = (Calendar) CalendarDialogFragment.sCalendar.clone();
        int curYear = curCalendar.get(Calendar.YEAR);
        int curMonth = curCalendar.get(Calendar.MONTH) + 1;
        int curDate = curCalendar.get(Calendar.DATE);

        curCalendar.set(Calendar.DATE, 1);
        curCalendar.add(Calendar.DATE, position - curCalendar.get(Calendar.DAY_OF_WEEK) + 1);

        mDayOfMonthView.setText("" + curCalendar.get(Calendar.DAY_OF_MONTH));

        int calendarYear = curCalendar.get(Calendar.YEAR);
        int calendarMonth = curCalendar.get(Calendar.MONTH) + 1;
        int calendarDate = curCalendar.get(Calendar.DATE);

        // Equals position % 7, the column index, where 0 is Sunday and 6 Saturday.
        int dayOfWeek = position - ((position / CalendarDialogFragment.DAYS_OF_WEEK) * CalendarDialogFragment.DAYS_OF_WEEK);

        if (dayOfWeek == 0) {
            // 日曜
            mDayOfMonthView.setTextColor(Color.parseColor("#ee0000"));
        } else if (dayOfWeek == 6) {
            // 土曜
            mDayOfMonthView.setTextColor(Color.parseColor("#00c3d4"));
        } else {
            mDayOfMonthView.setTextColor(Color.BLACK);
        }

        // 前月・翌月の日付をグレーで表示
        if (position >= 0 && position <= 6 && calendarDate >= 22 && calendarDate <= 31) {
            // In the first row, dates of 22 or more can only be the previous month's last days. In
            // positions 28 to 41, dates up to 14 can only be the next month's first days. For
            // example, with the 1st on a Wednesday, positions 0 to 2 show the previous month's
            // last three days.
            mDayOfMonthView.setTextColor(Color.parseColor("#666666"));
        }

        if (position >= 28 && position <= 41 && calendarDate >= 1 && calendarDate <= 14) {
            mDayOfMonthView.setTextColor(Color.parseColor("#666666"));
        }

        // 初期選択日付を赤く表示
        if (curYear == calendarYear && curMonth == calendarMonth && curDate == calendarDate) {
            // After a flip sCalendar sits on the 1st, so the new month's 1st is the marked cell.
            v.setBackgroundResource(R.drawable.bg_calendar_akamaru);
            // 月を進めた時の1日を赤く表示
        } else if (!(curYear == calendarYear && curMonth == calendarMonth) && position < 7 && calendarDate == 1) {
            v.setBackgroundResource(R.drawable.bg_calendar_akamaru);
        }

        return v;
    }
}
