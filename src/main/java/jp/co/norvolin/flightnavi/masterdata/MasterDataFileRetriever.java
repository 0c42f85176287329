/*
 * Starts an asynchronous download of the airport file into the local file that AirportFile
 * provides, then returns that same object at once. The download is most likely still running when
 * the method returns, so the file may be incomplete. Both handlers only pass through to the base
 * class.
 */
package jp.co.norvolin.flightnavi.masterdata;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.FileAsyncHttpResponseHandler;

import java.io.File;

import jp.co.norvolin.flightnavi.masterdata.file.AirportFile;

import org.apache.http.Header;

public class MasterDataFileRetriever {

  public AirportFile getAirportFile() {
    AirportFile airportFile = new AirportFile();
    AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
    // FileAsyncHttpResponseHandler writes the response body into airportFile.asFile() and reports
    // the result on a callback.
    asyncHttpClient.get(airportFile.getDownloadUrl(), new FileAsyncHttpResponseHandler(airportFile.asFile()) {
      @Override
      public void onFailure(int statusCode, Throwable throwable, File file) {
        super.onFailure(statusCode, throwable, file);
      }

      @Override
      public void onSuccess(int statusCode, Header[] headers, File file) {
        super.onSuccess(statusCode, headers, file);
      }
    });
    return airportFile;
  }
}
