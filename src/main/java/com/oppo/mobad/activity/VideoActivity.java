/*
 * Plays one full-screen ad video described by the starting intent, and relays every player event
 * to a listener that the caller registered in AdCallbackManager under a play id. handleIntent
 * reads the extras and looks up that listener. startPlayback then runs its checks, and only if all
 * pass does it create the player in cached or streaming mode; any failure shows an error dialog
 * whose confirm reports a code and closes the activity. The player calls back into this activity
 * as its VideoStateListener, and those callbacks also drive the close, cellular and error dialogs,
 * the landing page launch and the install receiver. The dialogShowing and playCompleted flags are
 * shared by the lifecycle, key and dialog handlers to decide when the player may be paused or
 * resumed.
 */
package com.oppo.mobad.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.oppo.cmn.base.log.LogTool;
import com.oppo.cmn.base.text.StringTool;
import com.oppo.cmn.base.device.audio.AudioTool;
import com.oppo.cmn.base.device.net.NetTool;
import com.oppo.cmn.module.ui.webview.api.IWebActionListener;
import com.oppo.mobad.biz.ui.listener.DialogListener;
import com.oppo.mobad.biz.ui.listener.VideoStateListener;
import com.oppo.mobad.biz.ui.widget.video.dialog.AlertDialog;
import com.oppo.mobad.biz.ui.widget.video.dialog.AlertDialogImpl;
import com.oppo.mobad.biz.ui.widget.video.VideoPlayer;
import com.oppo.mobad.biz.ui.widget.video.VideoPlayerImpl;
import com.oppo.mobad.biz.ui.data.AdItemData;
import com.oppo.mobad.biz.ui.data.MaterialFileData;
import com.oppo.mobad.utils.AdCallbackManager;
import com.oppo.mobad.utils.AdStatistics;
import com.oppo.mobad.utils.FileCacheUtils;

public class VideoActivity extends Activity implements VideoStateListener {

    private static final String TAG = "VideoActivity";

    public static final boolean ENABLED = true;

    /**
     * Int extra read in handleIntent. Only ACTION_TYPE_VIDEO leads to playback; any other value,
     * including the -1 default when the extra is absent, closes the activity at once.
     */
    public static final String EXTRA_ACTION_TYPE = "actionType";

    /**
     * String extra naming the key under which the caller registered its listener. The same id keys
     * the web action listener, is passed to AdActivity as the landing page id and is removed in
     * onDestroy.
     */
    public static final String EXTRA_PLAY_ID = "playId";
    /**
     * Int extra read by startPlayback and getPlayUrl: 1 plays the cached file, 2 streams (possibly
     * after the cellular prompt). Any other value, including the 0 default, ends in error 10407.
     */
    public static final String EXTRA_PLAY_MODE = "playMode";
    public static final String EXTRA_AD_ITEM_DATA = "adItemData";
    public static final String EXTRA_MATERIAL_FILE_DATA = "materialFileData";

    public static final int ACTION_TYPE_VIDEO = 1;

    /**
     * Stays -1 until handleIntent reads the extra. Every lifecycle and key handler switches on it,
     * so for any other value they only fall through to the superclass.
     */
    private int actionType = -1;
    private String playId = "";
    private int playMode = 0;
    private AdItemData adItemData;
    private MaterialFileData materialFileData;

    /**
     * Created only after every startPlayback check passes, so it is still null whenever an error
     * dialog was shown before playback.
     */
    VideoPlayer videoPlayer;
    /**
     * May be null when nothing was registered under the play id; callers reach it through
     * getProxyListener.
     */
    private VideoStateListener proxyListener;

    AlertDialog alertDialog;
    /**
     * True while any of the three dialogs is up. onPause and onResume then leave the player alone,
     * so a video paused for a dialog is not restarted when the activity comes back to the
     * foreground.
     */
    boolean dialogShowing = false;

    /**
     * Set once in onVideoPlayComplete and never cleared. After that, pause and resume calls are
     * skipped, and click or launch-app callbacks close the activity instead of pausing.
     */
    boolean playCompleted = false;

    /**
     * Keeps installReceiver from being registered twice, or unregistered when it never was.
     */
    private boolean receiverRegistered = false;

    /**
     * Static, so every instance in the process shares it. Once it is cleared, either by the user
     * choosing to continue on cellular or by an ad whose isRemindAtCellular is false, later videos
     * stream on cellular without the prompt.
     */
    static boolean sPlayRemindAtCellular = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogTool.debug(TAG, "onCreate");
        // setupWindow calls requestWindowFeature, which Android requires before any content is
        // added. So handleIntent has to run ahead of anything that builds the player's views, as
        // it does here.
        handleIntent(getIntent());
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        LogTool.debug(TAG, "onConfigurationChanged newConfig=" + newConfig.toString());
        try {
            switch (actionType) {
                case ACTION_TYPE_VIDEO:
                    if (null != videoPlayer) {
                        // Android delivers this callback only for changes the manifest declares as
                        // handled. The player adapts to the new configuration itself instead of
                        // the activity being rebuilt.
                        videoPlayer.handleConfigurationChanged();
                    }
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            LogTool.debug(TAG, "", e);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        LogTool.debug(TAG, "onResume");
        try {
            switch (actionType) {
                case ACTION_TYPE_VIDEO:
                    // Example: the user taps close, the dialog pauses the video, and the user
                    // leaves and returns to the app. onResume sees dialogShowing true and leaves
                    // the video paused until "continue" in the dialog resumes it.
                    if (null != videoPlayer && !dialogShowing && !playCompleted) {
                        videoPlayer.resume();
                    }
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            LogTool.debug(TAG, "", e);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        LogTool.debug(TAG, "onPause");
        try {
            switch (actionType) {
                case ACTION_TYPE_VIDEO:
                    // Mirrors onResume. Skipping while a dialog shows keeps the dialog's own pause
                    // in effect, and after completion nothing needs pausing.
                    if (null != videoPlayer && !dialogShowing && !playCompleted) {
                        videoPlayer.pause();
                    }
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            LogTool.debug(TAG, "", e);
        }
    }

    @Override
    protected void onDestroy() {
        LogTool.debug(TAG, "onDestroy");
        try {
            switch (actionType) {
                case ACTION_TYPE_VIDEO:
                    // Pairs with registerInstallReceiver in onVideoClick. The receiver is an
                    // anonymous inner class, so it holds a reference to this activity until it is
                    // unregistered.
                    unregisterInstallReceiver();
                    // The listener registration is removed only for a non-empty play id.
                    if (!StringTool.isNullOrEmpty(playId)) {
                        AdCallbackManager.removeListener(playId);
                    }
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            LogTool.debug(TAG, "", e);
        }
        // super.onDestroy runs last, after cleanup, even if cleanup threw.
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (actionType) {
            case ACTION_TYPE_VIDEO:
                switch (keyCode) {
                    case KeyEvent.KEYCODE_HOME:
                    case KeyEvent.KEYCODE_BACK:
                        // Back (and Home) is consumed without calling super in video mode. That
                        // leaves the close dialog and the other closeActivity paths as the ways
                        // out.
                        return true;
                    case KeyEvent.KEYCODE_VOLUME_UP:
                        // The volume keys set the player's sound state and then still go to super,
                        // so the music stream volume chosen in setupWindow changes as usual.
                        updateVolumeState(false);
                        return super.onKeyDown(keyCode, event);
                    case KeyEvent.KEYCODE_VOLUME_DOWN:
                        updateVolumeState(true);
                        return super.onKeyDown(keyCode, event);
                    default:
                        return super.onKeyDown(keyCode, event);
                }
            default:
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * A volume-down press with the ringer mode at 0 or 1 mutes the video. Any other case,
     * including every volume-up press, turns the sound on. Example: volume down with the ringer in
     * another mode calls setVolumeOn(true).
     */
    private void updateVolumeState(boolean volumeDown) {
        try {
            if (null != videoPlayer) {
                // volume down while the ringer is silent or vibrating turns the video sound off
                if (volumeDown && (1 == AudioTool.getRingerMode(this) || 0 == AudioTool.getRingerMode(this))) {
                    videoPlayer.setVolumeOn(false);
                } else {
                    videoPlayer.setVolumeOn(true);
                }
            }
        } catch (Exception e) {
            LogTool.debug(TAG, "", e);
        }
    }

    /**
     * Makes the window black, title-less and full screen, keeps the screen awake during playback,
     * and binds the volume keys to the music stream.
     */
    private void setupWindow() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.BLACK));
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
    }

    private void handleIntent(Intent intent) {
        try {
            if (null != intent) {
                actionType = intent.getIntExtra(EXTRA_ACTION_TYPE, -1);
                LogTool.debug(TAG, "mActionType=" + actionType);
                switch (actionType) {
                    case ACTION_TYPE_VIDEO:
                        setupWindow();
                        playId = intent.getStringExtra(VideoActivity.EXTRA_PLAY_ID);
                        // If nothing was registered under this id, getProxyListener falls back to
                        // VideoStateListener.NO_OP_LISTENER for every later event.
                        proxyListener = AdCallbackManager.getListener(playId);
                        playMode = intent.getIntExtra(VideoActivity.EXTRA_PLAY_MODE, 0);
                        // Either parcelable may be absent; startPlayback turns that into error
                        // 10402 before anything else is checked.
                        adItemData = intent.getParcelableExtra(VideoActivity.EXTRA_AD_ITEM_DATA);
                        materialFileData = intent.getParcelableExtra(VideoActivity.EXTRA_MATERIAL_FILE_DATA);
                        LogTool.debug(TAG, "mPlayId=" + playId + ",mProxyIRewardVideoWidgetListener=" + proxyListener + ",mPlayMode=" + playMode + ",mAdItemData=" + (adItemData == null ? "null" : adItemData.toString()) + ",mMaterialFileData=" + (materialFileData == null ? "null" : materialFileData.toString()));
                        startPlayback();
                        break;
                    default:
                        closeActivity();
                }
            }
        } catch (Exception e) {
            LogTool.debug(TAG, "", e);
            // Any exception during setup closes the activity rather than leaving a black window
            // behind.
            closeActivity();
        }
    }

    /**
     * Releases the player, then finishes. The inner try lets finish still run if release throws,
     * and a null player simply skips the release.
     */
    void closeActivity() {
        try {
            try {
                if (null != videoPlayer) {
                    videoPlayer.release();
                }
            } catch (Exception e) {
                LogTool.debug(TAG, "", e);
            }
            finish();
        } catch (Exception e) {
            LogTool.debug(TAG, "", e);
        }
    }

    private void startPlayback() {
        // Created first because every failing check below reports through showErrorDialog, which
        // does nothing while alertDialog is null.
        alertDialog = new AlertDialogImpl(this);
        // Checks run in a fixed order and the first failure wins: missing data 10402, no network
        // 10403, expired ad 10404, SDK below 16 10405, then unknown play mode 10407. Example:
        // offline with an expired ad reports only 10403.
        if (null != adItemData && null != materialFileData) {
            if (!NetTool.isNetworkAvailable(this)) {
                showErrorDialog(10403);
            } else if (System.currentTimeMillis() > adItemData.getExpireTime()) {
                showErrorDialog(10404);
            } else if (Build.VERSION.SDK_INT < 16) {
                showErrorDialog(10405);
            } else {
                // Passes this activity as the listener, so every player event comes back through
                // the VideoStateListener methods below.
                videoPlayer = new VideoPlayerImpl(this, this);
                switch (playMode) {
                    case 1:
                        playCachedVideo();
                        break;
                    case 2:
                        // On Wi-Fi streaming starts at once. On any other connection the prompt
                        // appears only when shouldRemindAtCellular returns true.
                        if (NetTool.isWifiConnected(this)) {
                            playStreamVideo();
                        } else {
                            if (shouldRemindAtCellular()) {
                                showCellularDialog();
                            } else {
                                playStreamVideo();
                            }
                        }
                        break;
                    default:
                        showErrorDialog(10407);
                }
            }
        } else {
            showErrorDialog(10402);
        }
    }

    /**
     * Shows a one-button dialog. The captured code reaches the listener only when the user
     * confirms, so no error is reported while the dialog is open.
     */
    private void showErrorDialog(final int errorCode) {
        if (null != alertDialog) {
            alertDialog.show("暂时没有视频了，稍后再试试吧", "确定", new DialogListener() {
                @Override
                public void onConfirm() {
                    reportErrorAndFinish(errorCode);
                }

                @Override
                public void onCancel() {
                }
            });
            dialogShowing = true;
        }
    }

    /**
     * Runs in this order: notify the listener, hide the dialog, clear the flag, close. If onError
     * throws, the later steps are skipped and only the log records it.
     */
    private void reportErrorAndFinish(int errorCode) {
        try {
            getProxyListener().onError(errorCode);
            alertDialog.hide();
            dialogShowing = false;
            closeActivity();
        } catch (Exception e) {
            LogTool.debug(TAG, "", e);
        }
    }

    /**
     * Releases the player without finishing the activity and logs any failure.
     */
    private void stopPlayer() {
        try {
            if (null != videoPlayer) {
                videoPlayer.release();
            }
        } catch (Exception e) {
            LogTool.debug(TAG, "", e);
        }
    }

    /**
     * Returns proxyListener when set, otherwise NO_OP_LISTENER, so callers invoke listener methods
     * without null checks.
     */
    VideoStateListener getProxyListener() {
        if (null != proxyListener) {
            return proxyListener;
        }
        return VideoStateListener.NO_OP_LISTENER;
    }

    /**
     * Mode 1 path. It plays only when the file for this URL and MD5 is already cached; otherwise
     * it shows error 10408. The ad-ready report is sent just before play.
     */
    private void playCachedVideo() {
        LogTool.debug(TAG, "playCachedVideo");
        try {
            if (FileCacheUtils.isFileCached(materialFileData.getUrl(), materialFileData.getMd5())) {
                notifyOnAdReady(adItemData);
                videoPlayer.play(adItemData, materialFileData, getPlayUrl(playMode, materialFileData));
            } else {
                showErrorDialog(10408);
            }
        } catch (Exception e) {
            LogTool.debug(TAG, "", e);
        }
    }

    /**
     * Mode 2 path, also reached from the cellular dialog's "continue" button. It does not re-check
     * the network before playing.
     */
    void playStreamVideo() {
        LogTool.debug(TAG, "playStreamVideo");
        try {
            notifyOnAdReady(adItemData);
            videoPlayer.play(adItemData, materialFileData, getPlayUrl(playMode, materialFileData));
        } catch (Exception e) {
            LogTool.debug(TAG, "", e);
        }
    }

    /**
     * Mode 1 gives the cache file path for the material URL, and mode 2 gives
     * FileCacheUtils.toLocalUrl's result. Other modes, null material data or an exception all give
     * an empty string.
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
                        playUrl = FileCacheUtils.toLocalUrl(getApplicationContext(), materialFileData.getUrl());
                        break;
                    default:
                        break;
                }
            }
        } catch (Exception e) {
            LogTool.error(TAG, "", e);
        }
        LogTool.debug(TAG, "getPlayUrl=" + playUrl);
        return playUrl;
    }

    @Override
    public void onVideoClick(View view, int[] coordinate, AdItemData adItemData, MaterialFileData materialData, long currentPosition) {
        LogTool.debug(TAG, "onVideoClick view=" + (view == null ? "null" : view.getId()) + ",coordinate=" + getCoordinateText(coordinate) + ",adItemData=" + (adItemData == null ? "null" : adItemData.toString()) + ",materialFileData=" + (materialData == null ? "null" : materialData.toString()) + ",currentPosition=" + currentPosition);
        try {
            // When the first material has type 2 or 3, the first click registers the install
            // receiver so a later install broadcast can update the player. Repeat clicks do not
            // register it again.
            if (isDownloadAd()) {
                registerInstallReceiver();
            }
            getProxyListener().onVideoClick(view, coordinate, adItemData, materialData, currentPosition);
            // After completion a click closes the activity; before completion it pauses the video.
            if (playCompleted) {
                closeActivity();
            } else {
                videoPlayer.pause();
            }
        } catch (Exception e) {
            LogTool.debug(TAG, "", e);
        }
    }

    /**
     * True when the first material has type 2 or 3. getDownloadPkgName uses the same test to pick
     * the package, so the two conditions must change together.
     */
    private boolean isDownloadAd() {
        boolean isDownloadAd = false;
        if (adItemData != null && null != adItemData.getMaterialList() && adItemData.getMaterialList().size() > 0 && (2 == adItemData.getMaterialList().get(0).getMaterialType() || 3 == adItemData.getMaterialList().get(0).getMaterialType())) {
            isDownloadAd = true;
        }
        LogTool.debug(TAG, "isDownloadAd=" + isDownloadAd);
        return isDownloadAd;
    }

    @Override
    public void onVideoPlayStart(View view, AdItemData adItemData, MaterialFileData materialData) {
        LogTool.debug(TAG, "onVideoPlayStart view=" + (view == null ? "null" : view.getId()) + ",adItemData=" + (adItemData == null ? "null" : adItemData.toString()) + ",materialFileData=" + (materialData == null ? "null" : materialData.toString()));
        try {
            getProxyListener().onVideoPlayStart(view, adItemData, materialData);
        } catch (Exception e) {
            LogTool.debug(TAG, "", e);
        }
    }

    @Override
    public void onVideoPlayPause(View view, AdItemData adItemData, MaterialFileData materialData, long currentPosition) {
        LogTool.debug(TAG, "onVideoPlayPause view=" + (view == null ? "null" : view.getId()) + ",adItemData=" + (adItemData == null ? "null" : adItemData.toString()) + ",materialFileData=" + (materialData == null ? "null" : materialData.toString()) + ",currentPosition=" + currentPosition);
        try {
            getProxyListener().onVideoPlayPause(view, adItemData, materialData, currentPosition);
        } catch (Exception e) {
            LogTool.debug(TAG, "", e);
        }
    }

    @Override
    public void onVideoPlayComplete(View view, AdItemData adItemData, MaterialFileData materialData) {
        LogTool.debug(TAG, "onVideoPlayComplete view=" + (view == null ? "null" : view.getId()) + ",adItemData=" + (adItemData == null ? "null" : adItemData.toString()) + ",materialFileData=" + (materialData == null ? "null" : materialData.toString()));
        try {
            // Set before the listener is notified, so other handlers see the completed state even
            // if the listener throws.
            playCompleted = true;
            getProxyListener().onVideoPlayComplete(view, adItemData, materialData);
            // With a landing page the page opens in AdActivity, whose show and close come back
            // under the play id, and this activity closes. Without one it stays open after
            // completion until the user closes it.
            if (hasVideoLandingPage(adItemData)) {
                // The anonymous listener forwards through this activity's methods and
                // getProxyListener, so page events reach the caller's listener even after this
                // activity has finished.
                AdCallbackManager.registerWebActionListener(playId, new IWebActionListener() {
                    @Override
                    public void onWebViewShow() {
                        onLandingPageOpen();
                    }

                    @Override
                    public void onWebViewClose() {
                        onLandingPageClose();
                    }
                });
                // The play id is passed as KEY_LANDING_PAGE_ID, matching the web action listener
                // registered just above. That listener is registered before the page is started.
                startActivity(new Intent(this, AdActivity.class).putExtra(AdActivity.KEY_ACTION_TYPE, AdActivity.ACTION_LOAD_URL)
                        .putExtra(AdActivity.KEY_LOAD_URL, adItemData.getMaterialList().get(0).getLandingPage())
                        .putExtra(AdActivity.KEY_AD_ITEM_DATA, adItemData).putExtra(AdActivity.KEY_LANDING_PAGE_ID, playId));
                closeActivity();
            }
        } catch (Exception e) {
            LogTool.debug(TAG, "", e);
        }
    }

    @Override
    public void onVideoPlayProcess(View view, AdItemData adItemData, MaterialFileData materialData, long currentPosition) {
        LogTool.debug(TAG, "onVideoPlayProcess view=" + (view == null ? "null" : view.getId()) + ",adItemData=" + (adItemData == null ? "null" : adItemData.toString()) + ",materialFileData=" + (materialData == null ? "null" : materialData.toString()) + ",currentPosition=" + currentPosition);
        try {
            getProxyListener().onVideoPlayProcess(view, adItemData, materialData, currentPosition);
        } catch (Exception e) {
            LogTool.debug(TAG, "", e);
        }
    }

    @Override
    public void onError(int errorCode) {
        LogTool.debug(TAG, "code=" + errorCode);
        try {
            showErrorDialog(mapErrorCode(errorCode));
        } catch (Exception e) {
            LogTool.debug(TAG, "", e);
        }
    }

    // maps a player error code to the code reported to the listener
    private static int mapErrorCode(int errorCode) {
        // Example: player code 101 maps to 10409. An unlisted code such as 5 stays -1, which is
        // still shown and reported.
        int innerErrorCode = -1;
        switch (errorCode) {
            case 0:
                innerErrorCode = 10410;
                break;
            case 1:
                innerErrorCode = 10411;
                break;
            case 2:
                innerErrorCode = 10412;
                break;
            case 100:
                innerErrorCode = 10402;
                break;
            case 101:
                innerErrorCode = 10409;
                break;
            default:
                break;
        }
        return innerErrorCode;
    }

    @Override
    public void onVideoClose(final View view, final int[] coordinate, final AdItemData adItemData, final MaterialFileData videoFileData, final long position) {
        LogTool.debug(TAG, "onVideoClose view=" + (view == null ? "null" : view.getId()) + ",coordinate=" + getCoordinateText(coordinate) + ",adItemData=" + (adItemData == null ? "null" : adItemData.toString()) + ",materialFileData=" + (videoFileData == null ? "null" : videoFileData.toString()) + ",currentPosition=" + position);
        try {
            // Pauses before asking unless playback has already finished; the dialog's cancel
            // resumes under the same condition.
            if (!playCompleted) {
                videoPlayer.pause();
            }
            showCloseConfirmDialog(view, coordinate, adItemData, videoFileData, position);
        } catch (Exception e) {
            LogTool.debug(TAG, "", e);
        }
    }

    /**
     * Confirm reports onVideoClose with the arguments captured when close was tapped, then
     * dismisses and finishes. Cancel resumes playback and dismisses, so the listener's close event
     * fires only on confirm.
     */
    private void showCloseConfirmDialog(final View view, final int[] coordinate, final AdItemData adItemData, final MaterialFileData videoFileData, final long position) {
        if (null != alertDialog) {
            alertDialog.show("现在关闭视频将无法获得奖励，\n确定关闭？", "关闭视频", "继续观看", new DialogListener() {
                @Override
                public void onConfirm() {
                    getProxyListener().onVideoClose(view, coordinate, adItemData, videoFileData, position);
                    dismissDialog();
                    closeActivity();
                }

                @Override
                public void onCancel() {
                    if (!playCompleted) {
                        videoPlayer.resume();
                    }
                    dismissDialog();
                }
            });
            dialogShowing = true;
        }
    }

    /**
     * Called on both dialog outcomes to clear dialogShowing, which lets onPause and onResume touch
     * the player again.
     */
    private void dismissDialog() {
        alertDialog.dismiss();
        dialogShowing = false;
    }

    @Override
    public void onLandingPageOpen() {
        LogTool.debug(TAG, "onLandingPageOpen");
        try {
            getProxyListener().onLandingPageOpen();
        } catch (Exception e) {
            LogTool.debug(TAG, "", e);
        }
    }

    @Override
    public void onLandingPageClose() {
        LogTool.debug(TAG, "onLandingPageClose");
        try {
            getProxyListener().onLandingPageClose();
        } catch (Exception e) {
            LogTool.debug(TAG, "", e);
        }
    }

    @Override
    public void onVolumeSwitchClick(View view, int[] coordinate, AdItemData adItemData, MaterialFileData materialData, long currentPosition, boolean switchOn) {
        LogTool.debug(TAG, "onVolumeSwitchClick view=" + (view == null ? "null" : view.getId()) + ",coordinate=" + getCoordinateText(coordinate) + ",adItemData=" + (adItemData == null ? "null" : adItemData.toString()) + ",materialFileData=" + (materialData == null ? "null" : materialData.toString()) + ",currentPosition=" + currentPosition + ",switchOn=" + switchOn);

        try {
            getProxyListener().onVolumeSwitchClick(view, coordinate, adItemData, materialData, currentPosition, switchOn);
        } catch (Exception e) {
            LogTool.debug(TAG, "", e);
        }
    }

    /**
     * Formats only a four-element array, as the down point then the up point. Null or any other
     * length gives an empty string.
     */
    private static String getCoordinateText(int[] coordinate) {
        String coordinateText = "";
        if (null != coordinate && 4 == coordinate.length) {
            coordinateText = "downX=" + coordinate[0] + ",downY=" + coordinate[1] + ",upX=" + coordinate[2] + ",upY=" + coordinate[3];
        }
        LogTool.debug(TAG, "getCoordinate=" + coordinateText);
        return coordinateText;
    }

    /**
     * True only when the first material exists and has a non-empty landing page; an exception
     * counts as false.
     */
    private static boolean hasVideoLandingPage(AdItemData adItemData) {
        boolean result = false;
        try {
            if (null != adItemData && null != adItemData.getMaterialList() && adItemData.getMaterialList().size() > 0 && null != adItemData.getMaterialList().get(0) && !StringTool.isNullOrEmpty(adItemData.getMaterialList().get(0).getLandingPage())) {
                result = true;
            }
        } catch (Exception e) {
            LogTool.debug(TAG, "", e);
        }
        LogTool.debug(TAG, "hasVideoLandingPage =" + result);
        return result;
    }

    /**
     * Returns false once the static flag is cleared. Otherwise an ad whose isRemindAtCellular is
     * false clears the flag for the whole process and skips the prompt. Example: the first ad opts
     * out, so neither it nor any later ad prompts, even one that opts in.
     */
    private boolean shouldRemindAtCellular() {
        boolean result = true;
        LogTool.debug(TAG, "sPlayRemindAtCellular=" + sPlayRemindAtCellular);
        try {
            if (!sPlayRemindAtCellular) {
                result = false;
            } else {
                if (adItemData != null && !adItemData.isRemindAtCellular()) {
                    sPlayRemindAtCellular = false;
                    result = false;
                }
            }
        } catch (Exception e) {
            LogTool.debug(TAG, "", e);
        }
        LogTool.debug(TAG, "PlayRemindAtCellular=" + result);
        return result;
    }

    /**
     * Confirm closes without playing. Cancel starts streaming, then clears the static flag so
     * later cellular plays in this process skip the prompt.
     */
    private void showCellularDialog() {
        if (null != alertDialog) {
            alertDialog.show("当前为非WIFI环境,是否使用\n流量观看？", "关闭视频", "继续观看", new DialogListener() {
                @Override
                public void onConfirm() {
                    dismissDialog();
                    closeActivity();
                }

                @Override
                public void onCancel() {
                    playStreamVideo();
                    dismissDialog();
                    sPlayRemindAtCellular = false;
                }
            });
            dialogShowing = true;
        }
    }

    /**
     * Registers through LocalBroadcastManager on the application context, so only in-process
     * broadcasts of this action arrive.
     */
    private void registerInstallReceiver() {
        try {
            LogTool.debug(TAG, "registerInstallCompletedBR mHasRegisterBR=" + receiverRegistered);
            if (!receiverRegistered) {
                IntentFilter intentFilter = new IntentFilter();
                intentFilter.addAction("com.oppo.mobad.action.PACKAGE_ADDED");
                LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(installReceiver, intentFilter);
                receiverRegistered = true;
            }
        } catch (Exception e) {
            LogTool.debug(TAG, "", e);
        }
    }

    private void unregisterInstallReceiver() {
        try {
            LogTool.debug(TAG, "unregisterInstallCompletedBR mHasRegisterBR=" + receiverRegistered);
            if (receiverRegistered) {
                LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(installReceiver);
                receiverRegistered = false;
            }
        } catch (Exception e) {
            LogTool.debug(TAG, "", e);
        }
    }

    /**
     * Reacts only when the broadcast's mPkgName equals the ad's download package, then asks the
     * player to update its install state. An empty or different package is ignored.
     */
    private final BroadcastReceiver installReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if (intent != null) {
                    String pkgName = intent.getStringExtra("mPkgName");
                    LogTool.debug(TAG, "install pkgName=" + pkgName);
                    String downloadPkgName = getDownloadPkgName();
                    if (!StringTool.isNullOrEmpty(downloadPkgName) && downloadPkgName.equals(pkgName)) {
                        LogTool.debug(TAG, "change UI.");
                        if (null != videoPlayer) {
                            videoPlayer.updateInstallState(pkgName);
                        }
                    }
                }
            } catch (Exception e) {
                LogTool.debug(TAG, "", e);
            }
        }
    };

    private String getDownloadPkgName() {
        String downloadPkgName = "";
        // Gives an empty string for non-download ads. getPkgName may still return null, which
        // the receiver treats like empty.
        if (adItemData != null && null != adItemData.getMaterialList() && adItemData.getMaterialList().size() > 0 && (2 == adItemData.getMaterialList().get(0).getMaterialType() || 3 == adItemData.getMaterialList().get(0).getMaterialType())) {
            // Reads the package from the same first material that isDownloadAd inspects.
            downloadPkgName = adItemData.getMaterialList().get(0).getPkgName();
        }
        LogTool.debug(TAG, "getDownloadPkgName=" + (downloadPkgName == null ? "null" : downloadPkgName));
        return downloadPkgName;

    }

    @Override
    public void onLaunchApp(View view, int[] coordinate, AdItemData adItemData, MaterialFileData materialData, long currentPosition) {
        LogTool.debug(TAG, "onLaunchApp view=" + (view == null ? "null" : view.getId()) + ",coordinate=" + getCoordinateText(coordinate) + ",adItemData=" + (adItemData == null ? "null" : adItemData.toString()) + ",materialFileData=" + (materialData == null ? "null" : materialData.toString()) + ",currentPosition=" + currentPosition);
        try {
            // Uses the same close-or-pause rule as onVideoClick, but does not register the install
            // receiver.
            getProxyListener().onLaunchApp(view, coordinate, adItemData, materialData, currentPosition);
            if (playCompleted) {
                closeActivity();
            } else {
                videoPlayer.pause();
            }
        } catch (Exception e) {
            LogTool.debug(TAG, "", e);
        }
    }

    /**
     * Sends a statistics event with a fixed value before play starts, in both play modes. Null ad
     * data skips the report, and a failure is only logged.
     */
    private void notifyOnAdReady(AdItemData adItemData) {
        try {
            LogTool.debug(TAG, "notifyOnAdReady");
            if (null != adItemData) {
                AdStatistics.report(getApplicationContext(), adItemData.getAdId(), adItemData.getPosId(), "3", adItemData.getRequestId(), null);
            }
        } catch (Exception e) {
            LogTool.debug(TAG, "", e);
        }
    }

}
