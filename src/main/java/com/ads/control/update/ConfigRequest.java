/*
 * Reads the config server address from the host app's manifest meta-data once, at construction. If
 * the meta-data or the key is absent, or the package lookup fails, the address stays null, and
 * ConfigUpdater then reports a failed update without any network call.
 */
package com.ads.control.update;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * 获取配置的请求，服务器地址由宿主应用在manifest的meta-data中给出
 */
public class ConfigRequest {
    private static final String CONFIG_URL_KEY = "com.ads.control.CONFIG_URL";

    private String url;

    public ConfigRequest(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // metaData is null when the manifest declares no meta-data at all.
            if (info.metaData != null) {
                url = info.metaData.getString(CONFIG_URL_KEY);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /** Null when the app sets no address. */
    public String getUrl() {
        return url;
    }
}
