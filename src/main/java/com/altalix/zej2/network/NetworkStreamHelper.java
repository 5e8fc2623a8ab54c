/*
 * Streams a URL to a local file in 10 KB chunks and reports progress through callbacks. The
 * current connection and a cancel flag are shared statics, so another thread can abort with
 * disconnect() or by setting the flag. The completion callback runs only for a download that
 * finished without cancellation or exception.
 */
package com.altalix.zej2.network;

import com.altalix.zej2.interfaces.MyAction;
import com.altalix.zej2.io.FileHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class NetworkStreamHelper {
    /**
     * Checked after each read; setting it true stops the loop, and the download then resets it to
     * false.
     */
    public  static boolean bCancelDownloadFile;

    /**
     * Holds the connection of the download in progress so disconnect() can close it from outside.
     */
    public static HttpURLConnection con = null;

    public static void disconnect() {
        if (con != null) {
            con.disconnect();
            con = null;
        }
    }

    public static void DownloadFile(String strUrl,
                              String strPath, MyAction downloadProgressChangedAction,
                              MyAction downloadCompletedAction) throws Exception {
        // Clears any cancel request left over from earlier, so a new download always starts
        // running.
        bCancelDownloadFile = false;
        URL url = new URL(strUrl);
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        con = conn;
        InputStream is = null;
        FileOutputStream fos = null;
        try {
            is = conn.getInputStream();
            File file = FileHelper.CreateFile(strPath);
            if (!file.exists()) {
                file.createNewFile();
            }
            // Returns -1 when the server sends no length, so progress callbacks may see a negative
            // total.
            long totalLen = conn.getContentLength();
            long curLen = 0;
            fos = new FileOutputStream(file);
            byte[] buffer = new byte[1024 * 10];
            int len = -1;
            // Each read adds at most 10240 bytes to curLen, so a 25,000-byte body triggers at
            // least three progress calls.
            while ((len = is.read(buffer)) != -1 && !bCancelDownloadFile) {
                fos.write(buffer, 0, len);
                curLen += len;
                if (downloadProgressChangedAction != null)
                    downloadProgressChangedAction.OnAction(totalLen, curLen);
            }
            fos.flush();
        } finally {
            try {
                if (fos != null)
                    fos.close();
            } finally {
                try {
                    if (is != null)
                        is.close();
                } finally {
                    conn.disconnect();
                    // Clears the shared field only if no newer download has replaced it.
                    if (con == conn)
                        con = null;
                }
            }
        }
        if (!bCancelDownloadFile) {
            if (downloadCompletedAction != null)
                downloadCompletedAction.OnAction();
        } else
            bCancelDownloadFile = false;
    }
}
