package org.ralnorix.app.android.digisis.utility;

import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.provider.Settings;
import android.widget.PopupMenu;

import androidx.exifinterface.media.ExifInterface;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.sql.Time;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.ralnorix.app.android.digisis.R;
import org.ralnorix.app.android.digisis.model.AppVersionHistory;
import org.ralnorix.app.android.digisis.model.ImageVault;
import org.ralnorix.app.android.digisis.model.KeyValue;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * General helpers: dates and times, the device id, the app version, images, and parsing.
 */
public class Utility {

    /* ------------------------------------------------------------------ dates and times */

    /**
     * Formats a millisecond time with the given format. The shared formats of Constants are used
     * from several threads, so the format is locked while it works.
     */
    public static String getDateTimeFromMillisecond(long millisecond, SimpleDateFormat format) {
        synchronized (format) {
            return format.format(new Date(millisecond));
        }
    }

    /**
     * Parses a date text with the given format into milliseconds.
     */
    public static long getMillisecondFromDate(String date, SimpleDateFormat format) throws ParseException {
        synchronized (format) {
            return format.parse(date).getTime();
        }
    }

    /**
     * The time of day of a date as a Time, built the same way as Time.valueOf("HH:mm:ss"), so it
     * compares with the cut-off times read from the database. Milliseconds are dropped.
     */
    public static Time getTime(Date date) {
        return Time.valueOf(new SimpleDateFormat("HH:mm:ss", Locale.ENGLISH).format(date));
    }

    /**
     * Turns a 24-hour "H:mm" time into 12-hour form, e.g. "14:05" gives "02:05 PM".
     */
    public static String get12HourTimeFormat(String time) throws ParseException {
        Date date = new SimpleDateFormat("H:mm", Locale.ENGLISH).parse(time);
        return new SimpleDateFormat("hh:mm a", Locale.ENGLISH).format(date);
    }

    /**
     * Whole years from the given birth date to today.
     */
    public static long getAgeInYear(Date birthDate) {
        Calendar birth = Calendar.getInstance();
        birth.setTime(birthDate);
        Calendar today = Calendar.getInstance();
        long age = today.get(Calendar.YEAR) - birth.get(Calendar.YEAR);
        if (today.get(Calendar.MONTH) < birth.get(Calendar.MONTH)
                || (today.get(Calendar.MONTH) == birth.get(Calendar.MONTH)
                && today.get(Calendar.DAY_OF_MONTH) < birth.get(Calendar.DAY_OF_MONTH))) {
            age--;
        }
        return age;
    }

    /**
     * The day before the given date, in the same format. This is the fallback used when the
     * school calendar has no working day before the date. Text that cannot be parsed is returned
     * unchanged.
     */
    public static String getPreviousWorkingDay(String date, SimpleDateFormat format) {
        try {
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(getMillisecondFromDate(date, format));
            calendar.add(Calendar.DAY_OF_MONTH, -1);
            return getDateTimeFromMillisecond(calendar.getTimeInMillis(), format);
        } catch (ParseException e) {
            e.printStackTrace();
            return date;
        }
    }

    /* ------------------------------------------------------------------ device and app */

    /**
     * The device id sent to the gateway and shown in the device dialog. Apps cannot read the IMEI
     * from Android 10 on, so this is Settings.Secure.ANDROID_ID; null when the system has none.
     */
    public static String getIMEInumber(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * Whether a device may open the settings without the admin PIN. No device is named anywhere,
     * so none is permitted.
     */
    public static boolean isIMEIPermitted(String imei) {
        return false;
    }

    /**
     * Shows the device id in a dialog, or a warning when the device has none.
     */
    public static void showDeviceIDDialog(Context context) {
        String deviceId = getIMEInumber(context);
        new AlertDialog.Builder(context)
                .setTitle(R.string.text_unique_id)
                .setMessage(deviceId != null ? deviceId : context.getString(R.string.msg_device_unique_id_warning))
                .setPositiveButton(R.string.common_ok, null)
                .show();
    }

    /**
     * The versionCode of this app, or 0 when the package cannot be read.
     */
    public static int getAppVersionCode(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * The versionName of this app, or "" when the package cannot be read.
     */
    public static String getVersionName(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Makes the popup show its item icons.
     */
    public static void setForceShowIcon(PopupMenu popupMenu) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            popupMenu.setForceShowIcon(true);
            return;
        }
        try {
            Field field = PopupMenu.class.getDeclaredField("mPopup");
            field.setAccessible(true);
            Object helper = field.get(popupMenu);
            Method method = helper.getClass().getMethod("setForceShowIcon", boolean.class);
            method.invoke(helper, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /* ------------------------------------------------------------------ text and numbers */

    /**
     * MD5 of the UTF-8 bytes, as 32 lower-case hex digits.
     */
    public static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format(Locale.ENGLISH, "%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The number in the text, or 0 when the text is null, empty or not a number.
     */
    public static int parseInt(String text) {
        try {
            return Integer.parseInt(text.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * The number in the text, or 0 when the text is null, empty or not a number.
     */
    public static long parseLong(String text) {
        try {
            return Long.parseLong(text.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Position of the item whose key equals key, or 0 (the first item) when there is none.
     */
    public static int getPosition(List<KeyValue> items, String key) {
        if (items != null && key != null) {
            for (int i = 0; i < items.size(); i++) {
                if (key.equals(items.get(i).getKey()))
                    return i;
            }
        }
        return 0;
    }

    /* ------------------------------------------------------------------ JSON replies */

    /**
     * Reads the newest app version from an APP_VERSION_HISTORY reply's data object (the
     * app_version_history columns in lower case). Null when the object holds no version.
     */
    public static AppVersionHistory parseAppVersionHistoryJSON(JSONObject data) {
        if (data == null || !data.has("version_id") || data.isNull("version_id"))
            return null;
        AppVersionHistory history = new AppVersionHistory();
        history.setVersionId(data.optLong("version_id"));
        history.setVersionName(JsonParser.getString(data, "version_name"));
        history.setVersionNumber(data.optLong("version_number"));
        history.setVersionDesc(JsonParser.getString(data, "version_desc"));
        history.setAppName(JsonParser.getString(data, "app_name"));
        history.setLangCode(JsonParser.getString(data, "lang_code"));
        history.setAppPath(JsonParser.getString(data, "app_path"));
        history.setReleaseDate(data.optLong("release_date"));
        history.setUpdateDesc(JsonParser.getString(data, "update_desc"));
        history.setNotification(JsonParser.getString(data, "update_notification"));
        return history;
    }

    /**
     * Image rows of a MY_DATA reply. Like the table import, each column is read from its
     * lower-case key, else its upper-case key. Rows that cannot be read are skipped.
     */
    public static ArrayList<ImageVault> getImageVaults(JSONArray rows) {
        ArrayList<ImageVault> imageVaults = new ArrayList<ImageVault>();
        if (rows == null)
            return imageVaults;
        for (int i = 0; i < rows.length(); i++) {
            try {
                JSONObject row = rows.getJSONObject(i);
                ImageVault imageVault = new ImageVault();
                imageVault.setImgId(optColumnLong(row, "img_id"));
                imageVault.setImgRef(optColumnLong(row, "img_ref"));
                imageVault.setImagePath(optColumnText(row, "image_path"));
                imageVault.setSchId(optColumnLong(row, "sch_id"));
                imageVault.setUserId(optColumnLong(row, "user_id"));
                imageVault.setGenTime(optColumnText(row, "gen_time"));
                imageVaults.add(imageVault);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return imageVaults;
    }

    private static String optColumnText(JSONObject row, String column) {
        String value = JsonParser.getString(row, column.toLowerCase(Locale.ENGLISH));
        return value != null ? value : JsonParser.getString(row, column.toUpperCase(Locale.ENGLISH));
    }

    private static long optColumnLong(JSONObject row, String column) {
        String lower = column.toLowerCase(Locale.ENGLISH);
        if (row.has(lower) && !row.isNull(lower))
            return row.optLong(lower);
        return row.optLong(column.toUpperCase(Locale.ENGLISH));
    }

    /* ------------------------------------------------------------------ images */

    /**
     * Decodes an image file scaled down by powers of two while both sides stay at least size
     * pixels; size 0 or less decodes it whole. Null when the file cannot be decoded.
     */
    public static Bitmap decodeImageFile(String path, int size) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, bounds);

        int scale = 1;
        if (size > 0) {
            while (bounds.outWidth / scale / 2 >= size && bounds.outHeight / scale / 2 >= size) {
                scale *= 2;
            }
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = scale;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * Decodes fromPath as decodeImageFile does with size, and saves it to toPath as JPEG with the
     * given quality (0-100), making the folders of toPath first. Nothing is written when the
     * image cannot be decoded.
     */
    public static void decodeAndSaveImageFile(String fromPath, String toPath, long size, long quality) {
        Bitmap bitmap = decodeImageFile(fromPath, (int) size);
        if (bitmap == null)
            return;
        File toFile = new File(toPath);
        if (toFile.getParentFile() != null)
            toFile.getParentFile().mkdirs();
        writeJpeg(bitmap, toFile, (int) quality);
    }

    /**
     * Turns the pixels of a camera JPEG upright as its EXIF orientation says, and saves it over
     * itself. Upright images and missing files are left as they are.
     */
    public static void imageOrientation(String path) {
        try {
            ExifInterface exif = new ExifInterface(path);
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            int degrees;
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degrees = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    degrees = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    degrees = 270;
                    break;
                default:
                    return;
            }
            Bitmap bitmap = BitmapFactory.decodeFile(path);
            if (bitmap == null)
                return;
            Matrix matrix = new Matrix();
            matrix.postRotate(degrees);
            Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            writeJpeg(rotated, new File(path), 100);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private static void writeJpeg(Bitmap bitmap, File file, int quality) {
        try {
            OutputStream out = new FileOutputStream(file);
            try {
                bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
            } finally {
                out.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * The file path of a picked image: the media store's DATA column, else the URI's own path.
     */
    public static String getRealPathFromURI(Context context, Uri uri) {
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                String path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
                if (path != null)
                    return path;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return uri.getPath();
    }
}
