package com.talbenix.sdk.library.log;

import android.content.Context;

import com.talbenix.sdk.library.model.CrashInfo;
import com.talbenix.sdk.library.utils.CommonUtils;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The outcome of one log GET: a failed one is kept in the "getlog" parcel (url -> description)
 * for the next init, a sent one leaves it. A sent crash log clears the "crash" parcel.
 */
public class LogsCallBack {
    private final Context mContext;
    private final String url;
    private final String value;

    public LogsCallBack(Context context, String url, String value) {
        this.mContext = context;
        this.url = url;
        this.value = value;
    }

    public void onSuccess() {
        synchronized (LogsCallBack.class) {
            Object saved = CommonUtils.readParcel(mContext, "getlog");
            if (saved instanceof HashMap && ((HashMap<?, ?>) saved).remove(url) != null) {
                CommonUtils.writeParcel(mContext, "getlog", saved);
            }
            if (ReportUpLoad.DES_AD_CRASH.equals(value)) {
                CommonUtils.writeParcel(mContext, "crash", new ArrayList<CrashInfo>());
            }
        }
    }

    public void onFailure() {
        synchronized (LogsCallBack.class) {
            Object saved = CommonUtils.readParcel(mContext, "getlog");
            HashMap<String, String> map = saved instanceof HashMap ? (HashMap<String, String>) saved : new HashMap<String, String>();
            map.put(url, value);
            CommonUtils.writeParcel(mContext, "getlog", map);
        }
    }
}
