/*
 * Base view for one ad slot that requests from two sources, Facebook and the ad server, and
 * decides which result to show. loadAd arms a timeout message on a handler built at construction.
 * Subclasses report each source's outcome through notifyDataHasLoad, which records it in
 * hasFacebook and hasAdServer, consults checkShowRule, and calls loadAded once a source is picked;
 * loadAded then cancels the timeout. If the timeout fires first, the handler falls back to
 * whichever source has already loaded, or else reports LOAD_ERROR through talbenixAdListener.
 * hasNotificationError is set when an error goes out, and the next source callback clears it and
 * is dropped.
 */
package com.talbenix.sdk.library.model;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.talbenix.sdk.library.TalbenixAdListener;
import com.talbenix.sdk.library.TalbenixAdSDK;
import com.talbenix.sdk.library.utils.CommonUtils;
import com.talbenix.sdk.library.utils.LogUtil;
import com.talbenix.sdk.library.utils.SDKConstants;
import com.facebook.ads.Ad;
import com.facebook.ads.AdListener;
import com.facebook.ads.NativeAd;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * 广告基础类
 */

public abstract class TalbenixBaseAd extends RelativeLayout implements Ad, AdListener {
    private static final String TAG = "TalbenixBaseAd";
    public Context mContext;
    public TalbenixAdType talbenixAdType;
    public TalbenixAdListener talbenixAdListener;
    public AdServerModel adModel;

    public String adTitle;
    public String subTitle;
    public String clickUrl;
    public TalbenixAdSource adSource;
    private ADShowRule adShowRule;
    public String placementID;
    public int adType;
    protected int APP_ADTYPE = 1;
    protected int WEB_ADTYPE = 2;

    /**
     * Each flag has three states for the current load: -1 means no result yet, 0 means failed, 1
     * means loaded. The setHas methods and notifyDataHasLoad set them, and loadAded resets both to
     * -1 for the next load.
     */
    private int hasFacebook = -1, hasAdServer = -1;
    /**
     * Set by the timeout handler; checkShowRule clears it on its timeout path, and
     * notifyDataHasLoad clears it as well.
     */
    public boolean isLoadOvertime;
    /**
     * True after an error has been sent to the listener; the next notifyDataHasLoad call clears it
     * and returns without acting.
     */
    boolean hasNotificationError;
    /**
     * True once loadAded has run for the current load. It stops the timeout handler from acting,
     * and it makes a later preload success clear the flag instead of showing a second time.
     */
    boolean isLoadSuccess;

    /**
     * Built by createHandler on whichever thread runs it; it carries the timeout message with what
     * equal to 1.
     */
    private Handler handler;
    public List<AdServerModel> adServerModelList = new ArrayList<>();
    private NativeAd nativeAd;
    private List<NativeAd> nativeAdList;
    Random random = new Random();
    /**
     * Drawn once per load, so both source callbacks are judged against the same number.
     */
    double randomDraw = 0;

    public void setAdListener(TalbenixAdListener talbenixAdListener) {
        this.talbenixAdListener = talbenixAdListener;
    }

    /**
     * 获取adModel对象
     */
    public AdServerModel getAdModel() {
        return adModel;
    }

    /**
     * 获取adModel列表
     */
    public List<AdServerModel> getAdServerModelList() {
        return adServerModelList;
    }

    public void setAdModel(AdServerModel adModel) {
        this.adModel = adModel;
    }

    public TalbenixAdSource getAdSource() {
        return adSource;
    }

    /**
     * Lets a subclass record a source's outcome directly, without the listener and show logic in
     * notifyDataHasLoad.
     */
    public void setHasFacebook(boolean loaded) {
        hasFacebook = loaded ? 1 : 0;
    }

    public void setHasAdServer(boolean loaded) {
        hasAdServer = loaded ? 1 : 0;
    }

    public void setNativeAdList(List<NativeAd> nativeAdList) {
        this.nativeAdList = nativeAdList;
    }

    public List<NativeAd> getNativeAdList() {
        return nativeAdList;
    }

    public void setNativeAd(NativeAd nativeAd) {
        this.nativeAd = nativeAd;
    }

    public NativeAd getNativeAd() {
        return nativeAd;
    }

    @Override
    public void loadAd() {
        LogUtil.e("AD Timer", "ADRequestTime:::::::" + System.currentTimeMillis() + ":::::" + handler);
        // Does nothing when there is no network. Otherwise it resets the per-load state and arms
        // the timeout. If the handler exists, any pending timeout is removed first so that only
        // one is queued. If the handler does not exist yet, for example while the constructor's
        // posted createHandler is still waiting, arming is deferred 500 ms on
        // TalbenixAdSDK.mHandler and those 500 ms are subtracted from the delay, so a 5000 ms
        // default becomes a 4500 ms message; if the handler is still null by then, no timeout is
        // armed.
        if (CommonUtils.isNetworkAvailable()) {
            isLoadSuccess = false;
            hasNotificationError = false;
            randomDraw = 0;
            if (handler != null) {
                handler.removeMessages(1);
                sendOverTimeMessage(0);
            } else {
                if (TalbenixAdSDK.mHandler != null) {
                    TalbenixAdSDK.mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            sendOverTimeMessage(500);
                        }
                    }, 500);
                }

            }
            //创建一个定时器，来判断是否超时
        }
    }

    /**
     * The delay is the configured fan timeout in seconds times 1000, minus ms. When config is
     * missing or the timeout is not positive, it is 5000 minus ms. For example, a timeout of 3
     * with ms of 500 gives 2500 ms. AppWall slots never get a timeout message, so they rely on the
     * source callbacks alone.
     */
    final void sendOverTimeMessage(int ms) {
        if (handler != null) {
            if (SDKConstants.config != null) {
                Message toMain = handler.obtainMessage();
                toMain.what = 1;
                if (talbenixAdType.getType() != TalbenixAdType.AppWall.getType()) {
                    if (SDKConstants.config.getFanTimeout() > 0) {
                        handler.sendMessageDelayed(toMain, SDKConstants.config.getFanTimeout() * 1000 - ms);
                    } else {
                        handler.sendMessageDelayed(toMain, 5000 - ms);
                        LogUtil.d(TAG, "loadAd:::::::sendMessage:::1::" + handler);
                    }
                }
            } else {
                Message toMain = handler.obtainMessage();
                toMain.what = 1;
                if (talbenixAdType.getType() != TalbenixAdType.AppWall.getType()) {
                    handler.sendMessageDelayed(toMain, 5000 - ms);
                    LogUtil.d(TAG, "loadAd:::::::sendMessage:::::" + handler);
                }
            }
        }
    }

    /**
     * createHandler needs a thread that can hold a Looper. Off the UI thread it is posted to
     * TalbenixAdSDK.mHandler, so handler can still be null right after construction, which loadAd
     * allows for.
     */
    public TalbenixBaseAd(Context context, TalbenixAdType talbenixAdType) {
        super(context);
        mContext = context;
        this.talbenixAdType = talbenixAdType;
        if (!CommonUtils.checkCurrentThreadIsUIThread()) {
            TalbenixAdSDK.mHandler.post(new Runnable() {
                @Override
                public void run() {
                    createHandler();
                }
            });
        } else {
            createHandler();
        }


    }

    public abstract void show(ViewGroup viewGroup, TalbenixAdType talbenixAdType);

    /**
     * 该函数用于显示广告
     */
    public void show(Context context, ViewGroup parentView, TalbenixAdType talbenixAdType) {

    }

    public void registerViewForInteraction(AdServerModel adServerModel, ViewGroup parentView, List<View> clickableViews) {
        LogUtil.d(TAG, "registerViewForInteraction------------- " + adSource + "::::" + parentView + "::::" + adServerModel);
    }

    /**
     * Marks the load as finished. It resets both source flags to -1 for the next load and sets
     * isLoadSuccess, so neither the timeout handler nor a later preload success shows again. It
     * also cancels the pending timeout.
     */
    public void loadAded() {
        LogUtil.d(TAG, "loadAded------------- " + adSource + "::::::" + isLoadSuccess);
        LogUtil.e("AD Timer", "AD Ready To Show-Source-" + adSource + "::::" + System.currentTimeMillis());
        hasFacebook = -1;
        hasAdServer = -1;
        isLoadSuccess = true;
        if (handler != null) handler.removeMessages(1);
    }

    public void loadAd(Activity activity) {
        loadAd();
    }

    public void adListReady() {
        loadAded();
    }

    @Override
    public void destroy() {
        // Drops only the listener reference, so any later callback reaches no listener.
        if (talbenixAdListener != null) {
            talbenixAdListener = null;
        }
    }

    /**
     * Entry point for each source's result. It is synchronized together with checkShowRule, so the
     * two sources' callbacks update the flags one at a time.
     */
    public synchronized void notifyDataHasLoad(TalbenixAdSource adSourcefrom, boolean isPreload, boolean success, TalbenixError talbenixError) {
        LogUtil.d(TAG, "notifyDataHasLoad------------- " + adSourcefrom + ":::::" + isPreload + ":::" + success + "::::" + isLoadSuccess + ":::hasNotificationError:::" + hasNotificationError);
        LogUtil.e("AD Timer", "ADRequestBack-Source-" + adSourcefrom + "-LoadResult-" + success + "-isLoadOvertime-" + isLoadOvertime + "::::" + System.currentTimeMillis());

        // A callback that arrives after an error was already sent is swallowed, and the flag is
        // cleared so that later callbacks are handled again.
        if (hasNotificationError) {
            hasNotificationError = false;
            return;
        }
        // When a timeout was flagged and no source has loaded, the late result is not used: one
        // error goes out, carrying the caller's error or LOAD_ERROR when none was given.
        if (isLoadOvertime) {
            isLoadOvertime = false;
            if (hasAdServer != 1 && hasFacebook != 1) {
                hasLoadOverTime(isLoadOvertime);

                if (talbenixAdListener != null) {
                    hasNotificationError = true;
                    if (talbenixError != null)
                        talbenixAdListener.onError(this, talbenixAdType, talbenixError, placementID);
                    else
                        talbenixAdListener.onError(this, talbenixAdType, TalbenixError.LOAD_ERROR, placementID);
                }
                return;
            }
        }
        if (success) {
            if (adSourcefrom == TalbenixAdSource.FACEBOOK) {
                hasFacebook = 1;
            } else if (adSourcefrom == TalbenixAdSource.ADSERVER) {
                hasAdServer = 1;
            }
            // Preload results go through the show rule; a non-preload result is shown at once from
            // its own source.
            if (isPreload) {
                // A show already happened for this load, for example because the other source won,
                // so this later success only clears isLoadSuccess and nothing is shown.
                if (isLoadSuccess) {
                    isLoadSuccess = false;
                } else {
                    // A draw of 0 means not yet drawn for this load. nextDouble gives a value in
                    // [0, 1).
                    if (randomDraw == 0)
                        randomDraw = random.nextDouble();
                    // A false result means the preferred source has not answered yet; its own
                    // callback or the timeout decides later.
                    boolean isLoadAd = checkShowRule(isLoadOvertime, randomDraw);
                    if (isLoadAd) {
                        loadAded();
                    }
                }

            } else {
                adSource = adSourcefrom;
                loadAded();
            }

        } else {
            // On failure the source is marked 0. If the other source has already loaded, it is
            // shown at once, without consulting the show rule.
            if (adSourcefrom == TalbenixAdSource.FACEBOOK) {
                hasFacebook = 0;
                if (hasAdServer == 1) {
                    setAdSource(TalbenixAdSource.ADSERVER);
                    loadAded();
                    return;
                }
            } else if (adSourcefrom == TalbenixAdSource.ADSERVER) {
                hasAdServer = 0;
                if (hasFacebook == 1) {
                    setAdSource(TalbenixAdSource.FACEBOOK);
                    loadAded();
                    return;
                }

            }
            LogUtil.d(TAG, "notifyDataHasLoad------加载失败------- " + adSourcefrom + ":::" + hasAdServer + ":::::" + hasFacebook + ":::::" + isLoadSuccess);
            // The listener gets an error only when both sources have failed and nothing was shown.
            // For example, if Facebook fails while the ad server is still -1, nothing is reported
            // until the ad server also fails.
            if (!isLoadSuccess && hasAdServer == 0 && hasFacebook == 0) {
                if (talbenixAdListener != null) {
                    if (hasNotificationError) {
                        hasNotificationError = false;
                    } else {
                        hasNotificationError = true;
                        if (talbenixError != null)
                            talbenixAdListener.onError(this, talbenixAdType, talbenixError, placementID);
                        else {
                            talbenixAdListener.onError(this, talbenixAdType, TalbenixError.LOAD_ERROR, placementID);
                        }
                    }

                }
            }
            return;
        }
    }

    /**
     * Sets adSource and returns whether to show now. A false return with a source still at -1
     * means wait for it. When timedOut is true (timeout), whichever source loaded is taken, Facebook
     * first.
     */
    final synchronized boolean checkShowRule(boolean timedOut, double draw) {
        boolean isLoadAd = true;
        LogUtil.d(TAG, "checkShowRule------------- " + timedOut + "::::adShowRule=" + adShowRule);
        // Built lazily from SDKConstants.config on the first call and kept for the life of the
        // view. With no config it stays null, and the plain Facebook-then-ad-server order below
        // applies.
        if (adShowRule == null && SDKConstants.config != null) {
            adShowRule = new ADShowRule();
            adShowRule.setAdRule(SDKConstants.config.getAdRule());
            adShowRule.setFirstShow(SDKConstants.config.isFanFirst() ? ADShowRule.FIRSTSHOW_FACEBOOK : ADShowRule.FIRSTSHOW_ADSERVER);
            adShowRule.setFacebook_probability(SDKConstants.config.getFanRate());
            adShowRule.setAdServer__probability(SDKConstants.config.getAdsRate());
        }
        if (adShowRule != null) {
            // The rule number is set to SHOW_RULE_1 on every call, replacing the value taken from
            // config.
            adShowRule.setAdRule(ADShowRule.SHOW_RULE_1);
        }
        // This path clears isLoadOvertime so the flag does not carry into notifyDataHasLoad; a
        // false result here makes the timeout handler send LOAD_ERROR.
        if (timedOut) {
            isLoadOvertime = false;
            LogUtil.d(TAG, "超时处理-------hasFacebook------ " + hasFacebook + "::::" + hasAdServer);
            if (hasFacebook == 1) {
                adSource = TalbenixAdSource.FACEBOOK;
                isLoadAd = true;
            } else if (hasAdServer == 1) {
                adSource = TalbenixAdSource.ADSERVER;
                isLoadAd = true;

            } else {
                LogUtil.d(TAG, "超时处理------true------- " + adSource);
                isLoadAd = false;

            }

        } else {
            // Same order as the timeout path, but a false result here only means waiting for
            // another callback.
            if (adShowRule == null) {
                if (hasFacebook == 1) {
                    adSource = TalbenixAdSource.FACEBOOK;
                    isLoadAd = true;
                } else if (hasAdServer == 1) {
                    adSource = TalbenixAdSource.ADSERVER;
                    isLoadAd = true;
                } else {
                    isLoadAd = false;
                }
            } else {
                if (adShowRule.getAdRule() == ADShowRule.SHOW_RULE_1) {
                    // The preferred source decides. If it loaded, it wins; if it failed, the other
                    // wins when loaded. While it is still -1, the code falls through to false and
                    // waits, even if the other source has loaded. For example, with Facebook
                    // first, the ad server succeeds while Facebook is -1, so nothing shows; when
                    // Facebook then fails, the failure path in notifyDataHasLoad shows the ad
                    // server.
                    if (adShowRule.getFirstShow() == ADShowRule.FIRSTSHOW_FACEBOOK) {
                        if (hasFacebook == 1) {
                            setAdSource(TalbenixAdSource.FACEBOOK);
                            return isLoadAd;
                        } else if (hasFacebook == 0) {
                            if (hasAdServer == 1) {
                                setAdSource(TalbenixAdSource.ADSERVER);
                                return isLoadAd;
                            } else {
                                return false;
                            }

                        }
                    } else if (adShowRule.getFirstShow() == ADShowRule.FIRSTSHOW_ADSERVER) {
                        if (hasAdServer == 1) {
                            setAdSource(TalbenixAdSource.ADSERVER);
                            return isLoadAd;
                        } else if (hasAdServer == 0) {
                            if (hasFacebook == 1) {
                                setAdSource(TalbenixAdSource.FACEBOOK);
                                return isLoadAd;
                            } else {
                                return false;
                            }

                        }

                    }
                    LogUtil.d(TAG, "checkShowRule----adSource--------- " + adSource);
                    isLoadAd = false;
                } else if (adShowRule.getAdRule() == ADShowRule.SHOW_RULE_2) {
                    LogUtil.d(TAG, "checkShowRule----第二种规则--------- " + draw);
                    double min = Math.min(adShowRule.getAdServer__probability(), adShowRule.getFacebook_probability());
                    LogUtil.d(TAG, "checkShowRule----第二种规则----min----- " + min + ":::::::" + ((min >= draw) ? true : false));
                    if (min == adShowRule.getAdServer__probability()) {
                        if (min >= draw) {
                            if (hasAdServer == 1) {
                                adSource = TalbenixAdSource.ADSERVER;
                                LogUtil.d(TAG, "checkShowRule----第二种规则----" + adSource);
                                return isLoadAd;
                            } else if (hasAdServer == 0) {
                                if (hasFacebook == 1) {
                                    adSource = TalbenixAdSource.FACEBOOK;
                                    return isLoadAd;
                                } else {
                                    return false;
                                }

                            }
                        } else {
                            LogUtil.d(TAG, "checkShowRule----第二种规则--hasFacebook--" + hasFacebook);
                            if (hasFacebook == 1) {
                                adSource = TalbenixAdSource.FACEBOOK;
                                return isLoadAd;
                            } else if (hasFacebook == 0) {
                                if (hasAdServer == 1) {
                                    adSource = TalbenixAdSource.ADSERVER;
                                    return isLoadAd;
                                } else {
                                    return false;
                                }

                            }
                        }
                    } else if (min == adShowRule.getFacebook_probability()) {
                        if (min >= draw) {
                            LogUtil.d(TAG, "checkShowRule----第二种规则--hasFacebook--" + hasFacebook);
                            if (hasFacebook == 1) {
                                adSource = TalbenixAdSource.FACEBOOK;
                                return isLoadAd;
                            } else if (hasFacebook == 0) {
                                if (hasAdServer == 1) {
                                    adSource = TalbenixAdSource.ADSERVER;
                                    return isLoadAd;
                                } else {
                                    return false;
                                }

                            }
                        } else {
                            LogUtil.d(TAG, "checkShowRule----第二种规则--hasAdServer--" + hasAdServer);
                            if (hasAdServer == 1) {
                                adSource = TalbenixAdSource.ADSERVER;
                                return isLoadAd;
                            } else if (hasAdServer == 0) {
                                if (hasFacebook == 1) {
                                    adSource = TalbenixAdSource.FACEBOOK;
                                    return isLoadAd;
                                } else {
                                    return false;
                                }

                            }
                        }

                    }
                    isLoadAd = false;
                } else {
                    isLoadAd = false;
                }
            }

        }

        return isLoadAd;
    }

    private void setAdSource(TalbenixAdSource adSource) {
        this.adSource = adSource;
    }

    /**
     * Hook for subclasses, called when a timed-out load ends with no source loaded; it is empty
     * here.
     */
    public void hasLoadOverTime(boolean isLoadOvertime) {
    }

    final void createHandler() {
        // The no-argument Handler binds to the calling thread's Looper, so one is prepared first
        // when the caller is not on the main thread; only the first call creates the handler.
        if (!Looper.getMainLooper().equals(Looper.myLooper())) {
            Looper.prepare();
        }
        LogUtil.d(TAG, "--------createHandler--------");

        if (handler == null) {
            handler = new Handler() {


                @Override
                public void handleMessage(Message msg) {
                    LogUtil.d(TAG, "handleMessage----adSource---fafaf------ " + adSource + ":::" + isLoadSuccess);
                    switch (msg.what) {
                        case 1:
                            //超时作处理
                            //判断两家是否都已经回来了。
                            LogUtil.d(TAG, "handleMessage----adSource--------- " + adSource + ":::" + isLoadSuccess);
                            // The timeout is ignored if a source was already shown. Otherwise
                            // checkShowRule runs with timedOut true and a draw of -1, which the
                            // timeout path never reads. It either shows a loaded source or sends
                            // one LOAD_ERROR, unless an error already went out.
                            if (!isLoadSuccess) {
                                isLoadOvertime = true;
                                boolean isLoadAd = checkShowRule(isLoadOvertime, -1);
                                if (isLoadAd) {
                                    loadAded();
                                } else {
                                    if (talbenixAdListener != null && !TalbenixBaseAd.this.hasNotificationError) {
                                        TalbenixBaseAd.this.hasNotificationError = true;
                                        talbenixAdListener.onError(TalbenixBaseAd.this, talbenixAdType, TalbenixError.LOAD_ERROR, placementID);

                                    }
                                }
                            }

                            break;
                    }
                }
            };
        }


    }


}
