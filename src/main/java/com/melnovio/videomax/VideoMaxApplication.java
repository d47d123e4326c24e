/*
 * Process-wide startup. SdkInitializer.init runs before super.onCreate, and all other setup runs
 * after it in init. init hands the application context to a series of singletons, including
 * settings, bookmarks, history, thumbnails, push handling, top-site updates, user scripts,
 * statistics, analytics, the channel model, the upgrader and downloads. Cookie sync setup runs
 * only below Lollipop. Last, it registers a page to open on uninstall, with query parameters built
 * from the device and the channel.
 */
package com.melnovio.videomax;

import android.app.Application;
import android.os.Build;
import android.webkit.CookieSyncManager;

import com.baidu.android.feedback.FeedbackManager;
import com.melnovio.browser.Browser;
import com.melnovio.browser.common.SettingManager;
import com.melnovio.browser.videodetect.UserJsManager;
import com.melnovio.favorite.BookmarkManager;
import com.melnovio.favorite.HistoryManager;
import com.melnovio.statistics.GoogleAnalyticsManager;
import com.melnovio.statistics.StatisticsManager;
import com.melnovio.statistics.WeMobGoogleAnalyticsManager;
import com.melnovio.utils.CommonUtils;
import com.melnovio.utils.DeviceUtils;
import com.melnovio.utils.ManifestUtils;
import com.melnovio.utils.VideoThumbnailLoader;
import com.melnovio.videomax.model.ChannelModel;
import com.melnovio.videomax.push.AppUpgrader;
import com.melnovio.videomax.push.StatPushHandler;
import com.melnovio.videomax.push.TopSitesUpdater;
import com.yepstudio.android.library.feedback.uninstall.AppUninstall;

public class VideoMaxApplication extends Application {

	@Override
    public void onCreate() {
		SdkInitializer.init(this);
        super.onCreate();
		init();
    }

	private void init() {
		// Settings are ready before any activity starts, because screens such as SettingActivity
		// read SettingManager through getInstance.
		SettingManager.getInstance().init(this);
		BookmarkManager.getInstance().init(this);
		HistoryManager.getInstance().init(this);
		CommonUtils.getInstance().setAppContext(this);
		VideoThumbnailLoader.instance().initialize(this);
		StatPushHandler.instance().init(this);
		TopSitesUpdater.instance().init(this);
		UserJsManager.getsInstance().init(this);
		StatisticsManager.getInstance().init(this);
		// This channel string is repeated as the CID parameter of the uninstall URL below, so the
		// two must be changed together.
		StatisticsManager.getInstance().setAppChannel("114_3001_00");
		FeedbackManager.getInstance(this).register(ManifestUtils.getMetaValue(this, "BaiduPush_KEY"));

		// CookieSyncManager must be created before use on releases below Lollipop. From Lollipop
		// on, CookieManager handles syncing itself.
		if (CommonUtils.getAndroidSdkVersion() < Build.VERSION_CODES.LOLLIPOP) {
			CookieSyncManager.createInstance(this);
		}
		AppUpgrader.instance().init(this);
		ChannelModel.instance().init(this);
		GoogleAnalyticsManager.init(this);
		WeMobGoogleAnalyticsManager.init(this);

		Browser.initDownload(this);
		// The query parameters carry the user's country, the channel, the version name, the SDK
		// level and the device id from DeviceUtils.getWUID.
		AppUninstall.openUrlWhenUninstall(this, "http://app.example/uninstall.html?CC=" + DeviceUtils.getUserCountry(this) + "&CID=" +
				"114_3001_00" + "&versionName=" + "1.2.2" + "&INT="+ Build.VERSION.SDK_INT + "&WUID=" + DeviceUtils.getWUID(this));
	}
}
