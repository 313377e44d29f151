/*
 * Button that takes its typeface from a font asset named in the custom font attribute of its XML
 * declaration. Both attribute-taking constructors read the name, check that it ends in .ttf or
 * .otf, and load it through TypefaceLoader's shared cache. An absent or empty name keeps the
 * default typeface.
 */
package com.eldelin.fuugo.core.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.Button;

import com.eldelin.fuugo.core.CoreResources;

public class FontButton extends Button
{

	/**
	 * When created from code there are no attributes, so the default typeface stays.
	 */
	public FontButton(Context context)
	{
		super(context);
	}

	public FontButton(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		loadFontFromAttributes(context, attrs);
	}

	public FontButton(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		loadFontFromAttributes(context, attrs);
	}

	private void loadFontFromAttributes(Context context, AttributeSet attrs)
	{
		TypedArray attributeArray = context.obtainStyledAttributes(attrs, CoreResources.Styleable.Fonts);

		String typeface = attributeArray.getString(CoreResources.Styleable.Fonts_font);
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
