/*
 * Stream formats; OTHER is the only one absent from MdsUtils.SUPPORTED_PROTOCOLS.
 */
package com.velririx.video.model;

public enum VideoProtocol {
    DASH, SMOOTH_STREAMING, HLS, MP4, OTHER
}
