/*
 * Singleton front for the StatService statistics library. init stores the context, switches off
 * the library's debug log and sets a time-interval send strategy with a value of 24. Lifecycle and
 * page calls pass straight through with the caller's context. Each named event method uses the
 * stored context and sends only while reporting is enabled, which it is by default. A once-per-day
 * marker is kept as a timestamp in private SharedPreferences.
 */
package com.melnovio.statistics;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.baidu.mobstat.SendStrategyEnum;
import com.baidu.mobstat.StatService;
import com.melnovio.utils.CommonUtils;
import com.melnovio.videomax.setting.SettingHelper;

import java.util.Date;

public class StatisticsManager {
    private final static String TAG = "StatisticsManager";


    /**
     * Set by init and read by the event methods, so init must run before any of them.
     */
    private Context mContext;

    /**
     * Gates the named event methods only; onResume, onPause and the page calls ignore it.
     */
    private boolean reportEnabled = true;
    private final static String SP_REPORT_NAME = "sp_report";
    private final static String KEY_REPORT_TIME = "report_time";

    //Singleton
    private static StatisticsManager instance = new StatisticsManager();

    public static StatisticsManager getInstance() {
        return instance;
    }

    private StatisticsManager() {

    }

    public void init(Context context) {
        mContext = context;

        //使用动态商户key，规则为 日期的毫秒数至10的关系。
        if (!"".equals("") && CommonUtils.isMainProcess()) {
            initBdKey();
        }

        // 关闭调试日志
        StatService.setDebugOn(false);

        //设置发送策略以及发送间隔
        StatService.setSendLogStrategy(context, SendStrategyEnum.SET_TIME_INTERVAL, 24);
    }

    /**
     * On first launch the current time in milliseconds is saved as text, and later launches read
     * the same value, so the branch below goes the same way for an install. Long.valueOf throws
     * NumberFormatException if the saved text is not a number. When the last decimal digit is 0 to
     * 5, setAppKey is called: a saved value ending in 4 calls it, and one ending in 9 does not.
     */
    private void initBdKey() {
        SettingHelper settingHelper = new SettingHelper(mContext);
        if(settingHelper.isFirstLaunch()) {
            Log.e("devuser","FirstLaunch!!!");
            settingHelper.setBdKey(String.valueOf(System.currentTimeMillis()));
        }
        String time = settingHelper.getBdKey();
        long i = Long.valueOf(time);
        Log.e("devuser","time = " +i);
        if (i%10 <6) {
            Log.e("devuser","BD_PUB_KEY = ");
            StatService.setAppKey("");
        }
    }

    public void setAppChannel(String appChannel) {
        StatService.setAppChannel(appChannel);
    }

    /**
     * Both switches act on the field of this instance only and are not saved, so reporting is
     * enabled again after a restart.
     */
    public void enableReport() {
        reportEnabled = true;
    }

    public void disableReport() {
        reportEnabled = false;
    }


    public void onResume(Context context) {
        StatService.onResume(context);
    }

    public void onPause(Context context) {
        StatService.onPause(context);
    }

    public void onPageStart(Context context, String pageName) {
        StatService.onPageStart(context, pageName);
    }

    public void onPageEnd(Context context, String pageName) {
        StatService.onPageEnd(context, pageName);
    }

    public void onVideoDetected() {
        if(reportEnabled) {
            StatService.onEvent(mContext, "onVideoDetected", "");
        }
    }

    public void onVideoDownload() {
        if(reportEnabled) {
            StatService.onEvent(mContext, "onVideoDownload", "");
        }
    }

    public void onDownloadStart() {
        if(reportEnabled) {
            StatService.onEvent(mContext, "onDownloadStart", "");
        }
    }

    public void onDownloadSuccess() {
        if(reportEnabled) {
            StatService.onEvent(mContext, "onDownloadSuccess", "");
        }
    }
    /**
     * The position string is sent as the event label; events that carry no detail send an empty
     * label.
     */
    public void onDownloadDeleted(String position) {
        if(reportEnabled) {
            StatService.onEvent(mContext, "onDownloadDeleted", position);
        }
    }
    public void onDownloadFailed(String position) {
        if(reportEnabled) {
            StatService.onEvent(mContext, "onDownloadFailed", position);
        }
    }
    public void onDownloadExpired(String position) {
        if(reportEnabled) {
            StatService.onEvent(mContext, "onDownloadExpired", position);
        }
    }
    public void onGridClicked(String grid) {
        if(reportEnabled) {
            StatService.onEvent(mContext, "onGridClicked", grid);
        }
    }
    public void onFeedback(String s) {
        if(reportEnabled) {
            StatService.onEvent(mContext, "onFeedback", s);
        }
    }
    public void onTabShown(String s) {
        if(reportEnabled) {
            StatService.onEvent(mContext, "onTabShown", s);
        }
    }
    public void onVideoVisited(String position) {
        if(reportEnabled) {
            StatService.onEvent(mContext, "onVideoVisited", position);
        }
    }
    public void onSubscribe(String position) {
        if(reportEnabled) {
            StatService.onEvent(mContext, "onSubscribe", position);
        }
    }

    public void onSearch() {
        if(reportEnabled) {
            StatService.onEvent(mContext, "onSearch", "");
        }
    }

    public void onNotificationClicked(String desc) {
        if(reportEnabled) {
            StatService.onEvent(mContext, "onNotificationClicked", desc);
        }
    }


    /**
     * Compares the calendar day of the saved time with today's, using the default time zone of the
     * deprecated Date getters. With nothing saved, the default 0 stands for the epoch, so the
     * answer is false on any other day.
     */
    private boolean isReportedToday () {
        long lastTime = mContext.getSharedPreferences(SP_REPORT_NAME, Context.MODE_PRIVATE)
                .getLong(KEY_REPORT_TIME,0);
        Date last = new Date(lastTime);
        Date current = new Date(System.currentTimeMillis());
        if(last.getYear() == current.getYear()
                && last.getMonth() == current.getMonth()
                && last.getDate() == current.getDate()) {
            return true;
        }else {
            return false;
        }
    }

    /**
     * commit writes the time synchronously.
     */
    private void markReportedNow() {
        SharedPreferences sp =  mContext.getSharedPreferences(SP_REPORT_NAME, Context.MODE_PRIVATE);
        sp.edit().putLong(KEY_REPORT_TIME, System.currentTimeMillis()).commit();
    }

}
