/*
 * Keeps one process-wide parsed ad configuration and answers placement and platform queries from
 * it. Construction loads the config stored in ConfigPrefs and falls back to the bundled asset;
 * only in that fallback case does it queue a network update on a single background thread. A
 * successful update records its time and re-reads ConfigPrefs, swapping the volatile configMap so
 * later queries see the new map. Updates are refused within eight hours of the last success. Every
 * public query works through ConfigParser on the current map.
 */
package com.ads.control.adController;

import android.content.Context;

import com.ads.control.model.AdConfig;
import com.ads.control.model.PlacementAds;
import com.ads.control.model.PlacementSettings;
import com.ads.control.update.ConfigRequest;
import com.ads.control.update.ConfigUpdater;
import com.ads.control.utils.ClassUtil;
import com.ads.control.utils.ConfigPrefs;
import com.ads.control.utils.CryptoUtil;
import com.ads.control.utils.LogUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

public class ControllerManager {
    private final String TAG="ControllerManager";
    /**
     * 1000*60*60*8 = 28,800,000 ms, eight hours; the int product fits before it widens to long.
     */
    private final long UPDATE_INTERVAL_MS=1000*60*60*8;//多少小时更新一次配置
    /**
     * Class names that getAvailablePlatforms probes to decide whether each SDK is linked into the
     * app.
     */
    private final String GMS_INTERSTITIAL_CLASS = "com.google.android.gms.ads.InterstitialAd";
    private final String FACEBOOK_INTERSTITIAL_CLASS = "com.facebook.ads.InterstitialAd";
    private final String VUNGLE_CLASS = "com.vungle.publisher.VunglePub";
    private final String IRONSOURCE_CLASS = "com.ironsource.mediationsdk.IronSource";
    private final String APPLOVIN_CLASS = "com.applovin.sdk.AppLovinSdk";

    private Context context;
    private static ControllerManager instance;
    private ExecutorService executor;//单一线程执行器
    private volatile HashMap<String, PlacementAds> configMap;//配置数据
    private ConfigParser parser;//根据configMap得到广告位信息


    /**
     * The first call fixes the instance with the application context; later calls ignore their
     * context argument.
     */
    public static ControllerManager getInstance(Context context){
        if (instance == null){
            instance = new ControllerManager(context.getApplicationContext());
        }
        return instance;
    }

    private ControllerManager(Context context){
        this.context=context;
        initController();
    }


    /**
     * The executor must exist before checkUpdate runs, otherwise the update is reported as
     * INITFAILED. If both the cache and the asset fail to parse, configMap stays null and the
     * parser-backed getters return null or 0.
     */
    private void initController(){
        //初始化广告控制执行器，负责在后台执行配置更新
        executor = Executors.newSingleThreadExecutor();

        // A cached string that fails to parse counts as no cache.
        if (hasCachedConfig()){
            //如果本地有缓存配置就加载缓存配置
            configMap=loadCachedConfig();
        }
        if (configMap==null){
            //否则加载Asset中的配置,并且检查更新配置
            configMap = loadAssetConfig();
            // The update only runs when no usable cache exists; with one, refresh waits for an
            // explicit updateConfig call.
            checkUpdate(new ControllerListener() {
                @Override
                public void onUpdateSuccess(ControllerCodes code) {
                    reloadCachedConfig();
                    LogUtil.info(TAG,"initController  checkUpdate updateSuccess code : " + code.name());
                }

                @Override
                public void onUpdateFailed(ControllerCodes code) {
                    LogUtil.info(TAG,"initController  checkUpdate updateFailed code : " + code.name());
                }
            });
        }
        parser=new ConfigParser();
    }

    /**
     * Any non-null stored string counts, including an empty one; parseConfig then returns null for
     * it and the asset path still runs.
     */
    private boolean hasCachedConfig(){
        String config=ConfigPrefs.getConfig(context);
        return config!=null;
    }

    /**
     * Returns null for a null or empty string, or when any step on the decoded JSON fails, so
     * callers get either a complete map or nothing. The input goes through
     * CryptoUtil.decryptBase64 before it is parsed as a JSON array of placement entries.
     */
    private HashMap<String, PlacementAds> parseConfig(String configjson){
        HashMap<String, PlacementAds> placementAdsMap= null;
        if (configjson!=null&&!configjson.isEmpty()){
            HashMap<String, PlacementAds> parsedMap=new HashMap<>();
            try {
                JSONArray array = new JSONArray(CryptoUtil.decryptBase64(configjson));
                LogUtil.debug(TAG, "loadCfg decryptBase64 : " + array.toString());

                // Each entry must hold a placement object with platforms, showPlatformRate,
                // clickImgRegion, placementId and showIntervalTime, plus an ads array; the
                // getJSONObject, getJSONArray and getString calls throw when a key is missing,
                // which ends the whole parse.
                for (int i = 0; i < array.length(); i++) {
                    JSONObject dataObj = array.getJSONObject(i);
                    //提取placement配置
                    JSONObject placementObj = dataObj.getJSONObject("placement");
                    //提取platforms属性的值并存放在字符串数组中
                    JSONArray platformsArr = placementObj.getJSONArray("platforms");
                    String[] platforms = new String[platformsArr.length()];
                    for (int j = 0; j < platformsArr.length(); j++) {
                        platforms[j] = platformsArr.getString(j);
                    }
                    //提取platforms的showPlatformRate值并存放在整型数组中
                    JSONArray showPlatformRateArr = placementObj.getJSONArray("showPlatformRate");
                    int[] showPlatformRates = new int[showPlatformRateArr.length()];
                    for (int j = 0; j < showPlatformRateArr.length(); j++) {
                        LogUtil.debug(TAG, "showPlatformRate : " + showPlatformRateArr.getString(j) + ", n :" + j);
                        // Rates are read as strings and parsed as decimal integers: "30" gives 30,
                        // while "30.5" or "" throws NumberFormatException and the whole config is
                        // dropped.
                        showPlatformRates[j] = Integer.parseInt(showPlatformRateArr.getString(j));
                    }

                    //提取出图片中可点击的区域设定
                    JSONArray clickImgRegionArr=placementObj.getJSONArray("clickImgRegion");
                    String[] clickImgRegions=new String[clickImgRegionArr.length()];
                    for (int j=0;j<clickImgRegionArr.length();j++){
                        clickImgRegions[j]=clickImgRegionArr.getString(j);
                    }

                    PlacementSettings placement = new PlacementSettings(placementObj.getString("placementId")
                            , platforms
                            , showPlatformRates
                            , Integer.parseInt(placementObj.getString("showIntervalTime"))
                            ,clickImgRegions);

                    //提取ads属性值并存放在广告数据列表中
                    JSONArray dataArr = dataObj.getJSONArray("ads");
                    List<AdConfig> adConfigList = new ArrayList<>();
                    AdConfig adConfig;
                    if (dataArr != null) {
                        for (int j=0;j<dataArr.length();j++){
                            JSONObject adObj=dataArr.getJSONObject(j);
                            // Argument order follows the AdConfig constructor (platform, type,
                            // placement id, image URL, download URL), not its field order.
                            adConfig = new AdConfig(adObj.getString("adPlatform")
                                    ,adObj.getString("adType")
                                    ,adObj.getString("adPlacementId")
                                    ,adObj.getString("imgUrl")
                                    ,adObj.getString("downUrl"));
                            adConfigList.add(adConfig);
                        }
                    }

                    PlacementAds data = new PlacementAds(placement, adConfigList);
                    // Keyed by placementId, which findScenesIds compares with ScenesId names; a
                    // repeated placementId replaces the earlier entry.
                    parsedMap.put(placementObj.getString("placementId"), data);

                }
                //全部解析成功后才返回结果
                placementAdsMap=parsedMap;
            } catch (Exception e){
                e.printStackTrace();
            }
        }
        return placementAdsMap;
    }

    private HashMap<String, PlacementAds> loadCachedConfig() {
        String config=ConfigPrefs.getConfig(context);
        return parseConfig(config);
    }

    /**
     * Runs on the executor thread; configMap is volatile, so readers see the new map. A fetched
     * config that fails to parse leaves the loaded one in place.
     */
    private void reloadCachedConfig() {
        HashMap<String, PlacementAds> updatedMap=loadCachedConfig();
        if (updatedMap!=null){
            configMap=updatedMap;
        }
    }

    /**
     * Reads the bundled asset named fcb and concatenates its lines; readLine drops line
     * terminators, so the text reaches parseConfig with no line breaks. An IOException yields
     * null.
     */
    private HashMap<String, PlacementAds> loadAssetConfig() {
        InputStream instream;
        try {
            instream = context.getAssets().open("fcb");
            BufferedReader reader = new BufferedReader(new InputStreamReader(instream));
            StringBuffer buffer = new StringBuffer();
            String line = "";
            while ((line = reader.readLine()) != null) {
                buffer.append(line);
            }
            instream.close();
            reader.close();
            return parseConfig(buffer.toString());
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * A null listener makes this a no-op. The interval check runs on the calling thread and
     * reports DIFFTIMEERROR at once; the fetch runs on the executor, so the UPDATESUCCESS and
     * UPDATEFAILED callbacks arrive on that background thread.
     */
    private void checkUpdate(final ControllerListener listener){
        if (listener==null){
            return;
        }

        if (isUpdateTooFrequent()){
            listener.onUpdateFailed(ControllerCodes.DIFFTIMEERROR);
            return;
        }

        if (executor!=null){
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    ControllerCodes code= ConfigUpdater.update(context,new ConfigRequest(context));
                    // Codes other than UPDATEFAILED and UPDATESUCCESS reach no callback, so the
                    // listener hears nothing for them.
                    switch (code){
                        case UPDATEFAILED:
                            listener.onUpdateFailed(ControllerCodes.UPDATEFAILED);
                            break;
                        case UPDATESUCCESS:
                            // Only a success stamps the time, so a failed attempt can be retried
                            // at once; the stamp is written before the listener reloads the
                            // config.
                            ConfigPrefs.setLastUpdateTime(context,System.currentTimeMillis());
                            listener.onUpdateSuccess(ControllerCodes.UPDATESUCCESS);
                            break;
                        default:
                            break;
                    }
                }
            });
        } else {
            listener.onUpdateFailed(ControllerCodes.INITFAILED);
        }
    }

    /**
     * 是否更新太频繁，访问广告配置的时间间隔是8个小时，
     * 结果为true则放弃更新
     * 结果为false则会进行更新
     */
    private boolean isUpdateTooFrequent() {
        long now = System.currentTimeMillis();
        long lastUpdate = ConfigPrefs.getLastUpdateTime(context);
        // Example: a last success 3 h ago gives 10,800,000 < 28,800,000, so true and no update;
        // after 9 h it is 32,400,000, so false. A clock set back before lastUpdate makes the
        // difference negative, which also counts as too frequent.
        return (now - lastUpdate) < UPDATE_INTERVAL_MS;
    }

    /**更新广告配置，更新成功后重新加载本地缓存的配置*/
    public void updateConfig(){
        // Returns at once; the reload happens later on the executor thread, and the eight-hour
        // check can refuse the call with only a log line.
        checkUpdate(new ControllerListener() {
            @Override
            public void onUpdateSuccess(ControllerCodes code) {
                reloadCachedConfig();
                LogUtil.info(TAG, "updateConfig  checkUpdate updateSuccess code : " + code.name());
            }

            @Override
            public void onUpdateFailed(ControllerCodes code) {
                LogUtil.info(TAG, "updateConfig  checkUpdate updateFailed code : " + code.name());
            }
        });
    }

    /**获取配置的广告位的场景ID*/
    public List<ScenesId> getScenesIds(){
        return parser.findScenesIds(configMap);
    }

    /**获取所有场景广告位上配置的广告平台（不重复）*/
    public List<String> getPlacementIds(){
        return parser.findPlacementIds(configMap);
    }

    /**获取当前环境中已集成SDK的广告平台*/
    public List<String> getAvailablePlatforms() {
        // Works from the deduplicated platform names across ScenesId placements and keeps their
        // order.
        List<String> platformNames = getPlacementIds();
        List<String> platforms = new ArrayList<>();
        AdPlatform platform;
        for (String platformName : platformNames){
            try {
                // valueOf is case-sensitive and throws IllegalArgumentException for names outside
                // AdPlatform; the catch below logs such a name and moves on to the next one.
                platform = AdPlatform.valueOf(platformName);

                switch (platform) {
                    case admob:
                        if (ClassUtil.isClassAvailable(GMS_INTERSTITIAL_CLASS)) {
                            platforms.add(platformName);
                        }
                        break;
                    case facebook:
                        if (ClassUtil.isClassAvailable(FACEBOOK_INTERSTITIAL_CLASS)) {
                            platforms.add(platformName);
                        }
                        break;
                    case vungle:
                        if (ClassUtil.isClassAvailable(VUNGLE_CLASS)) {
                            platforms.add(platformName);
                        }
                        break;
                    case ironsource:
                        if (ClassUtil.isClassAvailable(IRONSOURCE_CLASS)) {
                            platforms.add(platformName);
                        }
                        break;
                    case applovin:
                        if (ClassUtil.isClassAvailable(APPLOVIN_CLASS)) {
                            platforms.add(platformName);
                        }
                        break;
                    // self has no probe class, so it is never returned.
                    default:
                        break;
                }
            } catch (Exception e){
                e.printStackTrace();
            }
        }
        return platforms;
    }

    /**获取广告位信息，包含广告的配置（比如平台，广告位ID等）以及广告位的相关参数*/
    public PlacementAds getPlacementAds(String placementId){
        return parser.findPlacementAds(configMap,placementId);
    }

    /**获取广告位的显示时间隔*/
    public int getShowIntervalTime(String placementId){
        return parser.findShowIntervalTime(configMap,placementId);
    }

    /**通过广告平台获取广告配置*/
    public AdConfig getAdByPlatform(String placementId,String platform){
        return parser.findAdConfig(configMap,placementId,platform);
    }

    /**
     * Constant names must equal the platform strings in the config exactly for
     * getAvailablePlatforms to recognise them.
     */
    public enum AdPlatform{
        facebook,admob,applovin,ironsource,vungle,self
    }


    /**
     * Constant names must equal placementId keys in the config exactly; only placements named here
     * are seen by getScenesIds and getPlacementIds.
     */
    public enum ScenesId {
        OUTSIDEFULL, SPLASHFULL, LOCKESCREEN, BOTTOMBANNER, LEVELGIFT,HOMEGIFT,LEVELFULL,LEVELHALF,EXITHALF
    }

}
