/*
 * Stand-in for Qiniu's camera streaming SDK (com.qiniu.pili.droid.streaming), which no registry serves. No
 * camera or encoder can be had here: see MediaStreamingManager.
 */
package com.qiniu.pili.droid.streaming;

import java.net.URI;
import java.net.URISyntaxException;

/** What is pushed, and where to. */
public class StreamingProfile {
    private URI publishUrl;

    public enum EncoderRCModes {
        QUALITY_PRIORITY, BITRATE_PRIORITY
    }

    public StreamingProfile setVideoQuality(int quality) {
        return this;
    }

    public StreamingProfile setAudioQuality(int quality) {
        return this;
    }

    public StreamingProfile setEncodingSizeLevel(int level) {
        return this;
    }

    public StreamingProfile setEncoderRCMode(EncoderRCModes mode) {
        return this;
    }

    /** Refuses an address that is not an rtmp:// URI. */
    public StreamingProfile setPublishUrl(String url) throws URISyntaxException {
        if (url == null) throw new URISyntaxException("null", "no publish url");
        URI uri = new URI(url);
        if (!"rtmp".equals(uri.getScheme())) throw new URISyntaxException(url, "not an rtmp url");
        publishUrl = uri;
        return this;
    }

    public URI getPublishUrl() {
        return publishUrl;
    }
}
