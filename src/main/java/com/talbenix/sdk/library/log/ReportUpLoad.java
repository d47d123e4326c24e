package com.talbenix.sdk.library.log;

import android.content.Context;
import android.text.TextUtils;

import com.talbenix.sdk.library.model.AdServerModel;
import com.talbenix.sdk.library.model.RecordModel;
import com.talbenix.sdk.library.model.TalbenixAdType;
import com.talbenix.sdk.library.utils.CommonUtils;
import com.talbenix.sdk.library.utils.SDKConstants;
import com.talbenix.sdk.library.utils.SPUtil;

import java.net.URLEncoder;
import java.util.Map;

/**
 * The SDK's log uploads. Each one is a GET to a URL of the config, carrying the record's parameters
 * and the p-numbered device values; they are sent only while the config's upload switch is on. A
 * GET that fails is kept in the "getlog" parcel (see LogsCallBack) and replayed at the next init.
 */
public class ReportUpLoad {
    public static final String DES_START = "startup";
    public static final String DES_AD_CRASH = "sdk crash";
    public static final String DES_AD_REQUEST = "ad request";
    public static final String DES_AD_ADIMIP = "ad impression";
    public static final String DES_AD_CLICK = "ad click";
    public static final String DES_FB_REQUEST = "facebook request";
    public static final String DES_FB_ADMIP = "facebook impression";
    public static final String DES_FB_ERROR = "facebook error";

    static boolean isUploadOn() {
        return SDKConstants.config != null && SDKConstants.config.isUploadSwitch();
    }

    /** url with the device values, the flag and the record's parameters as its query. */
    static String withParams(Context context, String url, String flag, RecordModel model) {
        RecordModel all = new RecordModel();
        all.add("p1", SPUtil.getString(context, "p1", ""));
        all.add("p2", SPUtil.getString(context, "p2", ""));
        all.add("p3", SPUtil.getString(context, "p3", ""));
        all.add("p4", "" + SPUtil.getInt(context, "p4", 0));
        all.add("p12", SPUtil.getString(context, "p12", ""));
        all.add("p13", SPUtil.getString(context, "p13", ""));
        all.add("flag", flag);
        if (model != null) all.getParamsMap().putAll(model.getParamsMap());
        StringBuilder query = new StringBuilder(url).append(url.contains("?") ? '&' : '?');
        try {
            for (Map.Entry<String, String> e : all.getParamsMap().entrySet()) {
                if (e.getValue() == null) continue;
                query.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(e.getValue(), "UTF-8")).append('&');
            }
        } catch (java.io.UnsupportedEncodingException ignored) {
        }
        return query.substring(0, query.length() - 1);
    }

    private static void upload(Context context, String url, String flag, RecordModel model, String des) {
        if (!isUploadOn() || TextUtils.isEmpty(url)) return;
        String full = withParams(context, url, flag, model);
        uploadByGet(full, new LogsCallBack(context, full, des));
    }

    public static void uploadLogForStartAndAdRequest(Context context, String url, RecordModel model, String des) {
        upload(context, url, null, model, des);
    }

    public static void upLoadADInfo(Context context, String url, String flag, RecordModel model, String des) {
        upload(context, url, flag, model, des);
    }

    /** Sends the GET on a background thread and tells the callback how it went. */
    public static void uploadByGet(final String url, final LogsCallBack callBack) {
        if (!isUploadOn()) return;
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean ok = CommonUtils.httpRequest(url, null) != null;
                if (callBack != null) {
                    if (ok) callBack.onSuccess();
                    else callBack.onFailure();
                }
            }
        }).start();
    }

    /** Fires the ad's own impression URL (its display_page). */
    public static void upLoadAdShow(Context context, String displayPageUrl) {
        if (!TextUtils.isEmpty(displayPageUrl)) {
            uploadByGet(displayPageUrl, new LogsCallBack(context, displayPageUrl, DES_AD_ADIMIP));
        }
    }

    private static RecordModel adRecord(String pid, TalbenixAdType type, AdServerModel ad) {
        RecordModel model = new RecordModel();
        model.add("p17", "" + type.getType());
        model.add("p18", ad.getOffer_id() + "");
        model.add("p19", ad.getPackage_name());
        model.add("p20", "" + ad.getAd_type());
        model.add("p22", pid);
        return model;
    }

    /** The impression log of an ad-server ad. */
    public static void uploadReportShow(Context context, String pid, TalbenixAdType type, AdServerModel ad) {
        if (isUploadOn() && ad != null) {
            upload(context, SDKConstants.config.getAdImpLogUrl(), "adser_adimp", adRecord(pid, type, ad), DES_AD_ADIMIP);
        }
    }

    /** The click log of an ad-server ad. */
    public static void uploadReportClick(Context context, String pid, TalbenixAdType type, AdServerModel ad) {
        if (isUploadOn() && ad != null) {
            RecordModel model = adRecord(pid, type, ad);
            model.add("p21", "1");
            upload(context, SDKConstants.config.getAdClickLogUrl(), "adser_adclick", model, DES_AD_CLICK);
        }
    }

    /** kind 1 = request, 2 = impression, 3 = error of a Facebook placement. */
    public static void uploadFacebookLog(Context context, int kind, TalbenixAdType type, String fbPid,
                                         String errCode, String errMsg, String des) {
        if (!isUploadOn()) return;
        String url = kind == 1 ? SDKConstants.config.getFbRequestLogUrl()
                : kind == 2 ? SDKConstants.config.getFbImpLogUrl() : SDKConstants.config.getFbErrorLogUrl();
        RecordModel model = new RecordModel();
        model.add("p17", "" + type.getType());
        model.add("p22", fbPid);
        model.add("code", errCode);
        model.add("msg", errMsg);
        upload(context, url, null, model, des);
    }
}
