package com.eldelin.fuugo.data.epg;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Keeps static failure counts per numeric id for the whole process; blacklisted ids are never
 * removed.
 */
final class BlackList {

    private static Hashtable<Integer, Integer> failCounts = new Hashtable<Integer, Integer>();
    private static Vector<Integer> blackList = new Vector<Integer>();

    /**
	 * the maximum amount of loading fails that will be ignored
	 */
    private final static int MAX_FAILS = 10;

    /**
     * The first MAX_FAILS calls only count; the next call blacklists, e.g. with 10 the 11th empty
     * load blacklists.
     */
    static void recordFailure(int position) {
        int fails = 0;
        if (failCounts.containsKey(position)) {
            fails = failCounts.get(position);
        }
        if (fails < MAX_FAILS) {
            fails++;
            failCounts.put(position, fails);
        } else {
            //we've had MAX_FAILS at least - the item will not be loaded again
            blacklist(position);
        }
    }
	
	static void blacklist(int position) {
        if (!blackList.contains(position)) {
            blackList.add(position);
        }
	}
	
	static boolean isBlacklisted(int position) {
        return blackList.contains(position);
	}
}
