/*
 * Holds app-wide constant codes, labels and path templates. Constellation codes 1–12 follow the
 * same order as CONSTELLATION_STRING_ARRAY, so code n has its label at index n-1. Gender codes
 * index GENDER_STRING_ARRAY directly. The MASK values are distinct single bits, so they can be
 * combined with OR.
 */
package com.ralledex.fansv5.utils;

public class Consts {
    public static final String APPKEY = "YOUR_APP_KEY";
    public static final String APPSECRET = "YOUR_APP_SECRET";


    public static final String AES_KEY =  "YOUR_AES_KEY";
    public static final int PRICTTYPE_STARCOIN = 0;
	public static final int PRICTTYPE_ALIPAY = 1;
	
	/**
	 * Zero has no label in the array; CommonUtils.getConstellationStringByType handles it
	 * separately.
	 */
	public static final int CONSTELLATION_NONE = 0;
	public static final int CONSTELLATION_ARIES = 1;
	public static final int CONSTELLATION_TAURUS = 2;
	public static final int CONSTELLATION_GEMINI = 3;
	public static final int CONSTELLATION_CANCER = 4;
	public static final int CONSTELLATION_LEO = 5;
	public static final int CONSTELLATION_VIRGO = 6;
	public static final int CONSTELLATION_LIBRA = 7;
	public static final int CONSTELLATION_SCORPIO = 8;
	public static final int CONSTELLATION_SAGITTARIUS = 9;
	public static final int CONSTELLATION_CAPRICORN = 10;
	public static final int CONSTELLATION_AQUARIUS = 11;
	public static final int CONSTELLATION_PISCES = 12;
	
	/**
	 * Order must match codes 1–12 above, because the lookup uses index code-1.
	 */
	public static final String CONSTELLATION_STRING_ARRAY[] = {"白羊座","金牛座","双子座","巨蟹座","狮子座","处女座","天秤座","天蝎座",
			"人马座","山羊座","水瓶座","双鱼座"};
	
	public static final int GENDER_UNKNOWN = 0;
	public static final int GENDER_MALE = 1;
	public static final int GENDER_FEMALE = 2;
	/**
	 * Indexed directly by GENDER_UNKNOWN, GENDER_MALE and GENDER_FEMALE.
	 */
	public static final String GENDER_STRING_ARRAY[] = {"保密", "男", "女"};
	
	public static final int LOGIN_TYPE_NORMAL = 0;
	public static final int LOGIN_TYPE_QQ = 1;
	public static final int LOGIN_TYPE_WEIBO = 2;
	public static final int LOGIN_TYPE_WEIXIN = 3;
	
	
	/**
	 * Each mask is its own bit, e.g. MASK_NICKNAME | MASK_CITY = 17.
	 */
	public static final int MASK_NICKNAME = 1;
	public static final int MASK_SIGN = 1 << 1;
	public static final int MASK_BIRTHDAY = 1 << 2;
	public static final int MASK_GENDER = 1 << 3;
	public static final int MASK_CITY = 1 << 4;
	public static final int MASK_CONSTELLATION = 1 << 5;
	
	/**
	 * Templates for String.format: a string prefix followed by one or two integer ids, giving a
	 * .json path.
	 */
	public static final String STAR_IMAGE_FORMATTER = "%s/stars/%d/images/%d.json";	
	public static final String USER_HEAD_IMAGE_FORMATTER = "%s/users/%d/headimage.json";
	public static final String USER_BG_IMAGE_FORMATTER = "%s/users/%d/background.json";
	
	public static final String NEWS_IMAGE_FORMATTER = "%s/news/%d/images/%d.json";	
	public static final String NEWS_THUMBNAIL_IMAGE_FORMATTER = "%s/news/%d/headImage.json";
	public static final String STAR_HEAD_IMAGE_FORMATTER = "%s/stars/%d/headimage.json";
	public static final String ACTIVITY_IMAGE_FORMATTER = "%s/fansActivity/%d/image.json";//动态图
	
	public static final String TRACE_IMAGE_FORMATTER = "%s/trace/%d/images/%d.json";
	public static final String TRACE_THUMBNAIL_IMAGE_FORMATTER = "%s/trace/%d/headImage.json";
	public static final String VIDEO_IMAGE_FORMATTER = "%s/films/%d/images/%d.json";	
	public static final String VIDEO_THUMBNAIL_IMAGE_FORMATTER = "%s/films/%d/headImage.json";
	
	public static final String SHOP_PRODUCT_IMAGE_FORMATTER = "%s/shop/products/%d/images/%d.json";	
	public static final String SHOP_PRODUCT_THUMBNAIL_FORMATTER = "%s/shop/products/%d/headimage.json";
	
	public static final String MOVIEPRODUCT_THEME_IMAGE_FORMATTER = "%s/topics/%d/image.json";//topic image
	public static final String MOVIERELATIVE_PRODUCT_THUMBNAIL_FORMATTER = "%s/external/products/%d/headimage.json";
}
