/*
 * Shows a splash screen, optionally hands over to an agreement dialog, fades the logo and
 * background out, and then tells its host it has finished. A Scene state machine is posted to a
 * main-thread handler on resume. It re-posts itself every 200 ms while the fragment is resumed and
 * is removed on pause, so no step advances while paused. Its state and start time go into the
 * saved-instance bundle and are read back in onCreate, so a recreated fragment continues from the
 * same step. Whether the dialog is shown comes from the fragment arguments, fixed when newInstance
 * reads the stored agreement flag.
 */
package jp.co.norvolin.flightnavi.fragment.mediaplayer;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import jp.co.norvolin.flightnavi.R;
import jp.co.norvolin.flightnavi.common.DoubleBackKeyFinishManager;
import jp.co.norvolin.flightnavi.common.SharedPreference;
import jp.co.norvolin.flightnavi.util.Logger;
import jp.co.norvolin.flightnavi.util.ViewUtil;

public class MediaPlayerSplashFragment extends MediaPlayerBaseFragment implements AgreementDialog.AgreementDialogListener {

    /**
     * Argument key for the boolean computed in newInstance; onCreate reads it back on every
     * creation, including recreation.
     */
    private static final String ARG_KEY_SHOULD_SHOW_AGREEMENT_DIALOG = "ARG_KEY_SHOULD_SHOW_AGREEMENT_DIALOG";

    /**
     * Implemented by the parent fragment or, when there is none, by the activity; called once the
     * fade-out has completed.
     */
    public interface Listener {
        void onSplashFragmentDone(MediaPlayerSplashFragment fragment);
    }

    /**
     * スプラッシュ（ダイアログを表示しない）の場合の表示時間
     */
    private static final long SPLASH_DURATION_MILLIS_WITHOUT_DIALOG = 2500L;
    /**
     * スプラッシュ（ダイアログを表示する）の場合の表示時間
     */
    private static final long SPLASH_DURATION_MILLIS_WITH_DIALOG = 1500L;
    /**
     * Duration of the R.id.logo fade, which starts on the same tick as the background fade timer.
     */
    private static final long JAL_LOGO_FADING_OUT_DURATION_MILLIS = 500L;
    /**
     * Delay before the background fade begins; together with the 250 ms duration it sets how long
     * the fade-out state waits before finishing.
     */
    private static final long BG_FADING_OUT_START_DELAY_MILLIS = 750L;

    private static final long BG_FADING_OUT_DURATION_MILLIS = 250L;


    // Fragmentを再生成した場合にSceneの状態を復元できるように保存・監視する

    /**
     * Sceneを再生成した場合に自動的に復帰する状態
     */
    private class Scene implements Runnable {

        /**
         * Called from the fragment's onSaveInstanceState; the keys written here are the ones the
         * constructor reads back.
         */
        void onSaveInstanceState(Bundle outState) {
            outState.putInt(SAVE_KEY_STATE, mState);
            outState.putLong(SAVE_KEY_STARTED_TIME_MILLIS, mStartedTimeMillis);
        }

        /**
         * 待機状態
         */
        static final int STATE_IDLE = 0;

        /**
         * スプラッシュ状態
         */
        static final int STATE_SPLASH = 1;

        /**
         * スプラッシュ状態完了
         */
        static final int STATE_SPLASH_DONE = 2;

        /**
         * 規約待ち
         */
        static final int STATE_AGREEMENT = 3;

        /**
         * 規約待ち完了
         */
        static final int STATE_AGREEMENT_DONE = 4;

        /**
         * フェードアウト中
         */
        static final int STATE_FADING_OUT = 5;

        /**
         * フェードアウト完了
         */
        static final int STATE_FADING_OUT_DONE = 6;

        /**
         * 状態
         */
        private int mState;

        static final String SAVE_KEY_STATE = "SAVE_KEY_STATE";

        /**
         * 一定時間経過を判定するための開始時刻
         */
        private long mStartedTimeMillis;

        /**
         * mStartedTimeMillis uses -1 to mean that no timer has started for the current state; the
         * timed states stamp it on their first tick.
         */
        static final String SAVE_KEY_STARTED_TIME_MILLIS = "SAVE_KEY_STARTED_TIME_MILLIS";

        /**
         * 規約待ち
         */
        void startAgreement() {
            mState = STATE_AGREEMENT;
            mStartedTimeMillis = -1;
        }

        /**
         * 規約待ち完了
         */
        void startAgreementDone() {
            // Reached from onAgreementDialogAccepted; the next tick moves on to the fade-out,
            // whose timer starts fresh because of the -1.
            mState = STATE_AGREEMENT_DONE;
            mStartedTimeMillis = -1;
        }

        /**
         * フェードアウト
         */
        void startFadingOut() {
            mState = STATE_FADING_OUT;
            mStartedTimeMillis = SystemClock.uptimeMillis();
        }

        @Override
        public void run() {
            // When the fragment is not resumed this returns without re-posting, so polling stops
            // until onResume posts the Scene again; onPause also removes any pending post.
            if (!isResumed()) {
                return;
            }
            switch (mState) {
                case STATE_IDLE:
                    // 何もしない
                    break;
                case STATE_SPLASH: {
                    // The first tick in this state starts the timer; a timer restored from the
                    // bundle is kept, so recreation does not restart the splash.
                    if (mStartedTimeMillis == -1) {
                        mStartedTimeMillis = SystemClock.uptimeMillis();
                    }
                    // Example: without the dialog, the splash ends at the first 200 ms tick after
                    // more than 2500 ms, about 2600 ms; with the dialog it ends after more than
                    // 1500 ms, about 1600 ms.
                    long splashDurationMillis = (mShouldShowAgreementDialog) ? SPLASH_DURATION_MILLIS_WITH_DIALOG : SPLASH_DURATION_MILLIS_WITHOUT_DIALOG;
                    long elapsedTimeMillis = SystemClock.uptimeMillis() - mStartedTimeMillis;
                    if ((splashDurationMillis < elapsedTimeMillis)) {
                        mState = STATE_SPLASH_DONE;
                        mStartedTimeMillis = -1;
                    }
                    break;
                }
                // Each transition here and in the next cases costs one 200 ms tick.
                case STATE_SPLASH_DONE: {
                    if (mShouldShowAgreementDialog) {
                        mState = STATE_AGREEMENT;
                        mStartedTimeMillis = -1;
                    } else {
                        mState = STATE_AGREEMENT_DONE;
                        mStartedTimeMillis = -1;
                    }
                    break;
                }
                case STATE_AGREEMENT: {
                    FragmentManager fm = getChildFragmentManager();
                    // Looking up by tag means a dialog the child fragment manager has already
                    // restored after recreation is not added a second time; commitNow adds it
                    // synchronously within this tick.
                    if (fm.findFragmentByTag(TAG_DIALOG_AGREEMENT) == null) {
                        Fragment dialogFragment = AgreementDialog.newInstance();
                        fm.beginTransaction()
                            .add(dialogFragment, TAG_DIALOG_AGREEMENT)
                            .commitNow();
                    }
                    // Goes idle and waits; only onAgreementDialogAccepted moves the scene on,
                    // through startAgreementDone.
                    mState = STATE_IDLE;
                    mStartedTimeMillis = -1;
                    break;
                }
                case STATE_AGREEMENT_DONE: {
                    mState = STATE_FADING_OUT;
                    mStartedTimeMillis = -1;
                    break;
                }
                case STATE_FADING_OUT: {
                    // Animations start only on the first tick of the fade; later ticks only check
                    // the elapsed time.
                    if (mStartedTimeMillis == -1) {
                        mStartedTimeMillis = SystemClock.uptimeMillis();
                        View view = getView();
                        // Every view listed here fades with the logo timing.
                        int[] viewIds = new int[] {
                                R.id.logo
                        };
                        for (int viewId : viewIds) {
                            View v = view.findViewById(viewId);
                            ViewUtil.startAlphaAnimationIfNeeded(v, 0f, JAL_LOGO_FADING_OUT_DURATION_MILLIS);
                        }
                        View backgroundView = view.findViewById(R.id.background);
                        // The background starts 750 ms in, after the 500 ms logo fade has
                        // finished, and runs for 250 ms.
                        ViewUtil.startAlphaAnimationIfNeeded(backgroundView, 0f, BG_FADING_OUT_START_DELAY_MILLIS, BG_FADING_OUT_DURATION_MILLIS);
                    }
                    long elapsedTimeMillis = SystemClock.uptimeMillis() - mStartedTimeMillis;
                    // Example: 750 + 250 = 1000 ms, so with 200 ms ticks the state completes at
                    // the first tick after 1000 ms, about 1200 ms after the fade began.
                    if (BG_FADING_OUT_START_DELAY_MILLIS + BG_FADING_OUT_DURATION_MILLIS < elapsedTimeMillis) {
                        mState = STATE_FADING_OUT_DONE;
                        mStartedTimeMillis = -1;
                    }
                    break;
                }
                case STATE_FADING_OUT_DONE: {
                    // If no listener is found the state stays and the notification is retried on
                    // the next tick; once it is delivered the scene goes idle, so it is not sent
                    // again.
                    boolean notified = notifyDoneIfResumed();
                    if (notified) {
                        mState = STATE_IDLE;
                        mStartedTimeMillis = -1;
                    }
                    break;
                }
                default:
                    // Reached only if the state holds a value outside 0 to 6, for example an
                    // unexpected int read from a saved bundle.
                    throw new Error();
            }
            // 毎回チェックする
            mMainHandler.postDelayed(this, 200L);
        }

        /**
         * A fresh start begins at the splash with no timer; a recreated fragment restores both
         * values that onSaveInstanceState wrote.
         */
        Scene(@Nullable Bundle savedInstanceState) {
            if (savedInstanceState == null) {
                mState = STATE_SPLASH;
                mStartedTimeMillis = -1;
            } else {
                mState = savedInstanceState.getInt(SAVE_KEY_STATE);
                mStartedTimeMillis = savedInstanceState.getLong(SAVE_KEY_STARTED_TIME_MILLIS);
            }
        }
    }

    /**
     * Created in onCreate, so it exists before onResume posts it and before onSaveInstanceState
     * writes it.
     */
    private Scene mScene;

    /**
     * Fragmentを再生成した場合でも安定してListenerを取得する必要があるためこのメソッドで取得する。
     */
    @Nullable
    private Listener getListenerIfResumed() {
        // The host must implement Listener, either the parent fragment or, without one, the
        // activity, or the cast throws ClassCastException; the result is null only when there is
        // neither a parent nor an attached activity.
        Fragment parentFragment = getParentFragment();
        return (parentFragment != null) ? (Listener) parentFragment : (Listener) getActivity();
    }

    /**
     * Returns whether the host was told; the Scene treats false as a signal to retry on its next
     * tick.
     */
    private boolean notifyDoneIfResumed() {
        Listener listener = getListenerIfResumed();
        if (listener != null) {
            listener.onSplashFragmentDone(this);
            return true;
        }
        return false;
    }

    /**
     * Tag used to find an existing agreement dialog among the child fragments.
     */
    private static final String TAG_DIALOG_AGREEMENT = "AGREEMENT";

    private View mBottomLogoView;

    private DoubleBackKeyFinishManager mDoubleBackKeyFinishManager;

    /**
     * 規約ダイアログを表示する
     */
    private boolean mShouldShowAgreementDialog;

    /**
     * Main-looper handler that runs the Scene; onResume posts to it, and onPause and the Scene
     * itself remove or re-post.
     */
    private Handler mMainHandler = new Handler(Looper.getMainLooper());

    @Deprecated
    public MediaPlayerSplashFragment() {
        // Required empty public constructor
    }

    public static MediaPlayerSplashFragment newInstance() {
        MediaPlayerSplashFragment fragment = new MediaPlayerSplashFragment();
        // The dialog is wanted unless the agreed flag is stored as true; the decision is fixed in
        // the arguments, so a recreated fragment keeps it even if the flag has changed since.
        boolean shouldShowAgreementDialog = !SharedPreference.MediaPlayer.Agreement.AGREED.isTrue();
        Bundle args = new Bundle();
        args.putBoolean(ARG_KEY_SHOULD_SHOW_AGREEMENT_DIALOG, shouldShowAgreementDialog);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        Logger.d();
        super.onAttach(context);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        Logger.d();
        super.onCreate(savedInstanceState);

        mScene = new Scene(savedInstanceState);

        // 毎回取得する
        mShouldShowAgreementDialog = getArguments().getBoolean(ARG_KEY_SHOULD_SHOW_AGREEMENT_DIALOG);
        // Locks the activity to landscape while the agreement dialog is due; otherwise the sensor
        // chooses the orientation.
        final int requestedOrientation = (mShouldShowAgreementDialog)
                ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_SENSOR;
        getActivity().setRequestedOrientation(requestedOrientation);

        mDoubleBackKeyFinishManager = new DoubleBackKeyFinishManager(getContext());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Logger.d();
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_media_player_splash, container, false);

        // Must be set before setupBottomPadding runs, here and on each configuration change.
        mBottomLogoView = view.findViewById(R.id.logo);

        // 余白を設定
        setupBottomPadding();

        view.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    // A back key-down returns false and passes on; the key-up runs the back
                    // handling and is consumed.
                    if (event.getAction() == KeyEvent.ACTION_UP) {
                        onBackKeyPressed();
                        return true;
                    }
                }
                return false;
            }
        });
        // 必須
        view.setFocusableInTouchMode(true);
        // Focus is needed because a view's key listener only receives key events while that view
        // has focus.
        view.requestFocus();

        return view;
    }

    @Override
    public void onStart() {
        Logger.d();
        super.onStart();
        // 特に何もしない
    }

    @Override
    public void onResume() {
        Logger.d();
        super.onResume();
        // Starts the Scene loop; the matching removal is in onPause.
        mMainHandler.post(mScene);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        Logger.d();
        super.onConfigurationChanged(newConfig);

        // 回転などをしたら適用する
        setupBottomPadding();
    }

    private void setupBottomPadding() {
        // The bottom padding equals the navigation bar height from the current resources, and it
        // is recomputed on each configuration change because those resources can differ.
        mBottomLogoView.setPadding(0, 0, 0, ViewUtil.getNavigationBarHeight(getResources()));
    }

    @Override
    public void onPause() {
        Logger.d();
        super.onPause();
        // Drops pending ticks so the Scene cannot advance while the fragment is paused.
        mMainHandler.removeCallbacks(mScene);
    }

    @Override
    public void onStop() {
        Logger.d();
        super.onStop();
        // 特に何もしない
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        Logger.d();
        super.onSaveInstanceState(outState);

        // Stores the scene state so the Scene constructor can restore it on recreation.
        mScene.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroy() {
        Logger.d();
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        Logger.d();
        super.onDestroyView();
        // 特に何もしない
    }

    @Override
    public void onDetach() {
        Logger.d();
        super.onDetach();
        // 特に何もしない
    }

    @Override
    public void onAgreementDialogAccepted(boolean shouldSkipNextTime) {
        // Accept calls that arrive while the fragment is not resumed are ignored, and the Scene
        // stays idle.
        if (!isResumed()) {
            Logger.d("!isResumed()");
            return;
        }
        Logger.d();

        if (shouldSkipNextTime) {
            // Stored only when skipping was chosen, so the next newInstance call decides not to
            // show the dialog.
            SharedPreference.MediaPlayer.Agreement.AGREED.save(true);
        }
        mScene.startAgreementDone();
    }

    @Override
    public void onAgreementDialogOnBackKeyPressed(int keyCode, KeyEvent event) {
        // Back presses inside the dialog share the splash screen's back handling.
        onBackKeyPressed();
    }

    private void onBackKeyPressed() {
        if (!isResumed()) {
            Logger.d("!isResumed()");
            return;
        }
        Logger.d();
        // The activity is finished only when the manager returns true; otherwise nothing else
        // happens here.
        if (mDoubleBackKeyFinishManager.onBackKeyPressed()) {
            // スプラッシュは画面を終了する
            Activity activity = getActivity();
            activity.finish();
        }
    }
}
