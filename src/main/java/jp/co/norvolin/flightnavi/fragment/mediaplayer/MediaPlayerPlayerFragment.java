/*
 * Plays a streaming video built from an "app-data" query parameter on the launching intent's URI,
 * and drives both the player and the on-screen controls (controller bar, subtitle and audio option
 * screen, preparing and buffering spinners, system bars). onResume reads the parameter and calls
 * createPlayerOrContinue, which either resumes the existing player or releases it and builds a new
 * one with listeners attached. Those listeners and the touch, back-key and system-UI callbacks
 * only update a few flags (mIsPreparing, mIsBuffering, mIsFirstPlayStarted, mUiState) and then
 * call refreshUi, which derives every visibility from them. Position and play/pause state are
 * saved across pause and instance-state restore and reapplied on the first onPlayStart. Player
 * errors show a dialog whose buttons either retry or finish the activity.
 */
package jp.co.norvolin.flightnavi.fragment.mediaplayer;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.MediaController;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;

import com.solretra.gogovisionsdk.constants.GVErrorCode;
import com.solretra.gogovisionsdk.player.GGVMediaPlayer;
import com.solretra.gogovisionsdk.player.GGVMediaPlayerFactory;

import java.util.Date;

import jp.co.norvolin.flightnavi.R;
import jp.co.norvolin.flightnavi.common.AlertDialogFragment;
import jp.co.norvolin.flightnavi.common.DoubleBackKeyFinishManager;
import jp.co.norvolin.flightnavi.util.FlightNaviConst;
import jp.co.norvolin.flightnavi.util.FlightNaviUtil;
import jp.co.norvolin.flightnavi.util.Logger;
import jp.co.norvolin.flightnavi.util.ViewUtil;

import org.apache.commons.lang3.StringUtils;

/**
 * Implements AlertDialogFragment.Listener so the error dialog's button callbacks come back here,
 * filtered by MESSAGE_DIALOG_REQUEST_CODE_ERROR_MSG.
 */
public class MediaPlayerPlayerFragment extends MediaPlayerBaseFragment implements AlertDialogFragment.Listener {
    /**
     * Name of the query parameter read from the intent's data URI in onResume; its value is handed
     * to the player factory.
     */
    private static final String INTENT_DATA_PARAM_APP_DATA = "app-data";
    /**
     * Bundle keys written in onSaveInstanceState and read back in onCreate; together they let a
     * recreated fragment reopen the same content at the same position and play state.
     */
    private static final String SAVE_KEY_LAST_PLAYER_APP_DATA = "SAVE_KEY_LAST_PLAYER_APP_DATA";
    private static final String SAVE_KEY_LAST_PLAYER_POSITION = "SAVE_KEY_LAST_PLAYER_POSITION";
    private static final String SAVE_KEY_WAS_PLAYER_PLAYING = "SAVE_KEY_WAS_PLAYER_PLAYING";
    /**
     * Identifies the error dialog when showing, dismissing and checking it, and when filtering
     * button callbacks.
     */
    private static final int MESSAGE_DIALOG_REQUEST_CODE_ERROR_MSG = 1;
    /**
     * Controller show timeout for a non-quiet refresh while not buffering; buffering passes 0 and
     * quiet refreshes skip show entirely.
     */
    private static final int CONTROLLER_VIEW_TIMEOUT_MILLIS = 3000;
    /**
     * Seeks stop this far before the end of the stream.
     */
    private static final int SEEK_END_MARGIN_MILLIS = 3000;

    /**
     * Set by onBufferEmpty and cleared by buffering complete, seek complete, play start, error and
     * releaseAll; while set and not preparing, mProgressView is shown and the system bars stay
     * visible.
     */
    private boolean mIsBuffering;
    /**
     * Set when playback reaches the end; makes PlayerController.start rewind to 0 first. Cleared
     * by any seek and by releaseAll.
     */
    private boolean mIsCompletion;
    /**
     * Requested state of the controls. refreshUi combines it with the loading flags, so NORMAL
     * does not by itself guarantee the controller is visible.
     */
    private UiState mUiState = UiState.NORMAL;
    /**
     * Null before the first creation, after releaseAll, and when onResume found no appData; every
     * use checks for null.
     */
    private GGVMediaPlayer mPlayer;
    private FrameLayout mPlayerContainerView;
    /**
     * Last size reported by the player, reset to 0 for each new player so setPlayerViewSize does
     * nothing until the new video reports its size.
     */
    private int mMovieWidth;
    private int mMovieHeight;
    /**
     * False until the first onPlayStart of the current player has applied the pending position and
     * play state; until then onPause and onSaveInstanceState keep the pending values instead of
     * reading the player.
     */
    private boolean mIsFirstPlayStarted;
    /**
     * Content of the current or last player; createPlayerOrContinue compares the incoming appData
     * with it to decide between reuse and rebuild. It survives releaseAll and instance-state
     * restore.
     */
    private String mLastPlayerAppData;
    /**
     * Position sought to on the first onPlayStart; only restored from saved state or reset to 0
     * when the content changes.
     */
    private int mLastPlayerPosition;
    /**
     * Whether playback should resume after the first play start or a pause; defaults to true for
     * new content.
     */
    private boolean mWasPlayerPlaying;
    private CircularProgressView mProgressView;
    private View mPreparingProgressView;
    private MediaPlayerController mControllerView;
    private MediaPlayerOptionScreen mOptionScreenView;
    private DoubleBackKeyFinishManager mDoubleBackKeyFinishManager;
    /**
     * True from prepare() until onPrepared or onError; while set, the back key is swallowed, the
     * preparing spinner shows and the controller and option screen stay hidden.
     */
    private boolean mIsPreparing;

    /**
     * The one adapter handed to the controller view; the fragment's own start, pause and seek
     * calls also go through it so null checks, seek clamping and rewind-after-completion apply
     * everywhere.
     */
    private PlayerController mPlayerController = new PlayerController();

    /**
     * Attaches an empty arguments bundle; all real input comes from the activity's intent at
     * resume time.
     */
    public static MediaPlayerPlayerFragment newInstance() {
        MediaPlayerPlayerFragment fragment = new MediaPlayerPlayerFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    /**
     * @deprecated Use {@link #newInstance()}
     */
    @Deprecated
    public MediaPlayerPlayerFragment() {
    }

    /**
     * Lets the sensor decide orientation and restores the saved content, position and play flag;
     * these are applied later by createPlayerOrContinue.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // センサーに従って画面を回転
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);

        // On a fresh start nothing is restored, so mLastPlayerAppData stays null and the first
        // non-null appData counts as new content, which sets position 0 and playing true.
        if (savedInstanceState != null) {
            mLastPlayerAppData = savedInstanceState.getString(SAVE_KEY_LAST_PLAYER_APP_DATA);
            mLastPlayerPosition = savedInstanceState.getInt(SAVE_KEY_LAST_PLAYER_POSITION);
            mWasPlayerPlaying = savedInstanceState.getBoolean(SAVE_KEY_WAS_PLAYER_PLAYING);
            Logger.d("mLastPlayerAppData=" + mLastPlayerAppData +
                    " mLastPlayerPosition=" + mLastPlayerPosition +
                    " mWasPlayerPlaying=" + mWasPlayerPlaying);
        }

        // Its onBackKeyPressed result decides whether a back press finishes the activity or only
        // refreshes the controls.
        mDoubleBackKeyFinishManager = new DoubleBackKeyFinishManager(getContext());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_media_player, container, false);

        // Keeps mUiState in step with the system bars: when the bars reappear (for example after a
        // swipe), the state goes back to NORMAL so the controller shows with them.
        view.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                // On API 16 and above the bars count as hidden if any of low-profile,
                // hide-navigation or fullscreen is set; below that only low-profile is checked.
                // Example: visibility holding only SYSTEM_UI_FLAG_HIDE_NAVIGATION gives a non-zero
                // mask, so isSystemUiHidden is true and the state is left unchanged.
                boolean isSystemUiHidden = !((Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) ? ((visibility & (
                        View.SYSTEM_UI_FLAG_LOW_PROFILE |
                                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                                View.SYSTEM_UI_FLAG_FULLSCREEN)) == 0) :
                        ((visibility & View.SYSTEM_UI_FLAG_LOW_PROFILE) == 0));
                Logger.d("visibility=" + visibility + "/" +
                        getDecorView().getSystemUiVisibility() +
                        " hasNavigationBar=" + ViewUtil.hasNavigationBar(getResources()) +
                        " systemUiWillBeShown=" + !isSystemUiHidden);
                // Only the shown case changes the state; a hide still triggers a refresh so the
                // other views follow the current flags.
                if (!isSystemUiHidden) {
                    mUiState = UiState.NORMAL;
                }
                refreshUi();
            }
        });

        mPlayerContainerView = view.findViewById(R.id.player_container);

        mProgressView = view.findViewById(R.id.progress);
        mOptionScreenView = view.findViewById(R.id.option_screen);

        // The preparing spinner and the buffering spinner get the same color and stroke rate.
        mPreparingProgressView = view.findViewById(R.id.loading);
        CircularProgressView progressView = mPreparingProgressView.findViewById(R.id.loading_progress);
        int progressColor = ContextCompat.getColor(getContext(), R.color.media_player_progress);
        progressView.setColor(progressColor);
        progressView.setStrokeWidthRate(0.2f);

        mProgressView.setColor(progressColor);
        mProgressView.setStrokeWidthRate(0.2f);

        // The controller is built in code, anchored to the player container, and controls playback
        // through mPlayerController.
        mControllerView = new MediaPlayerController(getContext());
        mControllerView.setAnchorView(mPlayerContainerView);
        mControllerView.setMediaPlayer(mPlayerController);
        mControllerView.setVisibilityChangeListener(new MediaPlayerController.VisibilityChangeListener() {
            @Override
            public void onShow() {
                Logger.d();
            }

            // When the controller hides on its own, the state moves to HIDDEN so refreshUi also
            // hides the system bars, unless the option screen is open, which keeps OPTION_SCREEN.
            @Override
            public void onHide() {
                Logger.d();
                if (mOptionScreenView.isShown()) {
                    mUiState = UiState.OPTION_SCREEN;
                } else {
                    mUiState = UiState.HIDDEN;
                }
                refreshUi();
            }
        });

        // Switching to OPTION_SCREEN makes refreshUi hide the controller, which needs NORMAL, and
        // show the option screen.
        mControllerView.setOptionsButtonListener(new MediaPlayerController.OptionsButtonListener() {
            @Override
            public void onOptionsButtonPressed() {
                mUiState = UiState.OPTION_SCREEN;
                refreshUi();
            }
        });

        // Positions index into the player's current audio and subtitle lists; after each change
        // the lists are pushed to the option screen again so it shows the new selection.
        mOptionScreenView.setOnMediaOptionSelectedListener(new MediaPlayerOptionScreen.OnMediaOptionSelectedListener() {
            @Override
            public void onSubtitleSelected(int position) {
                if (mPlayer == null) {
                    return;
                }
                mPlayer.showSubtitles(true);
                mPlayer.setSubtitleOption(mPlayer.getSubtitleOptions().get(position));
                mOptionScreenView.setSubtitles(mPlayer.getSubtitleOptions());
            }

            // Turns subtitles off without changing which subtitle option is selected.
            @Override
            public void onEmptySubtitleOptionSelected() {
                if (mPlayer == null) {
                    return;
                }
                mPlayer.showSubtitles(false);
                mOptionScreenView.setSubtitles(mPlayer.getSubtitleOptions());
            }

            @Override
            public void onAudioTrackSelected(int position) {
                if (mPlayer == null) {
                    return;
                }
                mPlayer.setAudioTrack(mPlayer.getAudioTracks().get(position));
                mOptionScreenView.setAudioTracks(mPlayer.getAudioTracks());
            }

            @Override
            public void onClose() {
                mUiState = UiState.NORMAL;
                refreshUi();
            }
        });

        // Each tap cycles the controls: an open option screen stays open, a visible controller is
        // hidden, otherwise the controls are shown. Returning false leaves the touch unconsumed.
        mPlayerContainerView.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                Logger.d();
                if (mOptionScreenView.isShown()) {
                    mUiState = UiState.OPTION_SCREEN;
                } else if (mControllerView.isShowing()) {
                    mUiState = UiState.HIDDEN;
                } else {
                    mUiState = UiState.NORMAL;
                }
                refreshUi();
                return false;
            }
        });

        // Refits the video on every layout pass of the container, such as after rotation; it does
        // nothing until a player exists and its video size is known.
        mPlayerContainerView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        setPlayerViewSize(mPlayer, mMovieWidth, mMovieHeight);
                    }
                });

        // Both down and up of the back key are consumed, but only ACTION_UP acts: with controls
        // not NORMAL it returns to NORMAL; while preparing it is ignored; otherwise the
        // double-back manager either finishes the activity or the controls are refreshed into
        // view.
        View.OnKeyListener keyListener = new View.OnKeyListener() {
            @SuppressLint("SwitchIntDef")
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent event) {
                switch (keyCode) {
                case KeyEvent.KEYCODE_BACK:
                    if (event.getAction() == KeyEvent.ACTION_UP) {
                        Logger.d("KeyEvent.ACTION_UP mUiState=" + mUiState + " mIsPreparing=" + mIsPreparing);
                        if (mUiState != UiState.NORMAL) {
                            mUiState = UiState.NORMAL;
                            refreshUi();
                        } else {
                            if (mIsPreparing) {
                                return true;
                            }
                            if (mDoubleBackKeyFinishManager.onBackKeyPressed()) {
                                finishActivity();
                                return true;
                            }
                            refreshUi();
                        }
                    }
                    return true;
                default:
                    return false;
                }
            }
        };
        // The root view has to be focusable in touch mode and focused to receive key events at
        // all.
        view.setOnKeyListener(keyListener);
        view.setFocusableInTouchMode(true);
        view.requestFocus();

        // Back presses received by the controller view follow the same rules as those on the root
        // view.
        mControllerView.setOnBackKeyListener(keyListener);

        // Padding is recomputed in onConfigurationChanged as well, since the navigation bar values
        // can differ after a change such as rotation.
        setupControllerViewPadding();

        return view;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        setupControllerViewPadding();
    }

    /**
     * Right padding takes the navigation bar width and bottom padding its height, as reported by
     * ViewUtil, so the controls stay clear of the bar.
     */
    private void setupControllerViewPadding() {
        mControllerView.setPadding(0, 0,
                ViewUtil.getNavigationBarWidth(getResources()),
                ViewUtil.getNavigationBarHeight(getResources()));
    }

    /**
     * Reads appData on every resume; a missing intent or data URI leaves it null, which
     * createPlayerOrContinue treats as nothing to play.
     */
    @Override
    public void onResume() {
        super.onResume();

        Intent intent = getActivity().getIntent();
        String appData = null;
        if (intent != null) {
            final Uri uri = intent.getData();
            if (uri != null) {
                appData = uri.getQueryParameter(INTENT_DATA_PARAM_APP_DATA);
                Logger.d("appData=" + appData);
            } else {
                Logger.d("uri=null");
            }
        } else {
            Logger.d("intent=null");
        }

        createPlayerOrContinue(appData, false);

        // Starts the once-a-second quiet refresh loop; onPause removes it.
        mUiVisibilityStabler.run();
    }

    /**
     * Rebuilds the player when forced (retry), when none exists, or when appData differs from the
     * last content; otherwise only resumes the existing one. Example: pausing and resuming with
     * the same appData takes the else branch and restores play or pause.
     */
    private void createPlayerOrContinue(String appData, boolean alwaysCreate) {
        Logger.d("appData=" + appData);
        if (alwaysCreate || mPlayer == null || !StringUtils.equals(mLastPlayerAppData, appData)) {

            // releaseAll resets mIsFirstPlayStarted among other flags, so the pending position and
            // play state are applied again on the new player's first onPlayStart.
            releaseAll();
            // アラートダイアログが表示されている場合は消す（resume-pause-resume時など）
            AlertDialogFragment.dismissDialog(getChildFragmentManager(), MESSAGE_DIALOG_REQUEST_CODE_ERROR_MSG);

            // appDataがnullの場合は何もせず制御オフ扱いに
            if (appData == null) {
                // With no content the old player has already been released and the controls are
                // hidden; mLastPlayerAppData keeps its previous value.
                Logger.d("!!!!!  appData=null  !!!!!");
                mUiState = UiState.HIDDEN;
                refreshUi();
                return;
            }

            // The size is reset so a previous video's dimensions are never applied to the new
            // view.
            mPlayer = GGVMediaPlayerFactory.createPlayerFromAppData(getContext(), appData);
            mMovieWidth = 0;
            mMovieHeight = 0;
            mPlayerContainerView.addView(mPlayer.getView());

            // Only new content resets the pending position to 0 and playing to true; a retry or a
            // recreate with the same appData keeps the saved values.
            if (!StringUtils.equals(appData, mLastPlayerAppData)) {
                mLastPlayerPosition = 0;
                mWasPlayerPlaying = true;
            }
            Logger.d("mLastPlayerPosition=" + mLastPlayerPosition +
                    " mWasPlayerPlaying=" + mWasPlayerPlaying +
                    " mIsFirstPlayStarted=" + mIsFirstPlayStarted);
            mLastPlayerAppData = appData;

            // Listeners are registered before prepare() so no callback is missed. onPrepared
            // clears the preparing flag, fills the option lists, enables the controller and starts
            // playback; the saved position is applied later in onPlayStart.
            mPlayer.setOnPreparedListener(new GGVMediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(GGVMediaPlayer player) {
                    Logger.d("\nAudioTracks=" + player.getAudioTracks()
                            + "\nSubtitleOptions=" + player.getSubtitleOptions()
                            + "\nDuration=" + player.getDuration()
                            + "\nCurrentPosition=" + player.getCurrentPosition()
                            + "\nisPlaying=" + player.isPlaying());
                    mIsPreparing = false;
                    refreshUi();
                    mOptionScreenView.setAudioTracks(player.getAudioTracks());
                    mOptionScreenView.setSubtitles(player.getSubtitleOptions());
                    mControllerView.setEnabled(true);

                    mPlayerController.start();
                }

            });
            mPlayer.setOnPlaybackEventListener(new GGVMediaPlayer.OnPlaybackEventListener() {
                @Override
                public void onPlayStart() {
                    Logger.d("mPlayer.getCurrentPosition()=" + mPlayer.getCurrentPosition() +
                            " mPlayer.getDuration()=" + mPlayer.getDuration() +
                            " mIsFirstPlayStarted=" + mIsFirstPlayStarted +
                            " mWasPlayerPlaying=" + mWasPlayerPlaying);
                    // Runs once per player: seeks to the pending position through
                    // PlayerController, which clamps it, then starts or pauses according to the
                    // saved flag. Example: new content gives seek 0 and start.
                    if (!mIsFirstPlayStarted) {
                        mPlayerController.seekTo(mLastPlayerPosition);
                        if (mWasPlayerPlaying) {
                            mPlayerController.start();
                        } else {
                            mPlayerController.pause();
                        }
                        mIsFirstPlayStarted = true;
                    }
                    mIsBuffering = false;
                }
            });
            // Marks completion and stops the player, then shows the controls; the next start
            // through PlayerController rewinds to 0.
            mPlayer.setOnCompletionListener(new GGVMediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(GGVMediaPlayer player) {
                    Logger.d("mPlayer.getCurrentPosition()=" + mPlayer.getCurrentPosition() +
                            " mPlayer.getDuration()=" + mPlayer.getDuration());
                    mIsCompletion = true;
                    player.stop();
                    mUiState = UiState.NORMAL;
                    refreshUi();
                }
            });
            // Stores the reported size so later layout passes can refit the view, then refits it
            // now.
            mPlayer.setOnVideoSizeChangedListener(new GGVMediaPlayer.OnVideoSizeChangedListener() {
                @Override
                public void onVideoSizeChanged(GGVMediaPlayer player, int width, int height) {
                    // The logged ratio is height over width, and the division is in float so a
                    // zero width gives no exception.
                    Logger.d("width=" + width + " height=" + height + " aspectRatio=" + ((float) height / width));
                    mMovieWidth = width;
                    mMovieHeight = height;
                    setPlayerViewSize(player, width, height);
                }
            });

            // Without a context the fragment is detached, so no dialog is shown and the flags are
            // left as they are.
            mPlayer.setOnErrorListener(new GGVMediaPlayer.OnErrorListener() {
                @SuppressLint("SwitchIntDef")
                @Override
                public boolean onError(GGVMediaPlayer player, GVErrorCode errorCode, int errorInfo) {
                    Logger.d("Player Error:(" + errorCode + "," + errorInfo + ")");
                    final Context context = getContext();
                    if (context == null) {
                        return true;
                    }

                    //      エラーメッセージ表示
                    final FragmentManager fm = getChildFragmentManager();
                    // Only one error dialog at a time; repeated errors do not stack, but they
                    // still reset the flags below.
                    if (!AlertDialogFragment.isShown(fm, MESSAGE_DIALOG_REQUEST_CODE_ERROR_MSG)) {

                        String message = null;
                        Bundle extras = null;
                        int positiveButton = 0;
                        int negativeButton = 0;

                        Logger.d("Permission ■Build.VERSION判定：");
                        // On API 27 and above, if fine location permission is missing or the GPS
                        // provider is off, message v_003 with the two SSID constants is shown with
                        // only an OK button and a non-null extras bundle; that non-null bundle is
                        // what makes the positive button finish the activity.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {//8.1以上の場合

                            Logger.d("Permission 8.1以上");

                            final LocationManager manager =
                                    (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

                            Logger.d("Permission ■権限判定/GPSサービス判定：");
                            if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                                    || !manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {//オフ

                                Logger.d("Permission OFF");
                                message = context.getString(R.string.v_003,
                                        FlightNaviConst.WIFI_SSID_GOGOINFLIGHT[0], FlightNaviConst.WIFI_SSID_GOGOINFLIGHT[1]);
                                positiveButton = R.string.button_dialog_ok;
                                extras = new Bundle();
                            }

                            Logger.d("Permission ON");
                        } else {//8.0以下の場合

                            Logger.d("Permission 8.0以下");
                        }
                        // Otherwise the message depends on the connection check: v_002 shows the
                        // error code and info, v_001 the two SSID constants. Both offer retry and
                        // cancel with null extras, so the positive button retries.
                        if (message == null) {
                            if (FlightNaviUtil.isGogoinflightConnected(context)) {
                                message = context.getString(R.string.v_002,
                                        errorCode.getValue(), errorInfo);
                            } else {
                                message = context.getString(R.string.v_001,
                                        FlightNaviConst.WIFI_SSID_GOGOINFLIGHT[0], FlightNaviConst.WIFI_SSID_GOGOINFLIGHT[1]);
                            }
                            extras = null;
                            positiveButton = R.string.btn_retry;
                            negativeButton = R.string.button_dialog_cancel;
                        }
                        AlertDialogFragment.showDialog(fm, MESSAGE_DIALOG_REQUEST_CODE_ERROR_MSG,
                                message, positiveButton, negativeButton, false, extras, false);
                    }

                    // Clears loading flags so the spinners disappear; the controller still stays
                    // hidden while the dialog is shown, because refreshUi checks for it.
                    mIsPreparing = false;
                    mIsBuffering = false;
                    mUiState = UiState.NORMAL;
                    refreshUi();

                    return true;
                }
            });
            // An empty buffer shows the buffering spinner and a completed buffer hides it;
            // onBufferPrepared is ignored.
            mPlayer.setOnBufferingUpdateListener(new GGVMediaPlayer.OnBufferingUpdateListener() {
                @Override
                public void onBufferingComplete(GGVMediaPlayer player) {
                    Logger.d();
                    mIsBuffering = false;
                    refreshUi();
                }

                @Override
                public void onBufferEmpty(GGVMediaPlayer player) {
                    Logger.d();
                    mIsBuffering = true;
                    refreshUi();
                }

                @Override
                public void onBufferPrepared(GGVMediaPlayer player) {

                }
            });
            // Clears the buffering flag without refreshing; the next refresh, at the latest the
            // stabler tick within a second, hides the spinner.
            mPlayer.setOnSeekCompleteListener(new GGVMediaPlayer.OnSeekCompleteListener() {
                @Override
                public void onSeekComplete(GGVMediaPlayer player) {
                    Logger.d();
                    mIsBuffering = false;
                }
            });
            // The license callback is only logged.
            mPlayer.setOnLicenseAvailableListener(new GGVMediaPlayer.OnLicenseAvailableListener() {
                @Override
                public void onLicenseAvailable(String logicalMediaId, Date startTime, Date endTime) {
                    Logger.d("logicalMediaId=" + logicalMediaId +
                            " startTime=" + startTime.toString() +
                            " endTime=" + endTime.toString());
                }
            });

            // プレイヤー情報はOnPreparedListenerで初期化する
            mPlayer.prepare();
            // Set after prepare() is called; the spinner shows and back presses are ignored until
            // onPrepared or onError clears it.
            mIsPreparing = true;
            mUiState = UiState.NORMAL;
            refreshUi();
        } else {
            // 同じappDataのプレイヤーが既にあれば再生状態を復元する
            Logger.d("mIsPreparing=" + mIsPreparing +
                    " mWasPlayerPlaying=" + mWasPlayerPlaying +
                    " mIsFirstPlayStarted=" + mIsFirstPlayStarted);
            // While still preparing nothing is done, because onPrepared will start playback.
            // Before the first play start it simply starts; after it, the play or pause state
            // recorded in onPause is restored.
            if (!mIsPreparing) {
                if (!mIsFirstPlayStarted) {
                    mPlayerController.start();
                } else if (mWasPlayerPlaying) {
                    mPlayerController.start();
                } else {
                    mPlayerController.pause();
                }
            }
            mUiState = UiState.NORMAL;
            refreshUi();
        }
    }

    /**
     * Stops the stabler loop, records whether playback should resume and pauses the player. Before
     * the first play start the pending flag is kept as is, because the player has not applied it
     * yet.
     */
    @Override
    public void onPause() {
        super.onPause();

        getDecorView().removeCallbacks(mUiVisibilityStabler);

        boolean isPlayerPlaying = mPlayerController.isPlaying();
        boolean wasPlayerPlaying = mWasPlayerPlaying;
        mWasPlayerPlaying = !mIsFirstPlayStarted ? wasPlayerPlaying : isPlayerPlaying;
        if (mIsFirstPlayStarted) {
            mPlayerController.pause();
        }
        Logger.d("mIsFirstPlayStarted=" + mIsFirstPlayStarted +
                " isPlayerPlaying=" + isPlayerPlaying + "->" + mPlayerController.isPlaying() +
                " mWasPlayerPlaying=" + wasPlayerPlaying + "->" + mWasPlayerPlaying);
    }

    /**
     * Before the first play start the pending position is saved unchanged; after it, the player's
     * current position. mWasPlayerPlaying was already set in onPause, which runs before this.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(SAVE_KEY_LAST_PLAYER_APP_DATA, mLastPlayerAppData);

        int position = !mIsFirstPlayStarted ?
                mLastPlayerPosition : mPlayerController.getCurrentPosition();

        outState.putInt(SAVE_KEY_LAST_PLAYER_POSITION, position);

        outState.putBoolean(SAVE_KEY_WAS_PLAYER_PLAYING, mWasPlayerPlaying);
        Logger.d("mLastPlayerAppData=" + mLastPlayerAppData +
                "mIsFirstPlayStarted=" + mIsFirstPlayStarted +
                " position=" + position +
                " mWasPlayerPlaying=" + mWasPlayerPlaying);
    }

    /**
     * Releases the player and resets the flags when the fragment is destroyed.
     */
    @Override
    public void onDestroy() {
        Logger.d();
        super.onDestroy();
        releaseAll();
    }

    /**
     * Releases the player, removes its view, disables the controller, empties the option lists and
     * resets all playback flags. The content, pending position and play flag are kept so a rebuild
     * or recreate can reuse them. Each view is null-checked so it can run whatever has been
     * created.
     */
    private void releaseAll() {
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }
        if (mPlayerContainerView != null) {
            mPlayerContainerView.removeAllViews();
        }
        if (mControllerView != null) {
            mControllerView.setEnabled(false);
        }
        if (mOptionScreenView != null) {
            mOptionScreenView.setAudioTracks(null);
            mOptionScreenView.setSubtitles(null);
        }
        mIsPreparing = false;
        mIsBuffering = false;
        mIsCompletion = false;
        mIsFirstPlayStarted = false;
    }

    /**
     * Both helpers return null once the fragment is detached from its activity.
     */
    @Nullable
    private Window getWindow() {
        Activity activity = getActivity();
        if (activity == null) {
            return null;
        }
        return activity.getWindow();
    }

    @Nullable
    private View getDecorView() {
        Window window = getWindow();
        if (window == null) {
            return null;
        }
        return window.getDecorView();
    }

    /**
     * セットされたサイズからプレイヤー表示のサイズを動的に設定
     */
    private void setPlayerViewSize(GGVMediaPlayer player, int movieWidth, int movieHeight) {
        // Fits the video inside the container at its own aspect ratio, centered, by
        // cross-multiplying instead of dividing. Example: container 1920x1080 with video 1440x1080
        // gives 1440*1080 < 1920*1080, so width = round(1080*1440/1080) = 1440, view 1440x1080.
        // Video 1920x800 gives 1920*1080 > 1920*800, so height = round(1920*800/1920) = 800, view
        // 1920x800.
        if (player == null || movieWidth <= 0 || movieHeight <= 0) {
            return;
        }
        int screenWidth = mPlayerContainerView.getMeasuredWidth();
        int screenHeight = mPlayerContainerView.getMeasuredHeight();

        int width = screenWidth;
        int height = screenHeight;

        if (movieWidth * height > width * movieHeight) {
            // 解像度が画面より横長の場合、プレイヤーを表示する画面の幅をベースにリサイズ
            height = Math.round((float) width * movieHeight / movieWidth);
        } else if (movieWidth * height < width * movieHeight) {
            // 解像度が画面より縦長の場合、プレイヤーを表示する画面の高さをベースにリサイズ
            width = Math.round((float) height * movieWidth / movieHeight);
        }

        View view = player.getView();
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        // Layout params are replaced only when the size changes; since this also runs from
        // onGlobalLayout, setting them every time would trigger layout passes without end.
        if (lp == null || lp.width != width || lp.height != height) {
            view.setLayoutParams(new FrameLayout.LayoutParams(
                    width,
                    height,
                    Gravity.CENTER));
        }
    }

    /**
     * Non-null extras come only from the location message and finish the activity; otherwise the
     * player is rebuilt for the same content.
     */
    @Override
    public boolean onAlertDialogFragmentPositiveButtonClick(int requestCode, Bundle extras) {
        Logger.d();
        if (requestCode != MESSAGE_DIALOG_REQUEST_CODE_ERROR_MSG) {
            return false;
        }

        if (extras != null) {
            return finishActivity();
        }

        //「リトライ」
        createPlayerOrContinue(mLastPlayerAppData, true);
        return true;

    }

    /**
     * Cancel in the error dialog always finishes the activity.
     */
    @Override
    public boolean onAlertDialogFragmentNegativeButtonClick(int requestCode, Bundle extras) {
        Logger.d();
        if (requestCode != MESSAGE_DIALOG_REQUEST_CODE_ERROR_MSG) {
            return false;
        }

        return finishActivity();
    }

    @Override
    public void onAlertDialogFragmentCancel(int requestCode, Bundle extras) {
        Logger.d();
    }

    /**
     * Hides the controller quietly first; on API 21 and above the task is removed as well. Returns
     * false when already detached.
     */
    @SuppressLint("NewApi")
    private boolean finishActivity() {
        Activity activity = getActivity();
        if (activity == null) {
            return false;
        }
        mControllerView.hideQuietly();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            activity.finishAndRemoveTask();
        } else {
            activity.finish();
        }
        return true;
    }

    /**
     * Hands the controller the same adapter again; called on every refreshUiVisibilities pass.
     */
    private void refreshControllerViewPausePlayBtn() {
        mControllerView.setMediaPlayer(mPlayerController);
    }

    /**
     * Every 1000 ms while resumed, reapplies the visibilities quietly, so system bars and spinners
     * follow the flags without the controller being shown again. The isResumed check and onPause's
     * removeCallbacks both end the loop.
     */
    private Runnable mUiVisibilityStabler = new Runnable() {
        @Override
        public void run() {
            if (!isResumed()) {
                return;
            }
            refreshUiQuietly();
            getDecorView().postDelayed(this, 1000);
        }
    };

    private void refreshUiQuietly() {
        refreshUi(true);
    }

    private void refreshUi() {
        refreshUi(false);
    }

    /**
     * Derives every visibility from the flags. The system bars hide only in HIDDEN after playback
     * has started with nothing loading. The controller needs NORMAL, a started player, no
     * preparing and no dialog. Timeout: -1 (quiet) skips show, buffering passes 0, otherwise 3000
     * ms. Example: HIDDEN while playing gives bars and controller both hidden.
     */
    private void refreshUi(final boolean isQuiet) {

        // Before attachment or after detachment there are no child fragments or activity to
        // update.
        if (!isAdded()) {
            return;
        }
        boolean isDialogShown = AlertDialogFragment.isShown(getChildFragmentManager(), MESSAGE_DIALOG_REQUEST_CODE_ERROR_MSG);

        boolean systemUi = mIsPreparing || mUiState == UiState.NORMAL || mUiState == UiState.OPTION_SCREEN || mIsBuffering || !mIsFirstPlayStarted;
        boolean controller = !mIsPreparing && !isDialogShown && mUiState == UiState.NORMAL && mIsFirstPlayStarted;
        boolean optionScreen = !mIsPreparing && mUiState == UiState.OPTION_SCREEN;
        boolean preparing = mIsPreparing;
        boolean buffering = !mIsPreparing && mIsBuffering;
        int timeoutControllerView = isQuiet ? -1 : (mIsBuffering ? 0 : CONTROLLER_VIEW_TIMEOUT_MILLIS);
        refreshUiVisibilities(systemUi, controller, timeoutControllerView, optionScreen, preparing, buffering);
    }

    /**
     * The option screen is toggled only when its shown state differs. The controller is hidden
     * quietly when not wanted, and shown only if the activity is not finishing and the timeout is
     * non-negative. On API 16 and above the layout-stable flags are always kept, so the layout
     * does not move when the bars appear or hide.
     */
    private void refreshUiVisibilities(boolean systemUi, boolean controller, int timeoutControllerView,
                                       boolean optionScreen, boolean preparing,
                                       boolean buffering) {

        View decorView = getDecorView();
        if (decorView == null) {
            return;
        }
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        if (optionScreen) {
            if (!mOptionScreenView.isShown()) {
                mOptionScreenView.show();
            }
        } else {
            if (mOptionScreenView.isShown()) {
                mOptionScreenView.hide();
            }
        }
        if (controller) {
            if (!activity.isFinishing() && timeoutControllerView >= 0) {
                mControllerView.show(timeoutControllerView);
            }
        }else {
            mControllerView.hideQuietly();
        }

        refreshControllerViewPausePlayBtn();
        // Only one spinner kind is visible while preparing, since buffering was already masked by
        // !mIsPreparing in refreshUi.
        mPreparingProgressView.setVisibility(preparing ? View.VISIBLE : View.GONE);
        mProgressView.setVisibility(buffering ? View.VISIBLE : View.GONE);

        // システムUIと表示
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            // レイアウトは固定したままシステムUIの表示/非表示を切り替える
            decorView.setSystemUiVisibility(systemUi ?
                    (View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                            View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN) :
                    (View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                            View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                            View.SYSTEM_UI_FLAG_LOW_PROFILE |
                            View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                            View.SYSTEM_UI_FLAG_FULLSCREEN));
        } else {
            // Below API 16, low-profile plus the FORCE_NOT_FULLSCREEN window flag stand in for
            // hiding and showing the bars.
            Window window = activity.getWindow();
            if (systemUi) {
                decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
                window.addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            } else {
                decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
                window.clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            }
        }
    }

    /**
     * Adapts the player to MediaController.MediaPlayerControl. With no player, commands only log
     * and queries return 0 or false. Buffer percentage and audio session id are always 0, and
     * pausing and seeking in both directions are always reported as allowed.
     */
    private class PlayerController implements MediaController.MediaPlayerControl {

        @Override
        public void start() {
            if (mPlayer != null) {
                Logger.d("mPlayer.getCurrentPosition()=" + mPlayer.getCurrentPosition() +
                        " mPlayer.getDuration()=" + mPlayer.getDuration() +
                        " mIsCompletion=" + mIsCompletion);
                // After completion the player was stopped at the end, so it is rewound to 0 before
                // starting.
                if (mIsCompletion) {
                    seekTo(0);
                }
                mPlayer.start();
            } else {
                Logger.d("mPlayer=null");
            }
        }

        @Override
        public void pause() {
            if (mPlayer != null) {
                Logger.d();
                mPlayer.pause();
            } else {
                Logger.d("mPlayer=null");
            }
        }

        @Override
        public int getDuration() {
            return mPlayer != null ? mPlayer.getDuration() : 0;
        }

        @Override
        public int getCurrentPosition() {
            return mPlayer != null ? mPlayer.getCurrentPosition() : 0;
        }

        @Override
        public void seekTo(int pos) {
            if (mPlayer != null) {
                // Seeks stop SEEK_END_MARGIN_MILLIS before the end. Example: duration 60000,
                // seekTo(59000) goes to 57000. With duration 2000, maxPos = max(0, -1000) = 0, so
                // every seek goes to 0. Any seek clears the completion flag.
                int maxPos = Math.max(0, mPlayer.getDuration() - SEEK_END_MARGIN_MILLIS);
                Logger.d("pos=" + pos + " maxPos=" + maxPos);
                mPlayer.seekTo(maxPos < pos ? maxPos : pos);
                mIsCompletion = false;
            } else {
                Logger.d("mPlayer=null");
            }
        }

        @Override
        public boolean isPlaying() {
            return mPlayer != null ? mPlayer.isPlaying() : false;
        }

        @Override
        public int getBufferPercentage() {
            return 0;
        }

        @Override
        public boolean canPause() {
            return true;
        }

        @Override
        public boolean canSeekBackward() {
            return true;
        }

        @Override
        public boolean canSeekForward() {
            return true;
        }

        @Override
        public int getAudioSessionId() {
            return 0;
        }
    }

    /**
     * NORMAL asks for controller and system bars, HIDDEN for neither, OPTION_SCREEN for the option
     * screen with the bars.
     */
    private enum UiState {
        NORMAL, HIDDEN, OPTION_SCREEN
    }

}
