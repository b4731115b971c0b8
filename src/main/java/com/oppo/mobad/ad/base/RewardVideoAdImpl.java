/*
 * Implements a rewarded video ad on top of AbstractRewardVideoAd. loadAd throttles and checks the
 * call, then fetchAd sends a request whose reply arrives in onResult. onResult picks an ad item
 * according to the first item's play mode, stores it with one material file, and notifies either
 * readiness or failure. showAd starts VideoActivity with that item, file and play mode, and
 * registers this instance under a play id so that playback callbacks (start, progress, completion,
 * close, click, error) come back here; they are reported as statistics and forwarded to the
 * listener through mainHandler. In local-cache mode, onResult also starts a background download of
 * one uncached video, limited by the shared downloadingVideoMap, and rewards follow completion,
 * install or app launch according to the item's reward scene. After destroyAd sets destroyed, most
 * entry points do nothing.
 */
package com.oppo.mobad.ad.base;

import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;

import com.oppo.cmn.base.device.storage.StorageTool;
import com.oppo.cmn.base.log.LogTool;
import com.oppo.cmn.base.device.net.NetTool;
import com.oppo.cmn.base.text.StringTool;
import com.oppo.cmn.base.thread.ThreadTool;
import com.oppo.mobad.activity.VideoActivity;
import com.oppo.mobad.api.ad.IRewardVideoAd;
import com.oppo.mobad.api.listener.IRewardVideoAdListener;
import com.oppo.mobad.api.params.RewardVideoAdParams;
import com.oppo.mobad.biz.net.request.AdRequest;
import com.oppo.mobad.biz.ui.data.AdData;
import com.oppo.mobad.biz.ui.data.AdItemData;
import com.oppo.mobad.biz.ui.data.MaterialData;
import com.oppo.mobad.biz.ui.data.MaterialFileData;
import com.oppo.mobad.download.request.MaterialDownloadRequest;
import com.oppo.mobad.utils.AdCallbackManager;
import com.oppo.mobad.utils.AdStatistics;
import com.oppo.mobad.utils.AdUtils;
import com.oppo.mobad.utils.FileCacheUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Implements both the public IRewardVideoAd API and the base class hooks createRequest,
 * onInstallCompleted and onLaunched. The state used here but not declared here, namely destroyed,
 * playMode, requestManager, mainHandler and context, is inherited.
 */
public final class RewardVideoAdImpl extends AbstractRewardVideoAd implements
		IRewardVideoAd {

	private static final String TAG = "InterRewardVideoAd";

	/** 最多同时允许下载的视频广告数量 */
	private static final int MAX_DOWNLOADING = 2;

	private static final int MAX_PENDING = 50;

	/** videos currently being cached, keyed by a hash of the video url */
	static Map<String, MaterialDownloadRequest> downloadingVideoMap = new ConcurrentHashMap<String, MaterialDownloadRequest>();

	/** 最后播放位置 */
	private long lastPosition = 0;

	public RewardVideoAdImpl(final int adType, final Context context,
			final String posId, final IRewardVideoAdListener listener) {
		super(adType, context, posId, listener);
	}

	/**
	 * 获取广告数据
	 * 
	 * @param videoParams
	 *            拉取参数，为null时使用默认参数
	 */
	private void fetchAd(final RewardVideoAdParams videoParams) {
		// A null argument is replaced by a default-built params object, so fetchTimeout can always
		// be read from it.
		RewardVideoAdParams rewardVideoAdParams = videoParams;
		if (null == rewardVideoAdParams) {
			rewardVideoAdParams = new RewardVideoAdParams.Builder().build();
		}
		LogTool.debug(TAG, "fetchAd rewardVideoAdParams=" + rewardVideoAdParams.toString());
		// 拉取广告
		requestManager.request(posId, createRequest(), this,
				rewardVideoAdParams.fetchTimeout, true);
	}

	/**
	 * 获取拉广告的请求体
	 * 
	 * @return 广告请求体
	 */
	@Override
	protected final AdRequest createRequest() {
		// fetchAd calls this on every load, so each fetch sends a newly built request for the
		// current posId.
		return AdUtils.buildAdRequest(context, posId, 5);
	}

	/**
	 * 加载广告数据
	 * 
	 * @param videoParams
	 *            拉取广告数据时的一些额外参数
	 */
	@Override
	public final void loadAd(final RewardVideoAdParams videoParams) {
		LogTool.debug(TAG, "loadAd rewardVideoAdParams="
				+ ((null == videoParams) ? "null" : videoParams.toString()));
		// When the SDK is not ready or the ad has been destroyed, the call returns without any
		// callback, not even a failure.
		if (!AdUtils.isSdkReady() || destroyed) {
			return;
		}
		// 获取当前时间的毫秒值
		final long currentMills = SystemClock.elapsedRealtime();
		// 如果两次拉取广告数据之间满足频率管控
		if (meetLimitFrequency(currentMills)) {
			// 检查广告数据可用状态
			final int code = checkAdsSupported(2);
			// Only a zero code from checkAdsSupported lets the fetch go ahead, and only then is
			// the request time refreshed. A refused call therefore does not restart the throttle
			// interval, and its code is turned into a message for notifyAdFailed.
			if (0 == code) {
				// A new ad's progress is measured from its start.
				lastPosition = 0;
				// 拉取广告数据
				fetchAd(videoParams);
				// 刷新拉取广告数据时间
				setLastReqAdTime(currentMills);
			} else {
				final String msg = getErrorMessage(code);
				notifyAdFailed(code, msg);
			}
		} else {
			// A throttled call only logs a warning, and the listener gets no failure callback.
			LogTool.warn(TAG, "you invoke loadAd method to often!!!please invoke after "
					+ getReqAdInterval() + " millisecond!");
		}
	}

	/**
	 * 展示广告
	 */
	@Override
	public synchronized final void showAd() {
		LogTool.debug(TAG, "showAd");
		// No readiness check is made here; launchVideo sends whatever item and material file
		// onResult last stored.
		if (!AdUtils.isSdkReady() || destroyed) {
			return;
		}
		// 播放广告
		launchVideo();
	}

	/**
	 * 启动视频页，播放视频。
	 */
	private void launchVideo() {
		// Any exception, such as one from startActivity, is only logged, so showAd gives the
		// listener no error in that case.
		try {
			final Intent intent = new Intent(context, VideoActivity.class);
			intent.putExtra("actionType", VideoActivity.ACTION_TYPE_VIDEO);
			intent.putExtra("adItemData", getAdItemData());
			intent.putExtra("materialFileData", getMaterialFileData());
			// playMode comes from the last successful onResult: 1 for a locally cached video or 2
			// for streaming, as documented on getVideoPlayMode.
			intent.putExtra("playMode", playMode);
			// The same play id is both an intent extra and the registration key, which links the
			// started activity to this instance's callbacks.
			String playId = getPlayId();
			intent.putExtra("playId", playId);
			// 注册回调
			AdCallbackManager.register(playId, this);
			// FLAG_ACTIVITY_NEW_TASK is needed because context may not be an Activity, and Android
			// rejects starting an activity from a non-activity context without it.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
			// The launch is reported with the default extras: progress and position are both -1,
			// and the duration is added when an item is stored.
			reportLaunch(getAdItemData(), buildDefaultExtras(getAdItemData()));
		} catch (final Exception e) {
			LogTool.debug(TAG, "", e);
		}
	}

	/**
	 * 广告下发回调
	 * 
	 * @param adData
	 *            广告数据
	 */
	@Override
	public synchronized final void onResult(final int retCode, final String msg,
			final AdData adData, final Object... tags) {
		LogTool.debug(TAG, "onResult adData=" + ((null == adData) ? "null" : adData.toString())
				+ ",objects=" + ((null == tags) ? "null" : tags));
		// A result that arrives after destroyAd is dropped without notifying the listener, and
		// setReqAdInterval is not called for it.
		if (destroyed) {
			return;
		}
		try {
			// Only retCode 10000 with non-null data counts as a delivered ad. Any other result is
			// passed to the listener with the server's own code and message.
			if (10000 == retCode && null != adData) {
				// The mode is read from the first item only. A missing list or a null first item
				// gives 0, which falls to the default branch and fails with 10407.
				playMode = getVideoPlayMode(adData);
				// playMode is also sent to VideoActivity in launchVideo.
				switch (playMode) {
				// Stream mode takes the first non-null item whether or not its video is cached.
				case 2:
					final AdItemData streamData = getStreamItem(adData);
					if (null != streamData) {
						setAdItemData(streamData);
						notifyAdReady(adData);
					} else {
						notifyAdFailed(10400, "no stream video to play.");
					}
					break;
				// Local mode needs an item whose first video file is already cached, and readiness
				// is notified only in that case.
				case 1:
					final AdItemData playableData = getPlayableItem(adData);
					if (null != playableData) {
						setAdItemData(playableData);
						notifyAdReady(adData);
					} else {
						notifyAdFailed(10401, "no local cached video to play.");
					}
					// Caching runs whether or not a playable item was found, so a video that is
					// missing now can be cached before a later load.
					cacheNextVideo(adData);
					break;
				default:
					notifyAdFailed(10407, "unsupported play mode.");
					break;
				}
			} else {
				LogTool.warn(TAG, "code=" + retCode + ",msg=" + ((null == msg) ? "" : msg));
				notifyAdFailed(retCode, msg);
			}
			// Called on every path, so a failure yields both notifyAdFailed and setReqAdInterval.
			setReqAdInterval(retCode, adData);
		} catch (final Exception e) {
			// An exception from any helper or callback ends the method here after logging, which
			// also skips setReqAdInterval.
			LogTool.debug(TAG, "", e);
		}
	}

	/**
	 * 销毁广告资源
	 */
	@Override
	public final void destroyAd() {
		// Only the flag that the other methods check is set, and nothing in this class clears it
		// again, so a destroyed instance stays inert. If the SDK is not ready, the flag is not set
		// at all.
		LogTool.debug(TAG, "releaseVideo");
		if (!AdUtils.isSdkReady() || destroyed) {
			return;
		}
		// 标记广告已销毁
		destroyed = true;
	}

	/**
	 * 获取视频广告的播放方式
	 * 
	 * @param ad
	 *            广告数据
	 * @return 1：播放本地缓存视频，2：流式播放
	 */
	private static int getVideoPlayMode(final AdData ad) {
		// Example: an AdData whose item list is empty returns 0, and so does one whose first item
		// is null.
		int ret = 0;
		if (null != ad && null != ad.getAdItemList() && ad.getAdItemList().size() > 0
				&& null != ad.getAdItemList().get(0)) {
			ret = ad.getAdItemList().get(0).getPlayMode();
		}
		LogTool.debug(TAG, "getVideoPlayMode=" + ret);
		return ret;
	}

	/**
	 * 获取第一个素材文件
	 */
	private static MaterialFileData getFirstMaterialFile(
			final AdItemData item) {
		// Follows the chain item, first material, first file; any null or empty link in that chain
		// yields null.
		MaterialFileData ret = null;
		List<MaterialData> materialDatas;
		MaterialData materialData;
		List<MaterialFileData> materialFiles;
		if (null != item
				&& null != (materialDatas = item.getMaterialList())
				&& materialDatas.size() > 0
				&& null != (materialData = materialDatas.get(0)) && null != (materialFiles = materialData
				.getMaterialFileList()) && materialFiles.size() > 0) {
			ret = materialFiles.get(0);
		}
		return ret;
	}

	/**
	 * 预缓存下一个广告的视频
	 * 
	 * @param adData
	 *            广告数据
	 */
	private void cacheNextVideo(final AdData adData) {
		// Walks the items in list order and stops at the first item whose first file is not yet
		// cached, so at most one download starts per call. Items without a material file are
		// skipped.
		LogTool.debug(TAG, "cacheNextVideo");
		List<AdItemData> adItemDatas;
		if (null != adData
				&& (null != (adItemDatas = adData.getAdItemList())) && adItemDatas.size() > 0) {
			for (int i = 0; i < adItemDatas.size(); i++) {
				final MaterialFileData materialFile = getFirstMaterialFile(adItemDatas.get(i));
				if (null != materialFile) {
					final String url = materialFile.getUrl();
					if (!FileCacheUtils.isFileCached(url, materialFile.getMd5())) {
						// The MD5 of the URL is the key looked up in downloadingVideoMap, so a
						// video already being cached is not queued again.
						String requestMd5 = AdUtils.md5(url);
						LogTool.debug(TAG, "sDownloadingVideoMap.size=" + downloadingVideoMap.size());
						// All four conditions must hold: the shared map has fewer than
						// MAX_DOWNLOADING (2) entries, this URL's key is absent, Wi-Fi is
						// connected, and more than 2,147,483,648 bytes are free. The 2L keeps the
						// product in long arithmetic, since as an int it would overflow.
						if (downloadingVideoMap.size() < MAX_DOWNLOADING
								&& !downloadingVideoMap.containsKey(requestMd5)
								&& NetTool.isWifiConnected(context)
								&& StorageTool.getAvailableBytes() > 2L * 1024 * 1024 * 1024) {
							LogTool.debug(TAG, "meet cache video conditions,cache materialFileData="
									+ materialFile.toString());
							// The download runs on ThreadTool's executor with this instance and
							// the file. Because the map is static, the limit is shared by every ad
							// instance.
							ThreadTool.execute(new CacheVideoTask(this, materialFile));
						} else {
							LogTool.debug(TAG, "don't meet cache video conditions");
						}
						// The loop breaks even when the conditions fail, so a refused download is
						// not replaced by a later uncached item in the same call.
						break;
					}
				}
			}
		}
	}

	/**
	 * 缓存视频
	 * 
	 * @param materialFileData
	 *            视频
	 */
	private void cacheVideo(final MaterialFileData materialFileData) {
		// 缓存视频
		ThreadTool.execute(new CacheVideoTask(this, materialFileData));
	}

	/**
	 * 获取可播放的item
	 * 
	 * @param adData
	 *            AdData
	 */
	private AdItemData getPlayableItem(final AdData adData) {
		// Returns the first item, in list order, whose first file is cached, or null when none is
		// cached. A null adData raises an exception that is caught, so the result is null as well.
		AdItemData ret = null;
		try {
			List<AdItemData> adItemDatas;
			if ((null != (adItemDatas = adData.getAdItemList())) && adItemDatas.size() > 0) {
				for (int i = 0; i < adItemDatas.size(); i++) {
					final AdItemData adItemData = adItemDatas.get(i);
					final MaterialFileData materialFileData = getFirstMaterialFile(adItemData);
					if (null != materialFileData) {
						final String url = materialFileData.getUrl();
						if (FileCacheUtils.isFileCached(url, materialFileData.getMd5())) {
							// 记录素材
							setMaterialFileData(materialFileData);
							ret = adItemData;
							break;
						}
					}
				}
			}
		} catch (final Exception e) {
			LogTool.debug(TAG, "", e);
		}
		return ret;
	}

	/**
	 * 获取流式item
	 * 
	 * @param adData
	 *            AdData
	 */
	private AdItemData getStreamItem(final AdData adData) {
		AdItemData ret = null;
		try {
			List<AdItemData> adItemDatas;
			if ((null != (adItemDatas = adData.getAdItemList()))
					&& adItemDatas.size() > 0) {
				for (int i = 0; i < adItemDatas.size(); i++) {
					final AdItemData adItemData = adItemDatas.get(i);
					if (null != adItemData) {
						// The first material's first file is read without null or size checks. If
						// that lookup throws, the catch leaves the result null and onResult
						// reports 10400.
						setMaterialFileData(adItemData.getMaterialList().get(0)
								.getMaterialFileList().get(0));
						ret = adItemData;
						break;
					}
				}
			}
		} catch (final Exception e) {
			LogTool.debug(TAG, "", e);
		}
		return ret;
	}

	/**
	 * 视频点击回调
	 * 
	 * @param view
	 *            被点击的View，View为null表示被点击的不是普通的View
	 * @param coordinate
	 *            手指点击的坐标，当coordinate值为null时表示坐标丢失
	 * @param adItemData
	 *            AdItemData
	 * @param materialFileData
	 *            MaterialFileData
	 * @param currentPosition
	 *            视频播放位置
	 */
	@Override
	public final void onVideoClick(final View view, final int[] coordinate,
			final AdItemData adItemData, final MaterialFileData materialFileData,
			final long currentPosition) {
		LogTool.debug(TAG, "onVideoClick view=" + ((null == view) ? "null" : view.getId())
				+ ",coordinate=" + getCoordinate(coordinate)
				+ ",adItemData="
				+ ((null == adItemData) ? "null" : adItemData.toString())
				+ ",materialFileData="
				+ ((null == materialFileData) ? "null" : materialFileData.toString())
				+ ",currentPosition=" + currentPosition);
		try {
			// Order of steps: report the click with its duration and position, record the
			// position, run the click action, and finally post the listener callback.
			if (!destroyed) {
				// 打点
				reportClick(adItemData, true, coordinate, buildClickExtras(adItemData, currentPosition));
				// 记录位置
				recordClickPosition(adItemData, coordinate, currentPosition);
				// 执行点击动作
				handleAdClick(adItemData, true, coordinate);
				// The callback is posted rather than called directly, so the app's listener runs
				// on mainHandler's thread whatever thread delivered the click.
				mainHandler.post(new Runnable() {
					@Override
					public final void run() {
						// 触发回调
						getListener().onAdClick(currentPosition);
					}
				});
			}
		} catch (final Exception e) {
			LogTool.debug(TAG, "", e);
		}
	}

	/**
	 * 构建点击打点的额外参数
	 * 
	 * @param adItemData
	 *            AdItemData
	 * @param currentPosition
	 *            视频播放位置
	 * @return 打点上传的一些额外数据
	 */
	private static Map<String, String> buildClickExtras(final AdItemData adItemData, final long currentPosition) {
		// vDrt holds the item's duration and vPlyPos the given position, both as strings. A null
		// item gives an empty map. Completion and close reports reuse this builder.
		final Map<String, String> extras = new HashMap<String, String>();
		try {
			if (null != adItemData) {
				extras.put("vDrt", getDuration(adItemData) + "");
				extras.put("vPlyPos", String.valueOf(currentPosition));
			}
		} catch (final Exception e) {
			LogTool.debug(TAG, "", e);
		}
		return extras;
	}

	/**
	 * 构建播放进度打点的额外参数
	 * 
	 * @param prs
	 *            String，播放进度（0，25，50，75，100）
	 * @param adItemData
	 *            AdItemData
	 * @param currentPosition
	 *            视频播放位置
	 * @return 打点上传的一些额外数据
	 */
	private static Map<String, String> buildPlayStartExtras(final String prs, final AdItemData adItemData, final long currentPosition) {
		// Used for the start mark ("0") and for each progress mark ("25", "50", "75", "100"). A
		// null or empty prs, or a null item, gives an empty map.
		final Map<String, String> extras = new HashMap<String, String>();
		try {
			if (!StringTool.isNullOrEmpty(prs) && null != adItemData) {
				// 视频播放进度
				extras.put("vPrs", prs);
				extras.put("vDrt", getDuration(adItemData) + "");
				extras.put("vPlyPos", String.valueOf(currentPosition));
			}
		} catch (final Exception e) {
			LogTool.debug(TAG, "", e);
		}
		return extras;
	}

	/**
	 * 获取默认的打点数据
	 * 
	 * @param adItemData
	 *            AdItemData
	 * @return 打点上传的一些额外数据
	 */
	private static Map<String, String> buildDefaultExtras(final AdItemData adItemData) {
		final Map<String, String> extras = new HashMap<String, String>();
		try {
			// Progress and position are always sent as -1 here, and the duration is added only
			// when an item is given.
			extras.put("vPrs", "-1");
			extras.put("vPlyPos", "-1");
			if (null != adItemData) {
				extras.put("vDrt", getDuration(adItemData) + "");
			}
		} catch (final Exception e) {
			LogTool.debug(TAG, "", e);
		}
		return extras;
	}

	/**
	 * 构建视频播放结果打点的额外参数
	 * 
	 * @param code
	 *            int，结果码
	 * @return 打点上传的一些额外数据
	 */
	private static Map<String, String> buildPlayResultExtras(final int code) {
		final Map<String, String> extras = new HashMap<String, String>();
		try {
			// The code that onError receives is sent as its decimal string under vPlyRet.
			extras.put("vPlyRet", String.valueOf(code));
		} catch (final Exception e) {
			LogTool.debug(TAG, "", e);
		}
		return extras;
	}

	/**
	 * 开始播放视频回调
	 * 
	 * @param view
	 *            被点击的View，View为null表示被点击的不是普通的View
	 * @param adItemData
	 *            AdItemData
	 * @param materialFileData
	 *            MaterialFileData
	 */
	@Override
	public final void onVideoPlayStart(final View view, final AdItemData adItemData, final MaterialFileData materialFileData) {
		LogTool.debug(TAG, "onVideoPlayStart view=" + ((null == view) ? "null" : view.getId())
				+ ",adItemData="
				+ ((null == adItemData) ? "null" : adItemData.toString())
				+ ",materialFileData="
				+ ((null == materialFileData) ? "null" : materialFileData.toString()));
		try {
			if (!destroyed) {
				// 打点
				reportPlayStart(adItemData, true, buildPlayStartExtras("0", adItemData, 0));
				reportPlayProgress(adItemData, buildPlayStartExtras("0", adItemData, 0));
				recordPlayStart(adItemData);
				mainHandler.post(new Runnable() {
					@Override
					public final void run() {
						// 触发回调
						getListener().onVideoPlayStart();
					}
				});
			}
		} catch (final Exception e) {
			LogTool.debug(TAG, "", e);
		}
	}

	/**
	 * 视频暂停回调
	 * 
	 * @param view
	 *            被点击的View，View为null表示被点击的不是普通的View
	 * @param adItemData
	 *            AdItemData
	 * @param materialFileData
	 *            MaterialFileData
	 * @param currentPosition
	 *            暂停时播放位置
	 */
	@Override
	public final void onVideoPlayPause(final View view, final AdItemData adItemData, final MaterialFileData materialFileData, final long currentPosition) {
		// A pause produces no report and no listener callback; it is only logged.
		LogTool.debug(TAG, "onVideoPlayPause view=" + ((null == view) ? "null" : view.getId())
				+ ",adItemData="
				+ ((null == adItemData) ? "null" : adItemData.toString())
				+ ",materialFileData="
				+ ((null == materialFileData) ? "null" : materialFileData.toString())
				+ ",currentPosition=" + currentPosition);
	}

	/**
	 * 视频播放完成回调
	 * 
	 * @param view
	 *            被点击的View，View为null表示被点击的不是普通的View
	 * @param adItemData
	 *            AdItemData
	 * @param materialFileData
	 *            MaterialFileData
	 */
	@Override
	public final void onVideoPlayComplete(final View view, final AdItemData adItemData, final MaterialFileData materialFileData) {
		LogTool.debug(TAG, "onVideoPlayComplete view=" + ((null == view) ? "null" : view.getId())
				+ ",adItemData="
				+ ((null == adItemData) ? "null" : adItemData.toString())
				+ ",materialFileData="
				+ ((null == materialFileData) ? "null" : materialFileData.toString()));
		try {
			if (!destroyed) {
				// 打点
				reportPlayComplete(adItemData, buildClickExtras(adItemData, getDuration(adItemData)));
				reportPlayProgress(adItemData, buildPlayStartExtras("100", adItemData, getDuration(adItemData)));
				recordCompletion(adItemData, getDuration(adItemData));
				mainHandler.post(new Runnable() {
					@Override
					public final void run() {
						// 触发回调
						getListener().onVideoPlayComplete();
						// A reward on completion is granted only when the item's reward scene is
						// 1. Scenes 2 and 3 are rewarded in onInstallCompleted and onLaunched.
						final int rewardScene = getRewardSceneOf(adItemData);
						if (1 == rewardScene) {
							getListener().onReward();
						}
					}
				});
			}
		} catch (final Exception e) {
			LogTool.debug(TAG, "", e);
		}
	}

	/**
	 * 视频播放进度回调
	 * 
	 * @param view
	 *            被点击的View，View为null表示被点击的不是普通的View
	 * @param adItemData
	 *            AdItemData
	 * @param materialFileData
	 *            MaterialFileData
	 * @param currentPosition
	 *            当前播放位置
	 */
	@Override
	public final void onVideoPlayProcess(final View view, final AdItemData adItemData, final MaterialFileData materialFileData, final long currentPosition) {
		LogTool.debug(TAG, "onVideoPlayProcess view=" + ((null == view) ? "null" : view.getId())
				+ ",adItemData="
				+ ((null == adItemData) ? "null" : adItemData.toString())
				+ ",materialFileData="
				+ ((null == materialFileData) ? "null" : materialFileData.toString())
				+ ",currentPosition=" + currentPosition);
		try {
			// At most one mark is reported per call. Example: with a duration of 40000 and
			// lastPosition 8000 (20%), a tick at 24000 (60%) reports 25 only; lastPosition then
			// becomes 24000, so the 50 mark is never reported.
			if (!destroyed) {
				// 视频时长
				final long duration = getDuration(adItemData);
				// 检查播放进度是否达到25%
				if (meetVideoPercent(duration, currentPosition, 0.25F)) {
					// 打点
					reportPlayProgress(adItemData, buildPlayStartExtras("25", adItemData, currentPosition));
					// 记录位置
					recordFirstQuartile(adItemData, currentPosition);
				}
				// 检查播放进度是否达到50%
				else if (meetVideoPercent(duration, currentPosition, 0.5F)) {
					// 打点
					reportPlayProgress(adItemData, buildPlayStartExtras("50", adItemData, currentPosition));
					// 记录位置
					recordHalfway(adItemData, currentPosition);
				}
				// 检查播放进度是否达到75%
				else if (meetVideoPercent(duration, currentPosition, 0.75F)) {
					// 打点
					reportPlayProgress(adItemData, buildPlayStartExtras("75", adItemData, currentPosition));
					// 记录位置
					recordThreeQuarters(adItemData, currentPosition);
				}
				// lastPosition is updated after the checks on every call, so the next tick is
				// compared with this one. Without this update, each mark would be reported again
				// on every tick after it.
				lastPosition = currentPosition;
			}
		} catch (final Exception e) {
			LogTool.debug(TAG, "", e);
		}
	}

	/**
	 * 视频播放进度是否从上次位置起刚达到指定的百分比
	 * 
	 * @param duration
	 *            long，视频总时长
	 * @param currentPosition
	 *            long，视频当前播放时长
	 * @param value
	 *            float，百分比
	 */
	private boolean meetVideoPercent(final long duration, final long currentPosition, final float value) {
		// Returns true only when the mark lies in the interval from lastPosition (excluded) to
		// currentPosition (included). Example: with a duration of 20000, lastPosition 4000 (0.2)
		// and currentPosition 5000 (0.25) meet 0.25. A zero duration, or a position earlier than
		// lastPosition, gives false.
		boolean ret = false;
		try {
			if (0 != duration
					&& getVideoPercent(duration, lastPosition) < value
					&& getVideoPercent(duration, currentPosition) >= value) {
				ret = true;
			}
		} catch (final Exception e) {
			LogTool.debug(TAG, "", e);
		}
		LogTool.debug(TAG, "meetVideoPercent percent=" + value + ",result=" + ret);
		return ret;
	}

	/**
	 * 获取视频已播放时长占总时长的比例
	 * 
	 * @param duration
	 *            long，视频总时长
	 * @param currentPosition
	 *            long，视频当前播放时长
	 * @return float，播放比例，总时长为0时返回0
	 */
	private static float getVideoPercent(final long duration, final long currentPosition) {
		float percent = 0;
		if (0 != duration) {
			// Multiplying by 1.0F forces float division; long division would truncate 5000/20000
			// to 0.
			percent = currentPosition / (1.0F * duration);
		}
		LogTool.debug(TAG, "getVideoPercent=" + percent);
		return percent;
	}

	/**
	 * 视频处理失败回调
	 * 
	 * @param error
	 *            错误码
	 */
	@Override
	public final void onError(final int error) {
		// The failure is reported against the stored item rather than one passed by the player,
		// and the listener then receives a render failure with the message for that code.
		LogTool.debug(TAG, "code=" + error);
		try {
			if (!destroyed) {
				// 打点
				reportPlayResult(getAdItemData(), buildPlayResultExtras(error));
				notifyRenderFailed(error, getErrorMessage(error));
			}
		} catch (final Exception e) {
			LogTool.debug(TAG, "", e);
		}
	}

	/**
	 * 视频关闭按钮点击回调
	 * 
	 * @param view
	 *            被点击的View，View为null表示被点击的不是普通的View
	 * @param coordinate
	 *            手指点击的坐标，当coordinate值为null时表示坐标丢失
	 * @param adItemData
	 *            AdItemData
	 * @param materialFileData
	 *            MaterialFileData
	 * @param currentPosition
	 *            视频播放位置
	 */
	@Override
	public final void onVideoClose(final View view, final int[] coordinate, final AdItemData adItemData, final MaterialFileData materialFileData, final long currentPosition) {
		LogTool.debug(TAG, "onVideoClose view=" + ((null == view) ? "null" : view.getId())
				+ ",coordinate=" + getCoordinate(coordinate)
				+ ",adItemData="
				+ ((null == adItemData) ? "null" : adItemData.toString())
				+ ",materialFileData="
				+ ((null == materialFileData) ? "null" : materialFileData.toString())
				+ ",currentPosition=" + currentPosition);
		try {
			if (!destroyed) {
				// 打点
				reportPlayClose(adItemData, false, buildClickExtras(adItemData, currentPosition));
				// 记录位置
				recordClosePosition(adItemData, coordinate, currentPosition);
				mainHandler.post(new Runnable() {
					@Override
					public final void run() {
						// 触发回调
						getListener().onVideoPlayClose(currentPosition);
					}
				});
			}
		} catch (final Exception e) {
			LogTool.debug(TAG, "", e);
		}
	}

	/**
	 * 落地页开始显示回调
	 */
	@Override
	public final void onLandingPageOpen() {
		LogTool.debug(TAG, "onLandingPageOpen");
		try {
			// Landing page events only post the listener callback; they report no statistics here.
			if (!destroyed) {
				mainHandler.post(new Runnable() {
					@Override
					public final void run() {
						// 触发回调
						getListener().onLandingPageOpen();
					}
				});
			}
		} catch (final Exception e) {
			LogTool.debug(TAG, "", e);
		}
	}

	/**
	 * 落地页关闭时回调
	 */
	@Override
	public final void onLandingPageClose() {
		LogTool.debug(TAG, "onLandingPageClose");
		try {
			if (!destroyed) {
				mainHandler.post(new Runnable() {
					@Override
					public final void run() {
						// 触发回调
						getListener().onLandingPageClose();
					}
				});
			}
		} catch (final Exception e) {
			LogTool.debug(TAG, "", e);
		}
	}

	/**
	 * 静音开关点击回调
	 * 
	 * @param view
	 *            被点击的View，View为null表示被点击的不是普通的View
	 * @param coordinate
	 *            手指点击的坐标，当coordinate值为null时表示坐标丢失
	 * @param adItemData
	 *            AdItemData
	 * @param materialFileData
	 *            MaterialFileData
	 * @param currentPosition
	 *            视频播放位置
	 * @param switchOn
	 *            true：按钮状态为有声，false：按钮状态为静音
	 */
	@Override
	public final void onVolumeSwitchClick(final View view, final int[] coordinate,
			final AdItemData adItemData, final MaterialFileData materialFileData,
			final long currentPosition, final boolean switchOn) {
		LogTool.debug(TAG, "onVolumeSwitchClick view=" + ((null == view) ? "null" : view.getId())
				+ ",coordinate=" + getCoordinate(coordinate)
				+ ",adItemData="
				+ ((null == adItemData) ? "null" : adItemData.toString())
				+ ",materialFileData="
				+ ((null == materialFileData) ? "null" : materialFileData.toString())
				+ ",currentPosition=" + currentPosition
				+ ",switchOn=" + switchOn);
	}

	/**
	 * 通知广告落地页显示
	 */
	@Override
	public final void onWebViewShow() {
		// Goes through onLandingPageOpen, so it shares that method's destroyed check and its
		// main-handler posting.
		try {
			// 触发回调
			onLandingPageOpen();
		} catch (final Exception e) {
			LogTool.debug(TAG, "", e);
		}
	}

	/**
	 * 通知广告落地页关闭
	 */
	@Override
	public final void onWebViewClose() {
		// Goes through onLandingPageClose, so it shares that method's destroyed check and its
		// main-handler posting.
		try {
			// 触发回调
			onLandingPageClose();
		} catch (final Exception e) {
			LogTool.debug(TAG, "", e);
		}
	}

	/**
	 * 通知应用安装完成
	 * 
	 * @param pkgName
	 *            应用包名
	 */
	@Override
	protected final void onInstallCompleted(final AdItemData adItemData, final String pkgName) {
		try {
			if (!destroyed) {
				mainHandler.post(new Runnable() {
					@Override
					public final void run() {
						LogTool.debug(TAG, "notifyInstallCompleted pkgName=" + pkgName);
						// 发送安装完成广播
						sendInstallCompletedBroadcast(pkgName);
						// The broadcast above is sent whatever the reward scene is, while onReward
						// with the package name follows only for scene 2.
						final int rewardScene = getRewardSceneOf(adItemData);
						if (2 == rewardScene) {
							// 触发回调
							getListener().onReward(pkgName);
						}
					}
				});
			}
		} catch (final Exception e) {
			LogTool.debug(TAG, "", e);
		}
	}

	/**
	 * 发送安装完成应用广播
	 *
	 * @param pkgName
	 *            应用包名
	 */
	private void sendInstallCompletedBroadcast(final String pkgName) {
		try {
			LogTool.debug(TAG, "sendInstallCompletedBroadcast pkgName=" + pkgName);
			final Intent intent = new Intent();
			// A local broadcast reaches only receivers registered with LocalBroadcastManager in
			// this app for this action. The package name travels in the mPkgName extra.
			intent.setAction("com.oppo.mobad.action.PACKAGE_ADDED");
			intent.putExtra("mPkgName", pkgName);
			final LocalBroadcastManager localBroadcastManager = LocalBroadcastManager
					.getInstance(context.getApplicationContext());
			localBroadcastManager.sendBroadcast(intent);
		} catch (final Exception e) {
			LogTool.debug(TAG, "", e);
		}
	}

	/**
	 * 通知应用被打开
	 * 
	 * @param pkgName
	 *            应用包名
	 */
	@Override
	protected final void onLaunched(final AdItemData adItemData, final String pkgName) {
		try {
			if (!destroyed) {
				mainHandler.post(new Runnable() {
					@Override
					public final void run() {
						LogTool.debug(TAG, "notifyLaunched pkgName=" + pkgName);
						// Scene 3 rewards an app launch; onLaunchApp calls this method after a
						// successful launch.
						final int rewardScene = getRewardSceneOf(adItemData);
						if (3 == rewardScene) {
							// 触发回调
							getListener().onReward(pkgName);
						}
					}
				});
			}
		} catch (final Exception e) {
			LogTool.debug(TAG, "", e);
		}
	}

	/**
	 * 获取广告奖励场景
	 * 
	 * @return 奖励场景
	 */
	@Override
	public final int getRewardScene() {
		int ret = 0;
		// Returns 0 when the SDK is not ready, when the ad has been destroyed, or when no item has
		// been stored yet.
		if (AdUtils.isSdkReady() && !destroyed) {
			ret = getRewardSceneOf(getAdItemData());
		}
		LogTool.debug(TAG, "getRewardScene=" + ret);
		return ret;
	}

	/**
	 * Null-tolerant helper. The playback callbacks pass the item they received, whereas
	 * getRewardScene passes the stored item.
	 */
	private static int getRewardSceneOf(final AdItemData adItemData) {
		int ret = 0;
		if (null != adItemData) {
			ret = adItemData.getRewardScene();
		}
		LogTool.debug(TAG, "getRewardScene=" + ret);
		return ret;
	}

	/**
	 * 视频是否准备好
	 * 
	 * @return true，准备好了，false，还没准备好
	 */
	@Override
	public final boolean isReady() {
		boolean ret = false;
		// Needs both an item and a file from onResult, and the current time must be more than 30 s
		// before expiry. With getExpireTime() = T, the result is true only while
		// System.currentTimeMillis() < T - 30000. This check uses wall-clock time, unlike loadAd's
		// elapsedRealtime throttle.
		if (AdUtils.isSdkReady()
				&& !destroyed
				&& (null != getAdItemData() && null != getMaterialFileData())
				&& (System.currentTimeMillis() < getAdItemData().getExpireTime()
						- 30 * 1000)) {
			ret = true;
		}
		LogTool.debug(TAG, "isReady =" + ret);
		return ret;
	}

	/**
	 * 按钮点击回调
	 * 
	 * @param view
	 *            被点击的View，View为null表示被点击的不是普通的View
	 * @param coordinate
	 *            手指点击的坐标，当coordinate值为null时表示坐标丢失
	 * @param adItemData
	 *            AdItemData
	 * @param materialFileData
	 *            MaterialFileData
	 * @param currentPosition
	 *            视频播放位置
	 */
	@Override
	public final void onLaunchApp(final View view, final int[] coordinate,
			final AdItemData adItemData, final MaterialFileData materialFileData,
			final long currentPosition) {
		LogTool.debug(TAG, "onLaunchApp view=" + ((null == view) ? "null" : view.getId())
				+ ",coordinate=" + getCoordinate(coordinate)
				+ ",adItemData="
				+ ((null == adItemData) ? "null" : adItemData.toString())
				+ ",materialFileData="
				+ ((null == materialFileData) ? "null" : materialFileData.toString())
				+ ",currentPosition=" + currentPosition);
		try {
			// Only the first material is used, and only when it has a non-empty package name;
			// otherwise nothing is launched or reported.
			if (!destroyed && null != adItemData && null != adItemData.getMaterialList()
					&& adItemData.getMaterialList().size() > 0) {
				final MaterialData materialData = adItemData.getMaterialList().get(0);
				if (null != materialData && !StringTool.isNullOrEmpty(materialData.getPkgName())) {
					final boolean success = AdUtils.launchApp(context,
							materialData.getTargetUrl(), materialData.getPkgName());
					// 上报打点
					AdStatistics.reportLaunchApp(context, adItemData, materialData,
							success, coordinate);
					// The launch attempt above is reported whether it succeeded or not, while
					// onLaunched, and with it any scene 3 reward, follows only on success.
					if (success) {
						// 触发回调
						onLaunched(adItemData, materialData.getPkgName());
					}
				}
			}
		} catch (final Exception e) {
			LogTool.debug(TAG, "", e);
		}
	}

}
