/*
 * Immutable pair of a license URL and a DRM type, with value equality over both.
 */
package com.velririx.video.model;

public class DrmContainer {
    public enum DrmType {
        WIDEVINE, PLAYREADY
    }

    private final String licenseUrl;
    private final DrmType drmType;

    public DrmContainer(String licenseUrl, DrmType drmType) {
        this.licenseUrl = licenseUrl;
        this.drmType = drmType;
    }

    @Override
    public String toString() {
        return "DrmContainer{" +
                "licenseUrl='" + licenseUrl + '\'' +
                ", drmType=" + drmType +
                '}';
    }

    /**
     * equals needs this container's licenseUrl to be non-null, and hashCode needs both fields to
     * be non-null, or each throws NullPointerException.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        DrmContainer that = (DrmContainer) o;

        if (!licenseUrl.equals(that.licenseUrl)) return false;
        return drmType == that.drmType;
    }

    @Override
    public int hashCode() {
        // Combines both fields with the multiplier 31, so equal containers share a hash and work
        // as HashMap or HashSet keys.
        int result = licenseUrl.hashCode();
        result = 31 * result + drmType.hashCode();
        return result;
    }
}
