/*
 * Holds one EPG page: its number, its channels, how many columns it should fill and how many days
 * it covers. EpgCollector reads items, itemsPerPage and slot. getItems returns the live vector, so
 * callers fill the page through it.
 */
package com.eldelin.fuugo.coremobile.ui.epg2;

import com.eldelin.fuugo.catalog.media.ContentItem;
import com.eldelin.fuugo.catalog.media.EpgChannel;

import java.util.Vector;

public class EpgPageData {
	
	public final int pageNumber;
	private final Vector<EpgChannel> items;
	
	private Vector<ContentItem> programs = null;
	
	private int itemsPerPage = 5;
	
	private int slot = 1;
	
	public EpgPageData(int pageNumber) {
		super();
		this.pageNumber = pageNumber;
		items = new Vector<EpgChannel>();
	}
	
	public void setItemsPerPage(int itemsPerPage) {
		this.itemsPerPage = itemsPerPage;
	}
	
	public int getItemsPerPage() {
		return itemsPerPage;
	}
	
	public Vector<EpgChannel> getItems() {
		return items;
	}
	
	@Override
	public String toString() {
		return "EpgPageData@pageNumber="+pageNumber+", items="+items.size();
	}
	
	public void setPrograms(Vector<ContentItem> programs) {
		this.programs = programs;
	}
	
	public Vector<ContentItem> getPrograms() {
		return programs;
	}
	
	public boolean containsProgram(ContentItem program) {
		return items.contains(program);
	}
	
	public void setSlot(int slot) {
		this.slot = slot;
	}
	
	/**
	 * Each call widens the collected range by one day; for example, slot 2 gives today and
	 * tomorrow.
	 */
	public void advanceSlot() {
		this.slot++;
	}
	
	public int getSlot() {
		return this.slot;
	}
	
}
