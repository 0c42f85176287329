/*
 * Shows the detail rows of one travel report, passed as a parcelable extra, in a list whose
 * adapter also builds a header from the report and a footer. The adapter loads through a Volley
 * queue owned by this screen, and onDestroy clears the adapter and cancels and stops that queue.
 */
package jp.co.norvolin.flightnavi;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.WrapperListAdapter;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

import java.util.List;

import jp.co.norvolin.flightnavi.adapter.TravelReportDetailAdapter;
import jp.co.norvolin.flightnavi.webservice.travel.TravelReportDetailDto;
import jp.co.norvolin.flightnavi.webservice.travel.TravelReportDto;

public class TravelReportDetailActivity extends Activity implements View.OnClickListener {

	/**
	 * Extra key under which callers put the TravelReportDto.
	 */
	public static final String KEY_TRAVEL_REPORT_EXTRA = "key_travel_report_extra";
	
	private ListView mDetailListView;
	private RequestQueue mQueue;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_travel_report_detail);
		((LinearLayout) findViewById(R.id.root)).setBackgroundResource(R.color.dialog_background);
		
		
		TravelReportDto dto = getIntent().getParcelableExtra(KEY_TRAVEL_REPORT_EXTRA);
		List<TravelReportDetailDto> detailList = dto.getDetailList();
		
		mDetailListView = (ListView) findViewById(R.id.travel_report_detail);
		mQueue = Volley.newRequestQueue(this);
		TravelReportDetailAdapter adapter = new TravelReportDetailAdapter(this, 0, 0, detailList, mQueue);
		// Header and footer are added before setAdapter, which makes the list wrap the adapter;
		// onDestroy unwraps it for that reason.
		mDetailListView.addHeaderView(adapter.getHeaderView(dto));
		mDetailListView.addFooterView(adapter.getFooterView());
		mDetailListView.setAdapter(adapter);
		
		ImageView closeButton = (ImageView) findViewById(R.id.travel_close_button);
		closeButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		
		if (id == R.id.travel_close_button) {
			setResult(BaseMenuActivity.RESULT_CODE_CLOSE);
			finish();
		}
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Back is neither handled nor passed on, so only the close button ends this screen.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			return false;
		}
		return super.dispatchKeyEvent(event);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Imageをクリア
		if(mDetailListView != null) {
			// getAdapter returns the header and footer wrapper, so the real adapter is taken from
			// it before clearing.
			TravelReportDetailAdapter adapter = (TravelReportDetailAdapter) ((WrapperListAdapter) mDetailListView.getAdapter()).getWrappedAdapter();
			adapter.clear();
			mDetailListView = null;
		}
		
		// 通信処理をキャンセル
		if(mQueue != null) {
			// The filter accepts every request, so all pending loads are cancelled.
			mQueue.cancelAll(new RequestQueue.RequestFilter() {
				@Override
				public boolean apply(Request<?> request) {
				    return true;
				}
			});
			// Its dispatcher threads end with the screen.
			mQueue.stop();
		}
	}
}
