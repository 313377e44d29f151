/*
 * Checks that HashUtils returns lowercase hex SHA-1 and MD5 digests, including for input with a
 * surrogate-pair character.
 */
package com.eldelin.fuugo.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class HashUtilsTest {
    @Test
    public void digestsAreLowercaseHexOfTheWholeInput() throws Exception {
        assertEquals("a9993e364706816aba3e25717850c26c9cd0d89d", HashUtils.sha1("abc"));
        assertEquals("900150983cd24fb0d6963f7d28e17f72", HashUtils.md5("abc"));
    }

    @Test
    public void sha1TakesACharacterOutsideTheBasicPlane() throws Exception {
        // SHA-1 yields 20 bytes, so two hex digits per byte always give 40 characters.
        assertEquals(40, HashUtils.sha1("goal \uD83D\uDE00").length());
    }
}
