/*
 * Pairs one placement's parsed settings with the ads configured for it; ConfigParser reads
 * platforms and interval from the settings and searches the list by platform.
 */
package com.ads.control.model;

import java.util.List;

/**
 * PlacementAds封装了在某个位置上的广告
 * placement放广告位配置参数如pid,广告平台优先显示比例和显示间隔时间
 * ads放在这个广告位上的广告配置
 * **/
public class PlacementAds {
    private PlacementSettings placement;
    private List<AdConfig> ads;

    public PlacementAds(PlacementSettings placement, List<AdConfig> ads){
        this.placement=placement;
        this.ads=ads;
    }

    public PlacementSettings getPlacement() {
        return placement;
    }

    public List<AdConfig> getAds() {
        return ads;
    }
}
