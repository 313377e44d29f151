/*
 * Text view that takes its typeface from a font asset named in the custom font attribute. Both
 * attribute-taking constructors read the name and load it through TypefaceLoader's shared cache.
 * An empty or absent name leaves the default typeface, and a name not ending in .ttf or .otf
 * throws IllegalArgumentException during inflation.
 */
package com.eldelin.fuugo.core.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.TextView;

import com.eldelin.fuugo.core.CoreResources;

public class FontTextView extends TextView
{
	public FontTextView(Context context)
	{
		super(context);
	}

	public FontTextView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		
		loadFontFromAttributes(context, attrs);
	}

	public FontTextView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);

		loadFontFromAttributes(context, attrs);
	}

	private void loadFontFromAttributes(Context context, AttributeSet attrs)
	{
		TypedArray attributeArray = context.obtainStyledAttributes(attrs, CoreResources.Styleable.Fonts);

		String typeface = attributeArray.getString(CoreResources.Styleable.Fonts_font);
		// The array is recycled only after the string has been read from it, since it cannot be
		// used once recycled.
		attributeArray.recycle();
		
		if (validateFontName(typeface))
		{
			setTypeface(TypefaceLoader.loadTypeface(context, typeface));
		}
	}
	
	private static boolean validateFontName(String typeface)
	{
		if (typeface == null || typeface.isEmpty())
		{
			return false;
		}
		
		if (!typeface.endsWith(".ttf") && !typeface.endsWith(".otf"))
		{
			throw new IllegalArgumentException("Invalid typeface name: (must end with .ttf or .otf) " + typeface);
		}
		
		return true;
	}
}
