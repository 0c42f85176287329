/*
 * Drives the DRM steps for one playback. preAuthenticate loads fixed metadata, acquires a license
 * for it and then swaps the session's stream into the media player. Its success sets
 * preAuthorized, which the DRM_METADATA listener registered in the constructor checks before it
 * calls DRMHelper.authenticate and then DRMHelper.acquireLicense with licenseCallback. Failures go
 * to the registered error listeners through dispatchError, and a static resetCount allows one DRM
 * store reset and retry for the whole process. release detaches the metadata listener and drops
 * all registered listeners.
 */
package com.solretra.gogovisionsdk.player.drm;

import android.content.Context;

import com.adobe.mediacore.DRMMetadataInfoEvent;
import com.adobe.mediacore.DRMMetadataInfoEventListener;
import com.adobe.mediacore.MediaPlayer;
import com.adobe.mediacore.MediaPlayerEvent;
import com.adobe.mediacore.MediaPlayerItemConfig;
import com.adobe.mediacore.MediaResource;
import com.adobe.mediacore.drm.DRMLicense;
import com.adobe.mediacore.drm.DRMManager;
import com.adobe.mediacore.drm.DRMMetadata;
import com.adobe.mediacore.drm.DRMMetadataInfo;
import com.adobe.mediacore.drm.DRMOperationCompleteListener;
import com.adobe.mediacore.metadata.AdSignalingMode;
import com.solretra.gogovisionsdk.constants.GVErrorCode;
import com.solretra.gogovisionsdk.constants.LogCode;
import com.solretra.gogovisionsdk.logging.impl.AspLogger;
import com.solretra.gogovisionsdk.player.GGVMediaPlayer;
import com.solretra.gogovisionsdk.player.PlaybackSession;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * this sets up and controls the DRM flow for a given player.
 */

class DRMController {
    /**
     * Holds the application context taken in the constructor rather than the one passed in, so a
     * shorter-lived context is not retained; it feeds the shared DRMManager and the item config
     * built after pre-authorization.
     */
    private final Context context;

    private final PlaybackSession session;

    /**
     * Wrapper player passed to error listeners as the source of each error, and prepared again
     * after a successful DRM store reset.
     */
    private final GGVMediaPlayer player;

    /**
     * Underlying player: its DRM_METADATA events start per-stream authentication, and
     * pre-authorization replaces its current resource.
     */
    private final MediaPlayer mediaPlayer;



    private static final String logTag = "b";


    /**
     * Receives the result of the license request made after per-stream authentication; its
     * callbacks run on whatever thread DRMHelper or the DRMManager calls back on.
     */
    private final DRMHelper.LicenseListener licenseCallback = new DRMHelper.LicenseListener() {

        @Override
        public final void onLicenseStarted() {
            AspLogger.getInstance().d(logTag, "Started license acquisition");
            AspLogger.getInstance().logWithDefaults("INFO", LogCode.GENERIC_INFO_MESSAGE.getCode(), 0, session.getLogData(), "License acquisition started.");
        }

        @Override
        public final void onLicenseAcquired2(DRMLicense license) {
            AspLogger.getInstance().d(logTag, "License acquired: " + license);
            AspLogger.getInstance().logWithDefaults("INFO", LogCode.DRM_LIC_SUCCESS.getCode(), 0, session.getLogData(), "License acquired.");
            // A JSONException from any call in the loop ends it, so listeners after that point are
            // not told about this license.
            try {
                // Each license listener receives the session's content info and the license's
                // offline storage start and end dates; with none registered the license is only
                // logged as a warning.
                if (!mOnLicenseAvailableListener.isEmpty()) {
                    for (GGVMediaPlayer.OnLicenseAvailableListener listener : mOnLicenseAvailableListener) {
                        listener.onLicenseAvailable(session.getContentInfo(), license.getOfflineStorageStartDate(), license
                                .getOfflineStorageEndDate());
                    }
                } else {
                    AspLogger.getInstance().d(logTag, "No mOnLicenseAvailableListener set.");
                    AspLogger.getInstance().logWithDefaults("WARN", 0, 0, session.getLogData(), "No mOnLicenseAvailableListener set.");
                }
            } catch (JSONException e) {
                AspLogger.getInstance().d(logTag, "JSON exception for mOnLicenseAvailableListener");
                AspLogger.getInstance().logWithDefaults("WARN", 0, 0, session.getLogData(), "JSON exception for mOnLicenseAvailableListener");
                e.printStackTrace();
            }
        }

        @Override
        public final void onLicenseFailed(final long majorCode, final long minorCode) {

            AspLogger.getInstance().e(logTag, "License acquisition error: " + majorCode);
            // Only codes above 9999 are passed as the detail code of the log entry, while the
            // message text keeps the raw values; for example a major code of 3322 logs 0 and 10100
            // logs 10100.
            final int code = majorCode > 9999 ? (int) majorCode : 0;
            AspLogger.getInstance().logWithDefaults("ERROR", GVErrorCode.DRM_LIC_FAIL.getValue(), code, session.getLogData(), ("DRM license acquisition failed with error " + majorCode + ", " + minorCode + ". DRM Reset count: " + resetCount));
            AspLogger.getInstance().checkLicenseServer((int) majorCode, session);

            // resetCount is static, so the single reset allowed is shared by every controller in
            // the process. This class only ever increments it. The first failure resets the DRM
            // store and prepares again; a failed reset and later failures go to the error listeners.
            if (resetCount <= 0) {
                // The reset goes through the shared manager obtained from the context, not through
                // the media player's own manager.
                DRMManager.getSharedManager(context).resetDRM(new DRMOperationCompleteListener() {
                    @Override
                    public void onDRMOperationComplete() {
                        // Incremented only when the reset succeeds, so a failed reset leaves
                        // resetCount at zero and the next license failure tries another reset.
                        resetCount++;
                        AspLogger.getInstance().logWithDefaults("INFO", GVErrorCode.DRM_LIC_FAIL.getValue(), (int) majorCode, session.getLogData(), "DRM store reset for error " + majorCode + ".");
                        AspLogger.getInstance().d(logTag, "Reset DRM successful for error: " + majorCode);
                        // Prepares the wrapper player again with the cleared store; no error is
                        // dispatched on this path.
                        player.prepare();
                    }

                    @Override
                    public void onDRMError(int i, int i1, String s, String s1) {
                        AspLogger.getInstance().d(logTag, "DRM reset OperationError: " + i);
                        // When the reset itself fails, the original license major code, not the
                        // reset error, goes to the error listeners.
                        dispatchError(GVErrorCode.DRM_LIC_FAIL, (int) majorCode);
                    }
                });
            } else {
                dispatchError(GVErrorCode.DRM_LIC_FAIL,
                        (int) majorCode);
            }
        }
    };


    /**
     * Runs for each DRM_METADATA event of mediaPlayer and chains authentication into license
     * acquisition; failures in either step reach the error listeners as DRM_AUTH_FAIL or
     * DRM_LIC_FAIL.
     */
    private final DRMMetadataInfoEventListener metadataInfoListener = new DRMMetadataInfoEventListener() {
        @Override
        public final void onDRMMetadataInfo(DRMMetadataInfoEvent event) {
            final DRMMetadataInfo metadataInfo = event.getDRMMetadataInfo();
            AspLogger.getInstance().d(logTag, "DRM metadata available: " + metadataInfo + ".");

            // Events are ignored until pre-authorization has succeeded; an event that arrives
            // earlier is dropped, not queued.
            if (metadataInfo == null || !preAuthorized) {
                AspLogger.getInstance().d(logTag, "DrmMetadataInfo is null.");
                return;
            }

            // Unlike preAuthenticate, this step uses the media player's own DRM manager.
            final DRMManager drmManager = mediaPlayer.getDRMManager();
            if (drmManager == null) {
                AspLogger.getInstance().e(logTag, "DRMManager is null.");
                return;
            }

            final String token = session.getAuthToken();
            // Empty strings go in as user name and password; the session token is used by the
            // token-based policies, and if it is null DRMHelper returns without calling any of
            // these callbacks.
            DRMHelper.authenticate(drmManager, metadataInfo.getDRMMetadata(), "", "", token, new DRMHelper.AuthListener() {

                @Override
                public void onAuthStarted() {
                    AspLogger.getInstance().logWithDefaults("INFO", LogCode.GENERIC_INFO_MESSAGE.getCode(), 0, session.getLogData(), "DRM auth start.");
                    AspLogger.getInstance().d(logTag, "DRM authentication started for DRM metadata at [" + metadataInfo.getPrefetchTimestamp() + "].");
                }

                @Override
                public void onAuthSucceeded() {
                    AspLogger.getInstance().logWithDefaults("INFO", LogCode.GENERIC_INFO_MESSAGE.getCode(), 0, session.getLogData(), "DRM auth complete.");
                    AspLogger.getInstance().d(logTag, "Auth successful for DRM metadata at [" + metadataInfo.getPrefetchTimestamp() + "].");
                    // License acquisition starts only after authentication succeeds, and its
                    // result goes to licenseCallback.
                    DRMHelper.acquireLicense(drmManager, metadataInfo.getDRMMetadata(), licenseCallback);
                }

                @Override
                public void onAuthFailed(long majorCode, long minorCode) {
                    AspLogger.getInstance().e(logTag, "DRM authentication failed. " + majorCode + " 0x" + Long.toHexString(minorCode));
                    final int code = majorCode > 9999 ? (int) majorCode : 0;
                    AspLogger.getInstance().logWithDefaults("ERROR", GVErrorCode.DRM_AUTH_FAIL.getValue(), code, session.getLogData(), "DRM auth failed: " + majorCode + " 0x" + Long.toHexString(minorCode));
                    // Authentication failures are neither retried nor followed by a reset; the
                    // major code goes straight to the error listeners.
                    dispatchError(GVErrorCode.DRM_AUTH_FAIL, (int) majorCode
                    );
                }
            });
        }

    };

    /**
     * Also written into the failure log messages of both paths, so a logged count of 1 means the
     * one reset has already been used.
     */
    private static int resetCount = 0;


    /**
     * Notified in insertion order; a listener added twice is called twice. Emptied by release.
     */
    private final List<GGVMediaPlayer.OnLicenseAvailableListener> mOnLicenseAvailableListener = new ArrayList<>();

    private final List<GGVMediaPlayer.OnErrorListener> mOnErrorListener = new ArrayList<>();

    /**
     * Set true when the pre-authorization license arrives and back to false if swapping in the
     * stream throws; it gates metadataInfoListener.
     */
    private boolean preAuthorized = false;

    public DRMController(final Context context,
                         final GGVMediaPlayer ggvPlayer,
                         final MediaPlayer mediaPlayer,
                         final PlaybackSession session
    ) {
        this.context = context.getApplicationContext();
        this.player = ggvPlayer;
        this.mediaPlayer = mediaPlayer;
        this.session = session;
        // Registration happens here, so DRM metadata events can arrive before any license or error
        // listener is added; release undoes it.
        this.mediaPlayer.addEventListener(MediaPlayerEvent.DRM_METADATA, metadataInfoListener);
    }

    public final void addLicenseListener(final GGVMediaPlayer.OnLicenseAvailableListener listener) {
        mOnLicenseAvailableListener.add(listener);
    }


    public final void addErrorListener(final GGVMediaPlayer.OnErrorListener listener) {
        mOnErrorListener.add(listener);
    }


    /**
     * removes the DRM metadata listener from the {@link com.adobe.mediacore.MediaPlayer}
     * and clears the registered listeners
     */
    public final void release() {

        if (mediaPlayer != null) {
            mediaPlayer.removeEventListener(MediaPlayerEvent.DRM_METADATA, metadataInfoListener);
        }
        // Once the lists are cleared, any callback still in flight after release reaches no
        // listener.
        mOnLicenseAvailableListener.clear();
        mOnErrorListener.clear();

    }

    /**
     * Entry point of the DRM flow: loads the fixed metadata, acquires a license for it and, on
     * success, replaces the player's resource with the session stream.
     */
    public final void preAuthenticate() {
        if (mediaPlayer == null) {
            dispatchError(GVErrorCode.INDIV_FAIL, 9000);
        } else {
            // If the shared manager is null nothing happens at all: no callback runs and no error
            // is dispatched.
            final DRMManager drmManager = DRMManager.getSharedManager(context);
            // fixed metadata URL used for the pre-authorization
            if (drmManager != null) {
                // The callbacks below run on the metadata loader thread or on the DRMManager's
                // callback thread, not necessarily on the caller's thread.
                DRMHelper.loadMetadataFromUrl(drmManager,
                        "http://cs.video.provider.example/media/static/players/ReferencePlayer/onprem.metadata", new DRMHelper.MetadataListener() {
                            @Override
                            public void onMetadataLoadStarted() {
                                AspLogger.getInstance().logWithDefaults("INFO", LogCode.GENERIC_INFO_MESSAGE.getCode(), 0, session.getLogData(), "DRM pre-auth load meta-data start.");
                                AspLogger.getInstance().logVerbose(logTag, "doPreDRMAuthentication:onLoadMetadataUrlStart");
                            }

                            @Override
                            public void onMetadataLoaded(DRMMetadata metadata) {
                                AspLogger.getInstance().logWithDefaults("INFO", LogCode.GENERIC_INFO_MESSAGE.getCode(), 0, session.getLogData(), "DRM pre-auth load meta-data complete.");
                                // The license is requested straight away with no authentication
                                // step, unlike the per-stream path in metadataInfoListener.
                                DRMHelper.acquireLicense(drmManager, metadata,
                                        new DRMHelper.LicenseListener() {
                                            @Override
                                            public void onLicenseStarted() {
                                                AspLogger.getInstance().logWithDefaults("INFO", LogCode.GENERIC_INFO_MESSAGE.getCode(), 0, session.getLogData(), "DRM pre-authorization started.");
                                            }

                                            @Override
                                            public void onLicenseAcquired2(
                                                    DRMLicense license) {
                                                try {
                                                    // Set before the resource is replaced so that DRM
                                                    // metadata events arriving after the replacement
                                                    // pass the check in metadataInfoListener.
                                                    preAuthorized = true;
                                                    AspLogger.getInstance().logWithDefaults("INFO", LogCode.INDIV_SUCCESS.getCode(), 0, session.getLogData(), "DRM pre-authorization successful.");
                                                    // For example, a stream URL ending in live.m3u8
                                                    // becomes live.m3u8?faxs=1.
                                                    String startSessionUrl = session.getStreamUrl() + "?faxs=1";
                                                    MediaResource oResource = new MediaResource(startSessionUrl, MediaResource.Type.HLS, null);
                                                    MediaPlayerItemConfig config = new MediaPlayerItemConfig(context);
                                                    // The item config clears advertising metadata, ad
                                                    // tags and subscribed tags, so the replaced resource
                                                    // gets default ad signaling and no ad setup.
                                                    config.setAdSignalingMode(AdSignalingMode.DEFAULT);
                                                    config.setAdvertisingMetadata(null);
                                                    config.setAdTags(null);
                                                    config.setSubscribeTags(null);

                                                    mediaPlayer.replaceCurrentResource(oResource, config);
                                                } catch (final JSONException e) {
                                                    e.printStackTrace();
                                                    preAuthorized = false;
                                                    dispatchError(GVErrorCode.INDIV_FAIL, 0);
                                                } catch (final NullPointerException e) {
                                                    e.printStackTrace();
                                                    preAuthorized = false;
                                                    dispatchError(GVErrorCode.INDIV_FAIL, 0);
                                                }
                                            }

                                            @Override
                                            public void onLicenseFailed(
                                                    final long majorCode, final long minorCode) {
                                                final int code = majorCode > 9999 ? (int) majorCode : 0;
                                                AspLogger.getInstance().logWithDefaults("ERROR", GVErrorCode.INDIV_FAIL.getValue(), code, session.getLogData(),
                                                        "DRM pre-auth acquisition failed with error " + majorCode + ", " + minorCode + ". DRM Reset count: " + resetCount);
                                                AspLogger.getInstance().checkIndividualizationServer((int) majorCode, session);

                                                // Same single process-wide reset as the playback
                                                // path, but on success the whole pre-authorization
                                                // reruns, and a failed reset is only logged.
                                                if (resetCount <= 0) {
                                                    DRMManager.getSharedManager(context).resetDRM(new DRMOperationCompleteListener() {
                                                        @Override
                                                        public void onDRMOperationComplete() {
                                                            resetCount++;
                                                            AspLogger.getInstance().logWithDefaults("INFO", GVErrorCode.INDIV_FAIL.getValue(), (int) majorCode, session.getLogData(), "DRM store reset for error " + majorCode + ".");
                                                            preAuthenticate();
                                                        }

                                                        @Override
                                                        public void onDRMError(int i, int i1, String s, String s1) {
                                                            AspLogger.getInstance().d(logTag, "DRM reset OperationError: " + i);
                                                        }
                                                    });
                                                }
                                                // Dispatched even when a reset was just started, so
                                                // error listeners hear of the first failure while
                                                // the retry may still succeed afterwards.
                                                dispatchError(GVErrorCode.INDIV_FAIL,
                                                        (int) majorCode);
                                                AspLogger.getInstance().logVerbose(logTag, "Error doPreDRMAuthentication, Major: "
                                                        + majorCode + ", Minor: " +
                                                        minorCode);
                                            }
                                        });
                            }

                            @Override
                            public void onMetadataLoadFailed() {
                                AspLogger.getInstance().logWithDefaults("ERROR", GVErrorCode.INDIV_FAIL.getValue(), 0, session.getLogData(), "DRM pre-auth load meta-data error.");
                                AspLogger.getInstance().logVerbose(logTag, "doPreDRMAuthentication:onLoadMetadataUrlError");
                                // A metadata load failure is reported with detail 0 and never
                                // triggers a DRM store reset.
                                dispatchError(GVErrorCode.INDIV_FAIL, 0);
                            }
                        });
            }
        }
    }


    /**
     * Calls each error listener on the current thread in insertion order; with no listeners
     * registered, nothing beyond the caller's own logging records the error.
     */
    private void dispatchError(final GVErrorCode code,
                               final int details) {


        for (final GGVMediaPlayer.OnErrorListener eachListener : mOnErrorListener) {
            eachListener.onError(player, code, details);
        }
    }


}
