package org.ralnorix.app.android.digisis.activity.ui.login;

/**
 * Class exposing authenticated user details to the UI.
 */
class LoggedInUserView {
    /**
     * Holds only the name shown to the user; it is set once in the constructor and never changed.
     */
    private String displayName;

    LoggedInUserView(String displayName) {
        this.displayName = displayName;
    }

    String getDisplayName() {
        return displayName;
    }
}
