/*
 * Wraps DRMManager operations as three steps that callers chain: loading DRM metadata from a URL,
 * authenticating against that metadata's first policy, and acquiring a license, each reporting
 * through its own listener interface. loadMetadataFromUrl and authenticate do their work on a new
 * thread per call, so their callbacks arrive off the caller's thread. acquireLicense calls
 * onLicenseStarted synchronously and leaves the outcome to the manager's callback. Several early
 * exits return without calling the listener at all. The only shared state is the anonymousAuth
 * flag, which selects which authentication branches act.
 */
package com.solretra.gogovisionsdk.player.drm;

import com.adobe.mediacore.drm.DRMAcquireLicenseListener;
import com.adobe.mediacore.drm.DRMAcquireLicenseSettings;
import com.adobe.mediacore.drm.DRMAuthenticateListener;
import com.adobe.mediacore.drm.DRMAuthenticationMethod;
import com.adobe.mediacore.drm.DRMErrorListener;
import com.adobe.mediacore.drm.DRMLicense;
import com.adobe.mediacore.drm.DRMManager;
import com.adobe.mediacore.drm.DRMMetadata;
import com.adobe.mediacore.drm.DRMOperationCompleteListener;
import com.adobe.mediacore.drm.DRMPolicy;
import com.adobe.mediacore.utils.StringUtils;
import com.solretra.gogovisionsdk.logging.impl.AspLogger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Static helpers for loading DRM metadata, authenticating and acquiring licenses.
 */

final class DRMHelper {


    /**
     * Load the DRM metadata on a background thread and calls back on the given listener on the same thread.
     *
     * @param drmManager  {@link DRMManager} to resolve the meta data
     * @param metadataUrl the url string
     * @param listener    {@link MetadataListener} implementation
     */
    public static void loadMetadataFromUrl(final DRMManager drmManager, final String metadataUrl,
                                           final MetadataListener listener) {
        // An empty URL fails at once on the caller's thread before onMetadataLoadStarted, the one
        // failure a listener sees without a preceding start.
        if (StringUtils.isEmpty(metadataUrl)) {
            listener.onMetadataLoadFailed();
            return;
        }

        // Each call starts its own thread; the network read blocks only that thread, and the later
        // callbacks of this method run on it or on the manager's callback thread.
        new Thread() {
            @Override
            public final void run() {
                listener.onMetadataLoadStarted();
                byte[] data = null;
                try {
                    URL url = new URL(metadataUrl);
                    // try-with-resources closes the stream whether or not reading fails; an
                    // IOException from closing is caught below like a read error.
                    try (InputStream is = url.openStream()) {
                        data = readStream(is);
                    }
                } catch (MalformedURLException mue) {
                    AspLogger.getInstance().w("DRMHelper", "Can't load meta data because " + metadataUrl + " is not a well formed URL");
                } catch (IOException ioe) {
                    AspLogger.getInstance().w("DRMHelper", "Can't load metadata from " + metadataUrl + " because of an IOError: " + ioe.toString());
                }
                // An empty body is not null: zero bytes still go to createMetadataFromBytes, which
                // decides whether they parse.
                if (data == null) {
                    listener.onMetadataLoadFailed();
                    return;
                }
                // The error listener reports failure from inside the parse, so this method does
                // not report it again for a null result.
                DRMMetadata metaData = drmManager.createMetadataFromBytes(data, new DRMErrorListener() {
                    @Override
                    public final void onDRMError(int majorCode, int minorCode, String title,
                                                 String message) {
                        AspLogger.getInstance().d("DRMHelper#onItemClick", "Error loading DRM metadata: " + majorCode + " 0x"
                                + Long.toHexString(minorCode));
                        listener.onMetadataLoadFailed();
                    }
                });
                // A null result was reported as a failure by the error listener above.
                if (metaData == null) {
                    return;
                }

                final boolean requireUserAuthForQVOD =
                        metaData != null && metaData.getPolicies() != null
                                && metaData.getPolicies().length != 0
                                && metaData.getPolicies()[0].getAuthenticationMethod() == DRMAuthenticationMethod.USERNAME_AND_PASSWORD;
                // Reached only with non-null metadata; policies are not checked here but later by
                // authenticate.
                listener.onMetadataLoaded(metaData);
            }
        }.start();
    }

    /**
     * Call this method after loading the meta data to authenticate a user.
     *
     * @param drmManager         {@link DRMManager} to resolve the meta data
     * @param metadata           DrmMetadata
     * @param userName           username
     * @param password           password
     * @param authorizationToken authorizationToken
     * @param listener           {@link AuthListener} to listen to the result.
     */
    public static void authenticate(final DRMManager drmManager, final DRMMetadata metadata,
                                    final String userName,
                                    final String password,
                                    final String authorizationToken,
                                    final AuthListener listener) {
        // These three precondition failures only log and return. The listener gets no callback at
        // all, so a caller waiting on it will not hear back.
        if (metadata == null) {
            AspLogger.getInstance().w("DRMHelper", "DRM Metadata is null.");
            return;
        }

        if (drmManager == null) {
            AspLogger.getInstance().w("DRMHelper", "DRMManager is null.");
            return;
        }

        if (authorizationToken == null) {
            AspLogger.getInstance().w("DRMHelper", "Authorization token is null.");
            return;
        }

        // Metadata without policies fails here, as no policy can decide how to authenticate.
        if (metadata.getPolicies() == null || metadata.getPolicies().length == 0) {
            AspLogger.getInstance().w("DRMHelper", "DRM Metadata has no policies.");
            listener.onAuthFailed(0, 0);
            return;
        }

        // The manager call runs on a new thread so the caller is not blocked; every outcome below
        // is reported from that thread or the manager's callback.
        new Thread() {
            @Override
            public final void run() {
                // Only policy 0 is consulted; later policies never affect the method or the
                // domain.
                DRMPolicy policy = metadata.getPolicies()[0];
                DRMAuthenticationMethod authMethod = policy.getAuthenticationMethod();


                // onAuthStarted fires only in the USERNAME_AND_PASSWORD branch; the token branches
                // go straight to success or failure, and the default case calls nothing.
                switch (authMethod) {
                    case UNKNOWN:
                        // An UNKNOWN method is handled like a token policy: the authorization
                        // token is set for the policy's domain.
                        if (!anonymousAuth) {
                            // The token string is converted to bytes with the platform default
                            // charset before it goes to the manager.
                            final byte[] authToken = authorizationToken.getBytes();
                            try {
                                drmManager.setAuthenticationToken(metadata, policy.getAuthenticationDomain(), authToken,
                                        new DRMOperationCompleteListener() {
                                            @Override
                                            public final void onDRMOperationComplete() {
                                                AspLogger.getInstance().d("DRMHelper", "authentication token set");
                                                listener.onAuthSucceeded();
                                            }

                                            @Override
                                            public final void onDRMError(int majorCode, int minorCode, String title,
                                                                         String message) {
                                                AspLogger.getInstance().e("DRMHelper", "error setting authentication token: "
                                                        + majorCode + " 0x" + Long.toHexString(minorCode));
                                                listener.onAuthFailed(majorCode, minorCode);
                                            }
                                        });
                            } catch (RuntimeException re) {
                                // A RuntimeException from setAuthenticationToken is only logged,
                                // so the listener hears nothing in that case.
                                AspLogger.getInstance().e("DRMHelper", "An error setting the authentication token, perhaps you didn't load metadata yet, or it didn't have any policies? " + re);
                            }
                        }
                        break;
                    case USERNAME_AND_PASSWORD:
                        if (!anonymousAuth) {
                            AspLogger.getInstance().d("DRMHelper", " username = " + userName);
                            listener.onAuthStarted();
                            // Authenticates with the given user name and password against the
                            // metadata's server URL and the policy's domain.
                            drmManager.authenticate(metadata, metadata.getServerUrl(), policy
                                            .getAuthenticationDomain(), userName,
                                    password, new DRMAuthenticateListener() {
                                        @Override
                                        public final void onAuthenticationComplete(
                                                byte[] authToken) {
                                            // The returned authToken is not kept; only success is
                                            // reported.
                                            listener.onAuthSucceeded();
                                        }

                                        @Override
                                        public final void onDRMError(int majorCode, int minorCode, String title, String message) {
                                            listener.onAuthFailed(majorCode, minorCode);
                                        }
                                    });
                        }
                        break;


                    case ANONYMOUS:
                        // This branch acts only when anonymousAuth is true; while it is false an
                        // ANONYMOUS policy gets no callback.
                        if (anonymousAuth) {
                            final byte[] authToken = authorizationToken.getBytes();
                            try {
                                drmManager.setAuthenticationToken(metadata, policy.getAuthenticationDomain(), authToken,
                                        new DRMOperationCompleteListener() {
                                            @Override
                                            public final void onDRMOperationComplete() {
                                                AspLogger.getInstance().d("DRMHelper", "authentication token set");
                                                listener.onAuthSucceeded();
                                            }

                                            @Override
                                            public final void onDRMError(int majorCode, int minorCode, String title,
                                                                         String message) {
                                                AspLogger.getInstance().e("DRMHelper", "error setting authentication token: "
                                                        + majorCode + " 0x" + Long.toHexString(minorCode));
                                                listener.onAuthFailed(majorCode, minorCode);
                                            }
                                        });
                            } catch (RuntimeException re) {
                                AspLogger.getInstance().e("DRMHelper", "An error setting the authentication token, perhaps you didn't load metadata yet, or it didn't have any policies? " + re);
                            }
                        }
                        break;

                    default:
                        break;
                }
            }
        }.start();
    }

    /**
     * Acquire a license.
     *
     * @param drmManager      {@link DRMManager} to resolve the meta data
     * @param metadata        DrmMetadata
     * @param licenseListener {@link LicenseListener} to listen to the result.
     */
    public static void acquireLicense(final DRMManager drmManager, final DRMMetadata metadata,
                                      final LicenseListener licenseListener) {
        // Null metadata returns with no callback, not even onLicenseStarted; a null listener is
        // allowed and then every callback is skipped.
        if (metadata == null) {
            return;
        }
        AspLogger.getInstance().d("DRMHelper", "Acquiring license.");
        if (licenseListener != null) {
            // Runs synchronously on the caller's thread before the request is sent, so start
            // logging always precedes the result.
            licenseListener.onLicenseStarted();
        }

        // The manager's result is passed on as onLicenseAcquired2 or onLicenseFailed, with the int
        // codes widened to long.
        drmManager.acquireLicense(metadata, DRMAcquireLicenseSettings.ALLOW_SERVER,
                new DRMAcquireLicenseListener() {
                    @Override
                    public final void onLicenseAcquired(DRMLicense license) {
                        AspLogger.getInstance().d("DRMHelper", "license acquired.");
                        if (licenseListener != null) {
                            licenseListener.onLicenseAcquired2(license);
                        }
                    }

                    @Override
                    public final void onDRMError(int majorCode, int minorCode, String title,
                                                 String message) {
                        AspLogger.getInstance().e("DRMHelper", "Acquiring license. ERROR");
                        if (licenseListener != null) {
                            licenseListener.onLicenseFailed(majorCode, minorCode);
                        }
                    }
                });
    }

    /**
     * Reads the whole stream into memory in 1024-byte chunks until read returns -1; a read of 0
     * bytes writes nothing and loops again. Example: reads of 1024, 1024 and 452 bytes and then -1
     * yield a 2500-byte array, and an empty stream yields an empty array, never null.
     */
    private static byte[] readStream(InputStream inStream) throws IOException {

        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        byte[] b = new byte[1024];
        int bytesRead;

        do {
            bytesRead = inStream.read(b);
            if (bytesRead > 0) {
                bo.write(b, 0, bytesRead);
            }
        } while (bytesRead != -1);

        bo.flush();
        return bo.toByteArray();
    }


    /**
     * Outcomes of loadMetadataFromUrl: a start followed by one result, both on the loader thread,
     * except for an empty URL, which gets only onMetadataLoadFailed on the caller's thread.
     */
    public interface MetadataListener {

        /**
         * fired when the metadata loading started
         */
        void onMetadataLoadStarted();

        /**
         * fired when the metadata was successfully loaded
         *
         * @param metadata {@link DRMMetadata}
         */
        void onMetadataLoaded(DRMMetadata metadata);

        /**
         * fired when the metadata loading failed
         */
        void onMetadataLoadFailed();
    }

    /**
     * authentication listener
     */
    public interface AuthListener {

        /**
         * fired on authentication started
         */
        void onAuthStarted();

        /**
         * fired when the authentication succeeded.
         */
        void onAuthSucceeded();

        /**
         * fired when the authentication failed.
         */
        void onAuthFailed(long majorCode, long minorCode);
    }

    /**
     * license listener
     */
    public interface LicenseListener {

        /**
         * fired when the license acquisition started.
         */
        void onLicenseStarted();

        /**
         * fired when the license was acquired
         *
         * @param license the acquired {@link DRMLicense}
         */
        void onLicenseAcquired2(DRMLicense license);

        /**
         * fired on an error.
         */
        void onLicenseFailed(long majorCode, long minorCode);
    }

    /**
     * Read but never assigned in this class, so it stays false: authenticate acts on UNKNOWN and
     * USERNAME_AND_PASSWORD policies and skips the ANONYMOUS branch.
     */
    private static Boolean anonymousAuth = false;
}
