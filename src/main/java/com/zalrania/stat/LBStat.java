/*
 * Reports app events to a statistics server with HTTP GET requests. init must run first: it caches
 * the application context, identifiers taken from preferences or manifest metadata, the version
 * name and a device serial in static fields. Each reporting method builds a query string with
 * getSC, adds event-specific parameters, scrambles the result with encrypt and sends it as the sc
 * parameter to count.do on the configured domain. Callbacks are empty, so responses and failures
 * are ignored.
 */
package com.zalrania.stat;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import com.zalrania.stat.utils.HttpUtils;
import com.zalrania.stat.utils.SPUtils;
import com.zalrania.stat.utils.Utils;

import java.util.UUID;

public class LBStat {

    /**
     * Suffix mixed into the MD5 token in getToken; the key itself is never put in the query.
     */
    private static final String KEY = "YOUR_STAT_KEY";

    private static Context context;
    private static String appid, alias, version, from, sn, domain;

    private LBStat() {

    }

    /**
     * context doubles as the initialised flag, so only the first init call in the process takes
     * effect.
     */
    private static boolean isInit() {
        return context != null;
    }

    /**
     * For each value, the lbstat preference file is checked first and the matching manifest
     * meta-data key is the fallback.
     */
    public static void init(Context context) {
        if (isInit()) {
            return;
        }
        String appid = SPUtils.getString(context, "lbstat", "appid");
        if (Utils.isEmpty(appid)) {
            appid = Utils.getMetaData(context, "LBSW_APPID");
        }
        String alias = SPUtils.getString(context, "lbstat", "alias");
        if (Utils.isEmpty(alias)) {
            alias = Utils.getMetaData(context, "LBSW_ALIAS");
        }
        String from = SPUtils.getString(context, "lbstat", "from");
        if (Utils.isEmpty(from)) {
            from = Utils.getMetaData(context, "LBSW_FROM");
        }
        String domain = SPUtils.getString(context, "lbstat", "domain");
        if (Utils.isEmpty(domain)) {
            domain = Utils.getMetaData(context, "LBSW_DOMAIN");
        }
        // The five-argument init checks preferences again, so a stored preference still wins over
        // the values passed here.
        init(context, appid, alias, from, domain);
    }

    public static void init(Context context, String appid, String alias, String from, String domain) {
        if (isInit()) {
            return;
        }
        // Keeping the application context rather than the caller's avoids holding an activity for
        // the life of the process.
        LBStat.context = context.getApplicationContext();
        LBStat.appid = SPUtils.getString(context, "lbstat", "appid");
        if (Utils.isEmpty(LBStat.appid)) {
            LBStat.appid = appid;
        }
        LBStat.alias = SPUtils.getString(context, "lbstat", "alias");
        if (Utils.isEmpty(LBStat.alias)) {
            LBStat.alias = alias;
        }
        LBStat.from = SPUtils.getString(context, "lbstat", "from");
        if (Utils.isEmpty(LBStat.from)) {
            LBStat.from = from;
        }
        LBStat.domain = SPUtils.getString(context, "lbstat", "domain");
        if (Utils.isEmpty(LBStat.domain)) {
            LBStat.domain = domain;
        }
        LBStat.version = Utils.getVersionName(context);
        LBStat.sn = Settings.Secure.getString(
                context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // Falls back to Build.SERIAL when ANDROID_ID is empty or equals this one fixed value.
        if (Utils.isEmpty(LBStat.sn) || LBStat.sn.equals("9774d56d682e549c")) {
            LBStat.sn = Build.SERIAL;
        }
    }

    public static void start() {
        // Before init, domain and the other fields are null, and string concatenation inserts them
        // as the text null.
        HttpUtils.getString("http://" + domain + "/count.do?sc=" + encrypt(getSC("startup")), new HttpUtils.Callback<String>() {
            @Override
            public void onSucceed(String s) {

            }

            @Override
            public void onFailure(Exception e) {

            }
        });
    }

    public static void active() {
        HttpUtils.getString("http://" + domain + "/count.do?sc=" + encrypt(getSC("active")), new HttpUtils.Callback<String>() {
            @Override
            public void onSucceed(String s) {

            }

            @Override
            public void onFailure(Exception e) {

            }
        });
    }

    /**
     * Text fields are URL-encoded before they join the query; payment_status and payment_sum use
     * Java's default text form, such as true and 9.99.
     */
    public static void pay(String payment_channel, String payment_order, boolean payment_status, String payment_type, float payment_sum, String payment_tags) {
        StringBuilder builder = new StringBuilder(getSC("pay"));
        builder.append("&payment_channel=").append(Utils.urlEncode(payment_channel));
        builder.append("&payment_order=").append(Utils.urlEncode(payment_order));
        builder.append("&payment_status=").append(payment_status);
        builder.append("&payment_type=").append(Utils.urlEncode(payment_type));
        builder.append("&payment_sum=").append(payment_sum);
        builder.append("&payment_tags=").append(Utils.urlEncode(payment_tags));
        HttpUtils.getString("http://" + domain + "/count.do?sc=" + encrypt(builder.toString()), new HttpUtils.Callback<String>() {
            @Override
            public void onSucceed(String s) {

            }

            @Override
            public void onFailure(Exception e) {

            }
        });
    }

    /**
     * The id becomes its decimal string, so click(12) and click("12") send the same ctrl_id.
     */
    public static void click(int ctrlId) {
        click(ctrlId + "");
    }

    public static void click(String ctrlId) {
        // ctrlId is appended as given, without URL encoding, before the whole string is scrambled.
        HttpUtils.getString("http://" + domain + "/count.do?sc=" + encrypt(getSC("hits") + "&ctrl_id=" + ctrlId), new HttpUtils.Callback<String>() {
            @Override
            public void onSucceed(String s) {

            }

            @Override
            public void onFailure(Exception e) {

            }
        });
    }

    public static void collect(String type, String content) {
        // type and content are URL-encoded here and then encoded again by encrypt along with the
        // rest of the query.
        HttpUtils.getString("http://" + domain + "/count.do?sc=" + encrypt(getSC("collect") + "&collect_type=" + Utils.urlEncode(type) + "&collect_content=" + Utils.urlEncode(content)), new HttpUtils.Callback<String>() {
            @Override
            public void onSucceed(String s) {

            }

            @Override
            public void onFailure(Exception e) {

            }
        });
    }

    /**
     * time is in Unix seconds and rnd is a fresh UUID on each call, so two events in the same
     * second still get different tokens; type comes after token and is not covered by the hash.
     */
    private static String getSC(String type) {
        long time = System.currentTimeMillis() / 1000;
        String rnd = UUID.randomUUID().toString();

        StringBuilder builder = new StringBuilder();
        builder.append("app=").append(appid);
        builder.append("&alias=").append(alias);
        builder.append("&version=").append(version);
        builder.append("&from=").append(from);
        builder.append("&sn=").append(sn);
        builder.append("&time=").append(time);
        builder.append("&rnd=").append(rnd);
        builder.append("&token=").append(getToken(time, rnd));
        builder.append("&type=").append(type);
        return builder.toString();
    }

    private static String getToken(long time, String rnd) {
        // Joins the fields without separators, in the same order as the query, appends the key and
        // returns the MD5 of the result.
        return Utils.getMD5(appid + alias + version + from + sn + time + rnd + KEY);
    }

    private static String encrypt(String sc) {
        // Base64-encodes the query, reverses it, then moves each character up one code point,
        // except that Z, z and 9 wrap to a, 0 and A: the text "Ab9Z" becomes "BcAa", and '+' and
        // '/' become ',' and '0'.
        char[] chars = Utils.reverse(Utils.getBase64(sc)).toCharArray();
        for (int i = 0; i < chars.length; i++) {
            if (chars[i] == 'Z') {
                chars[i] = 'a';
            } else if (chars[i] == 'z') {
                chars[i] = '0';
            } else if (chars[i] == '9') {
                chars[i] = 'A';
            } else if (chars[i] == '=') {
                // padding stays unchanged
            } else {
                chars[i]++;
            }
        }
        // URL encoding escapes characters such as the ',' produced from '+', so the result fits in
        // the sc parameter.
        return Utils.urlEncode(new String(chars));
    }

}
