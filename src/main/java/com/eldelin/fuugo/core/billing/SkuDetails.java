/*
 * Holds one product's details, parsed once from a JSON string; the raw text is kept for toString
 * and the parsed fields are exposed through getters.
 */
package com.eldelin.fuugo.core.billing;

import org.json.JSONException;
import org.json.JSONObject;

public class SkuDetails 
{
	private String productId;
	private String title;
	private String description;
	private String price;		
	private String json;
	private String type;
	
	public SkuDetails(String json) throws JSONException
	{
		this.json = json;
		// optString yields an empty string for any absent key, so only malformed JSON makes this
		// constructor throw; type is stored but has no getter.
		final JSONObject parsedJson = new JSONObject(this.json);
		productId = parsedJson.optString("productId");
		type = parsedJson.optString("type");
		price = parsedJson.optString("price");
		title = parsedJson.optString("title");
		description = parsedJson.optString("description");		
	}
	
	public String getProductId()
	{
		return productId;
	}
	
	public String getPrice()
	{
		return price;
	}
	
	public String getTitle()
	{
		return title;
	}
	
	public String getDescription()
	{
		return description;
	}
	
	public String toString()
	{
		return "SkuDetails@json=" + json;
	}
}
