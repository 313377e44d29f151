package com.eldelin.fuugo.core.ui;

import android.content.Context;
import android.graphics.Typeface;

import java.security.InvalidParameterException;
import java.util.Hashtable;

public class TypefaceLoader
{
	/**
	 * Keyed by asset filename. Entries are never removed, so a typeface stays loaded for the life
	 * of the process.
	 */
	private static Hashtable<String, Typeface> cache = new Hashtable<String, Typeface>();
	
	/**
	 * Returns the requested typeface from the assets directory
	 * 
	 * @param context A valid {@link Context}
	 * @param filename Filename of the desired typeface without the enclosing asset directory, example "Roboto-Bold.ttf"
	 * @return Requested typeface is returned
	 * @throws InvalidParameterException if typeface is not found or can't be created from specified <em>filename</em>
	 */
	public static Typeface loadTypeface(Context context, String filename)
	{
		Typeface retVal;
		
		if (cache.containsKey(filename))
		{
			retVal = cache.get(filename);
		}
		else
		{
			retVal = Typeface.createFromAsset(context.getAssets(), filename);
			
			// A null result throws instead of being cached, so a later call tries the asset again.
			if (retVal == null)
			{
				throw new InvalidParameterException("Typeface not found or can't be created: " + filename);
			}
			
			cache.put(filename, retVal);
		}
		
		return retVal;
	}
}
