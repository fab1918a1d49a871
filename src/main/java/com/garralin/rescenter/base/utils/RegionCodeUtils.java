/*
 * Reduces a twelve-character region code to the prefix that identifies its level. The level is
 * judged by how many trailing '0' characters the code has, with deeper levels keeping longer
 * prefixes.
 */
package com.garralin.rescenter.base.utils;

/**
 * 数据行政区划编码工具
 *
 */
public class RegionCodeUtils {

    public static final int CODE_LENGTH = 12;
    public static final char PLACE_HOLDER = '0';
    public static final int PROVINCE_HOLDER_COUNT = 10;
    public static final int CITY_HOLDER_COUNT = 8;
    public static final int COUNTY_HOLDER_COUNT = 6;
    public static final int TOWN_HOLDER_COUNT = 3;
    public static final int VILLAGE_HOLDER_COUNT = 0;

    /**
     * Counts trailing '0' characters by scanning back from the end until the first other
     * character. An all-zero code returns its full length, and an empty string returns 0.
     */
    private static int getPlaceHolderCount(String regionCode) {
        char[] chars = regionCode.toCharArray();
        int i = 0;
        for (i = chars.length - 1; i >= 0 ; i--) {
            char c = chars[i];
            if(c != PLACE_HOLDER) break;
        }
        return chars.length - i - 1;
    }

    /**
     * 判断数据应该属于哪个级别，获取其级别唯一标识码
     */
    public static String getIdentifyCode(String regionCode) {
        // Example: "330110000000" ends in seven zeros, which meets the threshold of 6 but not 8,
        // so the six-character prefix "330110" is returned.
        int placeCount = getPlaceHolderCount(regionCode);
        if(placeCount >= PROVINCE_HOLDER_COUNT) {
            return regionCode.substring(0, 2);
        }
        else if(placeCount >= CITY_HOLDER_COUNT) {
            return regionCode.substring(0, 4);
        }
        else if(placeCount >= COUNTY_HOLDER_COUNT) {
            return regionCode.substring(0, 6);
        }
        else if(placeCount >= TOWN_HOLDER_COUNT) {
            return regionCode.substring(0, 9);
        }
        else if(placeCount >= VILLAGE_HOLDER_COUNT) {
            return regionCode;
        }
        return null;
    }

    public static void main(String[] args) {
        System.out.println(RegionCodeUtils.getIdentifyCode("330110000000"));

    }

}
