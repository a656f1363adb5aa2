/*
 * Downloads the config body over HTTP from the request's address and caches the text exactly as
 * received, without decoding or checking its format. Any missing address, non-200 status, empty
 * body or I/O error yields UPDATEFAILED and leaves the cache untouched. The last update time is
 * not written here.
 */
package com.ads.control.update;

import android.content.Context;

import com.ads.control.adController.ControllerCodes;
import com.ads.control.utils.ConfigPrefs;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 从服务器获取配置，成功后原样缓存
 */
public class ConfigUpdater {

    public static ControllerCodes update(Context context, ConfigRequest request) {
        // No address configured, so nothing is fetched.
        if (request.getUrl() == null) {
            return ControllerCodes.UPDATEFAILED;
        }
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(request.getUrl()).openConnection();
            // Only a plain 200 counts; redirects or other success codes fail without the body
            // being read.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return ControllerCodes.UPDATEFAILED;
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                body.write(buffer, 0, n);
            }
            in.close();
            // An empty body would otherwise overwrite a good cached config with an empty string.
            if (body.size() == 0) {
                return ControllerCodes.UPDATEFAILED;
            }
            // Stored raw; readers of ConfigPrefs must decode it, as the tests store Base64 text
            // there.
            ConfigPrefs.setConfig(context, body.toString("UTF-8"));
            return ControllerCodes.UPDATESUCCESS;
        } catch (IOException e) {
            e.printStackTrace();
            return ControllerCodes.UPDATEFAILED;
        } finally {
            // Runs on every return path, including the early failures above.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
