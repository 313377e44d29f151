/*
 * Gathers the screen values the UI needs in one process-wide instance: size class, density, pixel
 * size with the longer side first, diagonal in inches, and spacer sizes from resources.
 * create(Context) must run before getInstance(), and all screen fields are final, so they stay
 * fixed until create is called again. The instance also holds a list of Metric objects. getMetric2
 * and getMetric3 search that list by layoutType and otherwise ask the MetricFactory set through
 * setMetricFactory. The static helpers measure the real display, read the theme's action bar tag,
 * and find the widest adapter view, and they do not use the instance.
 */
package com.eldelin.fuugo.core.ui.metrics;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.Adapter;
import android.widget.FrameLayout;

import com.eldelin.fuugo.core.R;
import com.eldelin.fuugo.catalog.sections.ItemSpec;
import com.eldelin.fuugo.catalog.sections.Section;
import com.eldelin.fuugo.utils.Size;

import java.lang.reflect.Method;
import java.text.DecimalFormat;
import java.util.Vector;

/**
 * this class collects and calculates all ui relevant parts like screen size, screen density..
 */
public class ScreenMetrics {

	/**
	 * Stays null until create(); each create() call replaces it, along with its metric list and
	 * factory.
	 */
	private static ScreenMetrics instance = null;
	
	public final int screenWidth;
	public final int screenHeight;
	public final float density;
	public final String layoutSize;
	public final int densityDpi;
	public final String screenInches;
	public final String configName;
	
	private MetricFactory metricFactory = null;

	private ScreenMetrics(Context context) {
		
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		float density = dm.density;
		Configuration c = context.getResources().getConfiguration();
		// Masks the size bits out of screenLayout. Any value other than the four handled sizes,
		// including an undefined size, gives "unresolvable".
		if ((c.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_SMALL) { 
			this.layoutSize = "small";
		} else if ((c.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_NORMAL) { 
			this.layoutSize = "normal";
		} else if ((c.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE) { 
			this.layoutSize = "large";
		} else if ((c.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE) { 
			this.layoutSize = "xlarge";
		} else {
		     this.layoutSize = "unresolvable";
		}
		String configName = context.getString(R.string.config_name);
		
		this.configName = configName;
		this.density = density;
		this.densityDpi = dm.densityDpi;
		
		int w = display.getWidth();
		int h = display.getHeight();
		
		// Example: a portrait display of 1080x1920 gives screenWidth 1920 and screenHeight 1080,
		// the same values as in landscape.
		if (h > w) {
			// the longer side is taken as the width
			this.screenWidth = h;
			this.screenHeight = w;
		} else {
			this.screenWidth = w;
			this.screenHeight = h;
		}
		
		// Each side in inches is pixels divided by dpi, and the diagonal follows from Pythagoras.
		// Example: 1080/400 = 2.7 and 1920/400 = 4.8, so sqrt(7.29 + 23.04) ≈ 5.507, which is
		// formatted as "5.5\"".
		double x = Math.pow(dm.widthPixels / dm.xdpi, 2);
		double y = Math.pow(dm.heightPixels / dm.ydpi, 2);
		double screenInches = Math.sqrt(x + y);
		String inchesStr = new DecimalFormat("#.#").format(screenInches) + "\"";
		this.screenInches = inchesStr;

		Resources res = context.getResources();
		
		// Set to 0 here rather than read from resources like the spacers below it.
		marginWidth = 0;
		smallSpacer = res.getDimensionPixelSize(R.dimen.spacer_small);
		bigSpacer = res.getDimensionPixelSize(R.dimen.spacer_medium);
		mediaItemVerticalSpacer = res.getDimensionPixelSize(R.dimen.spacer_media_item_vertical);
		mediaItemHorizontalSpacer = res.getDimensionPixelSize(R.dimen.spacer_media_item_horizontal);
		sectionPadding = res.getDimensionPixelSize(R.dimen.padding_section_horizontal);
	}
	
	/**
	 * Builds the instance and logs its values. A later call drops the previous instance, so any
	 * metrics and factory set on it must be set again.
	 */
	public static void create(Context context) {
		instance = new ScreenMetrics(context);
		instance.printDetails();
	}
	
	public static ScreenMetrics getInstance () {
		// Throws IllegalStateException rather than returning null when create() has not run.
		if (instance == null) {
			
			throw new IllegalStateException("You must call create() first!");
		}
		
		return instance;
	}

	public final int marginWidth;
	public final int smallSpacer;
	public final int bigSpacer;
	public final int mediaItemVerticalSpacer;
	public final int mediaItemHorizontalSpacer;
	public final int sectionPadding;
	
	/**
	 * The metric list changes only through addMetric and clearMetrics.
	 */
	private Vector<Metric> metrics = new Vector<Metric>();
	
	public void setMetricFactory(MetricFactory metricFactory) {
		Log.i("Face", "setMetricFactory() - " + metricFactory);
		this.metricFactory = metricFactory;
	}
	
	/**
	 * Same as getMetric2 with a null ItemSpec, which is passed on to the factory when no stored
	 * metric matches.
	 */
	public Metric getMetric3(Context context, Section.TileStyle layoutType) {
		return getMetric2(context, layoutType, null);
	}
	
	/**
	 * Returns the first stored metric with this layoutType. Only when none matches does it require
	 * a factory, throwing IllegalStateException if none is set, and return what createMetrics
	 * builds. That result is not added to the list here.
	 */
	public Metric getMetric2(Context context, Section.TileStyle layoutType, ItemSpec spec) {
		Metric result = findMetric(layoutType);
		
		if (result == null) {
			if (metricFactory == null) {
				throw new IllegalStateException("Invalid MetricFactory! you must call setMetricFactory() first!");
			}
			result =  metricFactory.createMetrics(context, layoutType, spec);
			Log.i("Face", "getMetric() - new Metric created: " + result);
		}

		return result;
	}
	
	/**
	 * Scans the list in insertion order and compares layoutType by reference. If two metrics share
	 * a layoutType, only the first is ever found.
	 */
	private Metric findMetric (Section.TileStyle layoutType) {
		
		for (Metric metric : metrics) {
			if (metric.layoutType == layoutType) {
				return metric;
			}
		}
		
		return null;
	}
	
	public boolean hasMetric (Section.TileStyle layoutType) {
		return findMetric(layoutType) != null;
	}
	
	
	public void addMetric(Metric metric) {
		Log.i("Face", "addMetric() - " + metric);
		metrics.add(metric);
	}
	
	public void clearMetrics() {
		Log.i("Face", "clearMetrics()");
		metrics.clear();
	}
	
	private void printDetails() {
		Log.i("Face", "print()");
		Log.i("Face", "... screen layout size: " + layoutSize);
		Log.i("Face", "... density: " + density + " - " + getDensityName());
		Log.i("Face", "... screen size in inches: " + this.screenInches);
		Log.i("Face", "... screen width: " + screenWidth);
		Log.i("Face", "... screen height: " + screenHeight);
		Log.i("Face", "... config.xml name: " + configName);
		Log.i("Face", "... margin width: " + marginWidth);
		Log.i("Face", "... small spacer width: " + smallSpacer);
		Log.i("Face", "... big spacer width: " + bigSpacer);
		Log.i("Face", "... media item vertical spacer width: " + mediaItemVerticalSpacer);
		Log.i("Face", "... media item horizontal spacer width: " + mediaItemHorizontalSpacer);
	}

	public String getDensityName() {
		// Compares the float density for exact equality. Any value strictly between 1 and 1.5
		// counts as tvdpi, and a density such as 2.625 gives "unresolvable: 2.625".
		return density == 0.5 ? "ldpi" : 
				density == 1 ? "mdpi" : 
				density > 1 && density < 1.5 ? "tvdpi" :
				density == 1.5 ? "hdpi" : 
				density == 2 ? "xhdpi" : 
				density == 3 ? "xxhdpi" : 
				density == 4 ? "xxxhdpi" : "unresolvable: " + density;
	}
	
	/**
	 * returns the real size of the screen in pixels
	 */
	public static Size getScreenSize(Activity context) {
		// Unlike the constructor, the width and height are not swapped here, so the result follows
		// the current orientation.
		Display display = context.getWindowManager().getDefaultDisplay();
		DisplayMetrics dm = new DisplayMetrics();
		display.getMetrics(dm);
		int w = dm.widthPixels;
		int h = dm.heightPixels;
		int sdk = android.os.Build.VERSION.SDK_INT;
		// On API 14 to 16 the raw size comes from getRawWidth and getRawHeight. From API 17 on,
		// getRealSize is used instead. If either lookup throws, the values from getMetrics are
		// kept.
		if (sdk >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH && sdk < android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
			// hidden API, looked up by reflection
			try {
				Method mGetRawW = Display.class.getMethod("getRawWidth");
				w = (Integer) mGetRawW.invoke(display);
				Method mGetRawH = Display.class.getMethod("getRawHeight");
				h = (Integer) mGetRawH.invoke(display);
			} catch (Exception e) {
				// keep the values found so far
			}
		}
		if (sdk >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
			try {
				Point point = new Point();
				Method getRealSize = Display.class.getMethod("getRealSize", Point.class);
				getRealSize.invoke(display, point);
				w = point.x;
				h = point.y;
			} catch (Exception e) {
				// keep the values found so far
			}
		}
		return new Size(w, h);
	}	
	
	/**
	 * reads the theme's tag attribute to tell whether an action bar is shown
	 */
	public static boolean hasActionBar (Context context) {
		// Only the custom and overlay tags return true. Any other tag, and an unresolved attribute
		// whose string is null, return false.
		TypedValue value = new TypedValue();
		context.getTheme().resolveAttribute(R.attr.tag, value, true);
		
		if ("action_bar_custom".equals(value.string)) {
			return true;
		} else if ("action_bar_overlay".equals(value.string)) {
			return true;
		} else if ("action_bar_no".equals(value.string)) {
			return false;
		} 
		
		return false;
	}
	
	/**
	 * measures every view of the adapter and returns the widest one
	 */
	public static int getMaxItemWidth (Context context, Adapter adapter) {
		int maxWidth = 0;
		View itemView = null;
		// The same parent is passed to every getView call, and the previous item view is passed
		// back as the view to recycle.
		final FrameLayout TEMP_LAYOUT = new FrameLayout(context);
		int count = adapter.getCount();
		for (int i = 0; i < count; i++) {
			
			itemView = adapter.getView(i, itemView, TEMP_LAYOUT);
			// measure(0, 0) passes an UNSPECIFIED spec with size 0, so each view reports the width
			// it wants. An empty adapter returns 0.
			itemView.measure(0, 0);
			int w = itemView.getMeasuredWidth();
			if (w > maxWidth) {
				maxWidth = w;
			} 
		}
		return maxWidth;
	}
}
