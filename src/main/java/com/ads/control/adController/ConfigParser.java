/*
 * Answers lookups against a parsed map from placement id to PlacementAds, which ControllerManager
 * passes in on every call, so the class keeps no state of its own. Each method logs and returns
 * null, or 0, when the map or a key argument is null. findPlacementIds builds on findScenesIds and
 * findAdPlatforms to collect platform names across the placements whose ids match a ScenesId
 * constant.
 */
package com.ads.control.adController;

import com.ads.control.model.AdConfig;
import com.ads.control.model.PlacementAds;
import com.ads.control.utils.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Cfg配置转换器
 * **/
public class ConfigParser {

    /**
     * Walks the ScenesId constants, not the map, so the result follows enum declaration order and
     * leaves out keys that match no constant name exactly; e.g. keys {LEVELFULL, SPLASHFULL,
     * extra} give [SPLASHFULL, LEVELFULL].
     */
    public List<ControllerManager.ScenesId> findScenesIds(HashMap<String, PlacementAds> configMap){
        if (configMap==null){
            LogUtil.error("ControllerParser","getShowAdPlacements configMap = null!");
            return null;
        }
        List<ControllerManager.ScenesId> scenesIdsList=new ArrayList<ControllerManager.ScenesId>();
        for (ControllerManager.ScenesId placement : ControllerManager.ScenesId.values()) {
            if (configMap.containsKey(placement.name())){
                scenesIdsList.add(placement);
            }
        }
        return scenesIdsList;
    }

    /**
     * Merges the platforms arrays of each matched placement in first-seen order, dropping repeats
     * with a linear contains check: placements with [admob, facebook] and [facebook, vungle] give
     * [admob, facebook, vungle].
     */
    public List<String> findPlacementIds(HashMap<String, PlacementAds> configMap){
        if (configMap==null){
            LogUtil.error("ControllerParser","getShowAdPlacements configMap = null!");
            return null;
        }
        List<ControllerManager.ScenesId> scenesIds=findScenesIds(configMap);
        List<String> platformList=new ArrayList<>();
        for (ControllerManager.ScenesId scenesId : scenesIds) {
            String[] adPlatforms=findAdPlatforms(configMap,scenesId.name());
            for (int i=0;i<adPlatforms.length;i++){
                if (!platformList.contains(adPlatforms[i])){
                    platformList.add(adPlatforms[i]);
                }
            }
        }
        return platformList;
    }

    public PlacementAds findPlacementAds(HashMap<String, PlacementAds> configMap, String placementId){
        if (configMap==null || placementId==null){
            LogUtil.error("ControllerParser","getAdConfigBySecensId configMap = null!");
            return null;
        }
        return configMap.get(placementId);
    }

    public String[] findAdPlatforms(HashMap<String, PlacementAds> configMap, String placementId){
        if (configMap==null || placementId==null){
            LogUtil.error("ControllerParser","getAdPlatformsBySecensId configMap = null!");
            return null;
        }
        PlacementAds data = configMap.get(placementId);
        if (data!=null){
            return data.getPlacement().getPlatforms();
        }
        return null;
    }

    /**
     * Returns 0 both for null arguments and for an unknown placement id, so callers cannot tell
     * those apart from a configured interval of 0.
     */
    public int findShowIntervalTime(HashMap<String, PlacementAds> configMap, String placementId){
        if (configMap==null || placementId==null){
            LogUtil.error("ControllerParser","getShowIntervalTimeBySecensId configMap = null!");
            return 0;
        }
        PlacementAds data = configMap.get(placementId);
        if (data!=null){
            return data.getPlacement().getShowIntervalTime();
        }
        return 0;
    }

    public AdConfig findAdConfig(HashMap<String, PlacementAds> configMap, String placementId, String platform){
        if (configMap==null || placementId==null || platform==null){
            LogUtil.error("ControllerParser","getAdBySecensIdAndAdPlatform configMap = null!");
            return null;
        }
        AdConfig adConfig=null;
        PlacementAds data = configMap.get(placementId);
        if (data!=null){
            List<AdConfig> adList = data.getAds();
            // There is no break, so when several ads share the platform the last one in the list
            // wins; with no match the result stays null.
            for (AdConfig ad:adList){
                if (ad.getPlatform().equals(platform)){
                    adConfig=ad;
                }
            }
        }
        return adConfig;
    }




}
