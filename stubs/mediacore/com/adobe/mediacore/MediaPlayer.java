// Stand-in for the video player / DRM SDK com.adobe.mediacore, which no registry serves (see
// README, "Stand-ins"): only the members the gogovisionsdk calls.
package com.adobe.mediacore;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;

import com.adobe.mediacore.drm.DRMErrorListener;
import com.adobe.mediacore.drm.DRMManager;
import com.adobe.mediacore.drm.DRMMetadata;
import com.adobe.mediacore.drm.DRMMetadataInfo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Plays nothing on screen (its view stays black), but keeps a real status and position: the
 * position runs with the uptime clock while PLAYING and the status turns COMPLETE at the end.
 * A resource that names DRM metadata plays only once the DRMManager holds a licence acquired for
 * that metadata: until then play() neither fails nor plays, and playing starts when the licence
 * arrives, unless pause, a new resource or release came first. A refused licence reaches the app
 * through the DRMManager's own error listeners. A resource is loaded on a thread of its own; state
 * changes and events happen on the main thread.
 */
public final class MediaPlayer {

    public enum Visibility {
        VISIBLE, INVISIBLE
    }

    private final Context context;
    private final View view;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<MediaPlayerEvent, List<EventListener>> listeners = new EnumMap<>(MediaPlayerEvent.class);
    private MediaPlayerStatus status = MediaPlayerStatus.IDLE;
    private MediaPlayerItem item;
    /** The DRM metadata the item names, null when it names none or it can't be read. */
    private DRMMetadata drmMetadata;
    /** Each load and release counts up, so the result of a load that was replaced is dropped. */
    private int loads;
    /** play() was called for protected content whose licence has not arrived. */
    private boolean playWanted;
    /** The position at startedAt, in ms. */
    private long position;
    private long startedAt;
    private Visibility ccVisibility = Visibility.INVISIBLE;

    private final Runnable completion = new Runnable() {
        @Override
        public void run() {
            position = item.getDuration();
            setStatus(MediaPlayerStatus.COMPLETE);
        }
    };

    /** Runs on the DRM manager's thread when a licence arrives: a wanted play tries again. */
    private final Runnable licenseArrived = new Runnable() {
        @Override
        public void run() {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (playWanted) {
                        play();
                    }
                }
            });
        }
    };

    public MediaPlayer(Context context) {
        this.context = context.getApplicationContext();
        this.view = new View(context);
        this.view.setBackgroundColor(Color.BLACK);
        for (MediaPlayerEvent event : MediaPlayerEvent.values()) {
            listeners.put(event, new CopyOnWriteArrayList<EventListener>());
        }
        getDRMManager().addLicenseListener(licenseArrived);
    }

    public View getView() {
        return view;
    }

    public DRMManager getDRMManager() {
        return DRMManager.getSharedManager(context);
    }

    public void addEventListener(MediaPlayerEvent event, EventListener listener) {
        listeners.get(event).add(listener);
    }

    public void removeEventListener(MediaPlayerEvent event, EventListener listener) {
        listeners.get(event).remove(listener);
    }

    public MediaPlayerStatus getStatus() {
        return status;
    }

    /** Null until the resource has been read (INITIALIZED). */
    public MediaPlayerItem getCurrentItem() {
        return item;
    }

    /**
     * Reads the resource's master playlist and media playlist, then turns INITIALIZED (ERROR when
     * they can't be read) and, when the playlist names DRM metadata, reports it as DRM_METADATA.
     */
    public void replaceCurrentResource(final MediaResource resource, MediaPlayerItemConfig config) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                handler.removeCallbacks(completion);
                final int load = ++loads;
                playWanted = false;
                item = null;
                position = 0;
                status = MediaPlayerStatus.IDLE;
                new Thread() {
                    @Override
                    public void run() {
                        try {
                            final MediaPlayerItem loaded = MediaPlayerItem.load(new URL(resource.getUrl()));
                            final DRMMetadata drmMetadata = loaded.drmMetadataUrl == null ? null
                                    : getDRMManager().createMetadataFromBytes(readAll(loaded.drmMetadataUrl), new DRMErrorListener() {
                                        @Override
                                        public void onDRMError(int majorCode, int minorCode, String title, String message) {
                                        }
                                    });
                            loaded(load, loaded, drmMetadata);
                        } catch (IOException | RuntimeException e) {
                            loaded(load, null, null);
                        }
                    }
                }.start();
            }
        });
    }

    private void loaded(final int load, final MediaPlayerItem loaded, final DRMMetadata drmMetadata) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (load != loads) {
                    return;
                }
                item = loaded;
                MediaPlayer.this.drmMetadata = drmMetadata;
                setStatus(loaded != null ? MediaPlayerStatus.INITIALIZED : MediaPlayerStatus.ERROR);
                if (drmMetadata != null) {
                    DRMMetadataInfoEvent event = new DRMMetadataInfoEvent(new DRMMetadataInfo(drmMetadata, 0));
                    for (EventListener listener : listeners.get(MediaPlayerEvent.DRM_METADATA)) {
                        ((DRMMetadataInfoEventListener) listener).onDRMMetadataInfo(event);
                    }
                }
            }
        });
    }

    public void prepareToPlay() {
        if (status == MediaPlayerStatus.INITIALIZED) {
            setStatus(MediaPlayerStatus.PREPARED);
        }
    }

    public void play() {
        if (status == MediaPlayerStatus.PREPARED || status == MediaPlayerStatus.PAUSED
                || status == MediaPlayerStatus.COMPLETE) {
            playWanted = item.drmMetadataUrl != null && !getDRMManager().hasLicense(drmMetadata);
            if (playWanted) {
                Log.i("MediaPlayer", "waiting for the licence of the DRM metadata " + item.drmMetadataUrl);
                return;
            }
            startClock();
            setStatus(MediaPlayerStatus.PLAYING);
        }
    }

    public void pause() {
        playWanted = false;
        if (status == MediaPlayerStatus.PLAYING) {
            position = getCurrentTime();
            handler.removeCallbacks(completion);
            setStatus(MediaPlayerStatus.PAUSED);
        }
    }

    /** Moves to position (ms, kept within the stream) and reports SEEK_END. */
    public void seek(long position) {
        if (item == null || status == MediaPlayerStatus.RELEASED) {
            return;
        }
        this.position = Math.max(0, Math.min(position, item.getDuration()));
        if (status == MediaPlayerStatus.PLAYING) {
            startClock();
        }
        for (EventListener listener : listeners.get(MediaPlayerEvent.SEEK_END)) {
            ((SeekEventListener) listener).onSeekEnd(this.position);
        }
    }

    /** Milliseconds. */
    public long getCurrentTime() {
        if (status != MediaPlayerStatus.PLAYING) {
            return position;
        }
        return Math.min(item.getDuration(), position + SystemClock.uptimeMillis() - startedAt);
    }

    public void setCCVisibility(Visibility visibility) {
        ccVisibility = visibility;
    }

    public Visibility getCCVisibility() {
        return ccVisibility;
    }

    public void release() {
        handler.removeCallbacks(completion);
        loads++;
        playWanted = false;
        getDRMManager().removeLicenseListener(licenseArrived);
        setStatus(MediaPlayerStatus.RELEASED);
        for (List<EventListener> list : listeners.values()) {
            list.clear();
        }
    }

    private void startClock() {
        startedAt = SystemClock.uptimeMillis();
        handler.removeCallbacks(completion);
        handler.postDelayed(completion, item.getDuration() - position);
    }

    private void setStatus(MediaPlayerStatus status) {
        this.status = status;
        for (EventListener listener : listeners.get(MediaPlayerEvent.STATUS_CHANGED)) {
            ((StatusChangeEventListener) listener).onStatusChanged(status);
        }
    }

    static byte[] readAll(URL url) throws IOException {
        try (InputStream in = url.openStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        }
    }
}
