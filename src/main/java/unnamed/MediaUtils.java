/*
 * Static helpers that turn byte counts, durations and HH:MM:SS strings into text or numbers, build
 * output paths that do not clash, pull names and extensions out of paths, and resolve content or
 * document Uris to file-system paths through the media store. Media scanner broadcasts and
 * content-resolver deletes keep the device media library in step with files that are written or
 * removed. The methods do not depend on any state between calls, so they can be called in any
 * order. Several of them catch and print their own exceptions and fall back to 0, an empty string
 * or null.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.text.Html;
import android.text.Spanned;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.dralatro.formatfactort.R;

import java.io.File;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class MediaUtils {

    public static boolean debugEnabled = false;

    // API 24 and above use the overload that takes flags
    public static Spanned toSpanned(String html) {
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) ? Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY) : Html.fromHtml(html);
    }

    // 内存媒体库的更新
    public static void scanFile(Context context, File file) {
        // Asks the system media scanner, by broadcast, to index the file so that other apps can
        // list it; any failure is only printed.
        try {
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            Uri uri = Uri.fromFile(file);
            intent.setData(uri);
            context.sendBroadcast(intent);
        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    /**
     * fileType 2 deletes the audio media-store row whose _data column equals the file's absolute
     * path; every other value targets the video table instead. Errors are printed, not thrown.
     */
    public static void deleteMediaFile(Context context, File file, int fileType) {
        try {
            ContentResolver contentResolver = context.getContentResolver();
            switch (fileType) {
                case 2: //audio
                    contentResolver.delete(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,//音频媒体库
                            "_data=?",
                            new String[]{file.getAbsolutePath()});
                    break;
                default: //video
                    contentResolver.delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,//视屏媒体库
                            "_data=?",
                            new String[]{file.getAbsolutePath()});
            }
        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    /**
     * Builds a warning-style SweetAlertDialog with a fixed title and shows it at once; the context
     * has to be one that can host a dialog.
     */
    public static void showErrorDialog(Context context, String description) {
        new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE)
                .setTitleText("Oops...")
                .setContentText(description)
                .show();
    }

    public static void showInfoDialog(Context context, String description) {
        new SweetAlertDialog(context, SweetAlertDialog.NORMAL_TYPE)
                .setTitleText("information")
                .setContentText(description)
                .show();
    }

    /**
     * Picks the 1024-based unit from log10(size)/log10(1024), capped at the last unit, and then
     * divides size by 1024 to that power. For example, 1536 gives a ratio of about 1.06, so
     * digitGroups is 1 and 1536/1024 formats as 1.50 with the kilobyte label. Zero or negative
     * sizes return "0 B" at once, without reading the localized units.
     */
    public static String formatSize(double size, Context context) {
        if (size <= 0) {
            return "0 B";
        }
        // The labels are in ascending order, so each index equals the power of 1024 that it stands
        // for.
        final String[] units = new String[]{context.getString(R.string.unit_byte), context.getString(R.string.unit_kilobyte), context.getString(R.string.unit_megabyte), context.getString(R.string.unit_gigabyte), context.getString(R.string.unit_terrabyte)};
        final Short bKB = 1024;
        int digitGroups = (int) (Math.log10(size) / Math.log10(bKB));
        if (digitGroups >= units.length) {
            digitGroups = units.length - 1;
        }
        double d = size / Math.pow(bKB, digitGroups);
        String mask = "%,.2f";
        // Plain byte counts are whole numbers, so they print with no decimals; larger units keep
        // two places and grouping separators.
        if (digitGroups == 0) {
            mask = "%,.0f";
        }
        // The inner format builds a pattern such as "%,.2f %s", where the doubled percent sign
        // survives as one; the outer format then fills in the value and the unit.
        return String.format(String.format("%s %%s", mask), d, units[digitGroups]);
    }

    /**
     * Returns the text after the first occurrence of start, up to the next occurrence of end after
     * it. It returns an empty string when start or end is not found. For example, ("a[b]c", "[",
     * "]") gives "b".
     */
    public static String substringBetween(String msg, String start, String end) {
        int startPos = msg.indexOf(start, 0);
        if (startPos >= 0) {
            startPos += start.length();
            int endPos = msg.indexOf(end, startPos);
            if (endPos > 0) {
                return msg.substring(startPos, endPos);
            }
        }
        return "";
    }

    /**
     * Reads the first three colon-separated fields as hours, minutes and whole seconds, and
     * ignores any further fields. "01:02:03" gives 3723 s, so 3723000 ms. With fewer than three
     * fields the result is 0. A field that is not a plain integer, such as "03.50", or a null
     * input throws inside the try, and the method returns 0.
     */
    public static long parseTimeToMillis(String durationStr) {
        long result = 0;
        try {
            durationStr = durationStr.trim();
            if (durationStr.length() == 0) return 0;
            String[] tokens = durationStr.split(":");
            if (tokens.length >= 3) {
                final long seconds = (Long.parseLong(tokens[0]) * 60 * 60) + (Long.parseLong(tokens[1]) * 60) + Long.parseLong(tokens[2]);
                result = seconds * 1000;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return result;
    }

    /**
     * Parses the same way as parseTimeToMillis, but returns the seconds without multiplying by
     * 1000.
     */
    public static long parseTimeToSeconds(String durationStr) {
        long result = 0;
        try {
            durationStr = durationStr.trim();
            if (durationStr.length() == 0) return 0;
            String[] tokens = durationStr.split(":");
            if (tokens.length >= 3) {
                result = ((Long.parseLong(tokens[0]) * 60 * 60) + (Long.parseLong(tokens[1]) * 60) + Long.parseLong(tokens[2]));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return result;
    }


    /**
     * Lower-cases only the extension, then appends (1), (2) and so on to the base name until no
     * file exists at that path. For example, "out" and ".MP4" in a directory that already holds
     * out.mp4 give out(1).mp4. The parts are joined as they are, so saveDir needs its trailing
     * separator and fileExt needs its dot.
     */
    public static String uniquePath(String saveDir, String justFileName, String fileExt) {
        fileExt = fileExt.toLowerCase();
        String filePath = saveDir + justFileName + fileExt;
        int count = 1;
        while (new File(filePath).exists()) {
            filePath = saveDir + justFileName + "(" + count + ")" + fileExt;
            count++;
        }
        return filePath;
    }

    /**
     * Truncates to whole seconds and splits the value into hours, minutes and seconds, padding
     * each to two digits. 3723500 ms gives "01:02:03". Hours are not capped, so 100 hours prints
     * as "100".
     */
    public static String formatDurationMillis(int durationMillis) {
        String duration = "";
        int seconds = durationMillis / 1000;
        int sec = seconds % 60; // seconds within the minute
        int minutes = seconds / 60; // convert to minutes
        int min = minutes % 60; // minutes within the hour
        int hours = minutes / 60; // convert to hours

        String hoursStr = String.valueOf(hours);
        String minStr = String.valueOf(min);
        String secStr = String.valueOf(sec);
        duration = (hoursStr.length() == 1 ? "0" + hoursStr : hoursStr) + ":" + (minStr.length() == 1 ? "0" + minStr : minStr) + ":" + (secStr.length() == 1 ? "0" + secStr : secStr);
        return duration;
    }

    public static String formatTimeWithMillis(long mills) {
        // Each field subtracts the larger units already counted. For 3723456 ms: 1 hour, 62-60 = 2
        // minutes, 3723-3720 = 3 seconds and 456 ms, which gives "01:02:03.456".
        return String.format("%02d:%02d:%02d.%03d", TimeUnit.MILLISECONDS.toHours(mills),
                TimeUnit.MILLISECONDS.toMinutes(mills) -
                        TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(mills)),
                TimeUnit.MILLISECONDS.toSeconds(mills) -
                        TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(mills)), mills % 1000);
    }

    public static String formatTimeWithTenths(long mills) {
        // Same as formatTimeWithMillis but keeps only tenths: 456 ms becomes 456/100 = 4, so the
        // result is "01:02:03.4".
        return String.format("%02d:%02d:%02d.%01d", TimeUnit.MILLISECONDS.toHours(mills),
                TimeUnit.MILLISECONDS.toMinutes(mills) -
                        TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(mills)),
                TimeUnit.MILLISECONDS.toSeconds(mills) -
                        TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(mills)), (mills % 1000) / 100);
    }

    public static String getExtension(String fileName) {
        // Returns the text after the last dot. With no dot, lastIndexOf gives -1, so the whole
        // name comes back; "a.tar.gz" yields "gz".
        return fileName.substring(fileName.lastIndexOf(".") + 1, fileName.length());
    }

    public static String getFileName(String url) {

        String filename = "";

        // A lazy prefix followed by a final run of characters that are neither slash nor
        // backslash, anchored at the end, so group 1 is the last path segment. A trailing
        // separator means no match and an empty result.
        Pattern p = Pattern.compile(".*?([^\\\\/]+)$");
        Matcher m = p.matcher(url);
        if (m.find()) {
            filename = m.group(1);
        }
        return filename;
    }


    /**
     * Casts each element to String, so a list that holds any other type throws ClassCastException;
     * the raw List type keeps the compiler from checking this.
     */
    public static String[] toStringArray(List list) {
        String[] result = new String[list.size()];
        for (int i = 0; i < list.size(); i++) {
            result[i] = (String) list.get(i);
        }
        return result;
    }

    /**
     * Document Uris from the three system providers are either turned straight into a path or
     * rewritten into a media-store query Uri with an _id selection. Content Uris are then queried
     * for the _data column, and file Uris return their own path.
     */
    @SuppressLint("NewApi")
    public static String getPathFromUri(final Context context, final Uri uri) {
        Uri finalUri = uri;
        String selection = null;
        String[] selectionArgs = null;

        // Uri is different in versions after KITKAT (Android 4.4), we need to
        // deal with different Uris.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && DocumentsContract.isDocumentUri(context.getApplicationContext(), uri)) {
            if ("com.android.externalstorage.documents".equals(uri.getAuthority())) {
                final String docId = DocumentsContract.getDocumentId(uri);
                final String[] split = docId.split(":");
                // External-storage document ids look like "primary:Movies/a.mp4"; the part after
                // the colon is appended to the external storage root.
                return Environment.getExternalStorageDirectory() + "/" + split[1];
            } else if ("com.android.providers.downloads.documents".equals(uri.getAuthority())) {
                final String docId = DocumentsContract.getDocumentId(uri);
                // Newer versions give "raw:" and the file's path, or "msf:" and the file's row id in
                // the media store's files table, in place of a numeric download id.
                if (docId.startsWith("raw:")) {
                    return docId.substring(4);
                } else if (docId.startsWith("msf:")) {
                    // msf ids are rows of the media-store files table, so the query filters that
                    // table by _id.
                    finalUri = MediaStore.Files.getContentUri("external");
                    selection = "_id=?";
                    selectionArgs = new String[]{docId.substring(4)};
                } else {
                    // Plain ids are parsed as numeric download ids and appended to the public
                    // downloads content Uri.
                    finalUri = ContentUris.withAppendedId(
                            Uri.parse("content://downloads/public_downloads"), Long.valueOf(docId));
                }
            } else if ("com.android.providers.media.documents".equals(uri.getAuthority())) {
                final String docId = DocumentsContract.getDocumentId(uri);
                // Media ids take the form type:rowId. The type picks the images, video or audio
                // table, and the row id becomes the _id argument. An unknown type leaves finalUri
                // as the document Uri itself.
                final String[] split = docId.split(":");
                final String type = split[0];

                if ("image".equals(type)) {
                    finalUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                } else if ("video".equals(type)) {
                    finalUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                } else if ("audio".equals(type)) {
                    finalUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                }

                selection = "_id=?";
                selectionArgs = new String[]{split[1]};
            }
        }
        String filePath = null;
        if ("content".equalsIgnoreCase(finalUri.getScheme())) {
            String[] projection = new String[]{MediaStore.Files.FileColumns.DATA};
            Cursor cursor = null;
            try {
                // A null cursor or a missing _data column throws into the catch, so the method
                // falls through to null instead of failing.
                cursor = context.getContentResolver().query(finalUri, projection, selection, selectionArgs, null);
                int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATA);
                if (cursor.moveToFirst()) {
                    filePath = cursor.getString(columnIndex);
                    cursor.close();
                    return filePath;
                }
                cursor.close();

            } catch (Exception ex) {
                if (cursor != null) {
                    cursor.close();
                }
            }
        } else if ("file".equalsIgnoreCase(finalUri.getScheme())) {
            return finalUri.getPath();
        }

        // Reached for other schemes, an empty cursor or a failed query.
        return null;
    }

}
