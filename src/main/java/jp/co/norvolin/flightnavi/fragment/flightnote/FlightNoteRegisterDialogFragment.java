/*
 * Dialog for entering a new flight note. It holds the date spinners and departure time inherited
 * from FlightNoteDialogFragment, an optional return-leg form, a list of legs and a memo. The legs
 * collect in mRoutes, which backs a TYPE_NEW route adapter whose edit and remove row buttons
 * report to this dialog. Clicks this class does not handle are passed to the superclass. save
 * builds a new FlightNoteBean from the memo and mRoutes and hands it to the target
 * FlightNoteFragment, which stores it and refreshes the list.
 */
package jp.co.norvolin.flightnavi.fragment.flightnote;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import jp.co.norvolin.flightnavi.R;

/**
 * フライトノート登録ダイアログ
 */
public class FlightNoteRegisterDialogFragment extends FlightNoteDialogFragment {

    /**
     * Class.toString gives "class " followed by the full name, so this tag differs from a
     * getName-based one.
     */
    public static final String TAG = FlightNoteRegisterDialogFragment.class.toString();

    private LinearLayout mReturnLayout;

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The view is inflated without a parent, which is why the lint warning is suppressed; the
        // dialog window hosts it.
        View fragView = inflater.inflate(R.layout.dialog_flight_note_regist, null);

        Button closeButton = (Button) fragView.findViewById(R.id.btn_close);
        closeButton.setOnClickListener(this);

        // The title keeps the text from the layout. The update dialog uses the same layout and
        // sets its own title.
        mTitleText = (TextView) fragView.findViewById(R.id.flight_note_title);

        // Looks up and fills the date spinners used below.
        findInputItem(fragView);

        // 復路入力チェックボックス
        mRtnCheckbox = (CheckBox) fragView.findViewById(R.id.return_checkbox);
        // A tap goes to onClick, which shows or hides mReturnLayout according to the checkbox's
        // new state.
        mRtnCheckbox.setOnClickListener(this);

        // 復路入力フォーム
        mReturnLayout = (LinearLayout) fragView.findViewById(R.id.return_layout);

        // Each spinner starts on its first entry, the label: no date chosen.
        mDepYear.setSelection(0);
        mDepMonth.setSelection(0);
        mDepDate.setSelection(0);

        mDepTime = (EditText) fragView.findViewById(R.id.dep_time);

        // This is a new empty list each time the view is built, and the adapter below wraps this
        // same list object.
        mRoutes = new ArrayList<>();

        mRouteList = (ListView) fragView.findViewById(R.id.route_list);
        FlightNoteRouteAdapter adapter =
                new FlightNoteRouteAdapter(getActivity(), 0, 0, mRoutes, FlightNoteRouteAdapter.TYPE_NEW);
        // The listener must be set before any row is built, because buttonSetup reads it only when
        // a row is first inflated.
        adapter.setClickListener(this);
        mRouteList.setAdapter(adapter);

        // A new note starts with an empty memo.
        findAndsetMemo(fragView, "");

        return fragView;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);

        // Both the back key and a touch outside the dialog are blocked, so btn_close is the only
        // way to close it.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        // Android requires window features to be requested before the content view is set, which
        // is why this is done here in onCreateDialog.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        return dialog;
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()) {
            case R.id.btn_close:
                dismiss();
                break;
            case R.id.return_checkbox:
                // 復路チェックボックスの制御
                if (mRtnCheckbox.isChecked()) {
                    mReturnLayout.setVisibility(View.VISIBLE);
                } else {
                    mReturnLayout.setVisibility(View.GONE);
                }
                break;
            default:
                // Other ids, such as the edit and remove buttons in the rows, are passed to
                // FlightNoteDialogFragment.
                super.onClick(v);
                break;
        }
    }

    /**
     * Stores the new note and shows it in the list (the target fragment).
     */
    @Override
    protected void save(String memo) {
        // The target must be the FlightNoteFragment set when this dialog was opened; with any
        // other target the cast fails, and with none the call fails.
        FlightNoteBean bean = new FlightNoteBean();
        bean.setMemo(memo);
        bean.setDetailList(mRoutes);
        ((FlightNoteFragment) getTargetFragment()).save(bean);
    }

}
