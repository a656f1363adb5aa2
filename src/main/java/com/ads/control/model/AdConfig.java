/*
 * Holds one ad entry of a placement: the platform that serves it, its type, the platform's own
 * placement id and two URLs. parseConfig builds one per item of a placement's ads array, and
 * findAdConfig matches entries on getPlatform.
 */
package com.ads.control.model;

/**
 * AdConfig是广告位上某个平台的广告配置
 * **/
public class AdConfig {
    private String placementId;//平台广告ID
    private String platform;   //平台
    private String adType;     //广告类型
    private String imgUrl;     //图片地址
    private String downUrl;    //广告的下载地址


    public AdConfig(String platform,String adType,String placementId,String imgUrl,String downUrl){
        this.placementId=placementId;
        this.platform=platform;
        this.adType=adType;
        this.imgUrl=imgUrl;
        this.downUrl=downUrl;
    }


    public String getPlatform() {
        return platform;
    }

    public String getAdType() {
        return adType;
    }

    public String getPlacementId() {
        return placementId;
    }
}
