/*
 * Turns a tile style into a Metric that holds pixel sizes for one item in a section grid.
 * createDefaultMetrics reads column counts, aspect-ratio pairs and pager settings from the
 * context's resources, then picks one of five builders for the requested style. Most builders get
 * the item width by splitting the usable display width across columns, then derive the height from
 * an aspect ratio. The scaled builder instead splits a given frame width between image and text,
 * and the spec builder places title and description boxes as percentages of the image. The shared
 * helpers sizeForRatio, scaleByRatio and scaleToRatio do the rounding.
 */
package com.eldelin.fuugo.core.ui.metrics;

import android.content.Context;
import android.content.res.Resources;
import android.view.Display;
import android.view.WindowManager;

import com.eldelin.fuugo.core.CoreResources;
import com.eldelin.fuugo.catalog.media.ContentItem.ImageType;
import com.eldelin.fuugo.catalog.sections.ItemSpec;
import com.eldelin.fuugo.catalog.sections.Section.SectionLayout;
import com.eldelin.fuugo.catalog.sections.Section.TileStyle;

/**
 * Creates {@link Metric} instances. We need the context so that we can get the correct metrics
 * based on the resources that were loaded.
 */
public abstract class MetricFactory {

	/**
	 * Builds the Metric for one tile style, with the item spec used only by styles that lay out
	 * title and description boxes. The factory from defaultFactory hands every call to
	 * createDefaultMetrics.
	 */
	public abstract Metric createMetrics(final Context context, final TileStyle style,
			final ItemSpec itemSpec);

	/**
	 * Width is one column's share of the display from computeColumnWidth, and height follows the
	 * ratio rounded up. For example, a 300 px column at a 16:9 ratio gives 300 / 1.777… = 168.75,
	 * which becomes 169.
	 */
	protected static Metric createItemMetrics(final Context context, final TileStyle style,
			final SectionLayout layout, final int nroOfColumns, final int aspectRatioWidth,
			final int aspectRatioHeight, final ImageType imageType) {
		int width = computeColumnWidth(context, nroOfColumns);
		int height = sizeForRatio(aspectRatioWidth, aspectRatioHeight, width);
		return new Metric(style, layout, nroOfColumns, width, height, imageType);
	}

	/**
	 * Computes width and height the same way as createItemMetrics, but also passes the three
	 * display flags into the Metric.
	 */
	protected static Metric createFlaggedItemMetrics(final Context context, final TileStyle style,
			final SectionLayout layout, final int nroOfColumns, final int aspectRatioWidth,
			final int aspectRatioHeight, final ImageType imageType, final boolean hasDarkBorder,
			final boolean enableBackgroundOverlay, final boolean hasTitleSeparator) {
		int width = computeColumnWidth(context, nroOfColumns);
		int height = sizeForRatio(aspectRatioWidth, aspectRatioHeight, width);
		return new Metric(style, layout, nroOfColumns, width, height, imageType, hasDarkBorder,
				enableBackgroundOverlay, hasTitleSeparator);
	}

	/**
	 * Sizes are fractions of the given frame width, not of the display. With a frame of 1000, an
	 * image share of 0.6 and a text share of 0.4, the image is 600 wide and the text 400. At 16:9
	 * the image height is 600 / 1.777… = 337.5, rounded up to 338. The frame width and height are
	 * passed through unchanged.
	 */
	protected static Metric createScaledItemMetrics(final Context context, final TileStyle style,
			final SectionLayout layout, final int nroOfColumns, final int aspectRatioWidth,
			final int aspectRatioHeight, final ImageType imageType,
			final double textPercentWidth, final double imagePercentWidth,
			final int frameWidth, final int frameHeight) {
		int width = scaleByRatio(imagePercentWidth, frameWidth);
		int height = sizeForRatio(aspectRatioWidth, aspectRatioHeight, width);

		int textWidth = scaleByRatio(textPercentWidth, frameWidth);
		return new FrameMetric(style, layout, nroOfColumns, width, height, imageType, textWidth,
				frameWidth, frameHeight);
	}

	/**
	 * Sizes each cell like createItemMetrics, but returns a GridMetric that also carries a row
	 * count, so the grid has a fixed number of rows as well as columns.
	 */
	protected static Metric createFixedItemMetrics(final Context context, final TileStyle style,
			final SectionLayout layout, final int nroOfColumns, final int nroOfRows,
			final int aspectRatioWidth, final int aspectRatioHeight, final ImageType imageType) {
		int width = computeColumnWidth(context, nroOfColumns);
		int height = sizeForRatio(aspectRatioWidth, aspectRatioHeight, width);
		return new GridMetric(style, layout, nroOfColumns, nroOfRows, width, height, imageType);
	}

	/**
	 * itemSpec must be non-null, because its fields are read directly. The image takes the full
	 * column width, and its height follows the spec's own aspect ratio, not a resource ratio. The
	 * title and description positions and sizes come from that image box, as shown below.
	 */
	protected static Metric createSpecItemMetrics(final Context context, final TileStyle style,
			final SectionLayout layout, final int nroOfColumns, final int nroOfRows,
			final ImageType imageType, final ItemSpec itemSpec) {
		int width = computeColumnWidth(context, nroOfColumns);
		int height = sizeForRatio(itemSpec.aspectRatioWidth, itemSpec.aspectRatioHeight, width);
		// positions and sizes in the spec are percentages of the image size
		int titleLeft = (int) Math.ceil((double) width * itemSpec.titleLeftPercent / 100.0);
		// Each value is rounded up, so a fractional pixel never shrinks a box. For example, a 225
		// px image with a bottom percent of 10 gives 22.5, which becomes 23. Horizontal values
		// scale by width and vertical values by height.
		int titleBottom = (int) Math.ceil((double) height * itemSpec.titleBottomPercent / 100.0);
		int titleWidth = (int) Math.ceil((double) width * itemSpec.titleWidthPercent / 100.0);
		int titleHeight = (int) Math.ceil((double) height * itemSpec.titleHeightPercent / 100.0);
		int descriptionLeft = (int) Math.ceil((double) width * itemSpec.descriptionLeftPercent / 100.0);
		int descriptionBottom = (int) Math.ceil((double) height * itemSpec.descriptionBottomPercent / 100.0);
		int descriptionWidth = (int) Math.ceil((double) width * itemSpec.descriptionWidthPercent / 100.0);
		int descriptionHeight = (int) Math.ceil((double) height * itemSpec.descriptionHeightPercent / 100.0);
		// The image fills the whole computed cell, so its size is the same as the width and height
		// the boxes were measured against.
		int imageWidth = width;
		int imageHeight = height;

		return new BoxMetric(style, layout, nroOfColumns, nroOfRows, titleLeft, titleBottom,
				titleWidth, titleHeight, imageType, descriptionLeft, descriptionBottom,
				descriptionWidth, descriptionHeight, imageWidth, imageHeight, itemSpec.titleStyle,
				itemSpec.descriptionStyle, itemSpec.boxStyle);
	}

	/**
	 * Takes the raw display width and subtracts two horizontal page margins, one spacer between
	 * each pair of columns, two section paddings, and two focus borders per column. The rest is
	 * split evenly, and integer division drops any remainder. Example: display 1920, margin 48,
	 * spacer 16, padding 24, border 4, 4 columns gives (1920 − 96 − 48 − 48 − 32) / 4 = 424. A
	 * column count of zero makes the integer division throw ArithmeticException.
	 */
	private static int computeColumnWidth(final Context context, final int nroOfColumns) {
		Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE))
				.getDefaultDisplay();
		Resources res = context.getResources();
		return (display.getWidth() - res
				.getDimensionPixelSize(CoreResources.dimen.page_margin_horizontal) * 2
				- (nroOfColumns - 1) * res
						.getDimensionPixelSize(CoreResources.dimen.spacer_media_item_horizontal)
				- res.getDimensionPixelSize(CoreResources.dimen.padding_section_horizontal) * 2
				// 2 borders in each column
				- res.getDimensionPixelSize(CoreResources.dimen.media_item_focus_border_width) * 2
						* nroOfColumns) / nroOfColumns;
	}

	/**
	 * Multiplies, then casts, so the result is truncated toward zero rather than rounded. For
	 * example, 0.25 of 1000 is 250, and 0.333 of 1000 is 333.
	 */
	public static int scaleByRatio(double percentWidth, int frameWidth) {
		return (int) (frameWidth * percentWidth);
	}

	/**
	 * Returns the height that matches frameWidth at a width:height ratio, rounded up. For example,
	 * 4:3 with a width of 400 gives 400 / 1.333… = 300.
	 */
	public static int sizeForRatio(int width, int height, int frameWidth) {
		return (int) Math.ceil(frameWidth / aspectRatio(width, height));
	}

	/**
	 * The inverse of sizeForRatio: returns the width that matches frameHeight, rounded up. For
	 * example, 16:9 with a height of 90 gives 160.
	 */
	public static int scaleToRatio(int width, int height, int frameHeight) {
		return (int) Math.ceil(frameHeight * aspectRatio(width, height));
	}

	/**
	 * The cast makes the division floating point. Without it, integer division would turn 4:3 into
	 * 1 and 2:3 into 0.
	 */
	private static double aspectRatio(int width, int height) {
		return width / (double) height;
	}

	/**
	 * Each call returns a new stateless instance. Its createMetrics only delegates to
	 * createDefaultMetrics, and toString gives a fixed label.
	 */
	public static MetricFactory defaultFactory() {
		return new MetricFactory() {
			@Override
			public String toString() {
				return "MetricFactory@default";
			}

			@Override
			public Metric createMetrics(Context context, TileStyle params, ItemSpec itemSpec) {
				return createDefaultMetrics(context, params, itemSpec);
			}
		};
	}

	/**
	 * Reads every resource value up front on each call, even those the chosen style does not use.
	 * It then tests the style against each known constant in turn and hands the matching values to
	 * one builder. totalPageWidth is the single-column width, meaning the display minus margins,
	 * padding and one column's two borders, and the scaled and promo styles use it as their frame.
	 */
	protected static Metric createDefaultMetrics(final Context context, final TileStyle params,
			final ItemSpec itemSpec) {
		final Resources res = context.getResources();
		final int totalPageWidth = computeColumnWidth(context, 1);
		// These three constants are always false. They are passed as whichever flag arguments a
		// style leaves off, while some styles pass true literally in their place.
		final boolean DISABLE1 = false;
		final boolean DISABLE2 = false;
		final boolean DISABLE3 = false;

		// Column counts are integer resources, so the number of columns for each size class
		// depends on which resource set the context loaded.
		final int nroMolecularColumns = res.getInteger(CoreResources.integer.nro_of_columns_molecular);
		final int nroLilliputianColumns = res
				.getInteger(CoreResources.integer.nro_of_columns_lilliputian);
		final int nroTinyColumns = res.getInteger(CoreResources.integer.nro_of_columns_tiny);
		final int nroVerySmallColumns = res.getInteger(CoreResources.integer.nro_of_columns_very_small);
		final int nroSmallColumns = res.getInteger(CoreResources.integer.nro_of_columns_small);
		final int nroMediumColumns = res.getInteger(CoreResources.integer.nro_of_columns_medium);
		final int nroLargeColumns = res.getInteger(CoreResources.integer.nro_of_columns_large);
		final int nroEnormousColumns = res.getInteger(CoreResources.integer.nro_of_columns_enormous);
		// Five width/height pairs, v1 to v5, are shared across styles. Every style with a given
		// suffix uses the same ratio, so changing one resource resizes all of those styles at
		// once.
		final int recommended_aspect_ratio_width_v1 =
				res.getInteger(CoreResources.integer.bitmap_aspect_ratio_width_v1);
		final int recommended_aspect_ratio_height_v1 =
				res.getInteger(CoreResources.integer.bitmap_aspect_ratio_height_v1);
		final int recommended_aspect_ratio_width_v2 =
				res.getInteger(CoreResources.integer.bitmap_aspect_ratio_width_v2);
		final int recommended_aspect_ratio_height_v2 =
				res.getInteger(CoreResources.integer.bitmap_aspect_ratio_height_v2);
		final int recommended_aspect_ratio_width_v3 =
				res.getInteger(CoreResources.integer.bitmap_aspect_ratio_width_v3);
		final int recommended_aspect_ratio_height_v3 =
				res.getInteger(CoreResources.integer.bitmap_aspect_ratio_height_v3);
		final int recommended_aspect_ratio_width_v4 =
				res.getInteger(CoreResources.integer.bitmap_aspect_ratio_width_v4);
		final int recommended_aspect_ratio_height_v4 =
				res.getInteger(CoreResources.integer.bitmap_aspect_ratio_height_v4);
		final int recommended_aspect_ratio_width_v5 =
				res.getInteger(CoreResources.integer.bitmap_aspect_ratio_width_v5);
		final int recommended_aspect_ratio_height_v5 =
				res.getInteger(CoreResources.integer.bitmap_aspect_ratio_height_v5);
		final int pagerSmallColumnCount = res
				.getInteger(CoreResources.integer.pager_nro_of_columns_small);
		final int pagerMediumColumnCount = res
				.getInteger(CoreResources.integer.pager_nro_of_columns_medium);
		final int pagerRowCount = res.getInteger(CoreResources.integer.pager_nro_of_rows);

		// Matching uses reference equality against each constant. The first match returns, so any
		// style without a branch falls through to the exception at the end.
		if (params == TileStyle.MOLECULAR_16_TO_9_L3) {
			return createItemMetrics(context, params, SectionLayout.LAYOUT_3, nroMolecularColumns,
					recommended_aspect_ratio_width_v1, recommended_aspect_ratio_height_v1,
					ImageType.THUMBNAIL);
		} else if (params == TileStyle.MOLECULAR_SQUARE_L3) {
			// square bitmap
			return createFlaggedItemMetrics(context, params, SectionLayout.LAYOUT_3,
					nroMolecularColumns, 1, 1,
					ImageType.ICON, true, DISABLE2, DISABLE3);
		} else if (params == TileStyle.LILLIPUTIAN_2_TO_3_L5) {
			// All three flags are false here, so this Metric differs from a plain one only in that
			// the flags are set explicitly.
			return createFlaggedItemMetrics(context, params, SectionLayout.LAYOUT_5,
					nroLilliputianColumns,
					recommended_aspect_ratio_width_v4,
					recommended_aspect_ratio_height_v4,
					ImageType.POSTER, DISABLE1, DISABLE2, DISABLE3);
		} else if (params == TileStyle.LILLIPUTIAN_4_TO_3_L3) {
			return createItemMetrics(context, params, SectionLayout.LAYOUT_3, nroLilliputianColumns,
					recommended_aspect_ratio_width_v2, recommended_aspect_ratio_height_v2,
					ImageType.THUMBNAIL);
		} else if (params == TileStyle.LILLIPUTIAN_SQUARE_L11) {
			// square bitmap
			return createItemMetrics(context, params, SectionLayout.LAYOUT_11, nroLilliputianColumns,
					1, 1,
					ImageType.THUMBNAIL);
		} else if (params == TileStyle.TINY_4_TO_3_L3) {
			return createItemMetrics(context, params, SectionLayout.LAYOUT_3, nroTinyColumns,
					recommended_aspect_ratio_width_v2, recommended_aspect_ratio_height_v2,
					ImageType.THUMBNAIL);
		} else if (params == TileStyle.TINY_4_TO_3_L5) {
			return createFlaggedItemMetrics(context, params, SectionLayout.LAYOUT_5, nroTinyColumns,
					recommended_aspect_ratio_width_v2, recommended_aspect_ratio_height_v2,
					ImageType.THUMBNAIL, DISABLE1, DISABLE2, DISABLE3);
		} else if (params == TileStyle.TINY_16_TO_9_L2) {
			// This branch and the next turn on the first flag by passing a literal true, while the
			// other two flags stay false.
			return createFlaggedItemMetrics(context, params, SectionLayout.LAYOUT_2, nroTinyColumns,
					recommended_aspect_ratio_width_v1, recommended_aspect_ratio_height_v1,
					ImageType.THUMBNAIL,
					true, DISABLE2, DISABLE3);
		} else if (params == TileStyle.TINY_16_TO_9_L3) {
			return createFlaggedItemMetrics(context, params, SectionLayout.LAYOUT_3, nroTinyColumns,
					recommended_aspect_ratio_width_v1, recommended_aspect_ratio_height_v1,
					ImageType.THUMBNAIL,
					true, DISABLE2, DISABLE3);
		} else if (params == TileStyle.VERY_SMALL_4_TO_3_L1) {
			return createItemMetrics(context, params, SectionLayout.LAYOUT_1, nroVerySmallColumns,
					recommended_aspect_ratio_width_v2, recommended_aspect_ratio_height_v2,
					ImageType.THUMBNAIL);
		} else if (params == TileStyle.VERY_SMALL_SQUARE_L5) {
			// square bitmaps
			return createFlaggedItemMetrics(context, params, SectionLayout.LAYOUT_5,
					nroVerySmallColumns, 1, 1,
					ImageType.THUMBNAIL, DISABLE1, DISABLE2, DISABLE3);
		} else if (params == TileStyle.VERY_SMALL_SQUARE_L1) {
			// square bitmaps
			return createItemMetrics(context, params, SectionLayout.LAYOUT_1, nroVerySmallColumns, 1,
					1,
					ImageType.THUMBNAIL);
		} else if (params == TileStyle.SMALL_4_TO_3_L1) {
			return createItemMetrics(context, params, SectionLayout.LAYOUT_1, nroSmallColumns,
					recommended_aspect_ratio_width_v2, recommended_aspect_ratio_height_v2,
					ImageType.THUMBNAIL);
		} else if (params == TileStyle.SMALL_3_TO_1_L1) {
			return createItemMetrics(context, params, SectionLayout.LAYOUT_1, nroSmallColumns,
					recommended_aspect_ratio_width_v3, recommended_aspect_ratio_height_v3,
					ImageType.CATEGORY);
		} else if (params == TileStyle.SMALL_3_TO_1_L4) {
			return createItemMetrics(context, params, SectionLayout.LAYOUT_4, nroSmallColumns,
					recommended_aspect_ratio_width_v3, recommended_aspect_ratio_height_v3,
					ImageType.CATEGORY);
		} else if (params == TileStyle.SMALL_3_TO_1_L5) {
			return createFlaggedItemMetrics(context, params, SectionLayout.LAYOUT_5, nroSmallColumns,
					recommended_aspect_ratio_width_v3, recommended_aspect_ratio_height_v3,
					ImageType.CATEGORY,
					DISABLE1, DISABLE2, DISABLE3);
		} else if (params == TileStyle.SMALL_2_TO_3_L1) {
			return createItemMetrics(context, params, SectionLayout.LAYOUT_1, nroSmallColumns,
					recommended_aspect_ratio_width_v4, recommended_aspect_ratio_height_v4,
					ImageType.POSTER);
		} else if (params == TileStyle.SMALL_2_TO_3_L2) {
			return createItemMetrics(context, params, SectionLayout.LAYOUT_2, nroSmallColumns,
					recommended_aspect_ratio_width_v4, recommended_aspect_ratio_height_v4,
					ImageType.POSTER);
		} else if (params == TileStyle.SMALL_2_TO_3_L7) {
			return createItemMetrics(context, params, SectionLayout.LAYOUT_7, nroSmallColumns,
					recommended_aspect_ratio_width_v4, recommended_aspect_ratio_height_v4,
					ImageType.POSTER);
		} else if (params == TileStyle.SMALL_16_TO_9_L1) {
			return createItemMetrics(context, params, SectionLayout.LAYOUT_1, nroSmallColumns,
					recommended_aspect_ratio_width_v1, recommended_aspect_ratio_height_v1,
					ImageType.THUMBNAIL);
		} else if (params == TileStyle.SMALL_16_TO_9_L3) {
			return createItemMetrics(context, params, SectionLayout.LAYOUT_3, nroSmallColumns,
					recommended_aspect_ratio_width_v1, recommended_aspect_ratio_height_v1,
					ImageType.THUMBNAIL);
		} else if (params == TileStyle.SMALL_16_TO_9_L6) {
			return createItemMetrics(context, params, SectionLayout.LAYOUT_6, nroSmallColumns,
					recommended_aspect_ratio_width_v1, recommended_aspect_ratio_height_v1,
					ImageType.THUMBNAIL);
		} else if (params == TileStyle.SMALL_16_TO_9_L12) {
			return createItemMetrics(context, params, SectionLayout.LAYOUT_12, nroSmallColumns,
					recommended_aspect_ratio_width_v1, recommended_aspect_ratio_height_v1,
					ImageType.THUMBNAIL);
		} else if (params == TileStyle.SMALL_SQUARE_L1) {
			// 1:1 aspect ratio
			return createItemMetrics(context, params, SectionLayout.LAYOUT_1, nroSmallColumns, 1, 1,
					ImageType.THUMBNAIL);
		} else if (params == TileStyle.MEDIUM_16_TO_9_L6) {
			return createItemMetrics(context, params, SectionLayout.LAYOUT_6, nroMediumColumns,
					recommended_aspect_ratio_width_v1, recommended_aspect_ratio_height_v1,
					ImageType.THUMBNAIL);
		} else if (params == TileStyle.MEDIUM_16_TO_9_L5) {
			return createItemMetrics(context, params, SectionLayout.LAYOUT_5, nroMediumColumns,
					recommended_aspect_ratio_width_v1, recommended_aspect_ratio_height_v1,
					ImageType.THUMBNAIL);
		} else if (params == TileStyle.MEDIUM_16_TO_9_L1) {
			return createItemMetrics(context, params, SectionLayout.LAYOUT_1, nroMediumColumns,
					recommended_aspect_ratio_width_v1, recommended_aspect_ratio_height_v1,
					ImageType.THUMBNAIL);
		} else if (params == TileStyle.MEDIUM_4_TO_3_L1) {
			return createItemMetrics(context, params, SectionLayout.LAYOUT_1, nroMediumColumns,
					recommended_aspect_ratio_width_v2, recommended_aspect_ratio_height_v2,
					ImageType.THUMBNAIL);
		} else if (params == TileStyle.MEDIUM_4_TO_3_L6) {
			return createItemMetrics(context, params, SectionLayout.LAYOUT_6, nroMediumColumns,
					recommended_aspect_ratio_width_v2, recommended_aspect_ratio_height_v2,
					ImageType.THUMBNAIL);
		} else if (params == TileStyle.LARGE_GOOGLE_PLAY_APP_PROMO_L5) {
			// Uses a fixed 705:344 ratio instead of a resource pair. A 1000 px column gives 1000 ×
			// 344 / 705 = 487.94, rounded up to 488.
			return createFlaggedItemMetrics(context, params, SectionLayout.LAYOUT_5, nroLargeColumns,
					705, 344,
					ImageType.PREVIEW, DISABLE1, DISABLE2, DISABLE3);
		} else if (params == TileStyle.LARGE_ADVERTISEMENT_L10) {
			// Shares the fixed 705:344 ratio with the promo style above, but builds a plain Metric
			// with no flags.
			return createItemMetrics(context, params, SectionLayout.LAYOUT_10, nroLargeColumns, 705,
					344,
					ImageType.THUMBNAIL);
		} else if (params == TileStyle.LARGE_16_TO_9_L1) {
			return createItemMetrics(context, params, SectionLayout.LAYOUT_1, nroLargeColumns,
					recommended_aspect_ratio_width_v1, recommended_aspect_ratio_height_v1,
					ImageType.THUMBNAIL);
		} else if (params == TileStyle.LARGE_16_TO_9_L6) {
			return createItemMetrics(context, params, SectionLayout.LAYOUT_6, nroLargeColumns,
					recommended_aspect_ratio_width_v1, recommended_aspect_ratio_height_v1,
					ImageType.PREVIEW_WIDE);
		} else if (params == TileStyle.LARGE_16_TO_9_L7) {
			return createItemMetrics(context, params, SectionLayout.LAYOUT_7, nroLargeColumns,
					recommended_aspect_ratio_width_v1, recommended_aspect_ratio_height_v1,
					ImageType.PREVIEW_LARGE);
		} else if (params == TileStyle.LARGE_16_TO_9_MASKED) {
			return createItemMetrics(context, params, SectionLayout.LAYOUT_MASKED, nroLargeColumns,
					recommended_aspect_ratio_width_v1, recommended_aspect_ratio_height_v1,
					ImageType.PREVIEW);
		} else if (params == TileStyle.LARGE_4_TO_3_L7) {
			return createItemMetrics(context, params, SectionLayout.LAYOUT_7, nroLargeColumns,
					recommended_aspect_ratio_width_v2, recommended_aspect_ratio_height_v2,
					ImageType.PREVIEW);
		} else if (params == TileStyle.ENORMOUS_PROMO_L8) {
			// The resource string is parsed as a fraction of the page width for the image, and the
			// text gets the rest. For example, 0.6 gives the image 0.6 and the text 0.4. A string
			// that is not a number makes parseDouble throw NumberFormatException.
			final String promoWidthPercentStr = context.getResources()
					.getString(CoreResources.CoreStringRes.promo_width_percent);
			double wp = Double.parseDouble(promoWidthPercentStr);
			final double textPercentWidth = (1 - wp);
			final double imagePercentWidth2 = wp;
			final int frameWidth = totalPageWidth;
			// The frame height is worked out from the image's share of the width with the same
			// helpers that createScaledItemMetrics uses, so the frame is exactly as tall as the
			// image.
			final int frameHeight = sizeForRatio(recommended_aspect_ratio_width_v5,
					recommended_aspect_ratio_height_v5, scaleByRatio(imagePercentWidth2, frameWidth));
			return createScaledItemMetrics(context, params, SectionLayout.LAYOUT_8, nroEnormousColumns,
					recommended_aspect_ratio_width_v5, recommended_aspect_ratio_height_v5,
					ImageType.PREVIEW_LARGE,
					textPercentWidth, imagePercentWidth2, frameWidth, frameHeight);
		} else if (params == TileStyle.ENORMOUS_PROMO_L5) {
			return createFlaggedItemMetrics(context, params, SectionLayout.LAYOUT_5,
					nroEnormousColumns,
					recommended_aspect_ratio_width_v1,
					recommended_aspect_ratio_height_v1,
					ImageType.THUMBNAIL, DISABLE1, DISABLE2, DISABLE3);
		} else if (params == TileStyle.ENORMOUS_PROMO_L9) {
			// The image spans the full page width, and the text width is set to a quarter of it.
			// The frame height uses the same 1017:242 ratio and width as the image, so the two
			// heights match.
			return createScaledItemMetrics(context, params, SectionLayout.LAYOUT_9, nroEnormousColumns,
					1017, 242,
					ImageType.PREVIEW, /*textPercentWidth*/0.25f, /*imagePercentWidth*/1.0f,
					totalPageWidth,
					sizeForRatio(1017, 242, totalPageWidth));
		} else if (params == TileStyle.ENORMOUS_PROMO_BOX) {
			// Delegates box placement to the item spec, with a single row. A null itemSpec fails
			// inside createSpecItemMetrics.
			return createSpecItemMetrics(context, params, SectionLayout.LAYOUT_BOX,
					nroEnormousColumns,
					/*rowCount*/1,
					ImageType.PREVIEW_LARGE, itemSpec);
		} else if (params == TileStyle.SMALL_PAGER_SQUARE_L1) {
			// Pager styles take their column counts from the pager resources rather than the
			// size-class counts, and share one row count, so each page is a fixed grid.
			return createFixedItemMetrics(context, params, SectionLayout.LAYOUT_1,
					pagerSmallColumnCount, pagerRowCount, 1, 1,
					ImageType.THUMBNAIL);
		} else if (params == TileStyle.MEDIUM_PAGER_16_TO_9_L1) {
			return createFixedItemMetrics(context, params, SectionLayout.LAYOUT_1,
					pagerMediumColumnCount, pagerRowCount, recommended_aspect_ratio_width_v1,
					recommended_aspect_ratio_height_v1, ImageType.THUMBNAIL);
		} else if (params == TileStyle.MEDIUM_PAGER_16_TO_9_L7) {
			return createFixedItemMetrics(context, params, SectionLayout.LAYOUT_7,
					pagerMediumColumnCount, pagerRowCount, recommended_aspect_ratio_width_v1,
					recommended_aspect_ratio_height_v1, ImageType.THUMBNAIL);
		} else if (params == TileStyle.MEDIUM_PAGER_2_TO_3_L7) {
			return createFixedItemMetrics(context, params, SectionLayout.LAYOUT_7,
					pagerMediumColumnCount, pagerRowCount, recommended_aspect_ratio_width_v4,
					recommended_aspect_ratio_height_v4, ImageType.POSTER_LARGE);
		} else if (params == TileStyle.ENORMOUS_PAGER_BOX) {
			// The row count is taken from the pager row resource.
			return createSpecItemMetrics(context, params, SectionLayout.LAYOUT_BOX,
					nroEnormousColumns, /*rowCount*/pagerRowCount,
					ImageType.PREVIEW_LARGE, itemSpec);
		} else if (params == TileStyle.TV) {
			// Sized like the small category tiles, with the small column count and the v3 ratio,
			// but laid out with the TV section layout.
			return createItemMetrics(context, params, SectionLayout.LAYOUT_TV, nroSmallColumns,
					recommended_aspect_ratio_width_v3, recommended_aspect_ratio_height_v3,
					ImageType.CATEGORY);
		} else if (params == TileStyle.LARGE_PROMO_PRODUCT_L15) {
			return createItemMetrics(context, params, SectionLayout.LAYOUT_15, nroLargeColumns,
					recommended_aspect_ratio_width_v1, recommended_aspect_ratio_height_v1,
					ImageType.PREVIEW);
		} else if (params == TileStyle.ENORMOUS_PROMO_PRODUCT) {
			// Follows the same pattern as the promo style above, with the image share read from
			// its own string resource. The difference is that it uses the v1 ratio for both the
			// frame height and the image height.
			final String productWidthPercentStr = context.getResources()
					.getString(CoreResources.CoreStringRes.product_width_percent);
			double wp = Double.parseDouble(productWidthPercentStr);
			final double textPercentWidth = (1 - wp);
			final double imagePercentWidth2 = wp;

			final int frameWidth = totalPageWidth;
			final int frameHeight = sizeForRatio(recommended_aspect_ratio_width_v1,
					recommended_aspect_ratio_height_v1, scaleByRatio(imagePercentWidth2, frameWidth));
			return createScaledItemMetrics(context, params, SectionLayout.LAYOUT_13, nroEnormousColumns,
					recommended_aspect_ratio_width_v1, recommended_aspect_ratio_height_v1,
					ImageType.PREVIEW_LARGE,
					textPercentWidth, imagePercentWidth2, frameWidth, frameHeight);
		}
		// Reached by any style with no branch, and also by a null style, because every reference
		// comparison fails for null.
		throw new IllegalArgumentException("Unknown param: " + params);
	}
}
