package org.ralnorix.app.android.digisis.broadcustreceiver;

/**
 * One line of the sync log shown by the notification screens: a title, the type it is grouped
 * under, and an optional date (a null or empty date is not shown).
 */
public class NotificationItem {

    private String title;
    private String type;
    private String date;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getDate() {
        return date;
    }
}
