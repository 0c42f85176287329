/*
 * Holds a startup image's source URL and the file name it is saved under.
 */
package jp.co.norvolin.flightnavi.masterdata;

/**
 * 起動画像の取得元 URL と保存ファイル名。
 */
public class StartupImage {
    private String mUrl;
    private String mFileName;

    public String getUrl() {
        return mUrl;
    }

    public void setUrl(String url) {
        this.mUrl = url;
    }

    public String getFileName() {
        return mFileName;
    }

    public void setFileName(String fileName) {
        this.mFileName = fileName;
    }
}
