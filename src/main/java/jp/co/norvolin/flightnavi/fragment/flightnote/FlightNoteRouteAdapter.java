/*
 * Adapter that shows each leg of a flight note as a numbered row with its date, departure, arrival
 * and flight number. The type given at construction decides the row buttons. TYPE_DETAIL hides the
 * edit/remove block, while TYPE_NEW and TYPE_UPDATE show it and wire both buttons to the listener
 * from setClickListener. Rows are recycled through a ViewHolder kept in each view's tag, and the
 * buttons are set up only when a row is first inflated.
 */
package jp.co.norvolin.flightnavi.fragment.flightnote;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import jp.co.norvolin.flightnavi.R;

public class FlightNoteRouteAdapter extends ArrayAdapter<FlightNoteDetailBean> {

	public static final int TYPE_DETAIL = 1;
	public static final int TYPE_NEW = 2;
	public static final int TYPE_UPDATE = 3;

	/**
	 * This is the same list passed to ArrayAdapter, and getView reads it directly by position.
	 */
	private List<FlightNoteDetailBean> mContentsList;
	private LayoutInflater mInflater;
	/**
	 * Any value other than the three constants leaves the button block as the layout defines it.
	 */
	private int type;
	private View.OnClickListener clickListener;

	public FlightNoteRouteAdapter(
			Context context, int resource, int textViewResourceId,
			List<FlightNoteDetailBean> contentsList, int type) {
		super(context, resource, textViewResourceId, contentsList);
		this.type = type;
		this.mContentsList = contentsList;
		this.mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;

		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.row_flight_note_route, null);
			holder = new ViewHolder();

			holder.routeNo = (TextView)convertView.findViewById(R.id.text_route_no);
			holder.dateTime = (TextView)convertView.findViewById(R.id.date_time);
			holder.departureName = (TextView)convertView.findViewById(R.id.departure_name);
			holder.arrivalName = (TextView)convertView.findViewById(R.id.arrival_name);
			holder.flightNo = (TextView)convertView.findViewById(R.id.flight_no);
			holder.iconDomint = (ImageView)convertView.findViewById(R.id.icon_domInt);
			holder.editButton = (Button)convertView.findViewById(R.id.button_edit);
			holder.removeButton = (Button)convertView.findViewById(R.id.button_remove);
			holder.buttonLayout = (LinearLayout)convertView.findViewById(R.id.button_block);

			// Remove, Editボタン設定
			buttonSetup(holder);

			// Buttons are set up only here, for newly inflated rows. Recycled rows keep the
			// listener they got then, so a setClickListener call made after rows exist does not
			// reach them.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder)convertView.getTag();
		}

		// The position indexes the list given to the constructor.
		FlightNoteDetailBean bean = mContentsList.get(position);

		// Numbering starts at 1, so position 0 shows 区間1 and position 2 shows 区間3.
		String routeNo = "区間" + (position+1);
		holder.routeNo.setText(routeNo);
		holder.dateTime.setText(bean.getDepartureDate());
		holder.departureName.setText(bean.getDepartureName());
		holder.arrivalName.setText(bean.getArrivalName());
		// iconDomint gets no data for each row here, so it keeps whatever the layout gives it.
		holder.flightNo.setText(bean.getFlightNo());

		return convertView;
	}

	class ViewHolder {
		TextView routeNo;
		TextView dateTime;
		TextView departureName;
		TextView arrivalName;
		TextView flightNo;
		ImageView iconDomint;

		LinearLayout buttonLayout;
		Button editButton;
		Button removeButton;
	}

	/**
	 * This runs once for each inflated row, not on each getView call.
	 */
	private void buttonSetup(ViewHolder holder) {
		switch(this.type) {
			case TYPE_DETAIL:
				holder.buttonLayout.setVisibility(View.GONE);
				break;
			case TYPE_NEW:
			case TYPE_UPDATE:
				holder.buttonLayout.setVisibility(View.VISIBLE);
				// Both buttons share one listener, which tells them apart by view id. If no
				// listener was set, it is null and taps do nothing.
				holder.editButton.setOnClickListener(clickListener);
				holder.removeButton.setOnClickListener(clickListener);
				break;
			default:
				break;
		}
	}

	public void setClickListener(View.OnClickListener clickListener) {
		this.clickListener = clickListener;
	}

}
