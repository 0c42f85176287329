/*
 * Binds each flight note to a list row that shows its first leg's date, departure and arrival
 * names, plus the note's memo. Rows reuse their views through a ViewHolder kept in the view's tag.
 */
package jp.co.norvolin.flightnavi.fragment.flightnote;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import jp.co.norvolin.flightnavi.R;

public class FlightNoteAdapter extends ArrayAdapter<FlightNoteBean> {

	private LayoutInflater mInflater;
	private List<FlightNoteBean> mContentsList;
	
	public FlightNoteAdapter(Context context, int resource,
			int textViewResourceId, List<FlightNoteBean> objects) {
		super(context, resource, textViewResourceId, objects);
		mContentsList = objects;
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		
		// A fresh row is inflated and its child views are looked up once; a recycled row gets the
		// same holder back from its tag.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.row_flight_note, null);
			holder = new ViewHolder();
			holder.date = (TextView) convertView.findViewById(R.id.date);
			holder.departureName = (TextView) convertView.findViewById(R.id.departure_name);
			holder.arrivalName = (TextView) convertView.findViewById(R.id.arrival_name);
			holder.memo = (TextView) convertView.findViewById(R.id.memo);
			holder.iconItinerary = (ImageView) convertView.findViewById(R.id.icon_itinerary);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		FlightNoteBean flightNoteBean = mContentsList.get(position);
		FlightNoteDetailBean flightNoteDetailBean;
		// Only the first leg is shown, so every note must hold at least one leg, or get(0) throws.
		flightNoteDetailBean = flightNoteBean.getFirstDetail();	
		
		// 日付
		holder.date.setText(flightNoteDetailBean.getDepartureDate().toString());
		// 出発空港
		holder.departureName.setText(flightNoteDetailBean.getDepartureName());
		// 到着空港
		holder.arrivalName.setText(flightNoteDetailBean.getArrivalName());
		// メモ
		holder.memo.setText(flightNoteBean.getMemo());
		return convertView;
	}

	/**
	 * Caches a row's views so that getView skips findViewById on recycled rows.
	 */
	class ViewHolder {
		TextView date;
		TextView departureName;
		TextView arrivalName;
		TextView memo;
		ImageView iconItinerary;
	}
}
