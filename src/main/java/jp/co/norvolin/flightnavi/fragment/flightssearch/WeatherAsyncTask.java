/*
 * Fetches weather for a list of city codes off the main thread. doInBackground POSTs the first
 * parameter as cityCodeList to a fixed endpoint and parses the reply with WeatherParser.
 * onPostExecute then reports on the main thread: a non-null list goes to onExecute, and a null
 * result goes to onCancelled.
 */
package jp.co.norvolin.flightnavi.fragment.flightssearch;

import android.content.Context;
import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.List;

import jp.co.norvolin.flightnavi.common.http.NetworkUtil;
import jp.co.norvolin.flightnavi.masterdata.Weather;
import jp.co.norvolin.flightnavi.masterdata.WeatherParser;
import jp.co.norvolin.flightnavi.util.FlightNaviUtil;

/**
 * ****************************************************************************
 * 天気情報取得の非同期タスク
 * *****************************************************************************
 */
public class WeatherAsyncTask extends
        AsyncTask<String, Integer, List<Weather>> {

    /**
     * コンテキスト
     */
    private Context context;

    /**
     * 非同期コールバック：天気情報
     */
    public interface AsyncCallbackWeather {
        /**
         * Called when the result is null: no connectivity, no response, or a null result from the
         * parser.
         */
        public void onCancelled();

        public void onExecute(List<Weather> weatherList);
    }

    private AsyncCallbackWeather asyncCallback = null;

    /**
     * コンストラクタ
     *
     * @param context         コンテキスト
     * @param asyncCallback   非同期コールバックインスタンス
     */
    public WeatherAsyncTask(Context context, AsyncCallbackWeather asyncCallback) {
        this.context = context;
        this.asyncCallback = asyncCallback;
    }

    /**
     * 非同期でバックグラウンド処理を実行
     *
     * @param params パラメータ（先頭に都市コードリスト）
     */
    @Override
    protected List<Weather> doInBackground(String... params) {
        // Returns null without connectivity, which onPostExecute turns into onCancelled.
        if (!FlightNaviUtil.isConnectedNetwork(context)) {
            return null;
        }

        List<String[]> data = new ArrayList<String[]>();
        // Only params[0] is read, so execute must be given the code list as its first argument;
        // with no arguments this line throws.
        data.add(new String[]{"cityCodeList", params[0]});

        String response = NetworkUtil.connectPostUrl("https://www.airline.example/cgi-bin/app/common_rn/weatherExchangeInfo.cgi", data, "UTF-8");

        if (response == null) {
            return null;
        }

        WeatherParser weatherParser = new WeatherParser();
        return weatherParser.parse(response, null);
    }


    @Override
    protected void onPreExecute() {
    }

    /**
     * 非同期処理が終了した後の処理
     *
     * @param result 非同期処理の戻り値。パースした天気情報リストを返す
     */
    @Override
    protected void onPostExecute(List<Weather> result) {
        // asyncCallback must be non-null here. The constructor stores whatever it is given without
        // checking.
        if (result != null) {
            asyncCallback.onExecute(result);
        } else {
            // AsyncTask.cancel skips onPostExecute, so a cancelled task calls neither callback.
            asyncCallback.onCancelled();
        }
    }

    /**
     * 処理中止
     */
    @Override
    protected void onCancelled() {
    }
}
