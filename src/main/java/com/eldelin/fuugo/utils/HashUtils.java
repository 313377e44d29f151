/*
 * Hashes strings to lowercase hexadecimal text: SHA-1 through a shared digest helper, and MD5 with
 * its own hex loop.
 */
package com.eldelin.fuugo.utils;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class HashUtils {
    public static String sha1(String value)
            throws NoSuchAlgorithmException, UnsupportedEncodingException {
        return hash(value ,"SHA-1");
    }

    /**
     * Encodes with the platform default charset, unlike sha1, so non-ASCII input can hash
     * differently between the two; returns an empty string if MD5 is unavailable.
     */
    public static String md5(String s) throws NoSuchAlgorithmException, UnsupportedEncodingException {
        String MD5 = "MD5";
        try {
            // Create MD5 Hash
            MessageDigest digest = java.security.MessageDigest
                    .getInstance(MD5);
            digest.update(s.getBytes());
            byte messageDigest[] = digest.digest();

            // Create Hex String
            StringBuffer hexString = new StringBuffer();
            for (int i = 0; i < messageDigest.length; i++) {
                // Masking with 0xFF turns the signed byte into a value from 0 to 255, and the
                // padding keeps two digits, so 0x0A becomes "0a".
                String h = Integer.toHexString(0xFF & messageDigest[i]);
                while (h.length() < 2)
                    h = "0" + h;
                hexString.append(h);
            }
            return hexString.toString();

        } catch (NoSuchAlgorithmException e) {
        }
        return "";
    }

    private static String hash(String value, String algorithm)
            throws NoSuchAlgorithmException, UnsupportedEncodingException {
        MessageDigest digest = MessageDigest.getInstance(algorithm);
        // Encodes as ISO-8859-1; characters outside that set become '?' before hashing, and a
        // character outside the basic plane becomes one '?' for its two chars.
        digest.update(value.getBytes("iso-8859-1"));
        String shaString = toHex(digest.digest());
        return shaString;
    }

    /**
     * Writes two hex digits per byte, high nibble first and then low, so 0x3F gives "3f" and a
     * 20-byte SHA-1 digest gives 40 characters.
     */
    private static String toHex(byte[] hash) {
        StringBuffer buf = new StringBuffer();
        for (int i = 0; i < hash.length; i++) {
            int halfbyte = (hash[i] >>> 4) & 0x0F;
            int two_halfs = 0;
            do {
                if ((0 <= halfbyte) && (halfbyte <= 9))
                    buf.append((char) ('0' + halfbyte));
                else
                    buf.append((char) ('a' + (halfbyte - 10)));
                halfbyte = hash[i] & 0x0F;
            } while (two_halfs++ < 1);
        }
        return buf.toString();
    }
}
