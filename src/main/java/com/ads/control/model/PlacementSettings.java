/*
 * Holds the settings parsed from one placement object: its id, platform names, per-platform show
 * rates, display interval and click-image regions. The getters return the stored arrays
 * themselves, so a caller that writes into one changes what later lookups through ConfigParser
 * see.
 */
package com.ads.control.model;

public class PlacementSettings {
    private String placementId;     //广告位ID，唯一
    private String[] platforms;     //该位置的广告平台
    private int[] showPlatformRates;//该位置的广告平台显示概率
    private int showIntervalTime;   //该位置广告的显示时间间隔
    private String[] clickImgRegions;//点击图片自定义区域

    public PlacementSettings(String placementId, String[] platforms, int[] showPlatformRates
            , int showIntervalTime,String[] clickImgRegions){
        this.placementId=placementId;
        this.platforms=platforms;
        this.showPlatformRates=showPlatformRates;
        this.showIntervalTime=showIntervalTime;
        this.clickImgRegions=clickImgRegions;
    }

    public String[] getPlatforms() {
        return platforms;
    }

    public int[] getShowPlatformRates() {
        return showPlatformRates;
    }

    public int getShowIntervalTime() {
        return showIntervalTime;
    }

    public String[] getClickImgRegions(){return clickImgRegions;}

}
