/*
 * Holds values shared across the application in public static fields. These are identifier strings
 * for several advertising integrations, counters and flags that other code can read or change at
 * run time, string tokens, and a built-in JSON catalog of goods. Nothing here is computed. Values
 * change only when other code assigns them directly, and that change is then seen by every later
 * reader in the process. Only the seven fields marked final are constant, and every other field,
 * including the ID strings and tokens, can be reassigned.
 */
package com.galrelor.chengyuyipinguan;

/**
 * Declares no instance members, so it is used only through its static fields.
 */
public class Constant {
    /**
     * Application package name kept as a plain string; it matches the package declared above, and
     * a rename of the package would need this value changed by hand.
     */
    public static String packet = "com.galrelor.chengyuyipinguan";
    /**
     * Application ID for the CSJ integration; the banner and splash slot IDs below are separate
     * strings and are not derived from it.
     */
    public static String APPID = "YOUR_CSJ_APP_ID";
    public static String BANNERID = "YOUR_BANNER_AD_ID";
    public static String SPLASHID = "YOUR_SPLASH_AD_ID";
    //广点通
    public static String GDTAPPID = "YOUR_GDT_APP_ID";
    public static String GDTSPLASHAD = "YOUR_GDT_SPLASH_AD_ID";
    public static String GDTEXPRESSAD = "YOUR_GDT_EXPRESS_AD_ID";
    public static String FULLVIDEOAD = "YOUR_FULL_VIDEO_AD_ID";
    /**
     * A switch held as a string rather than a boolean, so tests against it must use string
     * equality such as "0".equals(OpenGDT); comparing it with == to a literal would depend on
     * string identity.
     */
    public static String OpenGDT = "0";
    /**
     * Kept as a string so the leading zero survives; written as the int literal 0508 it would not
     * compile, since Java reads a leading 0 as octal and 8 is not an octal digit.
     */
    public static String DABAO = "0508";
    /***
     * 猜词视频广告id
     */
    public static String GUAGUAVIDEOID = "YOUR_GUAGUA_VIDEO_AD_ID";
    /***
     * 签到视频广告id
     */
    public static String SIGNVIDEOID = "YOUR_SIGN_VIDEO_AD_ID";
    /***
     * 消耗金币视频广告id
     */
    public static String SPENDVIDEOID = "YOUR_SPEND_VIDEO_AD_ID";
    /***
     * 信息流广告id
     */
    public static String INFOBANNERID = "YOUR_INFO_BANNER_AD_ID";
    /***
     * 信息流广告id
     */
    public static String INFOBANNERID2 = "YOUR_INFO_BANNER_AD_ID_2";
    /***
     * 信息流红包id
     */
    public static String INFOHONGBAO = "YOUR_INFO_HONGBAO_AD_ID";

    /***
     * 视频加载次数
     */
    public static Integer VideoLoadNum = 0;
    /**
     * Like every static field, these counters restart at their initial values each time the
     * process starts. Unlike VideoLoadNum above, which is a boxed Integer that could be assigned
     * null, these are primitive ints and cannot be null.
     */
    public static int VideoShow = 0;
    /***
     * 信息流展示次数
     */
    public static int infoBannerShow = 0;
    /**
     * A flag that starts false and can be set from anywhere; its value lasts only for the life of
     * the process.
     */
    public static boolean isShare = false;
    /**
     * Unlike the neighbouring counters, this one starts at 1 rather than 0.
     */
    public static int totalChouCount = 1;
    public static int stepCount = 0;
    /**
     * These seven are the only final fields in the class; assignments to them elsewhere would be
     * rejected at compile time, so their values stay fixed.
     */
    public static final String typePos = "TYPEPOS";
    public static final String position = "POSITION";
    public static final String money = "MONEY";
    public static final String bonus = "BONUS";
    public static final String isOne = "ISONE";
    public static final String all_bonus = "ALLBONUS";
    /**
     * Its value is mixed case, unlike the upper-case tokens around it, and string comparison is
     * case-sensitive, so any match against it must use exactly "AddCrash".
     */
    public static final String ADDCRASH = "AddCrash";
    /**
     * An amount stored as text, so arithmetic on it requires parsing first, for example
     * Double.parseDouble("0") gives 0.0.
     */
    public static String TempMoney = "0";
    /**
     * IDs for the MAHAYO integration, grouped with the three slot IDs below in the same way as the
     * CSJ and GDT groups above.
     */
    public static String MAHAYOAPPID = "YOUR_MAHAYO_APP_ID";

    public static String MAHAYOSPLASHID = "YOUR_MAHAYO_SPLASH_ID";
    public static String MAHAYOREWARDID = "YOUR_MAHAYO_REWARD_ID";
    public static String MAHAYONATIVEID = "YOUR_MAHAYO_NATIVE_ID";


    /**
     * Further upper-case string tokens, but not final, so an assignment anywhere changes the value
     * every later reader sees.
     */
    public static String code = "CODE";
    public static String yestoday = "YESTODAY";
    public static String signDay = "SIGNDAY";
    public static String isSecond = "ISSECOND";
    public static String headUrl = "HEADURL";
    public static String name = "NAME";
    public static String openid = "OPENID";
    public static String isLogin = "ISLOGIN";
    public static String sign = "SIGN";
    public static String isWithdraw = "ISWITHDRAW";
    public static String USER_ID = "";
    public static String GameData = "GAMEDATA";
    /**
     * All three of these values share the prefix "FRAGRAMENTWARD", so a test such as
     * startsWith("FRAGRAMENTWARD") would match all of them, not just this one.
     */
    public static String framgrament = "FRAGRAMENTWARD";
    public static String fragDay = "FRAGRAMENTWARDDAY";
    public static String fragDayTime = "FRAGRAMENTWARDDAYTIME";

    /**
     * The value "ISSIGNFIRST" differs from the field name; code that matches on the value must use
     * that text, not the name.
     */
    public static String isFirst = "ISSIGNFIRST";

    /**
     * A JSON object with four arrays under the keys "one", "two", "three" and "four". "one" and
     * "three" hold eight entries each, while "two" and "four" hold four each. Every entry has
     * picUrl, title, price, count and stock, all as JSON strings, so numeric use needs parsing,
     * for example "5999.00" to 5999.0 or "100" to 100. The same picture URL can appear in several
     * arrays with its own price and stock, so each entry is an independent copy. The tabs,
     * newlines and the blank line inside the first "four" entry are only whitespace and do not
     * affect parsing. An edit that drops an escaped quote or a comma between entries still
     * compiles, but it makes the text fail to parse at run time.
     */
    public static String shopData = "{\n" +
            "\t\"one\": [{\n" +
            "\t\t\"picUrl\": \"https://cdn.example/upload/1.jpg\",\n" +
            "\t\t\"title\": \"iPhone 11(A2223) 128G\",\n" +
            "\t\t\"price\": \"5999.00\",\n" +
            "\t\t\"count\": \"29999\",\n" +
            "\t\t\"stock\": \"10\"\n" +
            "\t}, {\n" +
            "\t\t\"picUrl\": \"https://cdn.example/upload/6.jpg\",\n" +
            "\t\t\"title\": \"洁丽雅毛巾\",\n" +
            "\t\t\"price\": \"19.00\",\n" +
            "\t\t\"count\": \"49\",\n" +
            "\t\t\"stock\": \"100\"\n" +
            "\t}, {\n" +
            "\t\t\"picUrl\": \"https://cdn.example/upload/5.jpg\",\n" +
            "\t\t\"title\": \"华为P40 Pro 8GB+128GB\",\n" +
            "\t\t\"price\": \"6088.00\",\n" +
            "\t\t\"count\": \"20000\",\n" +
            "\t\t\"stock\": \"10\"\n" +
            "\t}, {\n" +
            "\t\t\"picUrl\": \"https://cdn.example/upload/4.jpg\",\n" +
            "\t\t\"title\": \"韩版拖鞋\",\n" +
            "\t\t\"price\": \"19.00\",\n" +
            "\t\t\"count\": \"59\",\n" +
            "\t\t\"stock\": \"100\"\n" +
            "\t}, {\n" +
            "\t\t\"picUrl\": \"https://cdn.example/upload/2.jpg\",\n" +
            "\t\t\"title\": \"戴森(Dyson)新款吹风机\",\n" +
            "\t\t\"price\": \"5999.00\",\n" +
            "\t\t\"count\": \"1999\",\n" +
            "\t\t\"stock\": \"20\"\n" +
            "\t}, {\n" +
            "\t\t\"picUrl\": \"https://cdn.example/upload/9.jpg\",\n" +
            "\t\t\"title\": \"美的家用电烤箱\",\n" +
            "\t\t\"price\": \"199.00\",\n" +
            "\t\t\"count\": \"999\",\n" +
            "\t\t\"stock\": \"20\"\n" +
            "\t}, {\n" +
            "\t\t\"picUrl\": \"https://cdn.example/upload/10.jpg\",\n" +
            "\t\t\"title\": \"牙刷四件套\",\n" +
            "\t\t\"price\": \"29.00\",\n" +
            "\t\t\"count\": \"59\",\n" +
            "\t\t\"stock\": \"100\"\n" +
            "\t}, {\n" +
            "\t\t\"picUrl\": \"https://cdn.example/upload/7.jpg\",\n" +
            "\t\t\"title\": \"九阳榨汁机\",\n" +
            "\t\t\"price\": \"99.00\",\n" +
            "\t\t\"count\": \"399\",\n" +
            "\t\t\"stock\": \"20\"\n" +
            "\t}],\n" +
            "\t\"two\": [{\n" +
            "\t\t\"picUrl\": \"https://cdn.example/upload/8.jpg\",\n" +
            "\t\t\"title\": \"亮纯家用整箱抽纸四包\",\n" +
            "\t\t\"price\": \"15.00\",\n" +
            "\t\t\"count\": \"69\",\n" +
            "\t\t\"stock\": \"100\"\n" +
            "\t}, {\n" +
            "\t\t\"picUrl\": \"https://cdn.example/upload/10.jpg\",\n" +
            "\t\t\"title\": \"牙刷四件套\",\n" +
            "\t\t\"price\": \"29.00\",\n" +
            "\t\t\"count\": \"59\",\n" +
            "\t\t\"stock\": \"100\"\n" +
            "\t}, {\n" +
            "\t\t\"picUrl\": \"https://cdn.example/upload/1.jpg\",\n" +
            "\t\t\"title\": \"iPhone 11(A2223) 128G\",\n" +
            "\t\t\"price\": \"5999.00\",\n" +
            "\t\t\"count\": \"29999\",\n" +
            "\t\t\"stock\": \"10\"\n" +
            "\t}, {\n" +
            "\t\t\"picUrl\": \"https://cdn.example/upload/5.jpg\",\n" +
            "\t\t\"title\": \"华为P40 Pro 8GB+128GB\",\n" +
            "\t\t\"price\": \"6088.00\",\n" +
            "\t\t\"count\": \"20000\",\n" +
            "\t\t\"stock\": \"10\"\n" +
            "\t}],\n" +
            "\t\"three\": [{\n" +
            "\t\t\"picUrl\": \"https://cdn.example/upload/1.jpg\",\n" +
            "\t\t\"title\": \"iPhone 11(A2223) 128G\",\n" +
            "\t\t\"price\": \"5999.00\",\n" +
            "\t\t\"count\": \"29999\",\n" +
            "\t\t\"stock\": \"10\"\n" +
            "\t}, {\n" +
            "\t\t\"picUrl\": \"https://cdn.example/upload/5.jpg\",\n" +
            "\t\t\"title\": \"华为P40 Pro 8GB+128GB\",\n" +
            "\t\t\"price\": \"6088.00\",\n" +
            "\t\t\"count\": \"20000\",\n" +
            "\t\t\"stock\": \"10\"\n" +
            "\t}, {\n" +
            "\t\t\"picUrl\": \"https://cdn.example/upload/4.jpg\",\n" +
            "\t\t\"title\": \"韩版居家拖鞋\",\n" +
            "\t\t\"price\": \"19.00\",\n" +
            "\t\t\"count\": \"59\",\n" +
            "\t\t\"stock\": \"100\"\n" +
            "\t}, {\n" +
            "\t\t\"picUrl\": \"https://cdn.example/upload/10.jpg\",\n" +
            "\t\t\"title\": \"牙刷四件套\",\n" +
            "\t\t\"price\": \"29.00\",\n" +
            "\t\t\"count\": \"59\",\n" +
            "\t\t\"stock\": \"100\"\n" +
            "\t}, {\n" +
            "\t\t\"picUrl\": \"https://cdn.example/upload/9.jpg\",\n" +
            "\t\t\"title\": \"美的烤箱 家用神器\",\n" +
            "\t\t\"price\": \"199.00\",\n" +
            "\t\t\"count\": \"999\",\n" +
            "\t\t\"stock\": \"20\"\n" +
            "\t}, {\n" +
            "\t\t\"picUrl\": \"https://cdn.example/upload/7.jpg\",\n" +
            "\t\t\"title\": \"九阳家用榨汁机\",\n" +
            "\t\t\"price\": \"99.00\",\n" +
            "\t\t\"count\": \"399\",\n" +
            "\t\t\"stock\": \"20\"\n" +
            "\t}, {\n" +
            "\t\t\"picUrl\": \"https://cdn.example/upload/2.jpg\",\n" +
            "\t\t\"title\": \"戴森(Dyson)新款吹风机\",\n" +
            "\t\t\"price\": \"2990.00\",\n" +
            "\t\t\"count\": \"1999\",\n" +
            "\t\t\"stock\": \"20\"\n" +
            "\t}, {\n" +
            "\t\t\"picUrl\": \"https://cdn.example/upload/3.jpg\",\n" +
            "\t\t\"title\": \"高音质通用耳机\",\n" +
            "\t\t\"price\": \"69.00\",\n" +
            "\t\t\"count\": \"59\",\n" +
            "\t\t\"stock\": \"100\"\n" +
            "\t}],\n" +
            "\t\"four\": [{\n" +
            "\t\t\"picUrl\": \"https://cdn.example/upload/3.jpg\",\n" +
            "\t\t\"title\": \"高音质通用耳机\",\n" +
            "\t\t\"price\": \"69.00\",\n" +
            "\t\t\"count\": \"59\",\n" +
            "\t\t\"stock\": \"20\"\n" +
            "\n" +
            "\t}, {\n" +
            "\t\t\"picUrl\": \"https://cdn.example/upload/1.jpg\",\n" +
            "\t\t\"title\": \"iPhone 11(A2223) 128G\",\n" +
            "\t\t\"price\": \"5999.00\",\n" +
            "\t\t\"count\": \"29999\",\n" +
            "\t\t\"stock\": \"10\"\n" +
            "\t}, {\n" +
            "\t\t\"picUrl\": \"https://cdn.example/upload/5.jpg\",\n" +
            "\t\t\"title\": \"华为P40 Pro 8GB+128GB\",\n" +
            "\t\t\"price\": \"6088.00\",\n" +
            "\t\t\"count\": \"20000\",\n" +
            "\t\t\"stock\": \"10\"\n" +
            "\t}, {\n" +
            "\t\t\"picUrl\": \"https://cdn.example/upload/8.jpg\",\n" +
            "\t\t\"title\": \"亮纯家用整箱抽纸四包\",\n" +
            "\t\t\"price\": \"15.00\",\n" +
            "\t\t\"count\": \"69\",\n" +
            "\t\t\"stock\": \"100\"\n" +
            "\t}]\n" +
            "}";
}
