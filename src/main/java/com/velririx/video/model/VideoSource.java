/*
 * Immutable description of one playable stream: the content URL, the protocol, a DRM container,
 * and optional content type, CDN and bitrate strings.
 */
package com.velririx.video.model;

public class VideoSource {
    private final String contentUrl;
    private final VideoProtocol videoProtocol;
    /**
     * There is no null check, so a source without DRM can carry a null container; toString then
     * prints drmContainer=null.
     */
    private final DrmContainer drmContainer;
    private final String contentType;
    private final String cdn;
    private final String bitrate;

    public VideoSource(String contentUrl, VideoProtocol videoProtocol, DrmContainer drmContainer, String contentType, String cdn, String bitrate) {
        this.contentUrl = contentUrl;
        this.videoProtocol = videoProtocol;
        this.drmContainer = drmContainer;
        this.contentType = contentType;
        this.cdn = cdn;
        this.bitrate = bitrate;
    }

    /**
     * Leaves contentType, cdn and bitrate null, which toString prints as 'null' inside quotes.
     */
    public VideoSource(String contentUrl, VideoProtocol videoProtocol, DrmContainer drmContainer) {
        this(contentUrl, videoProtocol, drmContainer, null, null, null);
    }

    @Override
    public String toString() {
        return "VideoSource{" +
                "contentUrl='" + contentUrl + '\'' +
                ", videoProtocol=" + videoProtocol +
                ", drmContainer=" + drmContainer +
                ", contentType='" + contentType + '\'' +
                ", cdn='" + cdn + '\'' +
                ", bitrate='" + bitrate + '\'' +
                '}';
    }
}
