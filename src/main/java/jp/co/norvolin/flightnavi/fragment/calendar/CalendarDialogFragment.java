/*
 * Shows a month calendar in a dialog and returns the chosen day to the target fragment. The
 * displayed month lives in the static sCalendar: newInstance seeds it, changeMonth moves it, and
 * DateCellAdapter reads it when drawing cells, so it must be set before any grid is shown. A cell
 * tap, a fling or the previous/next buttons all end in two calls. dateSettings refreshes the
 * labels and enables submit only inside the allowed range. sendBandle records the selection in the
 * mCurrent fields and swaps the child event list. Submit hands that recorded year, month and day
 * to the target's OnCalendarDialogClickListener and closes the dialog.
 */
package jp.co.norvolin.flightnavi.fragment.calendar;

import android.Manifest;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.util.Calendar;

import jp.co.norvolin.flightnavi.R;
import jp.co.norvolin.flightnavi.masterdata.DomInt;

/**
 * カレンダーダイアログフラグメント
 */
public class CalendarDialogFragment extends DialogFragment implements AdapterView.OnItemClickListener, View.OnClickListener {

    public static final String TAG = CalendarDialogFragment.class.getName();

    /**
     * Column count of the grid; DateCellAdapter multiplies it by six rows and uses it for each
     * cell's column arithmetic.
     */
    public static final int DAYS_OF_WEEK = 7;

    private GridView mGridView01;

    private GridView mGridView02;

    private Button mSubmitButton;

    private Button mCancelButton;

    private ViewFlipper mViewFlipper;

    private TextView mDateLabel;

    private TextView mYearLabel;

    private TextView mDaysLabel;

    private ImageButton mCalendarPrevious;

    private ImageButton mCalendarNext;

    /**
     * mCurrentYear, mCurrentMonth and mCurrentDayOfMonth hold the selected day, with the month
     * 1-based; sendBandle overwrites them on each selection or flip, and submit builds its result
     * from them.
     */
    private int mCurrentYear;

    private int mCurrentMonth;

    private int mCurrentDayOfMonth;

    /**
     * Set only in onCreateView from sCalendar; newCalendar reads it back when a flip lands on the
     * month that holds the selection.
     */
    private int mCurrentDayOfWeek;

    private Animation mLeftInAnimation;

    private Animation mLeftOutAnimation;

    private Animation mRightInAnimation;

    private Animation mRightOutAnimation;

    private DateCellAdapter mDateCellAdapter = null;

    /**
     * Flag received in newInstance and returned unchanged through onCalenderDialogClick.
     */
    private boolean mDepFlg;
    /**
     * 国内の場合は1年、国外の場合は360日の制限つき
     */
    private boolean mIsDomestic;

    /**
     * 表示中のカレンダー
     */
    public static Calendar sCalendar;

    /**
     * Built in onCreateView; both grids forward their touches to it through mOnTouchListener.
     */
    private GestureDetector mGestureDetector;

    /**
     * 日付選択アクション
     */
    public static interface OnCalendarDialogClickListener {
        /**
         * Receives a Calendar whose year, month and day are the selection and whose time-of-day
         * fields keep the moment submit was pressed, plus the depFlg given to newInstance.
         */
        public void onCalenderDialogClick(Calendar calendar, boolean depFlg);
    }

    /**
     * タッチイベントリスナー
     *
     */
    View.OnTouchListener mOnTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            // タッチイベントをジャスチャーリスナーに渡す
            if (mGestureDetector.onTouchEvent(event)) {
                return true;
            }
            // Returning false for anything but a fling lets the GridView keep handling the event,
            // so plain taps still reach onItemClick.
            return false;
        }
    };

    /**
     * ジャスチャーリスナー
     *
     */
    GestureDetector.OnGestureListener mGestureListener = new GestureDetector.OnGestureListener() {

        @Override
        public boolean onDown(MotionEvent e) {

            // Returning false keeps onTouch from consuming the down event, which the GridView
            // needs for its own tap handling; the detector still tracks the gesture and can report
            // a fling later.
            return false;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

            // A fling changes the month only when it is mostly horizontal and faster than 50
            // pixels per second. For example, velocities of -800 and 300 give speedX 800 > 300,
            // and because the finger moved leftward (e1 x greater than e2 x) the next month is
            // shown.
            float speedX = Math.abs(velocityX);
            float speedY = Math.abs(velocityY);

            // フリック速度を判定
            if ((speedX > speedY) && speedX > 50) {
                if (e1.getX() > e2.getX()) {
                    changeMonth(true);
                } else {
                    changeMonth(false);
                }
                return true;
            }
            return false;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {

            // 処理なし
            return false;
        }

        @Override
        public void onShowPress(MotionEvent e) {

            // 処理なし
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {

            // 処理なし
            return false;
        }

        @Override
        public void onLongPress(MotionEvent e) {

            // 処理なし
        }
    };

    /**
     * インスタンス生成
     */
    public static CalendarDialogFragment newInstance(Fragment targetFragment, Calendar currentTime, DomInt domInt, boolean depFlg) {
        // The start date is copied into the static calendar shared with DateCellAdapter, so later
        // month changes do not alter the caller's Calendar; every call replaces whatever month a
        // previous dialog left there.
        sCalendar = (Calendar) currentTime.clone();
        CalendarDialogFragment fragment = new CalendarDialogFragment();
        Bundle args = new Bundle();
        args.putBoolean("depFlg", depFlg);
        // Any DomInt value other than DOMESTIC stores false here and selects the 360-day limit in
        // dateSettings.
        args.putBoolean("domInt", domInt == DomInt.DOMESTIC); // 国内のみ true
        fragment.setArguments(args);
        // Submit delivers its result to this target, which must implement
        // OnCalendarDialogClickListener.
        fragment.setTargetFragment(targetFragment, 0);
        return fragment;
    }

    /*
     * ダイアログの背景とタイトルバーの設定
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The transparent background leaves only the inflated layout visible, and requestFeature
        // has to run here, before DialogFragment installs the content view, because a window
        // rejects feature requests once content exists.
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // ダイアログフラグメントのタイトルバーを非表示にします。
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    /**
     * ローカル変数の初期化
     *
     * @return　R.layout.calendar　のViewオブジェクト
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup root, Bundle savedInstanceState) {
        super.onCreateView(inflater, root, savedInstanceState);

        // getArguments must not be null here, so the fragment has to be created through
        // newInstance.
        mDepFlg = getArguments().getBoolean("depFlg");
        mIsDomestic = getArguments().getBoolean("domInt");

        // XMLファイル（カレンダー画面）から、ビューを生成します。
        View viewRoot = inflater.inflate(R.layout.calendar, root, false);
        RelativeLayout layout = (RelativeLayout) viewRoot.findViewById(R.id.calendar_root);
        layout.setVisibility(View.VISIBLE);

        // Falls back to today when sCalendar was never set, for instance when the fragment is
        // built without newInstance.
        if (sCalendar == null) {
            sCalendar = Calendar.getInstance();
        }

        // 画面部品の指定
        mYearLabel = (TextView) viewRoot.findViewById(R.id.calendar_year_label);
        mDateLabel = (TextView) viewRoot.findViewById(R.id.calendar_date_label);
        mDaysLabel = (TextView) viewRoot.findViewById(R.id.calendar_days_label);

        // カレンダーの前月ボタン
        mCalendarPrevious = (ImageButton) viewRoot.findViewById(R.id.calendar_previous_button);
        mCalendarPrevious.setOnClickListener(this);

        // カレンダーの翌月ボタン
        mCalendarNext = (ImageButton) viewRoot.findViewById(R.id.calendar_next_button);
        mCalendarNext.setOnClickListener(this);

        // 現在の年月日を取得
        mCurrentYear = sCalendar.get(Calendar.YEAR);
        // Calendar.MONTH is 0-based; these fields keep months 1-based, and every place that feeds
        // a month back to Calendar subtracts 1.
        mCurrentMonth = sCalendar.get(Calendar.MONTH) + 1;
        mCurrentDayOfMonth = sCalendar.get(Calendar.DAY_OF_MONTH);
        mCurrentDayOfWeek = sCalendar.get(Calendar.DAY_OF_WEEK);

        // 決定ボタン
        mSubmitButton = (Button) viewRoot.findViewById(R.id.calendar_submit_button);
        mSubmitButton.setOnClickListener(this);

        // 取消ボタン
        mCancelButton = (Button) viewRoot.findViewById(R.id.calendar_cancel_button);
        mCancelButton.setOnClickListener(this);

        // dateSettings writes to the labels and mSubmitButton, so it must stay after their
        // lookups.
        dateSettings(mCurrentYear, mCurrentMonth, mCurrentDayOfMonth, mCurrentDayOfWeek);

        mGridView01 = (GridView) viewRoot.findViewById(R.id.calendar01_grid);
        mGridView02 = (GridView) viewRoot.findViewById(R.id.calendar02_grid);
        mViewFlipper = (ViewFlipper) viewRoot.findViewById(R.id.calendar_viewFlipper);

        mGestureDetector = new GestureDetector(getActivity(), mGestureListener);

        mLeftInAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.left_in);
        mRightInAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.right_in);
        mLeftOutAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.left_out);
        mRightOutAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.right_out);

        mGridView01.setOnItemClickListener(this);
        mGridView02.setOnItemClickListener(this);

        mGridView01.setOnTouchListener(mOnTouchListener);
        mGridView01.setSelector(R.drawable.common_btn_tint_black);
        mGridView01.setDrawSelectorOnTop(true);

        mGridView02.setOnTouchListener(mOnTouchListener);
        mGridView02.setSelector(R.drawable.common_btn_tint_black);
        mGridView02.setDrawSelectorOnTop(true);

        // Only the grid the flipper currently shows gets an adapter; the other grid receives one
        // in newCalendar once a flip makes it current.
        GridView currentView = (GridView) mViewFlipper.getCurrentView();
        mDateCellAdapter = new DateCellAdapter(getActivity());
        currentView.setAdapter(mDateCellAdapter);

        // カレンダー表示時に選択日付・カレンダーリストを自動表示
        sendBandle(mCurrentYear, mCurrentMonth, mCurrentDayOfMonth);

        return viewRoot;
    }

    /*
     * 日付を選択した時のアクション
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // The mark is cleared from every visible cell of the tapped grid before the new one is
        // marked, since the adapter's initial mark on sCalendar's day would otherwise remain.
        for (int i = 0; i < parent.getChildCount(); i++) {
            parent.getChildAt(i).setBackgroundColor(Color.TRANSPARENT);
        }

        view.setBackgroundResource(R.drawable.bg_calendar_akamaru);

        // The tapped date is computed on a copy, so sCalendar keeps pointing at the displayed
        // month.
        Calendar calendar = (Calendar) sCalendar.clone();

        calendar.set(Calendar.DAY_OF_MONTH, 1);
        // Same mapping as DateCellAdapter.getView: the cell is (position - weekday of the 1st + 1)
        // days after the 1st. If the 1st is a Wednesday (DAY_OF_WEEK 4), position 3 gives 0 and
        // stays on the 1st, while position 0 gives -3, the last Sunday of the previous month.
        calendar.add(Calendar.DAY_OF_MONTH, ((position - calendar.get(Calendar.DAY_OF_WEEK)) + 1));

        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
        // Grey cells can be chosen too; the selection then lies in the neighbouring month while
        // the grid keeps showing the current one.
        dateSettings(year, month, day, dayOfWeek);

        sendBandle(year, month, day);

    }

    /**
     * カレンダークリック時のアクション
     *
     * @param v
     */
    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            // 前月ボタン選択時
            case R.id.calendar_previous_button:
                changeMonth(false);
                break;

            // 翌月ボタン選択時
            case R.id.calendar_next_button:
                changeMonth(true);
                break;

            // 決定ボタン選択時
            case R.id.calendar_submit_button:

                OnCalendarDialogClickListener callback;

                try {
                    // A null target casts without error, so callback stays null and the dialog
                    // remains open; a target of another type becomes a ClassCastException that
                    // names it.
                    callback = (OnCalendarDialogClickListener) getTargetFragment();
                } catch (ClassCastException e) {
                    throw new ClassCastException(getTargetFragment().toString() + " must implement OnCalendarDialogClickListener");
                }

                if (callback != null) {
                    Calendar calendar = Calendar.getInstance();
                    // The stored 1-based month is converted back to the 0-based form Calendar
                    // expects.
                    calendar.set(mCurrentYear, mCurrentMonth - 1, mCurrentDayOfMonth);
                    callback.onCalenderDialogClick(calendar, mDepFlg);

                    // Dismiss comes after the callback returns, so the listener runs while the
                    // dialog is still showing.
                    dismiss();
                }

                break;

            // 取消ボタン選択時
            case R.id.calendar_cancel_button:

                dismiss();

                break;

            default:

                break;
        }
    }

    /**
     * カレンダー再セット
     *
     * @param year イヤー
     * @param month マンス
     * @param day　デイ
     * @param dayOfWeek 曜日
     */
    private void newCalendar(int year, int month, int day, int dayOfWeek) {

        // After showNext or showPrevious the current view is the grid that just came in, so it
        // gets a fresh adapter that reads the moved sCalendar.
        GridView currentView = (GridView) mViewFlipper.getCurrentView();
        mDateCellAdapter = new DateCellAdapter(getActivity());
        currentView.setAdapter(mDateCellAdapter);

        // The incoming month is compared with the stored selection. If they match, the stored day
        // replaces the 1st passed in by changeMonth. For example, after tapping a grey cell of the
        // next month and then flipping forward, the tapped day stays selected.
        if (year == mCurrentYear && month == mCurrentMonth) {
            if (year == mCurrentYear && month == sCalendar.get(Calendar.MONTH) + 1) {
                year = mCurrentYear;
                month = mCurrentMonth;
                day = mCurrentDayOfMonth;
                dayOfWeek = mCurrentDayOfWeek;
            } else {
                year = 0;
                month = 0;
                day = 0;
                dayOfWeek = 0;
            }
        }

        // sendBandle runs before dateSettings and overwrites the mCurrent fields with the values
        // chosen above.
        sendBandle(year, month, day);

        dateSettings(year, month, day, dayOfWeek);
    }

    /**
     * カレンダー画面下部の日・月・年度を表示
     *
     * @param year
     * @param month
     * @param day
     * @param dayOfWeek
     */
    private void dateSettings(int year, int month, int day, int dayOfWeek) {
        // Values outside 1 to 7 leave the weekday label null, which shows it empty.
        String days = null;

        switch (dayOfWeek) {
            case 1:
                days = "SUNDAY";
                break;
            case 2:
                days = "MONDAY";
                break;
            case 3:
                days = "TUESDAY";
                break;
            case 4:
                days = "WEDNESDAY";
                break;
            case 5:
                days = "THURSDAY";
                break;
            case 6:
                days = "FRIDAY";
                break;
            case 7:
                days = "SATURDAY";
                break;
        }

        String months = String.valueOf(month);
        mYearLabel.setText(String.valueOf(year) + "/" + months);

        mDateLabel.setText(String.valueOf(day));
        mDaysLabel.setText(days);
        // todayCalendar and selectedCalendar both carry the current time of day, and
        // selectedCalendar is created later, so choosing today still compares as not earlier than
        // now.
        Calendar todayCalendar = Calendar.getInstance();

        // 選択されたカレンダー日時
        Calendar selectedCalendar = Calendar.getInstance();
        selectedCalendar.set(year, month - 1, day);

        // 可能カレンダー日時（国内線:1年後の前月末日、国際線:360日後）
        Calendar maxCalendar = Calendar.getInstance();
        // On the 15th of a month, adding 12 months gives the 15th a year ahead, and subtracting 15
        // days gives the last day of the month before it.
        if (mIsDomestic) {
            // カレンダーを1年後に設定する
            maxCalendar.add(Calendar.MONTH, 12);
            // カレンダーを1年後の前月の末日に設定する
            maxCalendar.add(Calendar.DAY_OF_MONTH, -maxCalendar.get(Calendar.DAY_OF_MONTH));
        } else {
            maxCalendar.add(Calendar.DATE, 360);
        }

        // These debug lines print the 0-based Calendar month.
        Log.d("compareTo1:現在日時", " * " + todayCalendar.get(Calendar.YEAR) + " / " + todayCalendar.get(Calendar.MONTH) + " / "
                + todayCalendar.get(Calendar.DAY_OF_MONTH));
        Log.d("compareTo2:選択日時", " * " + selectedCalendar.get(Calendar.YEAR) + " / " + selectedCalendar.get(Calendar.MONTH) + " / "
                + selectedCalendar.get(Calendar.DAY_OF_MONTH));
        Log.d("compareTo3:可能日時", " * " + maxCalendar.get(Calendar.YEAR) + " / " + maxCalendar.get(Calendar.MONTH) + " / "
                + maxCalendar.get(Calendar.DAY_OF_MONTH));

        Log.d("compareTo", todayCalendar.compareTo(selectedCalendar) + " <= 0 && " + maxCalendar.compareTo(selectedCalendar) + " >= 0");

        // Both bounds are inclusive and compare full timestamps; maxCalendar is created after
        // selectedCalendar with the same time of day, so the limit day itself stays selectable.
        if (todayCalendar.compareTo(selectedCalendar) <= 0 && maxCalendar.compareTo(selectedCalendar) >= 0) {
            mSubmitButton.setEnabled(true);
        } else {
            mSubmitButton.setEnabled(false);
        }
    }

    /**
     * カレンダーリスト画面
     *
     * @param year
     * @param month
     * @param day
     */
    private void sendBandle(int year, int month, int day) {

        // The selection is recorded before the permission check, so submit uses it even when no
        // event list can be shown.
        mCurrentYear = year;
        mCurrentMonth = month;
        mCurrentDayOfMonth = day;

        // The event list reads the device calendar, so it is built only while READ_CALENDAR is
        // granted; the permission is checked on each call, never requested here.
        if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.READ_CALENDAR) == PackageManager.PERMISSION_GRANTED) {
            CalendarListFragment calendarListFragment = new CalendarListFragment();
            FragmentManager fragmentManager = getChildFragmentManager();

            Bundle bundle = new Bundle();
            bundle.putInt("year", year);
            bundle.putInt("month", month);
            bundle.putInt("dayOfMonth", day);

            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            calendarListFragment.setArguments(bundle);
            // replace keeps a single list in the container; commit is asynchronous, so the new
            // list appears after this method returns.
            fragmentTransaction.replace(R.id.calendarlist_fragment, calendarListFragment);
            fragmentTransaction.commit();
        } else {
            // 権限がない場合、表示中のカレンダーリストが残っていたら消す。
            Fragment recentFragment = getChildFragmentManager().findFragmentById(R.id.calendarlist_fragment);
            // Nothing to remove when no list was ever added.
            if (recentFragment == null) {
                return;
            }
            FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
            fragmentTransaction.remove(recentFragment);
            fragmentTransaction.commit();
        }

    }

    /**
     * フリップ時の処理
     *
     * @param isNext true:NEXT false:PREVIOUS
     */
    private void changeMonth(boolean isNext) {
        // Moving to the 1st before adding a month avoids end-of-month clamping, where the 31st
        // plus one month would land on the 30th or earlier. It also makes the weekday read below
        // that of the 1st.
        sCalendar.set(Calendar.DATE, 1);

        if (isNext) {
            // 次へ
            mViewFlipper.setInAnimation(mRightInAnimation);
            mViewFlipper.setOutAnimation(mLeftOutAnimation);
            sCalendar.add(Calendar.MONTH, 1);
            // With two grids in the flipper, showNext and showPrevious alternate between them; the
            // animations must be set before the call to take effect.
            mViewFlipper.showNext();
        } else {
            // 前へ
            mViewFlipper.setInAnimation(mLeftInAnimation);
            mViewFlipper.setOutAnimation(mRightOutAnimation);
            sCalendar.add(Calendar.MONTH, -1);
            mViewFlipper.showPrevious();
        }

        int nextYear = sCalendar.get(Calendar.YEAR);
        int nextMonth = sCalendar.get(Calendar.MONTH) + 1;
        // getActualMinimum of DAY_OF_MONTH is 1 for the Gregorian calendar, so the new month opens
        // on its 1st unless newCalendar restores a stored day.
        int nextDayOfMonth = sCalendar.getActualMinimum(Calendar.DAY_OF_MONTH);
        int nextDayOfWeek = sCalendar.get(Calendar.DAY_OF_WEEK);

        newCalendar(nextYear, nextMonth, nextDayOfMonth, nextDayOfWeek);
    }

}
