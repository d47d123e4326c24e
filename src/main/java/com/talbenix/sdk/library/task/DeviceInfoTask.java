/*
 * Gathers device, OS, app, screen, memory, kernel and build-property values and delivers them as a
 * DeviceInfo to a listener, using AsyncTask's three phases. onPreExecute creates the shared
 * mDeviceInfo and sets its user agent; doInBackground reads every other value off the UI thread,
 * stores each one through SPUtil as it goes, fills mDeviceInfo and passes it to
 * CommonUtils.writeParcel; onPostExecute hands the result to the listener. Because mDeviceInfo is
 * created only in onPreExecute, the task must be started through AsyncTask's execute path so that
 * phase runs first.
 */
package com.talbenix.sdk.library.task;

import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.talbenix.sdk.library.TalbenixAdSDK;
import com.talbenix.sdk.library.model.DeviceInfo;
import com.talbenix.sdk.library.utils.CommonUtils;
import com.talbenix.sdk.library.utils.LogUtil;
import com.talbenix.sdk.library.utils.SPUtil;
import com.talbenix.sdk.library.utils.SystemProperties;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;

public class DeviceInfoTask extends SDKTask<Void, Void, DeviceInfo> {

    /**
     * Created in onPreExecute, filled in doInBackground and returned as the task result.
     */
    private DeviceInfo mDeviceInfo;
    private Context    mContext;
    /**
     * May be null; onPostExecute checks it before calling back.
     */
    private IDeviceTaskListener mListener;

    public DeviceInfoTask(Context context, IDeviceTaskListener listener) {
        mContext = context;
        mListener = listener;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        Log.e(null, "prepare get device info");
        //获取useragent
        String useragent = SPUtil.getString(mContext, "user_agent", "");
        // The user agent is taken from a WebView only when SPUtil has no cached "user_agent"
        // value, then cached, so later runs skip creating a WebView. This runs in onPreExecute, on
        // the UI thread, where a WebView may be built.
        if (TextUtils.isEmpty(useragent)) {
            WebSettings settings = new WebView(TalbenixAdSDK.getInstance().getContext()).getSettings();
            useragent = settings.getUserAgentString();
            SPUtil.putString(mContext, "user_agent", useragent);
        }

        // doInBackground writes into this object, so it has to exist before the background phase
        // starts.
        mDeviceInfo = new DeviceInfo();
        mDeviceInfo.setUserAgent(useragent);
    }

    @Override
    protected DeviceInfo doInBackground(Void... voids) {

        LogUtil.d("DeviceInfo", "getting device info");

        String adId = "";
        String imei = "";
        String imsi = "";
        String mac  = "";

        int mcc = -1;
        int mnc = -1;
        int sdkInt = 0;
        String osVersion = "";
        int helperVersionInt = -1;
        String versionName = "";
        int screenWidth = 0;
        int screenHeight = 0;
        String memoryTotal = "";
        String kernelVersion = "";
        String productBrand = "";
        String productName = "";
        String productModel = "";
        String fingerPrint = "";
        String buildDate = "";
        String serialnumber = "";

        ContentResolver resolver = TalbenixAdSDK.getInstance().getContext().getContentResolver();
        String androidid = Settings.Secure.getString(resolver, Settings.Secure.ANDROID_ID);
        SPUtil.putString(mContext, "p1", androidid);

        sdkInt = Build.VERSION.SDK_INT;
        SPUtil.putInt(mContext, "p4", sdkInt);

        //imei,imsi,mac，mcc，mnc
        if (sdkInt < Build.VERSION_CODES.LOLLIPOP_MR1) {
            TelephonyManager manager = (TelephonyManager) TalbenixAdSDK.getInstance().getContext().getSystemService(Context.TELEPHONY_SERVICE);
            imei = manager.getDeviceId();
            SPUtil.putString(mContext, "p2", imei);
            imsi = manager.getSubscriberId();
            SPUtil.putString(mContext, "p3", imsi);
            WifiManager wifiManager = (WifiManager) TalbenixAdSDK.getInstance().getContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo connectionInfo = wifiManager.getConnectionInfo();
            mac = connectionInfo.getMacAddress();
            SPUtil.putString(mContext, "mac", mac);

            String operator = manager.getNetworkOperator();
            if (!TextUtils.isEmpty(operator)) {
                // The network operator string is the 3-digit MCC followed by the MNC, e.g. "46001"
                // gives mcc 460 and mnc 1, since parseInt drops the leading zero. A non-empty
                // string shorter than three characters would make substring throw.
                mcc = Integer.parseInt(operator.substring(0,3));
                mnc = Integer.parseInt(operator.substring(3));
                SPUtil.putInt(mContext, "mcc", mcc);
                SPUtil.putInt(mContext, "mnc", mnc);
            }
        }

        osVersion = Build.VERSION.RELEASE;
        SPUtil.putString(mContext, "os_version_name", osVersion);

        //本助手版本号，本助手版本号显示
        try {
            // Reads the version of the package the SDK context belongs to; if the package is not
            // found, -1 and "" are kept.
            PackageInfo packageInfo = TalbenixAdSDK.getInstance().getContext().getPackageManager().getPackageInfo(TalbenixAdSDK.getInstance().getContext().getPackageName(), 0);
            if (packageInfo != null) {
                helperVersionInt = packageInfo.versionCode;
                SPUtil.putInt(mContext, "helper_version", helperVersionInt);
                //本助手版本号显示
                versionName = packageInfo.versionName;
                SPUtil.putString(mContext, "helper_version_name", versionName);
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(null,"packageInfo name not found exception, by get device info");
        }

        //屏幕宽/高/尺寸
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager)TalbenixAdSDK.getInstance().getContext().getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        display.getMetrics(dm);
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        SPUtil.putInt(mContext, "screen_width", screenWidth);
        SPUtil.putInt(mContext, "screen_height", screenHeight);
        // Pixels divided by dots per inch give inches on each axis; the diagonal is the root of
        // their squares. Example: 1080x1920 at 480 dpi on both axes gives 2.25 and 4 inches,
        // 5.0625 + 16 = 21.0625, root 4.59, rounded to 5.
        double squareSum = Math.pow(dm.heightPixels / dm.ydpi, 2.0) + Math.pow(dm.widthPixels / dm.xdpi, 2.0);
        // Math.round returns a whole number, so the stored size is always an integer value held in
        // a float.
        float screenSize = Math.round(Math.sqrt(squareSum));
        SPUtil.putFloat(mContext, "screen_size", screenSize);

        //memorytotal
        FileInputStream fis = null;
        BufferedReader reader = null;
        try {
            fis = new FileInputStream("/proc/meminfo");
            reader = new BufferedReader(new InputStreamReader(fis));
            // Only the first line is read; in the usual "MemTotal:  2048000 kB" form, the text
            // after the colon is trimmed to "2048000 kB" and kept as a string, units included.
            String meminfo = reader.readLine();
            if (!TextUtils.isEmpty(meminfo)) {
                String[] split = meminfo.split(":");
                if (split.length > 1) {
                    if (!TextUtils.isEmpty(split[1])) {
                        memoryTotal = split[1].trim();
                        SPUtil.putString(mContext, "memory_total", memoryTotal);
                    }
                }
            }
        } catch (FileNotFoundException e) {
            Log.e(null,"get memory total error, FileNotFoundException :"+e);
        } catch (IOException e) {
            Log.e(null,"get memory total error, IOException :"+e);
        } finally{
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    Log.e(null,"get memory total close reader error, IOException :"+e);
                }
            }
        }

        //kernel version
        try {
            // The stream and reader variables from the memory step are reused here; the whole
            // first line of /proc/version is stored unparsed.
            fis = new FileInputStream("/proc/version");
            reader = new BufferedReader(new InputStreamReader(fis));
            kernelVersion = reader.readLine();
            SPUtil.putString(mContext, "kernel_version", kernelVersion);
        } catch (FileNotFoundException e) {
            Log.e(null,"get kernel version error, FileNotFoundException :"+e);
        } catch (IOException e) {
            Log.e(null,"get kernel version error, IOException :"+e);
        } finally{
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    Log.e(null,"get kernel version close reader error, IOException :"+e);
                }
            }
        }

        //product brand,
        productBrand = SystemProperties.get("ro.product.brand");
        SPUtil.putString(mContext, "p13", productBrand);
        //product name,
        productName = SystemProperties.get("ro.product.name");
        SPUtil.putString(mContext, "product_name", productName);
        //product model,
        productModel = SystemProperties.get("ro.product.model");
        SPUtil.putString(mContext, "p12", productModel);
        //finger print,
        fingerPrint = SystemProperties.get("ro.build.fingerprint");
        SPUtil.putString(mContext, "finger_print", fingerPrint);
        //build date,
        buildDate = SystemProperties.get("ro.build.date");
        SPUtil.putString(mContext, "build_date", buildDate);
        //serialnumber,
        serialnumber = SystemProperties.get("ro.serialno");
        SPUtil.putString(mContext, "serial_number", serialnumber);

        mDeviceInfo.setAndroidId(androidid);
        mDeviceInfo.setAndroidAdid(adId);
        mDeviceInfo.setImei(imei);
        mDeviceInfo.setImsi(imsi);
        mDeviceInfo.setMac(mac);
        mDeviceInfo.setMcc(mcc);
        mDeviceInfo.setMnc(mnc);
        mDeviceInfo.setOsVersion(sdkInt);
        mDeviceInfo.setOsVersionName(osVersion);
        mDeviceInfo.setApkVersion(helperVersionInt);
        mDeviceInfo.setApkVersionName(versionName);
        mDeviceInfo.setOtaVersion(-1);
        mDeviceInfo.setScreenWidth(screenWidth);
        mDeviceInfo.setScreenHeight(screenHeight);
        mDeviceInfo.setScreenSize(screenSize);
        mDeviceInfo.setMemoryTotal(memoryTotal);
        mDeviceInfo.setKernelVersion(kernelVersion);
        mDeviceInfo.setProductBrand(productBrand);
        mDeviceInfo.setProductName(productName);
        mDeviceInfo.setProductModel(productModel);
        mDeviceInfo.setFingerPrint(fingerPrint);
        mDeviceInfo.setBuildDate(buildDate);
        mDeviceInfo.setSerialNumber(serialnumber);

        // The filled object is passed to CommonUtils.writeParcel under the name "device" before
        // being returned.
        CommonUtils.writeParcel(mContext, "device", mDeviceInfo);

        Log.e(null, "device info :"+mDeviceInfo.toString());
        return mDeviceInfo;
    }

    @Override
    protected void onPostExecute(DeviceInfo deviceInfo) {
        super.onPostExecute(deviceInfo);
        if (mListener != null) {
            mListener.onDeviceInfoLoaded(deviceInfo);
        }
    }
}
