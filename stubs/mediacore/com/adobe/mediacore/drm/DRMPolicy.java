// Stand-in for the video player / DRM SDK com.adobe.mediacore, which no registry serves (see
// README, "Stand-ins"): only the members the gogovisionsdk calls.
package com.adobe.mediacore.drm;

public final class DRMPolicy {
    private final DRMAuthenticationMethod authenticationMethod;
    private final String authenticationDomain;

    DRMPolicy(DRMAuthenticationMethod authenticationMethod, String authenticationDomain) {
        this.authenticationMethod = authenticationMethod;
        this.authenticationDomain = authenticationDomain;
    }

    public DRMAuthenticationMethod getAuthenticationMethod() {
        return authenticationMethod;
    }

    public String getAuthenticationDomain() {
        return authenticationDomain;
    }
}
