package com.velririx.mdsclient.vas20;

import com.velririx.video.model.VideoProtocol;

/**
 * Facility that maps integer Stream Type into a concrete video protocol
 */
public class StreamTypeMapper {

    /**
     * Any stream type without its own case below maps to OTHER, so this never returns null and
     * never throws on an unknown value.
     */
    public static VideoProtocol fromStreamType(int streamType) {
        // @formatter:off
        switch (streamType) {
            case 4: return VideoProtocol.MP4;
            case 6: return VideoProtocol.HLS;
            // Several stream types are delivered as DASH
            case 11:
            case 14:
            case 16: return VideoProtocol.DASH;
            default: return VideoProtocol.OTHER;
        }
    }
}
