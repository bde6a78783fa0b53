package org.ralnorix.app.android.digisis.utility;

import android.util.Base64;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * File helpers.
 */
public class FileOperaion {

    /**
     * Decodes Base64 text and writes the bytes to filePath, making its folders first. A failure
     * is only printed; no file is left half written.
     */
    public static void writeImageToFile(String filePath, String base64Data) {
        File file = new File(filePath);
        try {
            byte[] bytes = Base64.decode(base64Data, Base64.DEFAULT);
            if (file.getParentFile() != null)
                file.getParentFile().mkdirs();
            OutputStream out = new FileOutputStream(file);
            try {
                out.write(bytes);
            } finally {
                out.close();
            }
        } catch (IOException | IllegalArgumentException e) {
            e.printStackTrace();
            if (file.isFile())
                file.delete();
        }
    }
}
