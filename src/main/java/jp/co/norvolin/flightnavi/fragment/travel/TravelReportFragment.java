/*
 * Shows the travel reports for one area as a list in a right-side panel. onCreateView wires the
 * views, the Volley queue, the TravelApi client and the list adapter, then requests the list using
 * the area type, area key and domestic flag from the fragment arguments. The response callback
 * keeps the full result in mTravelReportList but passes only the first 10 items to the adapter.
 * onScroll shows the "more" bar once the last row is reached, and clicking that bar appends the
 * rest. Tapping a row opens TravelReportDetailActivity, and showTravel blocks further taps until
 * onActivityResult clears it.
 */
package jp.co.norvolin.flightnavi.fragment.travel;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

import java.util.ArrayList;
import java.util.List;

import jp.co.norvolin.flightnavi.R;
import jp.co.norvolin.flightnavi.BaseMenuActivity;
import jp.co.norvolin.flightnavi.TravelReportDetailActivity;
import jp.co.norvolin.flightnavi.common.widget.AlertDialogManager;
import jp.co.norvolin.flightnavi.fragment.MapOperation;
import jp.co.norvolin.flightnavi.fragment.RightMenuFragment;
import jp.co.norvolin.flightnavi.webservice.travel.TravelApi;
import jp.co.norvolin.flightnavi.webservice.travel.TravelReportDto;
import jp.co.norvolin.flightnavi.webservice.travel.TravelReportRequestDto;

public class TravelReportFragment extends RightMenuFragment
        implements View.OnClickListener, AdapterView.OnItemClickListener, AbsListView.OnScrollListener {

    public final static String TAG = TravelReportFragment.class.getName();

    /**
     * パラメータキー
     */
    public final static String KEY_AREA_TYPE = "area_type";
    /**
     * KEY_AREA_TYPE and KEY_AREA_KEY are read as strings, and KEY_IS_DOM and
     * KEY_VISIBLE_CLOSE_BUTTON as booleans. getArguments() must be set before onCreateView,
     * because that method reads it directly.
     */
    public final static String KEY_AREA_KEY = "area_key";
    public final static String KEY_IS_DOM = "is_dom";
    public final static String KEY_VISIBLE_CLOSE_BUTTON = "visible_close_button";

    /**
     * 一覧が空の時のメッセージ
     */
    private TextView mTravelListEmptyView;

    /**
     * 「もっと見る」表示エリア
     */
    private LinearLayout mMoreReportLayout;

    /**
     * プログレスバー
     */
    private ProgressBar mProgressBar;

    /**
     * 旅日記リスト
     */
    private ListView mTravelListView;

    /**
     * 旅日記リストのアダプタ
     */
    private TravelReportListAdapter mTravelListAdapter;

    /**
     * 全件取得した旅日記リスト
     */
    private List<TravelReportDto> mTravelReportList;

    /**
     * リクエストキュー
     */
    private RequestQueue mQueue;

    /**
     * 地図操作用
     */
    private MapOperation mMapOperation;

    /**
     * 旅日記API
     */
    private TravelApi mTravelApi;

    /*
     *もっと見るが押されたかどうか
     */
    private boolean isMore = false;




    /**
     * The host activity must implement MapOperation, or this cast throws ClassCastException. The
     * close button and row taps reach the host only through mMapOperation.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        /* MapOperation取得 */
        mMapOperation = (MapOperation) activity;

    }


    /**
     * The adapter, the empty-list message and the progress bar are all assigned before
     * getTravelReport is called, because its render callback uses each of them.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.travel_report, container, false);

        // 右パネルViewを取得
        rootView = view.findViewById(R.id.travel);

        // クローズボタン
        mCloseButton = (ImageView) view.findViewById(R.id.travel_close_button);
        // If the flag is false or absent, getBoolean returns false and the button is removed from
        // the layout instead of getting a listener.
        if (getArguments().getBoolean(KEY_VISIBLE_CLOSE_BUTTON)) {
            mCloseButton.setOnClickListener(this);
        } else {
            mCloseButton.setVisibility(View.GONE);
        }

        // 旅日記の一覧がない場合のメッセージ
        mTravelListEmptyView = (TextView) view.findViewById(R.id.travel_list_empty);

        //もっと見るボタン用のレイアウト
        mMoreReportLayout = (LinearLayout) view.findViewById(R.id.more_report);
        mMoreReportLayout.setOnClickListener(this);

        // 一覧
        mTravelListView = (ListView) view.findViewById(R.id.travel_list);
        mTravelListView.setOnItemClickListener(this);
        mTravelListView.setOnScrollListener(this);
        mTravelListView.setSelector(R.drawable.common_btn_tint_black);
        mTravelListView.setDrawSelectorOnTop(true);

        // リクエストキュー
        mQueue = Volley.newRequestQueue(getActivity());

        //旅日記API
        mTravelApi = new TravelApi(getActivity());

        // アダプタ
        mTravelListAdapter = new TravelReportListAdapter(getActivity(), 0, new ArrayList<TravelReportDto>(), mQueue);
        mTravelListView.setAdapter(mTravelListAdapter);

        // プログレスバー
        mProgressBar = (ProgressBar) view.findViewById(R.id.travel_progressbar);

        // 旅日記リスト取得
        Bundle bundle = getArguments();
        getTravelReport(
                bundle.getString(KEY_AREA_TYPE),
                bundle.getString(KEY_AREA_KEY),
                bundle.getBoolean(KEY_IS_DOM)
        );

        return view;
    }

    /**
     * 一覧取得
     * @see TravelApi
     */
    private void getTravelReport(String areaType, String areaKey, boolean isDom) {

        // 一覧が空の時のメッセージ
        mTravelListEmptyView.setVisibility(View.INVISIBLE);
        // The list is loaded afresh, so "more" is offered again for it.
        isMore = false;

        // リクエストパラメータ
        TravelReportRequestDto request = new TravelReportRequestDto();
        request.setAreaType(areaType);
        request.setAreaKey(areaKey);
        request.setDomInt(isDom);

        // 旅日記の一覧取得
        mTravelApi.get(request, new TravelApi.TravelReportResponseCallback() {

            /*
             * (非 Javadoc)
             * @see jp.co.norvolin.flightnavi.webservice.travel.TravelApi.TravelReportResponseCallback#render(java.util.List, boolean)
             */
            @Override
            public void render(List<TravelReportDto> list, boolean status) {
                // onDestroyView sets mTravelListAdapter to null, so this check drops a response
                // that arrives after the view is gone.
                if (mTravelListAdapter == null) {
                    // Fragment が破棄された後の場合
                    return;
                }

                // ステータス判定
                if (status) {


                        //全件をmember に渡す
                        mTravelReportList = list;
                    //全件リストが10件未満だった場合
                    if(list.size()<10){
                        //アダプタに渡す
                        mTravelListAdapter.addAll(list);

                    }else{
                        //先頭10件のデータをアダプタに渡す
                        List<TravelReportDto> newTravelList = new ArrayList<TravelReportDto>();
                        // Example: with 25 results, items 0–9 go to the adapter now and items
                        // 10–24 wait in mTravelReportList for the "more" click. With exactly 10
                        // results, all of them go in through the first branch, and onScroll then
                        // finds the list size equal to the row count and never shows the bar.
                        for(int i=0;i<10;i++){
                            newTravelList.add(list.get(i));
                        }
                        //アダプタへ渡す
                        mTravelListAdapter.addAll(newTravelList);
                    }

                } else {
                    // エラーアラート表示
                    new AlertDialogManager(getActivity()).errorDialog(
                            R.string.dlg_title_confirm,
                            R.string.m_032_msg_travel_report_error,
                            android.R.drawable.ic_dialog_alert);
                }
                // 旅日記が1件もない場合メッセージ表示
                if(mTravelListAdapter.isEmpty()){
                    // After a failure nothing has been added, so the empty message appears
                    // together with the error dialog. The progress bar below is hidden on both
                    // paths.
                    mTravelListEmptyView.setVisibility(View.VISIBLE);
                }

                //プログレスバー非表示
                mProgressBar.setVisibility(View.INVISIBLE);
            }
        });
    }

    /**
     * クローズボタンを非表示にする
     */
    public void invisibleCloseButton(){
        mCloseButton.setVisibility(View.GONE);
    }


    /**
     * 画面の選択された箇所を判定
     */
    @Override
    public void onClick(View v) {

        // ID
        switch (v.getId()) {

            // 右欄を閉じるボタン
            case R.id.travel_close_button:
            // Clears the inherited showRightMenuFlg and then asks the host activity to close the
            // panel.
            showRightMenuFlg = false;
            mMapOperation.closeRightMenu();
            break;

            //もっと見るボタン押下時処理
            case R.id.more_report:
            // Appends everything from index 10 onward, which is the part the load callback held
            // back. With 25 items this adds 15, giving 25 rows, and then scrolls to row 10, the
            // first added one.
            List<TravelReportDto> moreList = new ArrayList<TravelReportDto>();
            for(int j = 10; j < mTravelReportList.size(); j++){
                moreList.add(mTravelReportList.get(j));
            }
            mTravelListAdapter.addAll(moreList);
            mTravelListAdapter.notifyDataSetChanged();

            //追加した位置までスクロール
            mTravelListView.smoothScrollToPosition(10);
            // Setting isMore stops onScroll from showing the bar again for this list.
            isMore = true;
            mMoreReportLayout.setVisibility(View.GONE);
            break;
        }
    }

    /**
     * 旅日記を詳細画面に表示
     */
    boolean showTravel = false;
    /**
     * showTravel is set on the first tap and reset only in onActivityResult, so only one detail
     * screen can be started at a time. The selected DTO is taken from the list's adapter and
     * passed as an extra. The result is requested through the activity with
     * BaseMenuActivity.REQUEST_CODE.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        if(!showTravel){
            showTravel = true;
            // 下部バーをアクティブじゃない状態にする
            mMapOperation.inactiveMenuBar();
            // 右欄のクローズボタンを非表示にする
            mMapOperation.invisibleCloseButton();
            Intent intent = new Intent(getActivity(), TravelReportDetailActivity.class);
            intent.putExtra(TravelReportDetailActivity.KEY_TRAVEL_REPORT_EXTRA, ((TravelReportListAdapter)parent.getAdapter()).getItem(position));
            getActivity().startActivityForResult(intent, BaseMenuActivity.REQUEST_CODE);
        }
    }

    /**
     * 詳細画面からの戻りの際
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Runs for any request code or result code, so any result that reaches this fragment lets
        // row taps work again.
        showTravel = false;

    }


    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    /**
     * Shows the bar only while the last row is on screen, that is, when firstVisibleItem +
     * visibleItemCount == totalItemCount. Example: with 10 rows, first visible 4 and 6 visible,
     * the sum is 10 and the bar is shown; scrolling back to first visible 2 hides it. The check
     * totalItemCount != 0 also keeps mTravelReportList, which is null until a successful load,
     * from being read before rows exist.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
            int totalItemCount) {

        //もっと見るボタンが未押下で、未表示の旅日記がある場合

        if(!isMore && (totalItemCount != 0) && mTravelReportList.size() != totalItemCount ) {

            if(totalItemCount == firstVisibleItem + visibleItemCount) {
                mMoreReportLayout.setVisibility(View.VISIBLE);
            } else {
                mMoreReportLayout.setVisibility(View.GONE);
            }
        }

    }

    /**
     * Detaches the adapter and sets it to null, which is what render checks for. The adapter's
     * clear() also stops the request queue and cancels its requests.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();

        if (mTravelListView != null) {
            mTravelListView.setAdapter(null);
            mTravelListView = null;
        }

        if (mTravelListAdapter != null) {
            mTravelListAdapter.clear();
            mTravelListAdapter = null;
        }
    }
}
