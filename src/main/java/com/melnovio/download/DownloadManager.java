/*
 * Coordinates every download through one shared instance: working and finished task lists loaded
 * from a provider, one operator per active task run on a fixed thread pool, and an optional
 * listener per task plus global observers. init must run before tasks are added or resumed,
 * because it creates the provider and the thread pool. Operators call back into the notify and
 * handle methods from worker threads. Those methods change task status and the lists at once, then
 * post the provider write and the observer and listener callbacks to a static Handler. A separate
 * background loop, started by startAutoUpdate, lowers the speed of running tasks with no recent
 * update and re-sends their progress.
 */
package com.melnovio.download;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.melnovio.browser.common.SettingManager;
import com.melnovio.download.util.AssertUtils;
import com.melnovio.download.util.ExtUtil;
import com.melnovio.download.util.MimeTypes;
import com.melnovio.statistics.GoogleAnalyticsManager;
import com.melnovio.statistics.StatisticsManager;
import com.melnovio.utils.DeviceUtils;
import com.melnovio.utils.LogUtils;
import com.melnovio.videomax.R;

import java.io.File;
import java.io.IOException;
import java.net.HttpRetryException;
import java.net.HttpURLConnection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DownloadManager {

	private final static String TAG = "DownloadManager";

	private final static int DEFAULT_STATUS = 0;

	private final static boolean DEFAULT_ENABLED = true;

	/**
	 * Created lazily by getInstance and never replaced, so every caller shares the same lists,
	 * pool and maps.
	 */
	private static DownloadManager s_instance;

	private Context mContext;
	private DownloadProvider provider;
	private DownloadConfig config;
	/**
	 * Holds one operator per task that is currently scheduled or running; an entry is removed on
	 * pause, cancel, completion or error, after which resumeDownload goes through addDownloadTask
	 * to build a fresh operator.
	 */
	private ConcurrentHashMap<DownloadTask, DownloadOperator> operators = new ConcurrentHashMap<DownloadTask, DownloadOperator>();
	/**
	 * Optional per-task listener, looked up before each post so that the posted callback still
	 * reaches it if it is removed in the meantime.
	 */
	private Map<DownloadTask, DownloadListener> listeners = Collections
			.synchronizedMap(new HashMap<DownloadTask, DownloadListener>());
	/**
	 * Both task lists are synchronized wrappers, so code that iterates them must hold the list's
	 * own lock, as hasSameUrlTask, hasSameFileNameTask and the auto update loop do.
	 */
	private List<DownloadTask> finishedTasks = Collections
			.synchronizedList(new LinkedList<DownloadTask>());
	private List<DownloadTask> workingTasks = Collections
			.synchronizedList(new LinkedList<DownloadTask>());

	private List<DownloadObserver> observers = Collections
			.synchronizedList(new LinkedList<DownloadObserver>());

	/**
	 * Sized by config.getMaxDownloadThread() and replaced on every init; close shuts it down and
	 * it is not recreated until init runs again.
	 */
	private ExecutorService threadPool;
	/**
	 * Created with the no-argument constructor, so it is bound to the Looper of the thread that
	 * first loads the class, and every posted callback runs on that thread.
	 */
	private static Handler handler = new Handler();
	private boolean initialized;
	private MimeTypes mimeTypes;

	/**
	 * Volatile because startAutoUpdate and stopAutoUpdate write it from one thread while the
	 * background loop reads it on another.
	 */
	private volatile boolean autoUpdating = false;

	private DownloadManager() {
	}

	public static synchronized DownloadManager getInstance() {
		if (s_instance == null) {
			s_instance = new DownloadManager();
		}
		return s_instance;
	}

	public synchronized void init(Context context) {
		init(DownloadConfig.getDefaultDownloadConfig(this, context), context);
	}

	/**
	 * The lists are cleared before the provider refills them, so a repeated init does not
	 * duplicate tasks; the old pool is shut down, which lets operators already submitted finish
	 * but rejects new ones.
	 */
	public synchronized void init(DownloadConfig config, final Context context) {
		if (config == null) {
			AssertUtils.fail();
			return;
		}
		workingTasks.clear();
		finishedTasks.clear();
		this.config = config;
		this.mContext = context;
		provider = config.getProvider(this, context);
		if (threadPool != null) {
			threadPool.shutdown();
		}
		threadPool = Executors.newFixedThreadPool(config
				.getMaxDownloadThread());
		initialized = true;
		provider.getAllDownloadTask(workingTasks, finishedTasks);
		// Statuses 1, 2 and 64 are downloads that were not finished or paused by hand. On Wi-Fi
		// with auto resume on, each is marked 64 so that autoResumeDownload accepts it. With no
		// operator yet, resumeDownload then falls through to addDownloadTask. Otherwise each is
		// auto-paused, so that the user can resume it.
		for (final DownloadTask task : workingTasks) {
			int status = task.getStatus();
			switch (status) {
			case DownloadTask.STATUS_PENDDING:
			case DownloadTask.STATUS_RUNNING:
			case DownloadTask.STATUS_PAUSED_AUTO:
				if (DeviceUtils.getNetworkMainType(context).getValue() == DeviceUtils.ConnectionType.WIFI
						.getValue()) {
					if (SettingManager.getInstance()
							.getEnableAutoResumeDownload()) {
						task.setStatus(DownloadTask.STATUS_PAUSED_AUTO);
						DownloadManager.getInstance().autoResumeDownload(task,
								null);
					} else {
						DownloadManager.getInstance().autoPauseDownload(task, null);
					}
				} else {
					DownloadManager.getInstance().autoPauseDownload(task, null);
				}
				break;
			}
		}
	}

	private boolean isInitialized() {
		return initialized;
	}

	public synchronized DownloadConfig getConfig() {
		return config;
	}

	public synchronized void setConfig(DownloadConfig config) {
		this.config = config;
	}

	/**
	 * Returns the live synchronized list rather than a copy; callers must lock it while iterating
	 * and will see later changes.
	 */
	public synchronized List<DownloadTask> getWorkingTaskList() {
		return workingTasks;
	}

	public synchronized List<DownloadTask> getFinishTaskList() {
		return finishedTasks;
	}

	/**
	 * 获取所有download tasks的数量
	 */
	public synchronized int getAllDownloadTaskCount() {
		return workingTasks.size() + finishedTasks.size();
	}

	/**
	 * Compares the URL against every other task in both lists, skipping the task itself by
	 * identity.
	 */
	public synchronized boolean hasSameTask(DownloadTask task) {
		return hasSameUrlTask(task, workingTasks)
				|| hasSameUrlTask(task, finishedTasks);
	}

	/**
	 * Splits at the last dot and tries numbered names until one is free: for "clip.mp4" already
	 * taken it tries "clip(1).mp4", then "clip(2).mp4", and so on; "a.tar.gz" becomes
	 * "a.tar(1).gz" and a name with no dot becomes "name(1)". The name set on the last pass,
	 * "(499)", is kept without being checked.
	 */
	public synchronized void buildUniqueTaskName(DownloadTask task) {
		String default_title = task.getOriginFileName();
		int i = default_title.lastIndexOf('.');
		String ext = null;
		String nameOnly = default_title;
		if (i != -1) {
			ext = default_title.substring(i + 1, default_title.length());
			nameOnly = default_title.substring(0, i);
		}
		task.setActualFileName(default_title);
		for (int sameNameCount = 1; sameNameCount < 500; sameNameCount++) {
			// A name counts as taken if another working or finished task uses it or a file with
			// that name already exists in the configured save path.
			File afile = new File(getConfig().getDownloadSavePath(),
					task.getActualFileName());
			if (hasSameFileNameTask(task, workingTasks)
					|| hasSameFileNameTask(task, finishedTasks)
					|| afile.exists()) {
				if (ext != null) {
					task.setActualFileName(nameOnly + "(" + sameNameCount
							+ ")." + ext);
				} else {
					task.setActualFileName(nameOnly + "(" + sameNameCount + ")");
				}
			} else
				break;
		}
	}

	private boolean hasSameUrlTask(DownloadTask task, List<DownloadTask> list) {
		synchronized (list) {
			for (DownloadTask t : list) {
				if (t != task && t.getUrl().equals(task.getUrl())) {
					return true;
				}
			}
		}
		return false;
	}

	private boolean hasSameFileNameTask(DownloadTask task,
			List<DownloadTask> list) {
		synchronized (list) {
			for (DownloadTask t : list) {
				if (t != task
						&& t.getActualFileName().equals(task.getActualFileName())) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Only finished tasks are redone: the old record and its file are deleted first, so the copied
	 * actual file name is free again, and the copy gets no id, so addDownloadTask treats it as
	 * new.
	 */
	public synchronized void reDoDownloadTask(DownloadTask task) {
		if (task.getStatus() == DownloadTask.STATUS_FINISHED) {
			deleteDownload(task, true, null);
			DownloadTask newTask = new DownloadTask();
			newTask.setOriginFileName(task.getOriginFileName());
			newTask.setActualFileName(task.getActualFileName());
			newTask.setUrl(task.getUrl());
			newTask.setMimeType(task.getMimeType());
			newTask.setDownloadTotalSize(task.getDownloadTotalSize());
			addDownloadTask(newTask);
		}
	}

	public synchronized void addDownloadTask(DownloadTask task) {
		addDownloadTask(task, null);
	}

	/**
	 * Returns early if the task already has an operator, so neither the task nor its listener is
	 * changed. A task the provider does not know gets a new id, joins the working list and is
	 * saved; a known one, as on the resume path, is only updated. If the pool is shut down the
	 * operator stays in the map but never runs.
	 */
	public synchronized void addDownloadTask(DownloadTask task,
			DownloadListener listener) {
		if (TextUtils.isEmpty(task.getUrl())) {
			AssertUtils.fail();
		}
		if (operators.containsKey(task)) {
			return;
		}
		log("addDownloadTask task=" + task.getActualFileName());
		DownloadOperator operator = new DownloadOperator(this, task);
		operators.put(task, operator);
		if (listener != null) {
			listeners.put(task, listener);
		}
		task.setStatus(DownloadTask.STATUS_PENDDING);
		DownloadTask dbTask = provider.findDownloadTaskById(task.getId());
		if (dbTask == null) {
			task.setId(config.getCreator().createId(task));
			workingTasks.add(task);
			provider.saveDownloadTask(task);
			StatisticsManager.getInstance().onDownloadStart();
		} else {
			provider.updateDownloadTask(task);
		}
		if (!threadPool.isShutdown()) {
			threadPool.submit(operator);
		}
	}

	/**
	 * Only tasks with a live operator accept a new listener; for others the call only logs a
	 * warning.
	 */
	public synchronized void updateDownloadTaskListener(DownloadTask task,
			DownloadListener listener) {
		if (task == null || !operators.containsKey(task)) {
			logWarning("update a not running task name="
					+ (task != null ? task.getActualFileName() : null));
			return;
		}
		log("try to updateDownloadTaskListener");
		listeners.put(task, listener);
	}

	public synchronized void removeDownloadTaskListener(DownloadTask task) {
		if (task == null || !listeners.containsKey(task)) {
			logWarning("update a not exist task name="
					+ (task != null ? task.getActualFileName() : null));
		}
		log("removeDownloadTaskListener");
		listeners.remove(task);
	}

	/**
	 * The status is set before pausing because the callback posted by pauseDownload reads the
	 * task's status when it runs, not when it is posted.
	 */
	public synchronized void autoPauseDownload(DownloadTask task,
			DownloadListener listener) {
		LogUtils.logDebug(TAG, "autoPauseDownload task name = "
				+ task.getActualFileName());
		task.setStatus(DownloadTask.STATUS_PAUSED_AUTO);
		pauseDownload(task, listener);
	}

	/**
	 * Without an operator nothing happens besides the log line, so a task that is already paused
	 * or has failed is left as it is.
	 */
	public synchronized void pauseDownload(final DownloadTask task,
			DownloadListener listener) {
		log("pauseDownload: " + task.getActualFileName());
		DownloadOperator operator = operators.get(task);
		if (operator != null) {
			operator.pause();
			handler.post(new Runnable() {
				@Override
				public void run() {
					provider.updateDownloadTask(task);
					for (DownloadObserver observer : observers) {
						observer.onDownloadTaskStatusChanged(task,
								task.getStatus());
					}
				}
			});
		}
	}

	/**
	 * Only tasks in the automatic-pause state are resumed here, so a download the user paused by
	 * hand stays paused.
	 */
	public synchronized void autoResumeDownload(DownloadTask task,
			DownloadListener listener) {
		if (task.getStatus() == DownloadTask.STATUS_PAUSED_AUTO) {
			LogUtils.logDebug(TAG, "autoResumeDownload task name = "
					+ task.getActualFileName());
			resumeDownload(task, listener);
		}
	}

	/**
	 * Only paused, auto-paused or failed tasks can be resumed. With a live operator it is resumed
	 * and submitted to the pool again. Without one, addDownloadTask sets the task to pending,
	 * finds its id in the provider, updates it and schedules a new operator.
	 */
	public synchronized void resumeDownload(final DownloadTask task,
			DownloadListener listener) {
		if (task.getStatus() != DownloadTask.STATUS_PAUSED
				&& task.getStatus() != DownloadTask.STATUS_PAUSED_AUTO
				&& task.getStatus() != DownloadTask.STATUS_ERROR) {
			logWarning("the task status do not correct name="
					+ task.getActualFileName() + " status=" + task.getStatus());
			return;
		}
		DownloadOperator operator = operators.get(task);
		if (operator != null) {
			operator.resume();
			handler.post(new Runnable() {
				@Override
				public void run() {
					provider.updateDownloadTask(task);
					for (DownloadObserver observer : observers) {
						observer.onDownloadTaskStatusChanged(task,
								task.getStatus());
					}
				}
			});
			if (!threadPool.isShutdown()) {
				threadPool.submit(operator);
			}
		} else {
			addDownloadTask(task, listener);
		}
	}

	/**
	 * An unknown or zero total size takes precedence over the status; statuses not listed below
	 * return null. deleteDownload uses this text as the statistics label.
	 */
	public String getStatusInfo(DownloadTask task) {
		String statusInfo = null;
		if (task.getDownloadTotalSize() <= 0) {
			statusInfo = mContext.getString(R.string.download_info_unknow_size);
			LogUtils.logDebug("wcrow", "statusInfo = " + statusInfo);
			return statusInfo;
		}
		switch (task.getStatus()) {
		case DownloadTask.STATUS_PENDDING:
			statusInfo = mContext.getString(R.string.download_info_pending);
			break;
		case DownloadTask.STATUS_RUNNING:
			statusInfo = mContext.getString(R.string.download_info_running);
			break;
		case DownloadTask.STATUS_PAUSED:
		case DownloadTask.STATUS_PAUSED_AUTO:
			statusInfo = mContext.getString(R.string.download_info_pause);
			break;
		case DownloadTask.STATUS_ERROR:
			statusInfo = mContext.getString(R.string.download_info_failed);
			break;

		}
		return statusInfo;
	}

	/**
	 * The delete statistic is sent only for unfinished statuses. A running task with an operator
	 * is cancelled and its file is left alone. Otherwise any operator the task still has is
	 * cancelled and dropped, the task is marked 8, and its thumbnail and, if asked, its file are
	 * removed.
	 */
	public synchronized void deleteDownload(final DownloadTask task,
			final boolean deleteFile, final DownloadListener listener) {
		log("deleteDownload: " + task.getActualFileName());
		DownloadOperator operator = operators.get(task);
		// send delete event
		if (task.getStatus() == DownloadTask.STATUS_RUNNING
				|| task.getStatus() == DownloadTask.STATUS_PAUSED
				|| task.getStatus() == DownloadTask.STATUS_PAUSED_AUTO
				|| task.getStatus() == DownloadTask.STATUS_PENDDING
				|| task.getStatus() == DownloadTask.STATUS_ERROR) {
			StatisticsManager.getInstance().onDownloadDeleted(
					getStatusInfo(task));
		}

		// In this branch the operator and listener stay registered and the status is not changed
		// here; notifyDownloadCanceled is what removes them, sets the deleted status and deletes
		// the record again.
		if (operator != null && task.getStatus() == DownloadTask.STATUS_RUNNING) {
			operator.cancel();
			workingTasks.remove(task);
			finishedTasks.remove(task);
			provider.deleteDownloadTask(task);
			handler.post(new Runnable() {
				@Override
				public void run() {
					for (DownloadObserver observer : observers) {
						observer.onDownloadTaskDeleted(task);
					}
				}
			});
		} else {
			if (operator != null) {
				operator.cancel();
				removeTaskListeners(task);
			}
			task.setStatus(DownloadTask.STATUS_DELETED);
			workingTasks.remove(task);
			finishedTasks.remove(task);
			provider.deleteDownloadTask(task);
			if (listener != null) {
				listener.onDownloadDeleted(task);
			}

			// The thumbnail path is derived from the save path; with no save path the method
			// returns before any file is touched.
			if (task.getDownloadSavePath() != null) {
				File file = new File(
						ExtUtil.getThumbnailPath(task.getDownloadSavePath()));
				if (file.exists()) {
					file.delete();
				}
			} else {
				return;
			}
			if (deleteFile) {
				// Any exception from removing the file is swallowed, so deletion of the record
				// still counts as done.
				try {
					File file = new File(task.getDownloadSavePath());
					if (file.isFile())
						file.delete();

				} catch (Exception e) {
				}
			}
		}
	}

	/**
	 * Searches the working list before the finished list and returns the first task whose id
	 * equals the argument, or null.
	 */
	public synchronized DownloadTask findDownloadTaskById(String id) {
		for (DownloadTask task : workingTasks) {
			if (task.getId().equals(id)) {
				return task;
			}
		}
		for (DownloadTask task : finishedTasks) {
			if (task.getId().equals(id)) {
				return task;
			}
		}
		return null;
	}

	/**
	 * A null observer is ignored; registering the same observer twice adds it twice, and it is
	 * then notified twice per event.
	 */
	public synchronized void registerDownloadObserver(
			DownloadObserver observer) {
		if (observer != null) {
			observers.add(observer);
		}
	}

	public synchronized void unregisterDownloadObserver(
			DownloadObserver observer) {
		if (observer != null) {
			observers.remove(observer);
		}
	}

	/**
	 * Interrupts running operators and drops queued ones; later adds or resumes are not submitted
	 * until init creates a new pool.
	 */
	public synchronized void close() {
		threadPool.shutdownNow();
	}

	public synchronized void notifyDownloadTaskStatusChanged(
			final DownloadTask task, final boolean notify) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				provider.updateDownloadTask(task);
				for (DownloadObserver observer : observers) {
					observer.onDownloadTaskStatusChanged(task, task.getStatus());
				}
			}
		});
	}

	/**
	 * The status is forced to running at once. The progress values handed to the listener are read
	 * from the task when the posted runnable runs, so they reflect the latest state at that
	 * moment.
	 */
	void notifyDownloadProgress(final DownloadTask task, long finishedSize,
			long speed) {
		task.setStatus(DownloadTask.STATUS_RUNNING);
		final DownloadListener listener = listeners.get(task);
		handler.post(new Runnable() {
			@Override
			public void run() {
				provider.updateDownloadTask(task);
				for (DownloadObserver observer : observers) {
					observer.onDownloadTaskStatusChanged(task, task.getStatus());
				}
				if (listener != null) {
					listener.onDownloadProgress(task, task.getStatus(),
							task.getDownloadFinishedSize(),
							task.getDownloadTotalSize());
				}
			}
		});
	}

	void notifyDownloadStarted(final DownloadTask task,
			DownloadOperator operator) {
		task.setStatus(DownloadTask.STATUS_RUNNING);
		final DownloadListener listener = listeners.get(task);
		handler.post(new Runnable() {

			@Override
			public void run() {
				provider.updateDownloadTask(task);
				for (DownloadObserver observer : observers) {
					observer.onDownloadTaskStatusChanged(task, task.getStatus());
				}
				if (listener != null) {
					listener.onDownloadStarted(task);
				}

			}
		});
	}

	void notifyDownloadPaused(final DownloadTask task,
			DownloadOperator operator) {
		// Only the operator currently mapped to the task may pause it; removing the mapping means
		// a later resumeDownload builds and schedules a new operator.
		if (operators.get(task) != operator) { // paused by a stale operator
			return;
		}
		task.setStatus(DownloadTask.STATUS_PAUSED);
		operators.remove(task);
		final DownloadListener listener = listeners.get(task);
		handler.post(new Runnable() {
			@Override
			public void run() {
				provider.updateDownloadTask(task);
				for (DownloadObserver observer : observers) {
					observer.onDownloadTaskStatusChanged(task, task.getStatus());
				}
				if (listener != null) {
					listener.onDownloadPaused(task);
				}

			}
		});
	}

	void notifyDownloadResumed(final DownloadTask task,
			DownloadOperator operator) {
		task.setStatus(DownloadTask.STATUS_RUNNING);
		final DownloadListener listener = listeners.get(task);
		handler.post(new Runnable() {
			@Override
			public void run() {
				provider.updateDownloadTask(task);
				for (DownloadObserver observer : observers) {
					observer.onDownloadTaskStatusChanged(task, task.getStatus());
				}
				if (listener != null) {
					listener.onDownloadResumed(task);
				}
			}
		});
	}

	/**
	 * The lists change immediately but the provider delete is posted; observers receive a status
	 * change carrying the deleted status, not onDownloadTaskDeleted.
	 */
	void notifyDownloadCanceled(final DownloadTask task,
			DownloadOperator operator) {
		task.setStatus(DownloadTask.STATUS_DELETED);
		final DownloadListener listener = listeners.get(task);
		removeTaskListeners(task);
		workingTasks.remove(task);
		finishedTasks.remove(task);
		handler.post(new Runnable() {
			@Override
			public void run() {
				provider.deleteDownloadTask(task);
				for (DownloadObserver observer : observers) {
					observer.onDownloadTaskStatusChanged(task, task.getStatus());
				}
				if (listener != null) {
					listener.onDownloadDeleted(task);
				}

			}
		});
	}

	/**
	 * The task moves from the working list to the finished list and loses its operator and
	 * listener before the provider update is posted.
	 */
	void notifyDownloadCompleted(final DownloadTask task,
			DownloadOperator operator) {

		StatisticsManager.getInstance().onDownloadSuccess();
		task.setStatus(DownloadTask.STATUS_FINISHED);
		task.setDownloadFinishTime(new Date());
		final DownloadListener listener = listeners.get(task);
		removeTaskListeners(task);
		workingTasks.remove(task);
		finishedTasks.add(task);
		handler.post(new Runnable() {
			@Override
			public void run() {
				provider.updateDownloadTask(task);
				for (DownloadObserver observer : observers) {
					observer.onDownloadTaskStatusChanged(task, task.getStatus());
				}
				if (listener != null) {
					listener.onDownloadCompleted(task);
				}

			}
		});
	}

	/**
	 * Without network the task is auto-paused and keeps its operator, so it can be resumed later.
	 * Otherwise it is marked as failed and its operator and listener are removed, so a later
	 * resume builds a new operator through addDownloadTask.
	 */
	public void handleDownloadFailure(final DownloadTask task,
			final IOException e) {

		StatisticsManager.getInstance().onDownloadFailed(
				e.getClass().getSimpleName());
		if (!DeviceUtils.isNetworkAvailable(mContext)) {
			LogUtils.logDebug(TAG, "onDownloadFailed "
					+ "STATUS_PAUSED_AUTO");
			autoPauseDownload(task, null);
		} else {
			task.setStatus(DownloadTask.STATUS_ERROR);
			final DownloadListener listener = listeners.get(task);
			removeTaskListeners(task);

			handler.post(new Runnable() {
				@Override
				public void run() {
					provider.updateDownloadTask(task);

					for (DownloadObserver observer : observers) {
						observer.onDownloadTaskError(task, task.getStatus());
					}
					if (listener != null) {
						listener.onDownloadFailed(task);
					}
				}
			});
		}

	}

	/**
	 * The expiry count only rises while the total size is unknown. Example: a task of unknown size
	 * expires three times, the count reaches 3 and the third expiry is handled as a failure with a
	 * 400 HttpRetryException. A task of known size is auto-paused on each expiry unless its count
	 * is already 3 or more.
	 */
	void handleDownloadExpired(final DownloadTask task, final IOException e) {

		LogUtils.logDebug("wcrow", "getExpiredCount = "
				+ task.getExpiredCount());
		if (task.getDownloadTotalSize() <= 0) {
			task.increaseExpiredCount();
		}
		if (task.getExpiredCount() >= 3) {
			GoogleAnalyticsManager.sendDownloadEvent("UnknownSize",
					task.getUrl(), task.getExpiredCount());
			handleDownloadFailure(task, new HttpRetryException("UnknownSize",
					HttpURLConnection.HTTP_BAD_REQUEST));
		} else {
			// send expired event
			String host = task.getUrl().contains("googlevideo") ? "youtube"
					: "other";
			StatisticsManager.getInstance().onDownloadExpired(host);
			LogUtils.logDebug("wcrow", "onDownloadExpired host = "
					+ Uri.parse(task.getUrl()).getHost());
			GoogleAnalyticsManager.sendDownloadEvent("Expired", task.getUrl(),
					1l);
			LogUtils.logDebug(TAG, "onDownloadExpired "
					+ "STATUS_EXPIRED");
			autoPauseDownload(task, null);
			handler.post(new Runnable() {

				@Override
				public void run() {
					for (DownloadObserver observer : observers) {
						observer.onDownloadTaskExpired(task, task.getStatus());
					}
				}

			});
		}

	}

	private String queryMimeType(String url) {
		if (mimeTypes == null) {
			mimeTypes = MimeTypes.newInstance(mContext);
		}
		return mimeTypes.getMimeType(url);
	}

	/**
	 * Unlike the other notify methods it writes nothing to the provider and does not change the
	 * status; observers get onDownloadTaskChanged.
	 */
	void notifyDownloadUpdated(final DownloadTask task, DownloadOperator operator) {
		final DownloadListener listener = listeners.get(task);
		handler.post(new Runnable() {
			@Override
			public void run() {
				for (DownloadObserver observer : observers) {
					observer.onDownloadTaskChanged(task);
				}
				if (listener != null) {
					listener.onDownloadUpdated(task);
				}

			}
		});
	}

	/**
	 * Drops both the operator and the listener, so the task is no longer seen as active by
	 * pauseDownload, resumeDownload or updateDownloadTaskListener.
	 */
	private void removeTaskListeners(final DownloadTask task) {
		operators.remove(task);
		listeners.remove(task);
	}

	private static void log(String log) {
		Log.v(TAG, log);
	}

	private static void logWarning(String log) {
		Log.w(TAG, log);
	}

	/**
	 * doInBackground runs the update loop only when the first parameter is 0; any other value
	 * returns at once.
	 */
	public class AutoUpdateAsyncTask extends AsyncTask<Object, Void, Void> {

		protected AutoUpdateAsyncTask() {
		}

		@Override
		protected Void doInBackground(Object... params) {
			switch ((Integer) params[0]) {
			case 0:
				startAutoUpdateInternal();
				break;
			}
			return null;
		}

	}

	/**
	 * Each call starts another loop, so two calls without a stop in between run two loops;
	 * stopAutoUpdate only clears the flag, and a loop ends after its current sleep of up to 2
	 * seconds.
	 */
	public void startAutoUpdate() {
		LogUtils.logDebug(TAG, "startAutoUpdate");
		autoUpdating = true;
		new AutoUpdateAsyncTask().execute(0);
	}

	public void stopAutoUpdate() {
		LogUtils.logDebug(TAG, "stopAutoUpdate");
		autoUpdating = false;
	}

	/**
	 * Every 2 seconds, each running task whose last update is more than 2000 ms old has its speed
	 * halved and its progress re-sent. Example: with no real updates a speed of 800 shows as 400,
	 * then 200, then 100. The working list is locked during the scan, and notifyDownloadProgress
	 * only posts work, so the lock is held briefly.
	 */
	public void startAutoUpdateInternal() {
		LogUtils.logDebug(TAG, "startAutoUpdateInternal");
		while (autoUpdating) {
			synchronized (workingTasks) {
				for (final DownloadTask task : workingTasks) {
					if (task != null && task.getStatus() == DownloadTask.STATUS_RUNNING) {
						long preTime = task.getPreUpdateTime();
						LogUtils.logDebug(TAG, "Auto update duration = "
								+ (System.currentTimeMillis() - preTime));
						if (System.currentTimeMillis() - preTime > 2000) {
							long speed = task.getDownloadSpeed() / 2;
							LogUtils.logDebug(TAG, "Auto update simulation = "
									+ speed);
							task.setDownloadSpeed(speed);
							notifyDownloadProgress(task, task.getDownloadFinishedSize(), speed);
						}
					}
				}
			}
			SystemClock.sleep(2000);
		}
	}

}
