/*
 * A named, indexed page holding an ordered list of sections, with a numeric id that is either
 * parsed from a type id string or derived from the page's content. HomeScreen looks pages up by
 * that id and swaps sections through replaceSection.
 */
package com.eldelin.fuugo.e.a.homescreen;

import com.eldelin.fuugo.catalog.media.ContentItem;

import java.util.Vector;

public class Page {

    private Vector<Section> sections = new Vector<Section>();
    /**
     * -1 means not yet known, and getId then derives the id.
     */
    private int id = -1;
    private String subtitle = "";

    private final String name;
    private final int index;

    @Deprecated private String legacyTitle = null;

    @Deprecated public Page(String name, int index) {
        this.name = name;
        this.index = index;
    }

    public Page(String name, int index, String typeId) {
        this.name = name;
        this.index = index;
        try {
            // Strips every character except digits, '.', '+' and '-' before parsing, e.g. "page7"
            // gives 7, while "v1.2" leaves "1.2", parseInt throws and id stays -1, as it also does
            // for a null typeId.
            id = Integer.parseInt(typeId.replaceAll("[^0-9.+-]", ""));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getSubtitle() {
        return subtitle;
    }

    @Override
    public String toString() {
        return "Page@name=" + name + ", sections=" + sections.size() + ", id=" + id;
    }

    public String getName() {
        return name;
    }

    public int getId() {
        // The derived id is kept after the first call, so sections added later do not change it.
        if (id == -1) computeId();
        return id;
    }

    private void computeId() {
        StringBuffer combined = new StringBuffer();
        combined.append(name);
        for (Section section : sections) {
            combined.append(section.getProperty(ContentItem.MetadataKey.TITLE));
        }
        // Hash of the name followed by each section's TITLE property, e.g. name "Home" with
        // sections titled "A" and "B" hashes "HomeAB".
        id = combined.toString().hashCode();
    }

    public Vector<Section> getSections() {
        return sections;
    }

    public Section findSection(int id) {
        for (Section section : sections) {
            if (section.getNumericId() == id) return section;
        }
        return null;
    }

    public void addSection(Section section) {
        sections.add(section);
    }

    public int getIndex() {
        return index;
    }

    @Deprecated
    public String getLegacyTitle() {
        return legacyTitle != null ? legacyTitle : "";
    }

    public boolean containsSection(Section section) {
        return sections.contains(section);
    }

    public void replaceSection(Section oldSection, Section newSection) {
        if (sections.contains(oldSection)) {
            // Inserting at the old index pushes oldSection one place right, and removing it leaves
            // newSection in its slot, e.g. [A,B,C] with B replaced by X becomes [A,X,B,C] and then
            // [A,X,C].
            sections.insertElementAt(newSection, sections.indexOf(oldSection));
            sections.remove(oldSection);
        }
    }

}
