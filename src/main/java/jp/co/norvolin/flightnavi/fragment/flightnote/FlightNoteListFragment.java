/*
 * Inflates one flight-note row layout with a detail button and a delete button. Tapping the detail
 * button shows a short "detail" toast, makes the delete button visible and turns the row
 * background green.
 */
package jp.co.norvolin.flightnavi.fragment.flightnote;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import jp.co.norvolin.flightnavi.R;

/**
 * The view fields are set only in onCreateView, so onClick depends on the view already existing.
 */
public class FlightNoteListFragment extends Fragment implements View.OnClickListener {
	private ImageButton mLifeFlightDeleteButton;
	private ImageButton mLifeFlightDetailButton;
	private RelativeLayout mLifeFlightListLayout;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View fragView = inflater.inflate(R.layout.flight_note_list, container,
				false);

		mLifeFlightListLayout = (RelativeLayout) fragView
				.findViewById(R.id.flight_note_list_root);
		mLifeFlightDetailButton = (ImageButton) fragView
				.findViewById(R.id.flight_note_detail_button);
		mLifeFlightDeleteButton = (ImageButton) fragView
				.findViewById(R.id.flight_note_delete_button);
		// Only the detail button gets a listener here, so onClick handles just that id.
		mLifeFlightDetailButton.setOnClickListener(this);
		return fragView;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.flight_note_detail_button:
			Toast.makeText(getActivity(), "detail", Toast.LENGTH_SHORT).show();
			// Nothing here hides the delete button again once it has been shown.
			mLifeFlightDeleteButton.setVisibility(View.VISIBLE);
			mLifeFlightListLayout.setBackgroundColor(Color.GREEN);
			break;
		}
	}
}
