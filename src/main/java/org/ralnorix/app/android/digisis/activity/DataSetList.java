package org.ralnorix.app.android.digisis.activity;

/**
 * One entry of the support screen's grid: the link of a video.
 */
public class DataSetList {

    private String url;

    public DataSetList(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}
