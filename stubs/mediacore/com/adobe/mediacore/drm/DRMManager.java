// Stand-in for the video player / DRM SDK com.adobe.mediacore, which no registry serves (see
// README, "Stand-ins"): only the members the gogovisionsdk calls.
package com.adobe.mediacore.drm;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads DRM metadata and talks to the licence server it names. Metadata here is UTF-8 text, one
 * "key=value" a line: serverUrl (the licence server), and one policy=METHOD,domain line a policy
 * (METHOD a {@link DRMAuthenticationMethod} name). Licence and authentication requests POST the
 * metadata bytes to the server; a 200 answer is a licence / token, any other answer a refusal
 * whose JSON body {"majorCode":..,"minorCode":..,"message":..} is reported through onDRMError.
 * A licence is kept for the metadata it was acquired for: the player plays protected content only
 * with one, and waits for it through a licence listener. Callbacks run on a thread of the manager's own.
 */
public final class DRMManager {
    /** Major code of metadata that can't be read, and of a server that can't be reached. */
    private static final int METADATA_ERROR = 3300;
    private static final int SERVER_ERROR = 3301;

    private static DRMManager sharedManager;

    /** Authentication tokens by authentication domain; resetDRM clears them. */
    private final Map<String, byte[]> authTokens = new HashMap<>();
    /** The metadata (as text) of each licence acquired; resetDRM clears them. */
    private final Set<String> licensed = new HashSet<>();
    /** Told of each licence acquired, on the manager's thread, before the acquirer's listener. */
    private final List<Runnable> licenseListeners = new CopyOnWriteArrayList<>();

    private DRMManager() {
    }

    public static synchronized DRMManager getSharedManager(Context context) {
        if (sharedManager == null) {
            sharedManager = new DRMManager();
        }
        return sharedManager;
    }

    public DRMMetadata createMetadataFromBytes(byte[] data, DRMErrorListener errorListener) {
        String serverUrl = null;
        List<DRMPolicy> policies = new ArrayList<>();
        try {
            for (String line : new String(data, StandardCharsets.UTF_8).split("\n")) {
                String[] kv = line.trim().split("=", 2);
                if (kv[0].equals("serverUrl")) {
                    serverUrl = kv[1];
                } else if (kv[0].equals("policy")) {
                    String[] policy = kv[1].split(",", 2);
                    policies.add(new DRMPolicy(DRMAuthenticationMethod.valueOf(policy[0]), policy.length > 1 ? policy[1] : null));
                }
            }
        } catch (RuntimeException e) {
            serverUrl = null;
        }
        if (serverUrl == null || policies.isEmpty()) {
            errorListener.onDRMError(METADATA_ERROR, 0, "DRM metadata", "no licence server or policy in the metadata");
            return null;
        }
        return new DRMMetadata(data, serverUrl, policies.toArray(new DRMPolicy[0]));
    }

    public void setAuthenticationToken(DRMMetadata metadata, String authenticationDomain, byte[] token,
                                       DRMOperationCompleteListener listener) {
        synchronized (authTokens) {
            authTokens.put(authenticationDomain, token);
        }
        listener.onDRMOperationComplete();
    }

    public void authenticate(final DRMMetadata metadata, final String url, final String authenticationDomain,
                             String userName, String password, final DRMAuthenticateListener listener) {
        new Thread() {
            @Override
            public void run() {
                byte[] token = post(url, metadata, listener);
                if (token != null) {
                    synchronized (authTokens) {
                        authTokens.put(authenticationDomain, token);
                    }
                    listener.onAuthenticationComplete(token);
                }
            }
        }.start();
    }

    public void acquireLicense(final DRMMetadata metadata, DRMAcquireLicenseSettings settings,
                               final DRMAcquireLicenseListener listener) {
        new Thread() {
            @Override
            public void run() {
                byte[] answer = post(metadata.getServerUrl(), metadata, listener);
                if (answer == null) {
                    return;
                }
                try {
                    JSONObject license = new JSONObject(new String(answer, StandardCharsets.UTF_8));
                    DRMLicense acquired = new DRMLicense(new Date(license.getLong("offlineStart")),
                            new Date(license.getLong("offlineEnd")));
                    synchronized (authTokens) {
                        licensed.add(new String(metadata.bytes, StandardCharsets.UTF_8));
                    }
                    for (Runnable licenseListener : licenseListeners) {
                        licenseListener.run();
                    }
                    listener.onLicenseAcquired(acquired);
                } catch (JSONException e) {
                    listener.onDRMError(SERVER_ERROR, 0, "License", e.toString());
                }
            }
        }.start();
    }

    /** Whether a licence was acquired for this metadata (none for null); the player asks before playing. */
    public boolean hasLicense(DRMMetadata metadata) {
        synchronized (authTokens) {
            return metadata != null && licensed.contains(new String(metadata.bytes, StandardCharsets.UTF_8));
        }
    }

    public void addLicenseListener(Runnable listener) {
        licenseListeners.add(listener);
    }

    public void removeLicenseListener(Runnable listener) {
        licenseListeners.remove(listener);
    }

    public void resetDRM(DRMOperationCompleteListener listener) {
        synchronized (authTokens) {
            authTokens.clear();
            licensed.clear();
        }
        listener.onDRMOperationComplete();
    }

    /**
     * POSTs the metadata bytes to url, with the token of the first policy's domain when there is
     * one. Returns the 200 answer's body, or reports the refusal and returns null.
     */
    private byte[] post(String url, DRMMetadata metadata, DRMErrorListener listener) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            byte[] token;
            synchronized (authTokens) {
                token = authTokens.get(metadata.getPolicies()[0].getAuthenticationDomain());
            }
            if (token != null) {
                connection.setRequestProperty("X-Auth-Token", new String(token, StandardCharsets.UTF_8));
            }
            try (OutputStream out = connection.getOutputStream()) {
                out.write(metadata.bytes);
            }
            int code = connection.getResponseCode();
            InputStream in = code == 200 ? connection.getInputStream() : connection.getErrorStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            if (in != null) {
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    body.write(buffer, 0, n);
                }
                in.close();
            }
            if (code == 200) {
                return body.toByteArray();
            }
            int major = SERVER_ERROR;
            int minor = code;
            String message = body.toString("UTF-8");
            try {
                JSONObject refusal = new JSONObject(message);
                major = refusal.getInt("majorCode");
                minor = refusal.getInt("minorCode");
                message = refusal.optString("message");
            } catch (JSONException ignored) {
                // not the licence server's answer: reported with the HTTP status
            }
            listener.onDRMError(major, minor, "License server", message);
        } catch (IOException e) {
            listener.onDRMError(SERVER_ERROR, 0, "License server", e.toString());
        }
        return null;
    }
}
