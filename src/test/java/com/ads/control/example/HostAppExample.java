/*
 * Walks through a host app's use of the library in a Robolectric run. It serves the config.json
 * resource next to this class over loopback HTTP, and puts that address in the app's meta-data
 * before the manager is created. It then prints the scenes from the bundled config and polls until
 * an update changes them. Last, it prints the updated answers.
 */
package com.ads.control.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;

import com.ads.control.adController.ControllerManager;
import com.ads.control.stubs.ConfigServer;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Paths;
import java.util.List;

/**
 * Plays the host app: serves config.json beside this class from the config server stand-in, points
 * the library at it and prints what the library answers. Run: mvn test -Dtest=HostAppExample
 */
@RunWith(RobolectricTestRunner.class)
public class HostAppExample {

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Port 0 lets the server pick a free port, read back below to build the URL.
        HttpServer server = ConfigServer.start(0, Paths.get(getClass().getResource("config.json").toURI()));
        // What the host app's manifest would hold as <meta-data android:name="com.ads.control.CONFIG_URL" ...>
        ApplicationInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo;
        info.metaData = new Bundle();
        info.metaData.putString("com.ads.control.CONFIG_URL", "http://127.0.0.1:" + server.getAddress().getPort() + "/config");

        ControllerManager ads = ControllerManager.getInstance(app);
        // Read right after creation, before the background update can have replaced the bundled
        // config.
        List<ControllerManager.ScenesId> bundled = ads.getScenesIds();
        System.out.println("Scenes from the bundled fcb: " + bundled);
        // Polls every 100 ms for up to 50 rounds, about five seconds. It stops as soon as the
        // scene list differs from the bundled one.
        for (int i = 0; i < 50 && bundled.equals(ads.getScenesIds()); i++) {
            Thread.sleep(100);
        }
        server.stop(0);
        System.out.println("Scenes after the update: " + ads.getScenesIds());
        System.out.println("Platforms: " + ads.getPlacementIds());
        System.out.println("Available platforms: " + ads.getAvailablePlatforms());
        System.out.println("LEVELFULL show interval: " + ads.getShowIntervalTime("LEVELFULL"));
        // Needs the resource config.json to give LEVELFULL an admob ad; otherwise getAdByPlatform
        // returns null here.
        System.out.println("LEVELFULL admob ad placement id: " + ads.getAdByPlatform("LEVELFULL", "admob").getPlacementId());
    }
}
