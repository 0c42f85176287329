// Stand-in for the video player / DRM SDK com.adobe.mediacore, which no registry serves (see
// README, "Stand-ins"): only the members the gogovisionsdk calls.
package com.adobe.mediacore;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The loaded stream, read from its HLS master playlist: the audio and subtitle renditions
 * (#EXT-X-MEDIA), the DRM metadata it names (#EXT-X-SESSION-KEY), the first variant's
 * RESOLUTION and, from that variant's media playlist, the duration (the sum of its #EXTINF).
 */
public final class MediaPlayerItem {
    private static final Pattern ATTRIBUTE = Pattern.compile("([A-Z0-9-]+)=(\"[^\"]*\"|[^,]*)");

    private final List<AudioTrack> audioTracks = new ArrayList<>();
    private final List<ClosedCaptionsTrack> closedCaptionsTracks = new ArrayList<>();
    private AudioTrack selectedAudioTrack;
    private ClosedCaptionsTrack selectedClosedCaptionsTrack;
    private long duration;
    private int width;
    private int height;
    URL drmMetadataUrl;

    static MediaPlayerItem load(URL url) throws IOException {
        MediaPlayerItem item = new MediaPlayerItem();
        String variant = null;
        boolean variantNext = false;
        for (String line : readLines(url)) {
            if (line.startsWith("#EXT-X-MEDIA:")) {
                Map<String, String> a = attributes(line);
                boolean isDefault = "YES".equals(a.get("DEFAULT"));
                if ("AUDIO".equals(a.get("TYPE"))) {
                    item.audioTracks.add(new AudioTrack(a.get("NAME"), a.get("LANGUAGE"), isDefault));
                } else if ("SUBTITLES".equals(a.get("TYPE"))) {
                    item.closedCaptionsTracks.add(new ClosedCaptionsTrack(a.get("NAME"), a.get("LANGUAGE"), isDefault));
                }
            } else if (line.startsWith("#EXT-X-SESSION-KEY:")) {
                item.drmMetadataUrl = new URL(url, attributes(line).get("URI"));
            } else if (line.startsWith("#EXT-X-STREAM-INF:") && variant == null) {
                String[] resolution = attributes(line).getOrDefault("RESOLUTION", "0x0").split("x");
                item.width = Integer.parseInt(resolution[0]);
                item.height = Integer.parseInt(resolution[1]);
                variantNext = true;
            } else if (variantNext && !line.isEmpty() && !line.startsWith("#")) {
                variant = line;
                variantNext = false;
            }
        }
        if (variant == null) {
            throw new IOException("no variant stream in " + url);
        }
        for (String line : readLines(new URL(url, variant))) {
            if (line.startsWith("#EXTINF:")) {
                item.duration += Math.round(1000 * Double.parseDouble(line.substring(8).split(",")[0]));
            }
        }
        for (AudioTrack track : item.audioTracks) {
            if (item.selectedAudioTrack == null || track.isDefault()) {
                item.selectedAudioTrack = track;
            }
        }
        for (ClosedCaptionsTrack track : item.closedCaptionsTracks) {
            if (item.selectedClosedCaptionsTrack == null || track.isDefault()) {
                item.selectedClosedCaptionsTrack = track;
            }
        }
        return item;
    }

    private static Map<String, String> attributes(String line) {
        Map<String, String> attributes = new HashMap<>();
        Matcher m = ATTRIBUTE.matcher(line.substring(line.indexOf(':') + 1));
        while (m.find()) {
            attributes.put(m.group(1), m.group(2).replace("\"", ""));
        }
        return attributes;
    }

    static List<String> readLines(URL url) throws IOException {
        List<String> lines = new ArrayList<>();
        try (InputStream in = url.openStream();
             BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
            for (String line; (line = reader.readLine()) != null; ) {
                lines.add(line.trim());
            }
        }
        return lines;
    }

    public List<AudioTrack> getAudioTracks() {
        return audioTracks;
    }

    public AudioTrack getSelectedAudioTrack() {
        return selectedAudioTrack;
    }

    /**
     * This stub only records the chosen track and plays nothing, while the SDK's call switches the
     * audio the player plays.
     */
    public void selectAudioTrack(AudioTrack track) {
        selectedAudioTrack = track;
    }

    public List<ClosedCaptionsTrack> getClosedCaptionsTracks() {
        return closedCaptionsTracks;
    }

    public ClosedCaptionsTrack getSelectedClosedCaptionsTrack() {
        return selectedClosedCaptionsTrack;
    }

    /**
     * This stub only records the chosen track, while the SDK's call switches the captions the
     * player shows.
     */
    public void selectClosedCaptionsTrack(ClosedCaptionsTrack track) {
        selectedClosedCaptionsTrack = track;
    }

    /** Milliseconds. */
    public long getDuration() {
        return duration;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
