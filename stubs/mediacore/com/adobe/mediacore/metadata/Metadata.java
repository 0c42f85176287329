// Stand-in for the video player / DRM SDK com.adobe.mediacore, which no registry serves (see
// README, "Stand-ins"): only the members the gogovisionsdk calls.
package com.adobe.mediacore.metadata;

/** Advertising metadata of a resource or an item config; the stand-in plays no ads. */
public interface Metadata {
}
