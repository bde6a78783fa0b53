/*
 * A single-method callback that passes a file path string to its implementer.
 */
package org.ralnorix.app.android.digisis;

public interface OnDownloadFileCompleteListener {
    public void OnDownloadFileCompleteListener(String filePath);
}
