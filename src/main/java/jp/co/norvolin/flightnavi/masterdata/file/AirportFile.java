/*
 * Holds a fixed download URL and a File made in the constructor, returning both unchanged.
 */
package jp.co.norvolin.flightnavi.masterdata.file;

import java.io.File;

public class AirportFile {
    private File actual;
    private static final String URL = "";

    public AirportFile() {
        this.actual = new File("");
    }

    public String getDownloadUrl() {
        return URL;
    }

    public File asFile() {
        return this.actual;
    }
}
