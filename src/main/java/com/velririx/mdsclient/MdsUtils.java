/*
 * Static helpers: lists of supported protocols and DRM types, a list of integer codes, SHA-1 hex
 * hashing of a UTF-8 string, and flattening an object's Gson fields into a string map.
 */
package com.velririx.mdsclient;

import com.velririx.video.model.DrmContainer;
import com.velririx.video.model.VideoProtocol;
import com.google.gson.Gson;
import com.google.gson.JsonElement;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MdsUtils {

    public static final List<VideoProtocol> SUPPORTED_PROTOCOLS = Collections.unmodifiableList(Arrays.asList(VideoProtocol.DASH, VideoProtocol.HLS, VideoProtocol.SMOOTH_STREAMING, VideoProtocol.MP4));
    public static final List<DrmContainer.DrmType> SUPPORTED_DRM_TYPES = Collections.unmodifiableList(Arrays.asList(DrmContainer.DrmType.WIDEVINE, DrmContainer.DrmType.PLAYREADY));
    public static final List<Integer> ERROR_CODES = Collections.unmodifiableList(Arrays.asList(
            14,
            16,
            11,
            12,
            6,
            4));

    /**
     * Returns an empty string instead of throwing if SHA-1 or UTF-8 is unavailable.
     */
    public static String sha1(final String input) {
        String ret = "";
        try {
            ret = sha1Hex(input);
        } catch (NoSuchAlgorithmException | UnsupportedEncodingException ignored) {}
        return ret;
    }

    /**
     * Hashes the UTF-8 bytes of the text, so the result is 40 lowercase hex characters for SHA-1's
     * 20-byte digest.
     */
    private static String sha1Hex(String text) throws NoSuchAlgorithmException, UnsupportedEncodingException {
        MessageDigest md = MessageDigest.getInstance("SHA-1");
        byte[] sha1hash;
        byte[] bytes = text.getBytes("UTF-8");
        md.update(bytes, 0, bytes.length);
        sha1hash = md.digest();
        return toHex(sha1hash);
    }

    // Encodes each byte as two lowercase hex digits, high nibble first
    private static String toHex(byte[] bytes) {
        StringBuilder buf = new StringBuilder();
        for (byte aByte : bytes) {
            // The shift and mask take the high nibble even for a negative byte. For 0xAF (-81)
            // this gives 0xA, written as 'a'. The loop test sees 0 and then 1, so a second pass
            // writes the low nibble 'f'.
            int halfByte = (aByte >>> 4) & 0x0F;
            int twoHalfs = 0;
            do {
                buf.append((char) (0 <= halfByte && halfByte <= 9 ? '0' + halfByte : 'a' + (halfByte - 10)));
                halfByte = aByte & 0x0F;
            } while (twoHalfs++ < 1);
        }
        return buf.toString();
    }

    public static Map<String, String> toMap(final Object object) {
        final Set<Map.Entry<String, JsonElement>> entrySet = new Gson().toJsonTree(object, object.getClass()).getAsJsonObject().entrySet();
        final Map<String, String> map = new LinkedHashMap<>(entrySet.size());
        for (Map.Entry<String, JsonElement> entry : entrySet) {
            map.put(entry.getKey(), entry.getValue().getAsString());
        }
        return map;
    }
}
