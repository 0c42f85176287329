/*
 * Shows all stored flight notes in a list inside the activity's right-side menu, with a count of
 * notes and a count of distinct departure airports. onCreateView builds the view, opens the DAO
 * and fills the list through updateFlightNote, and onDestroyView closes the DAO again. The add
 * button opens a register dialog and a row tap opens a detail dialog for that note, each with this
 * fragment as target. The register dialog calls save here, which writes the note and then rebuilds
 * the list and both counts.
 */
package jp.co.norvolin.flightnavi.fragment.flightnote;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import jp.co.norvolin.flightnavi.EarthActivity;
import jp.co.norvolin.flightnavi.R;
import jp.co.norvolin.flightnavi.fragment.RightMenuFragment;
import jp.co.norvolin.flightnavi.persistence.FlightNoteDao;

/**
 * フライトノートの一覧を表示するフラグメント
 */
public class FlightNoteFragment extends RightMenuFragment implements
		View.OnClickListener, AdapterView.OnItemClickListener {

	public static final String TAG = FlightNoteFragment.class.getName();

	/**
	 * Notes from the last updateFlightNote call; it is replaced on each refresh, and the adapter
	 * is built over this same list.
	 */
	List<FlightNoteBean> beanList;

	private EarthActivity mEarthActivity;
	private TextView mFlightNoteText;
	private TextView mCheckinCityText;
	private ListView mFlightNoteList;
	private FlightNoteDao mFlightNoteDao;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast throws ClassCastException if any other activity hosts this fragment; the close
		// button needs this reference.
		mEarthActivity = (EarthActivity) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View fragView = inflater.inflate(R.layout.flight_note, container, false);

		// rootView and mCloseButton are not declared here, so they are fields inherited from
		// RightMenuFragment that are filled in at this point.
		rootView = fragView.findViewById(R.id.flight_note);

		mCloseButton = (ImageView) fragView
				.findViewById(R.id.flight_note_close_button);
		mCloseButton.setOnClickListener(this);

		mFlightNoteText = (TextView) fragView.findViewById(R.id.flight_note_num);
		mCheckinCityText = (TextView) fragView.findViewById(R.id.checkin_city_num);
		mFlightNoteList = (ListView) fragView.findViewById(R.id.flight_note_list_view);

		Button addButton = (Button) fragView.findViewById(R.id.button_add);
		addButton.setOnClickListener(this);

		// The DAO must exist before updateFlightNote reads from it. A new one is opened each time
		// the view is built.
		mFlightNoteDao = new FlightNoteDao(getActivity());
		updateFlightNote();

		return fragView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// This closes the DAO opened in onCreateView, so save must not be called after the view is
		// destroyed.
		mFlightNoteDao.closeDb();
	}

	/**
	 * Stores a new or updated note and shows the list again.
	 */
	void save(FlightNoteBean bean) {
		// The list is always read again afterwards, so both counts include the saved note.
		mFlightNoteDao.save(bean);
		updateFlightNote();
	}

	/**
	 * フライトノートリストを更新する。
	 */
	private void updateFlightNote() {
		beanList = mFlightNoteDao.findAll();
		// チェックイン都市: the distinct departure airports of all legs
		Set<String> checkinCities = new HashSet<>();
		for (FlightNoteBean bean : beanList) {
			for (FlightNoteDetailBean detail : bean.getDetailList()) {
				// Each code is counted only once and arrival codes are not counted: legs departing
				// from A, then B, then A again give 2.
				checkinCities.add(detail.getDepartureCode());
			}
		}

		FlightNoteAdapter adapter = (FlightNoteAdapter) mFlightNoteList.getAdapter();
		// On the first call the list view has no adapter yet, so there is nothing to clear.
		if (adapter != null) {
			adapter.clear();
		}

		// A new adapter is made on every refresh, and the item listener is set again with it.
		adapter = new FlightNoteAdapter(getActivity(), 0, 0, beanList);
		adapter.notifyDataSetChanged();
		mFlightNoteList.setAdapter(adapter);
		mFlightNoteList.setOnItemClickListener(this);

		Resources res = getResources();
		// The "{0}" placeholder in each string resource is replaced by the count; a resource
		// without "{0}" is shown unchanged.
		String flightNoteText = res.getString(R.string.text_flight_note_num).replace("{0}", String.valueOf(beanList.size()));
		String checkinCityText = res.getString(R.string.text_checkin_city_num).replace("{0}", String.valueOf(checkinCities.size()));
		mFlightNoteText.setText(flightNoteText);
		mCheckinCityText.setText(checkinCityText);

	}


	private void updateFlightNoteTimes() {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.button_add:
				// setCancelable(false) leaves the dialog's own close button as the only way out,
				// and the target lets the dialog reach save here.
				FlightNoteRegisterDialogFragment dialog = new FlightNoteRegisterDialogFragment();
				dialog.setCancelable(false);
				dialog.setTargetFragment(this, 0);
				dialog.show(getFragmentManager(), FlightNoteRegisterDialogFragment.TAG);
				break;
			case R.id.flight_note_close_button:
				// The activity does the actual closing of the right menu.
				mEarthActivity.closeRightMenuByModule();
				break;
			default:
				break;
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		// Because the adapter was built over beanList, the item at this position is the note shown
		// in that row.
		FlightNoteBean bean = (FlightNoteBean) parent.getItemAtPosition(position);

		FlightNoteDetailDialogFragment dialog
				= FlightNoteDetailDialogFragment.newInstance(bean);
		dialog.setCancelable(false);
		// The detail dialog in turn becomes the target of the update dialog, whose save calls its
		// update method.
		dialog.setTargetFragment(this, 0);
		dialog.show(getFragmentManager(), FlightNoteDetailDialogFragment.TAG);
	}

}
