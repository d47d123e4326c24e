package com.talbenix.sdk.library.log;

import android.content.Context;
import android.text.TextUtils;

import com.talbenix.sdk.library.task.SDKTask;
import com.talbenix.sdk.library.utils.CommonUtils;
import com.talbenix.sdk.library.utils.SDKConstants;
import com.talbenix.sdk.library.utils.SPUtil;

/**
 * The periodic data upload: the cached device info (JSON) to the config's deviceInfoUrl and, while
 * faceSwich is on, the device values to faceDatasUrl. When all were sent, "uploaddata" is stamped
 * so the next one waits faceHours.
 */
public class DatasUploadTask extends SDKTask<Void, Void, Boolean> {
    private final Context mContext;

    public DatasUploadTask(Context context) {
        mContext = context;
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        if (!ReportUpLoad.isUploadOn()) return false;
        boolean sent = true;
        Object device = CommonUtils.readParcel(mContext, "device");
        if (device != null && !TextUtils.isEmpty(SDKConstants.config.getDeviceInfoUrl())) {
            sent = CommonUtils.httpRequest(SDKConstants.config.getDeviceInfoUrl(), device.toString()) != null;
        }
        if (SDKConstants.config.isFaceSwich() && !TextUtils.isEmpty(SDKConstants.config.getFaceDatasUrl())) {
            String url = ReportUpLoad.withParams(mContext, SDKConstants.config.getFaceDatasUrl(), null, null);
            sent &= CommonUtils.httpRequest(url, null) != null;
        }
        if (sent) SPUtil.putLong(mContext, "uploaddata", System.currentTimeMillis());
        return sent;
    }
}
