/*
 * Downloads a file by HTTP GET into the root of external storage, named after the last path
 * segment of the URL, and returns its absolute path, or null when an I/O step fails.
 */
package com.alsaza.haierkongtiao.util;

import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpUtils {

    /**
     * 下载安装包到SD卡
     * @return 文件路径，失败时为null
     */
    public static String downLoadApk(String url) {
        // The name is everything after the last slash, e.g. a URL ending in /app-release.apk saves
        // app-release.apk; an existing file of that name is overwritten.
        File file = new File(Environment.getExternalStorageDirectory(),
                url.substring(url.lastIndexOf("/") + 1));
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setRequestMethod("GET");
            // Ten seconds to connect; no read timeout is set here.
            conn.setConnectTimeout(10 * 1000);
            InputStream in = conn.getInputStream();
            OutputStream out = new FileOutputStream(file);
            byte[] buffer = new byte[4096];
            int len;
            // read returns -1 at end of stream; each chunk of up to 4096 bytes is written as it
            // arrives.
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            out.close();
            in.close();
            conn.disconnect();
            return file.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
