/*
 * Links DRM authorization in the DRMController to playback in the Adobe MediaPlayer, and turns
 * their events into the GGVMediaPlayer listener calls. Status events drive the rest of the
 * startup: INITIALIZED triggers prepareToPlay, and PREPARED reports the video size and then
 * readiness. Every callback goes through post(), which moves it onto the main looper and checks
 * the released flag at the moment it runs. Each listener has a single slot, and setting a new one
 * replaces the old one. Audio and subtitle choices are matched to the stream's tracks by track
 * name, which also serves as the option id.
 */
package com.solretra.gogovisionsdk.player.drm;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.adobe.mediacore.AudioTrack;
import com.adobe.mediacore.ClosedCaptionsTrack;
import com.adobe.mediacore.MediaPlayer;
import com.adobe.mediacore.MediaPlayerEvent;
import com.adobe.mediacore.MediaPlayerItem;
import com.adobe.mediacore.MediaPlayerStatus;
import com.adobe.mediacore.SeekEventListener;
import com.adobe.mediacore.StatusChangeEventListener;
import com.solretra.gogovisionsdk.constants.GVErrorCode;
import com.solretra.gogovisionsdk.constants.LogCode;
import com.solretra.gogovisionsdk.logging.impl.AspLogger;
import com.solretra.gogovisionsdk.player.GGVMediaPlayer;
import com.solretra.gogovisionsdk.player.PlaybackSession;
import com.solretra.gogovisionsdk.player.audio.GGVAudioTrack;
import com.solretra.gogovisionsdk.player.audio.impl.AudioTrackOption;
import com.solretra.gogovisionsdk.player.captions.GGVSubtitleOption;
import com.solretra.gogovisionsdk.player.captions.impl.SubtitleOption;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The player returned by the factory: wraps the Adobe {@link MediaPlayer} and the
 * {@link DRMController} that authorizes its stream. The DRM and player events reach the listeners
 * on the main thread; nothing is delivered after release().
 */
public final class DRMMediaPlayer implements GGVMediaPlayer {

    /**
     * Bound to the main looper, so posted work runs on the main thread whichever thread posts it.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final MediaPlayer mediaPlayer;
    private final DRMController drmController;
    private final PlaybackSession session;
    /**
     * Set by release() and read only inside post's wrapper, so a callback that was queued before
     * release is also dropped when it comes to run.
     */
    private boolean released;

    private OnPreparedListener onPreparedListener;
    private OnPlaybackEventListener onPlaybackEventListener;
    private OnCompletionListener onCompletionListener;
    private OnVideoSizeChangedListener onVideoSizeChangedListener;
    private OnErrorListener onErrorListener;
    /**
     * The wrapped player reports no buffering, so this listener is only kept.
     */
    private OnBufferingUpdateListener onBufferingUpdateListener;
    private OnSeekCompleteListener onSeekCompleteListener;
    private OnLicenseAvailableListener onLicenseAvailableListener;

    public DRMMediaPlayer(Context context, PlaybackSession session) {
        this.session = session;
        this.mediaPlayer = new MediaPlayer(context);
        // The controller is handed this player, the same MediaPlayer and the same session, so DRM
        // work and playback share one player instance.
        this.drmController = new DRMController(context, this, mediaPlayer, session);
        // DRM errors and licenses come on DRM threads and are handed on to the main thread.
        drmController.addErrorListener(new OnErrorListener() {
            @Override
            public boolean onError(final GGVMediaPlayer player, final GVErrorCode errorCode, final int errorInfo) {
                // Returns true to the controller whether or not an app listener is set. The app
                // listener's own return value is not seen, because it runs later on the main
                // thread.
                dispatchError(errorCode, errorInfo);
                return true;
            }
        });
        drmController.addLicenseListener(new OnLicenseAvailableListener() {
            @Override
            public void onLicenseAvailable(final String logicalMediaId, final Date startTime, final Date endTime) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        // The listener slot is read when the posted code runs, not when the
                        // license arrives, so a listener set in between still gets the call.
                        if (onLicenseAvailableListener != null) {
                            onLicenseAvailableListener.onLicenseAvailable(logicalMediaId, startTime, endTime);
                        }
                    }
                });
            }
        });
        mediaPlayer.addEventListener(MediaPlayerEvent.STATUS_CHANGED, new StatusChangeEventListener() {
            @Override
            public void onStatusChanged(MediaPlayerStatus status) {
                onMediaPlayerStatus(status);
            }
        });
        mediaPlayer.addEventListener(MediaPlayerEvent.SEEK_END, new SeekEventListener() {
            @Override
            public void onSeekEnd(long position) {
                // The seek end position given here is not passed on; the app listener only
                // receives the player.
                post(new Runnable() {
                    @Override
                    public void run() {
                        if (onSeekCompleteListener != null) {
                            onSeekCompleteListener.onSeekComplete(DRMMediaPlayer.this);
                        }
                    }
                });
            }
        });
    }

    /**
     * A loaded stream is prepared at once; being prepared tells the video size, then the prepared
     * listener.
     */
    private void onMediaPlayerStatus(MediaPlayerStatus status) {
        // This runs on the thread that raised the event. Only the cases below post to the main
        // thread, and any status not listed is ignored.
        switch (status) {
            case INITIALIZED:
                // Runs directly on the event thread, so reaching INITIALIZED leads on to PREPARED
                // without the app having to call anything.
                mediaPlayer.prepareToPlay();
                break;
            case PREPARED:
                post(new Runnable() {
                    @Override
                    public void run() {
                        // The current item is read on the main thread when the code runs, and the
                        // size is reported before onPrepared so the app can size the view before
                        // it starts.
                        final MediaPlayerItem item = mediaPlayer.getCurrentItem();
                        if (onVideoSizeChangedListener != null) {
                            onVideoSizeChangedListener.onVideoSizeChanged(DRMMediaPlayer.this, item.getWidth(), item.getHeight());
                        }
                        if (onPreparedListener != null) {
                            onPreparedListener.onPrepared(DRMMediaPlayer.this);
                        }
                    }
                });
                break;
            case PLAYING:
                post(new Runnable() {
                    @Override
                    public void run() {
                        if (onPlaybackEventListener != null) {
                            onPlaybackEventListener.onPlayStart();
                        }
                    }
                });
                break;
            case COMPLETE:
                post(new Runnable() {
                    @Override
                    public void run() {
                        if (onCompletionListener != null) {
                            onCompletionListener.onCompletion(DRMMediaPlayer.this);
                        }
                    }
                });
                break;
            case ERROR:
                // Logged directly on the event thread with level "ERROR", the PLAYBACK_FAIL id 25
                // as the code and an info value of 0, before the error is posted.
                AspLogger.getInstance().logWithDefaults("ERROR", GVErrorCode.PLAYBACK_FAIL.getValue(), 0, session.getLogData(), "The stream could not be loaded.");
                // The error info is 0 because the status event carries no detail.
                dispatchError(GVErrorCode.PLAYBACK_FAIL, 0);
                break;
            default:
                break;
        }
    }

    /**
     * DRM errors and playback errors both go through this method, so the app sees them through one
     * listener on the main thread.
     */
    private void dispatchError(final GVErrorCode errorCode, final int errorInfo) {
        post(new Runnable() {
            @Override
            public void run() {
                if (onErrorListener != null) {
                    onErrorListener.onError(DRMMediaPlayer.this, errorCode, errorInfo);
                }
            }
        });
    }

    /**
     * The released check is inside the posted runnable, not before posting, so it applies at the
     * time the code runs.
     */
    private void post(final Runnable runnable) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!released) {
                    runnable.run();
                }
            }
        });
    }

    @Override
    public final View getView() {
        return mediaPlayer.getView();
    }

    /**
     * Runs the DRM pre-authentication; once it has a license the controller opens the session's
     * stream, whose loading leads to onPrepared.
     */
    @Override
    public final void prepare() {
        // Returns right away; the outcome arrives later through onPrepared or onError.
        drmController.preAuthenticate();
    }

    @Override
    public final void start() {
        mediaPlayer.play();
    }

    @Override
    public final void pause() {
        mediaPlayer.pause();
    }

    /**
     * Stops at the current position; start() plays on from there.
     */
    @Override
    public final void stop() {
        // Only pauses: the item stays loaded and the position is kept.
        mediaPlayer.pause();
    }

    @Override
    public final void seekTo(int msec) {
        // The int position in milliseconds is widened to the long the wrapped player takes.
        mediaPlayer.seek(msec);
    }

    @Override
    public final void release() {
        // The flag is raised before the controller and player are released, so any callback they
        // queue while shutting down is dropped.
        released = true;
        drmController.release();
        mediaPlayer.release();
    }

    @Override
    public final boolean isPlaying() {
        // True only for the PLAYING status; PREPARED, PAUSED and all other statuses give false.
        return mediaPlayer.getStatus() == MediaPlayerStatus.PLAYING;
    }

    @Override
    public final int getDuration() {
        final MediaPlayerItem item = mediaPlayer.getCurrentItem();
        // The long duration is cast to int; for example, a two-hour stream gives 7,200,000. Before
        // an item is loaded the result is 0.
        return item != null ? (int) item.getDuration() : 0;
    }

    @Override
    public final int getCurrentPosition() {
        // The current time, a long in milliseconds, is cast to int the same way.
        return (int) mediaPlayer.getCurrentTime();
    }

    /**
     * The stream's audio tracks, the option id being the track's name. Empty before the stream is
     * loaded.
     */
    @Override
    public final List<GGVAudioTrack> getAudioTracks() {
        final List<GGVAudioTrack> tracks = new ArrayList<>();
        final MediaPlayerItem item = mediaPlayer.getCurrentItem();
        if (item != null) {
            for (AudioTrack track : item.getAudioTracks()) {
                // The track name is used both as the display name and as the option id. A track
                // counts as selected only if it is the same object as the item's selected audio
                // track.
                tracks.add(new AudioTrackOption(track.getName(), track.getLanguage(), track.getName(),
                        track.isDefault(), track == item.getSelectedAudioTrack()));
            }
        }
        return tracks;
    }

    @Override
    public final void setAudioTrack(GGVAudioTrack audioTrack) {
        final MediaPlayerItem item = mediaPlayer.getCurrentItem();
        if (item == null) {
            return;
        }
        for (AudioTrack track : item.getAudioTracks()) {
            // The loop does not stop at the first match. With duplicate names, every match is
            // selected and logged in turn, and the last one stays selected. With no match, nothing
            // changes and nothing is logged.
            if (track.getName().equals(audioTrack.getOptionId())) {
                item.selectAudioTrack(track);
                AspLogger.getInstance().logWithDefaults("INFO", LogCode.AUDIO_TRACK__SELECTED.getCode(), 0, session.getLogData(), "Audio track selected: " + track.getName());
            }
        }
    }

    /**
     * The stream's subtitles; only the selected one is marked selected, and only while subtitles
     * are shown.
     */
    @Override
    public final List<GGVSubtitleOption> getSubtitleOptions() {
        final List<GGVSubtitleOption> options = new ArrayList<>();
        final MediaPlayerItem item = mediaPlayer.getCurrentItem();
        if (item != null) {
            // Read once before the loop, so while subtitles are hidden no option is reported as
            // selected, even though the player still holds a selected track.
            final boolean shown = mediaPlayer.getCCVisibility() == MediaPlayer.Visibility.VISIBLE;
            for (ClosedCaptionsTrack track : item.getClosedCaptionsTracks()) {
                options.add(new SubtitleOption(track.getName(), track.getLanguage(), track.getName(),
                        track.isDefault(), shown && track == item.getSelectedClosedCaptionsTrack()));
            }
        }
        return options;
    }

    @Override
    public final void setSubtitleOption(GGVSubtitleOption subtitleOption) {
        final MediaPlayerItem item = mediaPlayer.getCurrentItem();
        if (item == null) {
            return;
        }
        for (ClosedCaptionsTrack track : item.getClosedCaptionsTracks()) {
            // Subtitles are matched by name in the same way as audio tracks: the last matching
            // track wins, and an unknown id changes nothing.
            if (track.getName().equals(subtitleOption.getOptionId())) {
                item.selectClosedCaptionsTrack(track);
                AspLogger.getInstance().logWithDefaults("INFO", LogCode.SUBTITLE_SELECTED.getCode(), 0, session.getLogData(), "Subtitle selected: " + track.getName());
            }
        }
    }

    @Override
    public final void showSubtitles(boolean show) {
        // Hiding only changes visibility and leaves the selected track as it is, so showing the
        // subtitles again brings back the same one.
        mediaPlayer.setCCVisibility(show ? MediaPlayer.Visibility.VISIBLE : MediaPlayer.Visibility.INVISIBLE);
    }

    /**
     * Each setter replaces the single stored listener; passing null stops the calls for that
     * event.
     */
    @Override
    public final void setOnPreparedListener(OnPreparedListener listener) {
        onPreparedListener = listener;
    }

    @Override
    public final void setOnPlaybackEventListener(OnPlaybackEventListener listener) {
        onPlaybackEventListener = listener;
    }

    @Override
    public final void setOnCompletionListener(OnCompletionListener listener) {
        onCompletionListener = listener;
    }

    @Override
    public final void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener) {
        onVideoSizeChangedListener = listener;
    }

    @Override
    public final void setOnErrorListener(OnErrorListener listener) {
        onErrorListener = listener;
    }

    @Override
    public final void setOnBufferingUpdateListener(OnBufferingUpdateListener listener) {
        onBufferingUpdateListener = listener;
    }

    @Override
    public final void setOnSeekCompleteListener(OnSeekCompleteListener listener) {
        onSeekCompleteListener = listener;
    }

    @Override
    public final void setOnLicenseAvailableListener(OnLicenseAvailableListener listener) {
        onLicenseAvailableListener = listener;
    }
}
