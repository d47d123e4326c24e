/*
 * A lazily created singleton that holds the SDK's process-wide state. init stores the context and
 * creates a main-looper handler. It also saves the WebView user agent, fetches the advertising id
 * on a worker thread, and builds SDKConstants.config before scheduling background work. initConfig
 * has to run before initData, because the delayed tasks read URLs and intervals from that config.
 * Those tasks run on the main looper at 5, 6 and 7 seconds: they fetch device info if none is
 * cached, send the startup log and replay saved GET logs, and upload data once the upload interval
 * has passed.
 */
package com.talbenix.sdk.library;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.talbenix.sdk.library.log.DatasUploadTask;
import com.talbenix.sdk.library.log.LogsCallBack;
import com.talbenix.sdk.library.log.ReportUpLoad;
import com.talbenix.sdk.library.model.CrashInfo;
import com.talbenix.sdk.library.model.DeviceInfo;
import com.talbenix.sdk.library.model.RecordModel;
import com.talbenix.sdk.library.model.SDKConfig;
import com.talbenix.sdk.library.task.DeviceInfoTask;
import com.talbenix.sdk.library.task.IDeviceTaskListener;
import com.talbenix.sdk.library.utils.AdvertisingIdClient;
import com.talbenix.sdk.library.utils.CommonUtils;
import com.talbenix.sdk.library.utils.CrashHandler;
import com.talbenix.sdk.library.utils.LogUtil;
import com.talbenix.sdk.library.utils.SDKConstants;
import com.talbenix.sdk.library.utils.SPUtil;

import java.security.MessageDigest;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TalbenixAdSDK implements IDeviceTaskListener {
    /**
     * Null until init runs; the other instance methods use it without checking.
     */
    Context mContext;

    private static TalbenixAdSDK sInstance = null;
    /**
     * Created by init on the main looper; ad objects use it to move work onto the UI thread, and
     * CustomAppWall drops that work while it is still null.
     */
    public static Handler mHandler;
    private static final String TAG = "TalbenixAdSDK";

    private String signature;
    private String channel;
    private String AndroidID;

    private boolean isHaveConfig;
    private boolean isHaveDeviceInfo;
    private String key;

    /**
     * Delays in milliseconds after init; they keep the device-info check, the startup log and the
     * data upload one second apart.
     */
    private long deviceTaskDelayTime = 5000;
    private long startLogDelayTime = 6000;
    private long dataLogDelayTime = 7000;


    private TalbenixAdSDK() {
    }

    public void init(Context context) {
        this.mContext = context;
        // A thread without a looper gets one here; mHandler posts to the main thread's looper,
        // whatever thread calls init.
        if(Looper.myLooper() == null){
            Looper.prepare();
        }
        mHandler = new Handler(Looper.getMainLooper());
        // The user agent is read through the singleton's context, which is the context just stored
        // only when init was called on getInstance().
        WebView webView = new WebView(getInstance().getContext());
        WebSettings settings = webView.getSettings();
        String user_agent = settings.getUserAgentString();
        SPUtil.putString(mContext, "user_agent", user_agent);

        SDKConstants.packageName = context.getPackageName();
        // Nothing waits for this thread; its result only lands in preferences.
        new Thread(new Runnable() {
            @Override
            public void run() {
                getAdid();
            }
        }).start();

        // initConfig must come first, because it sets the SDKConstants.config that initData's
        // delayed tasks read.
        initConfig();
        initData();
    }

    private void initData() {
        //get devicenInfo From cache
        //if there is no deviceInfo in cache, get the deviceInfo by async call
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The task runs only when no cached parcel exists, and onDeviceInfoLoaded caches
                // its result, so later inits skip the task.
                DeviceInfo deviceInfo = (DeviceInfo) CommonUtils.readParcel(mContext, "device");
                if(deviceInfo == null){
                    new DeviceInfoTask(mContext, TalbenixAdSDK.this).execute();
                }
            }
        },deviceTaskDelayTime);

        //upload the log of SDK command "start" , the action of ad Request
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                ReportUpLoad.uploadLogForStartAndAdRequest(mContext, SDKConstants.config.getStartupLogUrl(),
                        null, ReportUpLoad.DES_START);

                try{
                    //upload the saved get() request log
                    //first decide if there is getLog request log saved
                    if(CommonUtils.readParcel(mContext, "getlog") instanceof HashMap){
                        HashMap<String, String> getMap = (HashMap<String, String>) CommonUtils.readParcel(mContext, "getlog");
                        if(getMap != null && !getMap.isEmpty()) {
                            for(String url : getMap.keySet()) {
                                if(!TextUtils.isEmpty(getMap.get(url)))
                                    ReportUpLoad.uploadByGet(url, new LogsCallBack(mContext, url, getMap.get(url)));
                            }
                        }
                    }
                }catch(Exception e){

                }
            }
        }, startLogDelayTime);

        //check if need upload task logs
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // When no "uploaddata" time is saved, the default 0 makes the elapsed time huge,
                // so the first run uploads; otherwise, with 24 face hours, the upload waits until
                // 86,400,000 ms have passed.
                if((System.currentTimeMillis() - SPUtil.getLong(mContext, "uploaddata", 0))
                        >= (SDKConstants.config.getFaceHours() * 60 * 60 * 1000)){
                    new DatasUploadTask(mContext).execute();
                }
            }
        }, dataLogDelayTime);

    }


    /**
     * Stores the advertising id under the preference key "androidId"; a null result or any
     * exception leaves the stored value unchanged.
     */
    final void getAdid(){
        try {
            AdvertisingIdClient.AdInfo adInfo = AdvertisingIdClient.getAdvertisingIdInfo(mContext);
            if(adInfo != null){
                String adid = adInfo.getId();
                SPUtil.putString(mContext,"androidId",adid);
            }
        } catch (Exception e) {
            LogUtil.d(TAG, "get device info, get adid error :" + e);
        }


    }


    private void getSignatureMD5() {
        PackageInfo packageInfo = null;
        try {
            packageInfo = mContext.getPackageManager().getPackageInfo(
                    mContext.getPackageName(),
                    PackageManager.GET_SIGNATURES);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        assert packageInfo != null;
        signature = signatureMD5(packageInfo.signatures);
        SDKConstants.config.setAppSignature(signature);
    }

    /**
     * Feeds every signature in order into one digest, so a multi-signer app gets a single hash; a
     * null array hashes no input, and any exception returns "".
     */
    private static String signatureMD5(Signature[] sigs) {
        try {
            final MessageDigest digest = MessageDigest.getInstance("MD5");

            if (sigs != null) {
                for (Signature sig : sigs) {
                    digest.update(sig.toByteArray());
                }
            }
            return toHexString(digest.digest());
        } catch (Exception ignored) {
            return "";
        }
    }

    private static final char[] HEX_DIGITS =
            {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};

    /**
     * Writes two uppercase characters per byte, high nibble first, so a 16-byte MD5 gives 32
     * characters. The mask before the unsigned shift keeps negative bytes in range: (byte) 0xFF
     * gives 0xF0 >>> 4 = 15 and then 15 again, which is "FF".
     */
    private static String toHexString(byte[] digest) {
        final StringBuilder builder = new StringBuilder(digest.length << 1);
        for (byte item : digest) {
            builder.append(HEX_DIGITS[(item & 0xf0) >>> 4]);
            builder.append(HEX_DIGITS[(item & 0x0f)]);
        }
        return builder.toString();
    }


    /**
     * Writes into SDKConstants.config, so the config must already exist.
     */
    private void getAndroidID() {
        AndroidID = Settings.Secure.getString(TalbenixAdSDK.getInstance().getContext().getContentResolver()
                , Settings.Secure.ANDROID_ID);
        SDKConstants.config.setAndroidID(AndroidID);
    }

    /**
     * The lock is taken only while the instance is null; the inner check keeps two racing threads
     * from creating two instances.
     */
    public static TalbenixAdSDK getInstance() {
        if (sInstance == null) {
            synchronized (TalbenixAdSDK.class) {
                if (sInstance == null) {
                    sInstance = new TalbenixAdSDK();
                }
            }
        }
        return sInstance;
    }

    /**
     * Reads "appKey" from the manifest meta-data and copies it into SDKConstants.appkey and the
     * config, so the config must exist. If the package lookup fails, the last key read is
     * returned, which is null at first.
     */
    public String getAppKey() {
        try {
            ApplicationInfo appInfo = mContext.getPackageManager().getApplicationInfo(mContext.getPackageName(),
                    PackageManager.GET_META_DATA);
            key = appInfo.metaData.getString("appKey");
            SDKConstants.appkey = key;
            SDKConstants.config.setAppKey(key);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return key;
    }

    /**
     * A cached config is reused only while its age in whole hours is below its cache hours. For
     * example, 5.9 hours gives 5 by integer division, which is below 6 cache hours. Only the reuse
     * path restores the token and PID table, installs the crash handler and uploads pending
     * crashes; otherwise a fresh config is filled with the signature, Android ID and app key.
     */
    private void initConfig() {
        SDKConfig conf = (SDKConfig) CommonUtils.readParcel(mContext, "conf");
        if (conf == null) {
            isHaveConfig = false;
            SDKConstants.config = new SDKConfig();
            getSignatureMD5();
            getAndroidID();
            getAppKey();
        } else {
            long updateTime = conf.getUpdateTime();
            long currentTime = System.currentTimeMillis();
            long interval = (currentTime - updateTime) / (60 * 60 * 1000);
            if (interval < conf.getCacheHours()) {
                isHaveConfig = true;
                SDKConstants.config = conf;
                SDKConstants.token = SDKConstants.config.getToken();
                SDKConstants.PID_TABLE = SDKConstants.config.getPidTable();
                //init crash handler
                initCrashHandler();
                //check if have crash, upload
                checkCrash();

            } else {
                isHaveConfig = false;
                SDKConstants.config = new SDKConfig();
                getSignatureMD5();
                getAndroidID();
                getAppKey();
            }
        }
    }

    private void initCrashHandler(){
        CrashHandler.instance(mContext).init();
    }

    private void checkCrash(){
        List<CrashInfo> crashInfoList = (List<CrashInfo>) CommonUtils.readParcel(mContext, "crash");
        if(crashInfoList == null || crashInfoList.size() <= 0){
            LogUtil.e(null, "no crash need upload");
            return;
        }

        RecordModel recordModel = new RecordModel();
        Map<String, String> map = new HashMap<String, String>();
        for(CrashInfo crashinfo : crashInfoList){
            // map.size() is read before each put, so the keys run CrashInfo0, CrashInfo1 and so on
            // in list order and never collide.
            String key = "CrashInfo" + map.size();
            String value = crashinfo.toString();
            map.put(key, value);
        }

        try {
            PackageInfo packageInfo = mContext.getPackageManager().getPackageInfo(this.getContext().getPackageName(), 0);
            //versionCode , versionName
            recordModel.add("versionCode", packageInfo.versionCode + "");
            recordModel.add("versionName", packageInfo.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        recordModel.add("packagename", mContext.getPackageName());
        recordModel.add("CrashInfos", map.toString());

        ReportUpLoad.upLoadADInfo(mContext, SDKConstants.config.getSdkCrashLogUrl(), "fc", recordModel
                , ReportUpLoad.DES_AD_CRASH);

    }

    public Context getContext() {
        return this.mContext;
    }

    /**
     * A null result is not cached, so the next init runs the task again.
     */
    @Override
    public void onDeviceInfoLoaded(DeviceInfo deviceInfo) {
        //we get the deviceInfo from async task
        if(deviceInfo != null) {
            CommonUtils.writeParcel(mContext, "device", deviceInfo);
        }
    }
}
