/*
 * Dialog for changing an existing flight note. It reuses the register layout with an update title
 * and a hidden return-leg checkbox. newInstance stores the note as a Parcelable argument.
 * onCreateView reads that argument to fill the memo and copies its legs into mRoutes, which backs
 * a TYPE_UPDATE route list whose edit and remove buttons report to this dialog. save reads the
 * argument again, gives it the edited memo and legs, and passes it to the target
 * FlightNoteDetailDialogFragment through update.
 */
package jp.co.norvolin.flightnavi.fragment.flightnote;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.res.Resources;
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
 * フライトノート更新用ダイアログ
 */
public class FlightNoteUpdateDialogFragment extends FlightNoteDialogFragment {

    public static final String TAG = FlightNoteUpdateDialogFragment.class.toString();
    /**
     * Key for the note in the arguments bundle. newInstance writes it, and onCreateView and save
     * read it.
     */
    private static final String ARG_NAME = "arg";

    private LinearLayout mReturnLayout;

    public static FlightNoteUpdateDialogFragment newInstance(FlightNoteBean argBean) {
        FlightNoteUpdateDialogFragment fragment = new FlightNoteUpdateDialogFragment();
        Bundle args = new Bundle();
        // The note must arrive through newInstance: a fragment made with the plain constructor has
        // no arguments, so getArguments returns null and onCreateView fails.
        args.putParcelable(ARG_NAME, argBean);
        fragment.setArguments(args);
        return fragment;
    }

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragView = inflater.inflate(R.layout.dialog_flight_note_regist, null);

        Button closeButton = (Button) fragView.findViewById(R.id.btn_close);
        closeButton.setOnClickListener(this);

        mTitleText = (TextView) fragView.findViewById(R.id.flight_note_title);
        Resources res = getResources();
        // The title is the only text this dialog changes from the shared register layout.
        mTitleText.setText(res.getString(R.string.title_update_flight_note));

        findInputItem(fragView);

        // 修正の場合には復路は見えない
        mRtnCheckbox = (CheckBox) fragView.findViewById(R.id.return_checkbox);
        // No listener is set on the hidden checkbox, so mReturnLayout keeps the visibility given
        // in the layout, and an added leg gets no return leg.
        mRtnCheckbox.setVisibility(View.GONE);

        mReturnLayout = (LinearLayout) fragView.findViewById(R.id.return_layout);

        // The date spinners start on the no-date label even when editing, because the note's legs
        // are shown in the list below and not in these inputs.
        mDepYear.setSelection(0);
        mDepMonth.setSelection(0);
        mDepDate.setSelection(0);

        mDepTime = (EditText) fragView.findViewById(R.id.dep_time);

        // The note is read from the arguments each time the view is built, so a rebuilt view
        // starts from the note as passed in, without earlier unsaved edits.
        FlightNoteBean bean = getArguments().getParcelable(ARG_NAME);

        // The legs are edited on a copy, so the note changes only when it is saved.
        mRoutes = new ArrayList<>(bean.getDetailList());

        mRouteList = (ListView) fragView.findViewById(R.id.route_list);
        FlightNoteRouteAdapter adapter = new FlightNoteRouteAdapter(getActivity(), 0, 0, mRoutes, FlightNoteRouteAdapter.TYPE_UPDATE);
        adapter.setClickListener(this);
        mRouteList.setAdapter(adapter);

        // The memo box is filled with the note's current memo.
        findAndsetMemo(fragView, bean.getMemo());

        return fragView;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);

        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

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
                super.onClick(v);
                break;
        }
    }

    /**
     * Stores the note's new legs and memo and shows them in the detail dialog (the target
     * fragment) and the list.
     */
    @Override
    protected void save(String memo) {
        // Memo and legs both come from this dialog, and all other fields keep their values from
        // the argument. The target must be a FlightNoteDetailDialogFragment, or the cast fails.
        FlightNoteBean bean = getArguments().getParcelable(ARG_NAME);
        bean.setMemo(memo);
        bean.setDetailList(mRoutes);
        ((FlightNoteDetailDialogFragment) getTargetFragment()).update(bean);
    }

}
