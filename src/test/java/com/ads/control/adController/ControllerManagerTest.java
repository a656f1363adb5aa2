/*
 * Robolectric tests of ControllerManager's config lifecycle. They check the bundled config on
 * first start, updating from a local HTTP server, throttling, and failure handling. They also
 * check the queries answered from the loaded config. Configs are built as JSON strings and cached
 * as Base64, the same format the server serves. Each test works on the single shared instance, and
 * dropInstance resets it after each test. Waiting is done by queuing an empty task on the
 * manager's update executor, so assertions only run after every scheduled update has finished.
 */
package com.ads.control.adController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;

import com.ads.control.adController.ControllerManager.ScenesId;
import com.ads.control.stubs.ConfigServer;
import com.ads.control.utils.ConfigPrefs;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ControllerManagerTest {
    /**
     * Two one-placement configs used as distinguishable before/after states: a loaded LEVELFULL
     * versus EXITHALF shows whether an update took effect.
     */
    private static final String LEVELFULL = placement("LEVELFULL", "'admob'", "100", 60, ad("admob", "level-admob"));
    private static final String EXITHALF = placement("EXITHALF", "'facebook'", "100", 30, ad("facebook", "exit-fb"));

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();
    private Path configFile;

    @After
    public void dropInstance() throws Exception {
        // ControllerManager.instance outlives a test inside Robolectric's sandbox.
        Field instance = ControllerManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // Waits for in-flight updates first, so a background write cannot leak into the next
        // test's preferences.
        if (instance.get(null) != null) {
            awaitUpdates((ControllerManager) instance.get(null));
        }
        instance.set(null, null);
    }

    @Test
    public void firstStartWithoutCacheLoadsBundledConfig() {
        // No cache and no server: the expected answer is the bundled config's single SPLASHFULL
        // scene.
        assertEquals(Collections.singletonList(ScenesId.SPLASHFULL), ControllerManager.getInstance(app).getScenesIds());
    }

    @Test
    public void firstStartUpdateReplacesBundledConfigAndCachesIt() throws Exception {
        HttpServer server = serve(LEVELFULL);
        ControllerManager manager = ControllerManager.getInstance(app);
        awaitUpdates(manager);
        server.stop(0);

        assertEquals(Collections.singletonList(ScenesId.LEVELFULL), manager.getScenesIds());
        assertTrue(ConfigPrefs.getLastUpdateTime(app) > 0);
        // Resets the singleton to simulate a restart; the new instance must read LEVELFULL back
        // from the cache.
        dropInstance();
        assertEquals(Collections.singletonList(ScenesId.LEVELFULL), ControllerManager.getInstance(app).getScenesIds());
    }

    @Test
    public void updateConfigIsThrottledAndKeepsConfigOnFailure() throws Exception {
        cache(LEVELFULL);
        // A timestamp of 1 ms after the epoch lies far outside the throttle window, so updates are
        // allowed.
        ConfigPrefs.setLastUpdateTime(app, 1);
        ControllerManager manager = ControllerManager.getInstance(app);

        // No address, then a 404, then a config that doesn't parse: the loaded config stays.
        manager.updateConfig();
        awaitUpdates(manager);
        HttpServer server = serve(EXITHALF);
        // Moving the file away makes the server answer 404 while it keeps running.
        Path gone = Files.move(configFile, configFile.resolveSibling("gone.json"));
        manager.updateConfig();
        awaitUpdates(manager);
        assertEquals(Collections.singletonList(ScenesId.LEVELFULL), manager.getScenesIds());
        // Failed updates must not advance the last update time.
        assertEquals(1, ConfigPrefs.getLastUpdateTime(app));
        // The server then answers 200 with a body that is not valid JSON.
        Files.write(configFile, "[{".getBytes(StandardCharsets.UTF_8));
        manager.updateConfig();
        awaitUpdates(manager);
        assertEquals(Collections.singletonList(ScenesId.LEVELFULL), manager.getScenesIds());

        // Within eight hours of the last success nothing is fetched.
        Files.move(gone, configFile, StandardCopyOption.REPLACE_EXISTING);
        // One second ago is well inside the eight-hour window, so the now-good server must not be
        // contacted.
        long recent = System.currentTimeMillis() - 1000;
        ConfigPrefs.setLastUpdateTime(app, recent);
        manager.updateConfig();
        awaitUpdates(manager);
        assertEquals(Collections.singletonList(ScenesId.LEVELFULL), manager.getScenesIds());

        // Back outside the window, the fetch runs and EXITHALF replaces LEVELFULL.
        ConfigPrefs.setLastUpdateTime(app, 1);
        manager.updateConfig();
        awaitUpdates(manager);
        server.stop(0);
        assertEquals(Collections.singletonList(ScenesId.EXITHALF), manager.getScenesIds());
        assertTrue(ConfigPrefs.getLastUpdateTime(app) > recent);
    }

    @Test
    public void queriesAnswerFromLoadedConfig() {
        // NOTASCENE is not a ScenesId and is expected to be dropped. The scene list is expected as
        // SPLASHFULL then LEVELFULL, not in the cached order.
        cache(placement("LEVELFULL", "'facebook','admob'", "100", 60, ad("facebook", "level-fb") + "," + ad("admob", "level-admob")),
                placement("NOTASCENE", "'vungle'", "100", 5, ""),
                placement("SPLASHFULL", "'admob','applovin'", "70", 30, ad("admob", "splash-admob")));
        ControllerManager manager = ControllerManager.getInstance(app);

        assertEquals(Arrays.asList(ScenesId.SPLASHFULL, ScenesId.LEVELFULL), manager.getScenesIds());
        // The expected platforms are deduplicated and alphabetical, and the dropped placement's
        // vungle is left out.
        assertEquals(Arrays.asList("admob", "applovin", "facebook"), manager.getPlacementIds());
        assertEquals(2, manager.getPlacementAds("LEVELFULL").getAds().size());
        assertEquals(60, manager.getShowIntervalTime("LEVELFULL"));
        assertEquals("level-fb", manager.getAdByPlatform("LEVELFULL", "facebook").getPlacementId());
        assertNull(manager.getAdByPlatform("LEVELFULL", "vungle"));
        assertNull(manager.getPlacementAds("HOMEGIFT"));
    }

    @Test
    public void malformedCacheFallsBackToBundledConfigAndUpdates() throws Exception {
        // Text that is not Base64 must not stop startup; the bundled config is used instead.
        ConfigPrefs.setConfig(app, "not base64!");
        assertEquals(Collections.singletonList(ScenesId.SPLASHFULL), ControllerManager.getInstance(app).getScenesIds());

        dropInstance();
        // A non-numeric show rate makes the cached config unusable, so an update is expected to
        // replace it with EXITHALF.
        cache(placement("LEVELFULL", "'admob'", "often", 60, ""));
        HttpServer server = serve(EXITHALF);
        ControllerManager manager = ControllerManager.getInstance(app);
        awaitUpdates(manager);
        server.stop(0);
        assertEquals(Collections.singletonList(ScenesId.EXITHALF), manager.getScenesIds());
    }

    @Test
    public void availablePlatformsAreThoseWhoseSdkIsIntegrated() {
        // Of the four listed platforms only ironsource is expected, matching the IronSource class
        // that the stubs module puts on the test classpath.
        cache(placement("LEVELFULL", "'admob','ironsource','self','unknown'", "100", 60, ""));
        assertEquals(Collections.singletonList("ironsource"), ControllerManager.getInstance(app).getAvailablePlatforms());
    }

    /** One entry of the config's JSON list; single quotes stand for double ones. */
    private static String placement(String id, String platforms, String rate, int interval, String ads) {
        // Swapping quotes at the end keeps the JSON literals readable without escapes.
        return ("{'placement':{'placementId':'" + id + "','platforms':[" + platforms + "],'showPlatformRate':['" + rate
                + "'],'showIntervalTime':'" + interval + "','clickImgRegion':[]},'ads':[" + ads + "]}").replace('\'', '"');
    }

    private static String ad(String platform, String adPlacementId) {
        return "{'adPlatform':'" + platform + "','adType':'interstitial','adPlacementId':'" + adPlacementId
                + "','imgUrl':'','downUrl':''}";
    }

    private static String config(String... placements) {
        return "[" + String.join(",", placements) + "]";
    }

    private void cache(String... placements) {
        // Encoded the same way ConfigServer encodes its responses, so cached and fetched configs
        // share one format.
        ConfigPrefs.setConfig(app, Base64.getEncoder().encodeToString(config(placements).getBytes(StandardCharsets.UTF_8)));
    }

    /** Starts the config server stand-in on a free port and sets its address as the app's meta-data. */
    private HttpServer serve(String... placements) throws Exception {
        // Kept in a field so the throttle test can move or rewrite the served file while the
        // server runs.
        configFile = Files.write(tmp.getRoot().toPath().resolve("config.json"), config(placements).getBytes(StandardCharsets.UTF_8));
        HttpServer server = ConfigServer.start(0, configFile);
        setConfigUrl("http://127.0.0.1:" + server.getAddress().getPort() + "/config");
        return server;
    }

    private void setConfigUrl(String url) {
        // Edits Robolectric's package info in place, so ConfigRequest's getApplicationInfo call
        // sees the new meta-data.
        ApplicationInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo;
        if (info.metaData == null) {
            info.metaData = new Bundle();
        }
        info.metaData.putString("com.ads.control.CONFIG_URL", url);
    }

    /** Waits until the manager's single-thread executor has run every update scheduled so far. */
    private static void awaitUpdates(ControllerManager manager) throws Exception {
        // The executor is single-threaded and runs tasks in order, so once the empty task
        // completes every earlier task has too. The ten-second limit turns a hang into a failure.
        Field executor = ControllerManager.class.getDeclaredField("executor");
        executor.setAccessible(true);
        ((ExecutorService) executor.get(manager)).submit(() -> { }).get(10, TimeUnit.SECONDS);
    }
}
