package com.ixdetix.auto.wifimanager.dp;

/**
 * Fixed values of the purchase and ad code. The ad unit ids are Google's published test ids.
 */
public class EUGeneralHelper {
    public static final String roboto_font_path = "fonts/Roboto-Regular.ttf";
    public static final String REMOVE_ADS_PRODUCT_ID = "remove_ads";
    public static final String ad_mob_native_ad_id = "ca-app-pub-3940256099942544/2247696110";
    public static final String ad_mob_banner_id = "ca-app-pub-3940256099942544/6300978111";
}
