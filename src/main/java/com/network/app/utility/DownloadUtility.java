/*
 * Hands web downloads to the system DownloadManager, and offers helpers that decide from a URL
 * whether it is a download and what to name the file. downloadFile sends the WebView cookies for
 * the URL with the request. It names the file from the quoted filename in Content-Disposition, or
 * else from URLUtil.guessFileName, saves it to the public Downloads directory and shows a toast.
 */
package com.network.app.utility;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.URLUtil;
import android.widget.Toast;

import com.network.app.AppConfig;
import com.network.app.R;

public class DownloadUtility {
    public static void downloadFile(Context context, String url, String useragent, String contentDisposition, String mimetype) {
        try {
            String fileName = null;

            Log.d("DownloadUtility", "url: " + url);
            Log.d("DownloadUtility", "userAgent: " + useragent);
            Log.d("DownloadUtility", "contentDisposition: " + contentDisposition);
            Log.d("DownloadUtility", "mimeType: " + mimetype);

            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));

            request.setMimeType(mimetype);
            // DownloadManager fetches the file outside the WebView, so the WebView's cookies for
            // this URL are passed along as a request header.
            String cookies = CookieManager.getInstance().getCookie(url);
            request.addRequestHeader("cookie", cookies);
            request.setDescription(context.getString(R.string.downloading_));

            // use contentDisposition as file title
            if ((contentDisposition != null) && (contentDisposition.toLowerCase().contains("filename"))) {
                int index = contentDisposition.toLowerCase().indexOf("filename");
                if (index != -1) {
                    String filenameString = contentDisposition.substring(index);
                    index = filenameString.indexOf("\"");
                    if (index != -1) {
                        filenameString = filenameString.substring(index + 1);
                        index = filenameString.indexOf("\"");
                        if (index != -1) {
                            fileName = baseName(filenameString.substring(0, index));
                        }
                    }
                }
            }

            // Also reached when baseName rejects the quoted name.
            if (fileName == null) {
                fileName = URLUtil.guessFileName(url, contentDisposition, mimetype);
            }

            request.setTitle(fileName);

            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);
            request.allowScanningByMediaScanner();
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);

            // get download service and enqueue file
            DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
            downloadManager.enqueue(request);
            Toast.makeText(context, context.getString(R.string.downloading_), Toast.LENGTH_LONG).show();
        } catch (Exception e) {
            e.printStackTrace();

            Toast.makeText(context, context.getString(R.string.error_message), Toast.LENGTH_LONG).show();
        }
    }

    // keep only the last path segment of a file name
    private static String baseName(String name) {
        // Whichever separator comes last, / or \, wins, so a\b/c.txt gives c.txt. Empty, . and ..
        // return null so the caller falls back to guessing.
        String base = name.substring(Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\')) + 1).trim();
        if (base.isEmpty() || base.equals(".") || base.equals(".."))
            return null;
        return base;
    }

    // check is this url pointed to a file
    public static boolean isDownloadableFile(String url) {
        // Extensions are matched against the lowercased URL, so entries in DOWNLOAD_FILE_TYPES
        // only match when written in lower case.
        String u = url.toLowerCase();
        for (String ext : AppConfig.DOWNLOAD_FILE_TYPES) {
            if (u.endsWith(ext) || u.contains(Constant.DOWNLOAD_URL))
                return true;
        }

        return false;
    }

    // get file name from url
    public static String getFileName(String url) {
        // For a path ending /Files/A.PDF?v=1, the query is cut, the rest lowercased and a.pdf
        // returned. A URL ending in a slash gives an empty string, and one with no slash gives the
        // current time in milliseconds.
        int x = url.indexOf("?");
        if (x > -1)
            url = url.substring(0, x);

        url = url.toLowerCase();
        x = url.lastIndexOf("/");
        if (x > -1) {
            url = url.substring(x + 1, url.length());
            return url;
        }

        return Long.toString(System.currentTimeMillis());
    }
}
