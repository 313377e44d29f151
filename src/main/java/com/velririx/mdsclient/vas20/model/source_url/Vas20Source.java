/*
 * Represents a VAS 2.0 source reply and converts it into a VideoSource for playback. Conversion
 * takes the first entry of sources and maps its numeric id to a protocol through StreamTypeMapper.
 * It attaches a DRM container when the reply names a supported DRM type. Missing sources, a
 * missing id or an unsupported DRM type each raise MdsException with its own code.
 */
package com.velririx.mdsclient.vas20.model.source_url;

import com.velririx.video.MdsException;
import com.velririx.video.MdsModel;
import com.velririx.mdsclient.MdsUtils;
import com.velririx.mdsclient.vas20.StreamTypeMapper;
import com.velririx.mdsclient.vas30.model.urls.Drm;
import com.velririx.video.model.DrmContainer;
import com.velririx.video.model.VideoProtocol;
import com.velririx.video.model.VideoSource;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Source info from the MDS VAS 2.0 API
 */
public class Vas20Source implements MdsModel {

    @Expose
    @SerializedName("cdn")
    private String cdn;

    @Expose
    @SerializedName("status_code")
    private Integer statusCode;

    @Expose
    @SerializedName("drm")
    private Drm drm;

    /**
     * Starts as an empty list, so a reply with no sources field reaches the -6005 check instead of
     * a null list.
     */
    @Expose
    @SerializedName("sources")
    private List<Source> sources = new ArrayList<>();

    public VideoSource convertToVideoSource() throws MdsException {
        return createSourceWithProtocol();
    }

    private VideoSource createSourceWithProtocol() throws MdsException {
        if (sources.isEmpty()) {
            throw new MdsException(-6005);
        }
        // Only the first source is used; any further entries are ignored.
        Source source = sources.get(0);
        // The source id doubles as the stream type; for example 6 maps to HLS, 11 to DASH and an
        // unknown value to OTHER.
        Integer streamType = source.getId();
        if (streamType == null) {
            throw new MdsException(-6002);
        }
        VideoProtocol protocol = StreamTypeMapper.fromStreamType(streamType);
        String sourceUrl = source.getUrl();
        DrmContainer drmContainer = findDrmContainer();

        return new VideoSource(sourceUrl, protocol, drmContainer);
    }

    private DrmContainer findDrmContainer() throws MdsException {
        if (drm == null) {
            // No drm block means an unprotected stream, so a null container is passed on rather
            // than an error.
            return null;
        }
        for (DrmContainer.DrmType drmType : MdsUtils.SUPPORTED_DRM_TYPES) {
            // The type is compared case-insensitively against each supported enum name in list
            // order, and the first match wins; with license URL L and token T the result is
            // L?token=T.
            if (drm.getType().equalsIgnoreCase(drmType.name())) {
                // Add token to the URL
                String licenseUrl = drm.getLicenseAcquisitionUrl() + "?token=" + drm.getToken();
                return new DrmContainer(licenseUrl, drmType);
            }
        }
        throw new MdsException(-6006);
    }

    public Integer getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(Integer statusCode) {
        this.statusCode = statusCode;
    }

    public String getCdn() {
        return cdn;
    }

    public void setCdn(String cdn) {
        this.cdn = cdn;
    }

    public List<Source> getSources() {
        return sources;
    }

    public void setSources(List<Source> sources) {
        this.sources = sources;
    }

    public Drm getDrm() {
        return drm;
    }

    public void setDrm(Drm drm) {
        this.drm = drm;
    }

    @Override
    public String toString() {
        return "Vas20Source{" +
                "cdn='" + cdn + '\'' +
                ", statusCode=" + statusCode +
                ", drm=" + drm +
                ", sources=" + sources +
                '}';
    }
}
