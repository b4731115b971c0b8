/*
 * Shows one reward video full screen. onCreate reads the play id, the play mode and the ad data
 * from the launching intent, looks up the caller's listener in AdCallbackManager and runs a chain
 * of checks. If they pass, it starts a VideoPlayerImpl from a cached file (mode 1) or a streamed
 * URL (mode 2, Wi-Fi only). The activity is the player's VideoStateListener: it logs most player
 * events and forwards them to the looked-up listener, or to a no-op one when none is registered.
 * Failed checks and player errors show a one-button dialog, and the player's close button shows a
 * two-button confirm; closeSelf releases the player, restores the saved volume and finishes, and
 * onDestroy drops the listener from AdCallbackManager.
 */
package com.oppo.mobad.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.oppo.cmn.base.device.audio.AudioTool;
import com.oppo.cmn.base.device.net.NetTool;
import com.oppo.cmn.base.log.LogTool;
import com.oppo.cmn.base.text.StringTool;
import com.oppo.mobad.biz.ui.data.AdItemData;
import com.oppo.mobad.biz.ui.data.MaterialFileData;
import com.oppo.mobad.biz.ui.listener.DialogListener;
import com.oppo.mobad.biz.ui.listener.VideoStateListener;
import com.oppo.mobad.biz.ui.widget.video.VideoPlayer;
import com.oppo.mobad.biz.ui.widget.video.VideoPlayerImpl;
import com.oppo.mobad.biz.ui.widget.video.dialog.AlertDialog;
import com.oppo.mobad.biz.ui.widget.video.dialog.AlertDialogImpl;
import com.oppo.mobad.utils.AdCallbackManager;
import com.oppo.mobad.utils.FileCacheUtils;

/**
 * Full-screen activity that plays one reward video. Only action type 1 (ACTION_PLAY_VIDEO) is
 * handled; any other value closes the activity at once. Widget events are passed on to the
 * listener stored under playId in AdCallbackManager.
 */
public class RewardVideoActivity extends Activity implements VideoStateListener {
	private static final String TAG = "VideoActivity";
	/**
	 * Intent extra keys. onCreate reads the same strings as literals, so a sender using these
	 * constants fills exactly the extras that are read.
	 */
	public static final String EXTRA_ACTION_TYPE = "actionType";
	public static final String EXTRA_PLAY_ID = "playId";
	public static final String EXTRA_PLAY_MODE = "playMode";
	public static final String EXTRA_AD_ITEM_DATA = "adItemData";
	public static final String EXTRA_MATERIAL_FILE_DATA = "materialFileData";
	public static final int ACTION_PLAY_VIDEO = 1;
	private int actionType = -1;
	/**
	 * Stays "" until onCreate overwrites it with getStringExtra, which returns null when the extra
	 * is absent; that is why onDestroy tests it with isNullOrEmpty rather than only against null.
	 */
	private String playId = "";
	/**
	 * Null when AdCallbackManager has nothing under playId; event forwarding reads it through
	 * getRewardListener so such a null never reaches a call site.
	 */
	private VideoStateListener rewardListener;
	/**
	 * 1 plays a cached file and 2 streams over Wi-Fi; any other value, including the getIntExtra
	 * default of 0 when the extra is missing, ends in the error dialog.
	 */
	private int playMode = 0;
	private AdItemData adItemData;
	private MaterialFileData materialFileData;
	AlertDialog dialog;
	// volume read when playback starts, written back when the activity closes; -1 until read
	private int savedVolume = -1;
	/**
	 * True while the error dialog or the close confirm is up; onPause and onResume then leave the
	 * widget alone, so the video stays paused behind the dialog until the user answers.
	 */
	boolean dialogShowing = false;
	/**
	 * Created only after every check in onCreate passes, so it is null on all early-error paths;
	 * the lifecycle methods test for null before using it.
	 */
	VideoPlayer videoWidget;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LogTool.debug("VideoActivity", "onCreate");
		Intent intent = getIntent();
		try {
			if (intent != null) {
				// -1 is both the field's start value and the default here, so an intent without
				// actionType falls to the default branch and the activity closes at once.
				this.actionType = intent.getIntExtra("actionType", -1);
				LogTool.debug("VideoActivity",
						"mActionType=" + this.actionType);
				switch (this.actionType) {
				case ACTION_PLAY_VIDEO:
					// Window features have to be requested before any content is attached, so the
					// window is set up first, ahead of the checks that may show a dialog.
					this.requestWindowFeature(Window.FEATURE_NO_TITLE);
					this.getWindow().setBackgroundDrawable(
							new ColorDrawable(Color.BLACK));
					this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
							WindowManager.LayoutParams.FLAG_FULLSCREEN);
					this.getWindow().addFlags(
							WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
					// Hardware volume keys then act on the media stream while this activity is in
					// front, which is the level adjustVolume compares against.
					this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
					this.playId = intent.getStringExtra("playId");
					// The listener is never carried in the intent; it is fetched by id, and a null
					// or unknown playId yields null here.
					this.rewardListener = AdCallbackManager.getListener(this.playId);
					this.playMode = intent.getIntExtra("playMode", 0);
					this.adItemData = intent
							.getParcelableExtra("adItemData");
					this.materialFileData = intent
							.getParcelableExtra("materialFileData");
					LogTool.debug("VideoActivity",
							"mPlayId="
									+ (this.playId == null ? "null"
											: this.playId)
									+ ",mProxyIRewardVideoWidgetListener="
									+ (this.rewardListener == null ? "null"
											: this.rewardListener)
									+ ",mPlayMode=" + this.playMode
									+ ",mAdItemData="
									+ (this.adItemData == null ? "null"
											: this.adItemData.toString())
									+ ",mMaterialFileData="
									+ (this.materialFileData == null ? "null"
											: this.materialFileData.toString()));
					// Built before the checks so that every showErrorDialog call below finds a
					// dialog to show.
					this.dialog = new AlertDialogImpl(this);
					// The checks run in a fixed order and the first failure shows the dialog and
					// returns without creating the widget, so savedVolume keeps -1 and closeSelf
					// will not touch the volume.
					if (this.adItemData == null || this.materialFileData == null) {
						this.showErrorDialog(10402);
						return;
					}
					if (!NetTool.isNetworkAvailable(this)) {
						this.showErrorDialog(10403);
						return;
					}
					// Expiry is compared with wall-clock milliseconds: with now at 5000 and
					// expireTime 4000 the dialog gets 10404; equal values still pass.
					if (System.currentTimeMillis() > this.adItemData.getExpireTime()) {
						this.showErrorDialog(10404);
						return;
					}
					if (Build.VERSION.SDK_INT < 16) {
						this.showErrorDialog(10405);
						return;
					}
					// Read before playback starts, so closeSelf later puts back this level even if
					// the user changed it with the volume keys during the video.
					this.savedVolume = AudioTool.getVolume(this);
					this.videoWidget = new VideoPlayerImpl(this, this);
					switch (this.playMode) {
						case 1:
							this.playCachedVideo();
							return;
						case 2: 
							// Wi-Fi is checked only once, here at start; a later loss of Wi-Fi is
							// not checked again in this class.
							if (NetTool.isWifiConnected(this)) {
								this.playStreamVideo();
								return;
							}
							this.showErrorDialog(10406);
							return;
						default: 
							this.showErrorDialog(10407);
							return;
					}
				default:
					this.closeSelf();
					return;
				}
			}
		} catch (Exception e) {
			LogTool.debug("VideoActivity", "", e);
			this.closeSelf();
		}

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		LogTool.debug("VideoActivity",
				"onConfigurationChanged newConfig="
						+ newConfig.toString());

		try {
			// Only action type 1 with a created widget passes the change on; the widget decides
			// how to relayout.
			switch (this.actionType) {
			case ACTION_PLAY_VIDEO:
				if (this.videoWidget != null) {
					this.videoWidget.handleConfigurationChanged();
				}
			}
		} catch (Exception e) {
			LogTool.debug("VideoActivity", "", e);
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		LogTool.debug("VideoActivity", "onResume");

		try {
			switch (this.actionType) {
			case ACTION_PLAY_VIDEO:
				// Skipped while a dialog is up, so coming back to the app does not restart the
				// video under the error dialog or the close confirm.
				if (this.videoWidget != null && this.dialogShowing == false) {
					this.videoWidget.resume();
				}
			}
		} catch (Exception e) {
			LogTool.debug("VideoActivity", "", e);
		}

	}

	@Override
	protected void onPause() {
		super.onPause();
		LogTool.debug("VideoActivity", "onPause");

		try {
			switch (this.actionType) {
			case ACTION_PLAY_VIDEO:
				// Same guard as onResume; when the close confirm is open, onVideoClose has already
				// paused the widget.
				if (this.videoWidget != null && this.dialogShowing == false) {
					this.videoWidget.pause();
				}
			}
		} catch (Exception e) {
			LogTool.debug("VideoActivity", "", e);
		}

	}

	@Override
	protected void onDestroy() {
		LogTool.debug("VideoActivity", "onDestroy");

		try {
			switch (this.actionType) {
			case ACTION_PLAY_VIDEO:
				// Unregistering here means AdCallbackManager stops holding the caller's listener
				// once the activity is gone; super.onDestroy runs last, after this cleanup.
				if (!StringTool.isNullOrEmpty(this.playId)) {
					AdCallbackManager.removeListener(this.playId);
				}
			}
		} catch (Exception e) {
			LogTool.debug("VideoActivity", "", e);
		}

		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (this.actionType) {
		case ACTION_PLAY_VIDEO:
			switch (keyCode) {
			// 25 and 24 are the platform's KEYCODE_VOLUME_DOWN and KEYCODE_VOLUME_UP; both still
			// go to super.onKeyDown after the player's sound switch is updated.
			case 25:
				this.adjustVolume(true);
				return super.onKeyDown(keyCode, event);
			case 24:
				this.adjustVolume(false);
				return super.onKeyDown(keyCode, event);
			// home and back are swallowed while the video plays
			case 3:
			case 4:
				return true;
			default:
				return super.onKeyDown(keyCode, event);
			}
		// For any other action type keys behave as in a plain activity.
		default:
			return super.onKeyDown(keyCode, event);
		}
	}
	
	/**
	 * Finishes the activity after tearing down the widget and writing back the volume saved in
	 * savedVolume. The widget teardown has its own try, so a failure there still restores the
	 * volume and finishes.
	 */
	final void closeSelf() {
		try {
			try {
				if (this.videoWidget != null) {
					this.videoWidget.release();
				}
			} catch (Exception e) {
				LogTool.debug("VideoActivity", "", e);
			}

			// A negative value means the level was never read, so nothing is restored.
			if (this.savedVolume >= 0) {
				AudioTool.setVolume(this, this.savedVolume);
			}
			this.finish();
		} catch (Exception e) {
			LogTool.debug("VideoActivity", "", e);
		}

	}
	
	/**
	 * Every error path shows the same message with one button; only errorCode differs, and it
	 * reaches the listener through handleError when the user confirms. If dialog is null nothing
	 * is shown and the flag stays false.
	 */
	private void showErrorDialog(final int errorCode) {
		if (this.dialog != null) {
			this.dialog.show("暂时没有视频了，稍后再试试吧", "确定",
					new DialogListener() {

				@Override
				public final void onConfirm() {
					RewardVideoActivity.this.handleError(errorCode);
				}

				@Override
				public final void onCancel() {
				}
			});
			// Set after show so onPause and onResume stop touching the widget while the dialog is
			// visible.
			this.dialogShowing = true;
		}

	}
	
	/**
	 * The listener hears the error before the dialog is hidden and the activity finishes, so its
	 * callback runs while the activity still exists.
	 */
	private void handleError(int errorCode) {
		try {
			this.getRewardListener().onError(errorCode);
			this.dialog.hide();
			this.dialogShowing = false;
			this.closeSelf();
		} catch (Exception e) {
			LogTool.debug("VideoActivity", "", e);
		}

	}
	
	/**
	 * Falls back to NO_OP_LISTENER when no listener was stored under playId, so callers never check for
	 * null.
	 */
	final VideoStateListener getRewardListener() {
		return this.rewardListener != null ? this.rewardListener : VideoStateListener.NO_OP_LISTENER;
	}
	
	/**
	 * Plays only if FileCacheUtils reports a cached file matching both the URL and the MD5;
	 * otherwise the dialog reports 10408. The path played is the one getPlayUrl returns for mode
	 * 1.
	 */
	private void playCachedVideo() {
		LogTool.debug("VideoActivity", "playCachedVideo");

		try {
			if (FileCacheUtils.isFileCached(
					this.materialFileData.getUrl(),
					this.materialFileData.getMd5())) {
				this.videoWidget
						.play(this.adItemData, this.materialFileData,
								this.getPlayUrl(this.playMode, this.materialFileData));
			} else {
				this.showErrorDialog(10408);
			}
		} catch (Exception e) {
			LogTool.debug("VideoActivity", "", e);
		}

	}
	
	/**
	 * Unlike the cached path there is no file check; the widget is handed whatever getPlayUrl
	 * returns for mode 2.
	 */
	private void playStreamVideo() {
		LogTool.debug("VideoActivity", "playStreamVideo");

		try {
			this.videoWidget
					.play(this.adItemData, this.materialFileData,
							this.getPlayUrl(this.playMode, this.materialFileData));
		} catch (Exception e) {
			LogTool.debug("VideoActivity", "", e);
		}

	}
	
	/**
	 * Returns "" when materialFileData is null, when playMode is neither 1 nor 2, or when the
	 * FileCacheUtils call throws (logged as a warning). Mode 1 gives the cache file path and mode
	 * 2 the value of toLocalUrl for the remote URL.
	 */
	private String getPlayUrl(int playMode, MaterialFileData materialFileData) {
		String playUrl = "";

		try {
			if (materialFileData != null) {
				switch (playMode) {
				case 1:
					playUrl = FileCacheUtils.getCacheFilePath(materialFileData.getUrl());
					break;
				case 2:
					playUrl = FileCacheUtils.toLocalUrl(this.getApplicationContext(),
							materialFileData.getUrl());
				}
			}
		} catch (Exception e) {
			LogTool.warn("VideoActivity", "", e);
		}

		LogTool.debug("VideoActivity", "getPlayUrl="+playUrl);
		return playUrl;
	}

	/**
	 * Used only for logging. A 4-element array {10, 20, 30, 40} becomes
	 * "downX=10,downY=20,upX=30,upY=40"; null or any other length gives "".
	 */
	private static String formatCoordinate(int[] coordinate) {
		String result = "";
		if (coordinate != null && 4 == coordinate.length) {
			result = "downX="
					+ coordinate[0]
					+ ","
					+ "downY="
					+ coordinate[1]
					+ ","
					+ "upX="
					+ coordinate[2]
					+ ","
					+ "upY="
					+ coordinate[3];
		}

		LogTool.debug("VideoActivity", "getCoordinate=" + result);
		return result;
	}

	// maps a widget error code to the code reported to the listener
	private static int toErrorCode(int code) {
		// Unlisted codes stay -1, so 5 maps to -1 while 101 maps to 10409.
		int errorCode = -1;
		switch (code) {
			
			case 0:
				errorCode = 10410;
				break;
			case 1:
				errorCode = 10411;
				break;
			case 2:
				errorCode = 10412;
				break;
			case 100:
				errorCode = 10402;
				break;
			case 101:
				errorCode = 10409;
		}
		return errorCode;
	}

	/**
	 * The same window setup as the action 1 branch of onCreate; it has to run before any content
	 * is attached.
	 */
	private void setupWindow() {
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setBackgroundDrawable(
				new ColorDrawable(Color.BLACK));
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		this.getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
	}

	/**
	 * Two-button confirm shown when the player's close button is pressed. Confirm reports the
	 * close with the position captured at that moment, dismisses and closes; cancel resumes
	 * playback and dismisses.
	 */
	private void showCloseConfirm(final View view, final int[] coordinate,
			final AdItemData adItemData,
			final MaterialFileData materialFileData, final long position) {
		if (this.dialog != null) {
			this.dialog.show("现在关闭视频将无法获得奖励，\n确定关闭？",
					"关闭视频", "继续观看",
					new DialogListener() {

				@Override
				public final void onConfirm() {
					// The listener's onVideoClose runs only here, after the user confirms, never
					// straight from the widget's close event.
					RewardVideoActivity.this.getRewardListener().onVideoClose(view, coordinate, 
							adItemData, materialFileData, position);
					RewardVideoActivity.this.dismissDialog();
					RewardVideoActivity.this.closeSelf();
				}

				@Override
				public final void onCancel() {
					// Resumes the widget that onVideoClose paused just before showing this dialog.
					RewardVideoActivity.this.videoWidget
							.resume();
					RewardVideoActivity.this.dismissDialog();
				}
			});
			this.dialogShowing = true;
		}

	}

	/**
	 * Clearing the flag lets onPause and onResume control the widget again.
	 */
	private void dismissDialog() {
		this.dialog.dismiss();
		this.dialogShowing = false;
	}

	// volume down at level 0 or 1 switches the player's sound off
	private void adjustVolume(boolean volumeDown) {
		try {
			if (this.videoWidget != null) {
				// The level is read before super.onKeyDown is reached: at level 1 a volume-down
				// press mutes the player, at level 2 it keeps sound on, and any volume-up press
				// turns sound back on.
				if (volumeDown
						&& (1 == AudioTool.getVolume(this)
								|| 0 == AudioTool.getVolume(this))) {
					this.videoWidget.setVolumeOn(false);
				} else {
					this.videoWidget.setVolumeOn(true);
				}
			}
		} catch (Exception e) {
			LogTool.debug("VideoActivity", "", e);
		}

	}

	/**
	 * Runs the same checks in the same order as onCreate, then creates the widget and dispatches
	 * on playMode; the window must already be set up by setupWindow.
	 */
	private void startPlayback() {
		this.dialog = new AlertDialogImpl(this);
		if (this.adItemData == null || this.materialFileData == null) {
			this.showErrorDialog(10402);
			return;
		}
		if (!NetTool.isNetworkAvailable(this)) {
			this.showErrorDialog(10403);
			return;
		}
		if (System.currentTimeMillis() > this.adItemData
				.getExpireTime()) {
			this.showErrorDialog(10404);
			return;
		}
		if (Build.VERSION.SDK_INT < 16) {
			this.showErrorDialog(10405);
			return;
		}
		this.savedVolume = AudioTool.getVolume(this);
		this.videoWidget = new VideoPlayerImpl(this, this);
		switch (this.playMode) {
		case 1:
			this.playCachedVideo();
			return;
		case 2: 
			if (NetTool.isWifiConnected(this)) {
				this.playStreamVideo();
				return;
			}
			this.showErrorDialog(10406);
			return;
		default: 
			this.showErrorDialog(10407);
			return;
		}
	}

	/**
	 * Releases the widget and logs any failure; unlike closeSelf it leaves the volume as it is and
	 * does not finish the activity.
	 */
	private void stopPlayback() {
		try {
			if (this.videoWidget != null) {
				this.videoWidget.release();
			}
		} catch (Exception e) {
			LogTool.debug("VideoActivity", "", e);
		}
	}
	
	/**
	 * Walks the same path as onCreate, split into setupWindow and startPlayback; any exception is
	 * logged and closes the activity.
	 */
	private void handleIntent(Intent intent) {
		try {
			if (intent != null) {
				this.actionType = intent.getIntExtra("actionType", -1);
				LogTool.debug("VideoActivity",
						"mActionType=" + this.actionType);
				switch (this.actionType) {
				case ACTION_PLAY_VIDEO:
					this.setupWindow();
					this.playId = intent.getStringExtra("playId");
					this.rewardListener = AdCallbackManager.getListener(this.playId);
					this.playMode = intent.getIntExtra("playMode", 0);
					this.adItemData = intent
							.getParcelableExtra("adItemData");
					this.materialFileData = intent
							.getParcelableExtra("materialFileData");
					LogTool.debug("VideoActivity",
							"mPlayId="
									+ (this.playId == null ? "null"
											: this.playId)
									+ ",mProxyIRewardVideoWidgetListener="
									+ (this.rewardListener == null ? "null"
											: this.rewardListener)
									+ ",mPlayMode=" + this.playMode
									+ ",mAdItemData="
									+ (this.adItemData == null ? "null"
											: this.adItemData.toString())
									+ ",mMaterialFileData="
									+ (this.materialFileData == null ? "null"
											: this.materialFileData.toString()));
					this.startPlayback();
					return;
				default:
					this.closeSelf();
					return;
				}
			}
		} catch (Exception e) {
			LogTool.debug("VideoActivity", "", e);
			this.closeSelf();
		}

	}

	@Override
	public final void onVideoClick(View view, int[] coordinate, AdItemData adItemData,
			MaterialFileData materialFileData, long currentPosition) {
		LogTool.debug("VideoActivity",
				"onVideoClick view="
						+ (view == null ? "null" : view.getId())
						+ ",coordinate=" + formatCoordinate(coordinate) + ",adItemData="
						+ (adItemData == null ? "null" : adItemData.toString())
						+ ",materialFileData="
						+ (materialFileData == null ? "null"
								: materialFileData.toString())
						+ ",currentPosition=" + currentPosition);
		try {
			// The video is paused before the listener runs, so it is not playing while the
			// listener handles the click.
			this.videoWidget.pause();
			this.getRewardListener().onVideoClick(view, coordinate, adItemData,
					materialFileData, currentPosition);
		} catch (Exception e) {
			LogTool.debug("VideoActivity", "", e);
		}

	}

	@Override
	public final void onVideoPlayStart(View view, AdItemData adItemData,
			MaterialFileData materialFileData) {
		LogTool.debug("VideoActivity",
				"onVideoPlayStart view="
						+ (view == null ? "null" : view.getId())
						+ ",adItemData="
						+ (adItemData == null ? "null" : adItemData.toString())
						+ ",materialFileData="
						+ (materialFileData == null ? "null"
								: materialFileData.toString()));
		try {
			// Forwarded as is; the activity keeps no state of its own about playback start.
			this.getRewardListener()
					.onVideoPlayStart(view, adItemData, materialFileData);
		} catch (Exception e) {
			LogTool.debug("VideoActivity", "", e);
		}

	}

	@Override
	public final void onVideoPlayPause(View view, AdItemData adItemData,
			MaterialFileData materialFileData, long currentPosition) {
		LogTool.debug("VideoActivity",
				"onVideoPlayPause view="
						+ (view == null ? "null" : view.getId())
						+ ",adItemData="
						+ (adItemData == null ? "null" : adItemData.toString())
						+ ",materialFileData="
						+ (materialFileData == null ? "null"
								: materialFileData.toString())
						+ ",currentPosition=" + currentPosition);
		try {
			// Only forwarded; the pause itself comes from the widget.
			this.getRewardListener().onVideoPlayPause(view, adItemData, materialFileData, currentPosition);
		} catch (Exception e) {
			LogTool.debug("VideoActivity", "", e);
		}

	}

	@Override
	public final void onVideoPlayComplete(View view, AdItemData adItemData,
			MaterialFileData materialFileData) {
		LogTool.debug("VideoActivity",
				"onVideoPlayComplete view="
						+ (view == null ? "null" : view.getId())
						+ ",adItemData="
						+ (adItemData == null ? "null" : adItemData.toString())
						+ ",materialFileData="
						+ (materialFileData == null ? "null"
								: materialFileData.toString()));
		try {
			this.getRewardListener().onVideoPlayComplete(view, adItemData,
					materialFileData);
			// A finished video closes the activity right after the listener is told, which also
			// restores the saved volume.
			this.closeSelf();
		} catch (Exception e) {
			LogTool.debug("VideoActivity", "", e);
		}

	}

	@Override
	public final void onVideoPlayProcess(View view, AdItemData adItemData,
			MaterialFileData materialFileData, long currentPosition) {
		LogTool.debug("VideoActivity",
				"onVideoPlayProcess view="
						+ (view == null ? "null" : view.getId())
						+ ",adItemData="
						+ (adItemData == null ? "null" : adItemData.toString())
						+ ",materialFileData="
						+ (materialFileData == null ? "null"
								: materialFileData.toString())
						+ ",currentPosition=" + currentPosition);
		try {
			// Progress updates are forwarded as they arrive, with no filtering here.
			this.getRewardListener().onVideoPlayProcess(view, adItemData,
					materialFileData, currentPosition);
		} catch (Exception e) {
			LogTool.debug("VideoActivity", "", e);
		}

	}

	@Override
	public final void onError(int code) {
		LogTool.debug("VideoActivity", new StringBuilder().append("code=").append(code).toString());

		try {
			int errorCode = -1;
			// Widget codes map to reported codes as in toErrorCode: 0 gives 10410, 101 gives
			// 10409, and an unlisted code such as 7 gives -1.
			switch (code) {
				case 1 :
					errorCode = 10411;
					break;
				case 0 :
					errorCode = 10410;
					break;
				case 2 :
					errorCode = 10412;
					break;
				case 100 :
					errorCode = 10402;
					break;
				case 101 :
					errorCode = 10409;
			}
			// The mapped code reaches the listener only when the user confirms the dialog, through
			// handleError.
			this.showErrorDialog(errorCode);
		} catch (Exception e) {
			LogTool.debug("VideoActivity", "", e);
		}
	}

	@Override
	public final void onVideoClose(View view, int[] coordinate, AdItemData adItemData,
			MaterialFileData materialFileData, long currentPosition) {
		LogTool.debug("VideoActivity",
				"onVideoClose view="
						+ (view == null ? "null" : view.getId())
						+ ",coordinate=" + formatCoordinate(coordinate) + ",adItemData="
						+ (adItemData == null ? "null" : adItemData.toString())
						+ ",materialFileData="
						+ (materialFileData == null ? "null"
								: materialFileData.toString())
						+ ",currentPosition=" + currentPosition);
		try {
			// Pausing first keeps the video still while the confirm is open; the listener learns
			// of the close only if the user confirms.
			this.videoWidget.pause();
			this.showCloseConfirm(view, coordinate, adItemData,
					materialFileData, currentPosition);
		} catch (Exception e) {
			LogTool.debug("VideoActivity", "", e);
		}

	}

	@Override
	public final void onLandingPageOpen() {
		LogTool.debug("VideoActivity", "onLandingPageOpen");

		try {
			// The activity does not pause or resume the widget around the landing page; it only
			// forwards the event.
			this.getRewardListener().onLandingPageOpen();
		} catch (Exception e) {
			LogTool.debug("VideoActivity", "", e);
		}

	}

	@Override
	public final void onLandingPageClose() {
		LogTool.debug("VideoActivity", "onLandingPageClose");

		try {
			this.getRewardListener().onLandingPageClose();
		} catch (Exception e) {
			LogTool.debug("VideoActivity", "", e);
		}

	}

	@Override
	public final void onVolumeSwitchClick(View view, int[] coordinate, AdItemData adItemData,
			MaterialFileData materialFileData, long currentPosition,
			boolean on) {
		LogTool.debug("VideoActivity",
				"onVolumeSwitchClick view="
						+ (view == null ? "null" : view.getId())
						+ ",coordinate=" + formatCoordinate(coordinate) + ",adItemData="
						+ (adItemData == null ? "null" : adItemData.toString())
						+ ",materialFileData="
						+ (materialFileData == null ? "null"
								: materialFileData.toString())
						+ ",currentPosition=" + currentPosition
						+ ",switchOn=" + on);
		try {
			// The switch state is only reported; the activity does not change the widget's sound
			// here, unlike the volume keys.
			this.getRewardListener().onVolumeSwitchClick(view, coordinate,
					adItemData, materialFileData, currentPosition, on);
		} catch (Exception e) {
			LogTool.debug("VideoActivity", "", e);
		}

	}

	/**
	 * Handled like a click: playback pauses before the listener opens the app.
	 */
	@Override
	public final void onLaunchApp(View view, int[] coordinate, AdItemData adItemData,
			MaterialFileData materialFileData, long currentPosition) {
		LogTool.debug("VideoActivity",
				"onLaunchApp view="
						+ (view == null ? "null" : view.getId())
						+ ",coordinate=" + formatCoordinate(coordinate) + ",adItemData="
						+ (adItemData == null ? "null" : adItemData.toString())
						+ ",materialFileData="
						+ (materialFileData == null ? "null"
								: materialFileData.toString())
						+ ",currentPosition=" + currentPosition);
		try {
			this.videoWidget.pause();
			this.getRewardListener().onLaunchApp(view, coordinate, adItemData,
					materialFileData, currentPosition);
		} catch (Exception e) {
			LogTool.debug("VideoActivity", "", e);
		}

	}
}
