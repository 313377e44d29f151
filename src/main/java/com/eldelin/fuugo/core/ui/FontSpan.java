/*
 * Text span that measures and draws its text in a font asset. Each asset path is loaded once and
 * kept in a static cache of up to 12 typefaces shared by all spans.
 */
package com.eldelin.fuugo.core.ui;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.support.v4.util.LruCache;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

public class FontSpan extends MetricAffectingSpan
{
	private static LruCache<String, Typeface> cache = new LruCache<String, Typeface>(12);
	
    private Typeface typeface;
    
    public FontSpan(Context context, String typeface)
    {
        this.typeface = cache.get(typeface);
        
        if (this.typeface == null)
        {
        	this.typeface = Typeface.createFromAsset(context.getApplicationContext().getAssets(), typeface);
        	cache.put(typeface, this.typeface);
        }
    }

    @Override
	public void updateMeasureState(TextPaint p)
	{
		p.setTypeface(typeface);
		
		// The typeface is set in both the measure state and the draw state, so layout widths match
		// the drawn glyphs. Subpixel positioning is turned on in each.
		p.setFlags(p.getFlags() | Paint.SUBPIXEL_TEXT_FLAG);
	}

	@Override
	public void updateDrawState(TextPaint tp)
	{
		tp.setTypeface(this.typeface);
		
		tp.setFlags(tp.getFlags() | Paint.SUBPIXEL_TEXT_FLAG);
	}    
}
