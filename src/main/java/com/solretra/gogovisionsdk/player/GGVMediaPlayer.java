package com.solretra.gogovisionsdk.player;

import android.view.View;

import com.solretra.gogovisionsdk.constants.GVErrorCode;
import com.solretra.gogovisionsdk.player.audio.GGVAudioTrack;
import com.solretra.gogovisionsdk.player.captions.GGVSubtitleOption;

import java.util.Date;
import java.util.List;

/**
 * A DRM protected stream player, created by {@link GGVMediaPlayerFactory}. Listeners are called
 * on the main thread.
 */
public interface GGVMediaPlayer {

    interface OnPreparedListener {
        void onPrepared(GGVMediaPlayer player);
    }

    interface OnPlaybackEventListener {
        void onPlayStart();
    }

    interface OnCompletionListener {
        void onCompletion(GGVMediaPlayer player);
    }

    interface OnVideoSizeChangedListener {
        void onVideoSizeChanged(GGVMediaPlayer player, int width, int height);
    }

    interface OnErrorListener {
        /**
         * @return True if the error was handled
         */
        boolean onError(GGVMediaPlayer player, GVErrorCode errorCode, int errorInfo);
    }

    interface OnBufferingUpdateListener {
        void onBufferingComplete(GGVMediaPlayer player);

        void onBufferEmpty(GGVMediaPlayer player);

        void onBufferPrepared(GGVMediaPlayer player);
    }

    interface OnSeekCompleteListener {
        void onSeekComplete(GGVMediaPlayer player);
    }

    interface OnLicenseAvailableListener {
        void onLicenseAvailable(String logicalMediaId, Date startTime, Date endTime);
    }

    /**
     * The view the video is shown in
     */
    View getView();

    /**
     * Authorizes the DRM and loads the stream; {@link OnPreparedListener} is called when it can
     * play, {@link OnErrorListener} when it fails
     */
    void prepare();

    void start();

    void pause();

    void stop();

    /**
     * @param msec The position in milliseconds
     */
    void seekTo(int msec);

    void release();

    boolean isPlaying();

    /**
     * @return The duration in milliseconds, 0 before the stream is prepared
     */
    int getDuration();

    /**
     * @return The position in milliseconds
     */
    int getCurrentPosition();

    List<GGVAudioTrack> getAudioTracks();

    void setAudioTrack(GGVAudioTrack audioTrack);

    List<GGVSubtitleOption> getSubtitleOptions();

    void setSubtitleOption(GGVSubtitleOption subtitleOption);

    void showSubtitles(boolean show);

    void setOnPreparedListener(OnPreparedListener listener);

    void setOnPlaybackEventListener(OnPlaybackEventListener listener);

    void setOnCompletionListener(OnCompletionListener listener);

    void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener);

    void setOnErrorListener(OnErrorListener listener);

    void setOnBufferingUpdateListener(OnBufferingUpdateListener listener);

    void setOnSeekCompleteListener(OnSeekCompleteListener listener);

    void setOnLicenseAvailableListener(OnLicenseAvailableListener listener);
}
