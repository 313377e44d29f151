/*
 * Holds one home screen's fetch location and its ordered list of pages, and offers lookups across
 * them. The fetch URL is built from base URL, path and file name. PageLoader hands this object to
 * a handler for parsing, and stores the last successfully parsed raw text here as a fallback
 * through setLegacyCache. Pages are found by id, and sections are searched or swapped across all
 * pages in page order.
 */
package com.eldelin.fuugo.e.a.homescreen;

import java.io.File;
import java.util.Vector;

public class HomeScreen {

    private final String path;
    private final String baseUrl;
    private final String fileName;

    /**
     * getPages returns this same Vector, so changes callers make to it show up here.
     */
    private Vector<Page> pages = new Vector<Page>();

    private String token = null;
    private boolean loaded = false;
    /**
     * Defaults to one day (86,400,000 ms), and setCacheMaxAge only ever replaces it with 10,000 ms
     * or more.
     */
    private long cacheMaxAge = 86400000L;
    private String title = "";

    @Deprecated private String legacyCache = null;

    public HomeScreen(String baseUrl, String path, String fileName) {
        this.path = path;
        this.baseUrl = baseUrl;
        this.fileName = fileName;
    }

    @Override
    public String toString() {
        return "HomeScreen@url=" + getUrl() + ", pages=" + pages.size();
    }

    public String getPath() {
        return path;
    }

    public String getBaseUrl(){
        return baseUrl;
    }

    public final String getUrl() {
        // No separator is added between base URL and path, e.g. base "B", path "p", file "f.xml"
        // gives "Bp/f.xml" where File.separator is "/".
        return baseUrl + path + File.separator + fileName;
    }

    public void addPage(Page page) {
        pages.add(page);
    }

    /**
     * Only the first page with a matching id is removed, and the break ends the for-each right
     * after removal, since iterating on over the changed Vector could throw
     * ConcurrentModificationException.
     */
    public void removePage(int id) {
        for (Page page : pages) {
            if (page.getId() == id) {
                pages.remove(page);
                break;
            }
        }
    }

    public Vector<Page> getPages() {
        return pages;
    }

    /**
     * Compares against getId(), which may derive and fix a page's id on its first call; returns
     * null when no page matches.
     */
    public Page findPage(int id) {
        for (Page page : pages) {
            if (page.getId() == id) return page;
        }
        return null;
    }

    /**
     * Sets cache max age in milliseconds.
     */
    public final void setCacheMaxAge(long cacheMaxAge) {
        // Values under 10,000 ms are ignored and the old age is kept, e.g. passing 5000 leaves the
        // default 86,400,000.
        if (cacheMaxAge >= 10000L) {
            this.cacheMaxAge = cacheMaxAge;
        }
    }

    public final long getCacheMaxAge() {
        return this.cacheMaxAge;
    }

    public final void setTitle(String title) {
        this.title = title;
    }

    /**
     * Removes all the pages from the home screen
     */
    public void clearPages() {
        this.pages.removeAllElements();
    }

    @Deprecated
    public void setLegacyCache(String content) {
        legacyCache = content;
    }

    @Deprecated
    public String getLegacyCache() {
        return legacyCache;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setLoaded(boolean loaded){
        this.loaded = loaded;
    }

    public boolean isLoaded() {
        return loaded;
    }

    /**
     * Returns the first MixedSection met, scanning pages in list order and each page's sections in
     * order, or null if there is none.
     */
    public Section findMixedSection() {
        for (Page page : pages) {
            for (Section section : page.getSections()) {
                if (section instanceof MixedSection) return section;
            }
        }
        return null;
    }

    /**
     * Only the first page holding oldSection is changed; if no page holds it, nothing happens.
     */
    public void replaceSection(Section oldSection, Section newSection) {
        for (Page page : pages) {
            if (page.containsSection(oldSection)) {
                page.replaceSection(oldSection, newSection);
                break;
            }
        }
    }

}
