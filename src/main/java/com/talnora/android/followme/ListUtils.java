/*
 * Gathers helpers that the list screens share. The collator is made once and reused, so every list
 * sorts by the same rules. Rows are inflated from generic_list_row. Image options show the default
 * profile photo while loading, for an empty URI and on failure. Section headers get their
 * background from the separator color.
 */
package com.talnora.android.followme;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.talnora.android.followme.tandd2014.R;

import java.text.Collator;

/**
 * What the list screens share: sorting, rows, image options and section headers.
 */
public class ListUtils {

	private static Collator collator;

	/**
	 * One shared collator that tells only base letters apart.
	 */
	public static Collator getCollator() {
		if (collator == null) {
			collator = Collator.getInstance();
			// PRIMARY strength ignores case and accents, so "a", "A" and "á" compare as equal.
			collator.setStrength(Collator.PRIMARY);
		}
		return collator;
	}

	public static View getListLayout(Context ctx) {
		// Inflated with no parent, so the row's root layout params from XML are not applied until
		// a list adds the row.
		return LayoutInflater.from(ctx).inflate(R.layout.generic_list_row, null);
	}

	public static DisplayImageOptions getListDisplayImageOptions() {
		// A new options object is built on every call.
		return new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.defaultprofilephoto)
				.showImageForEmptyUri(R.drawable.defaultprofilephoto)
				.showImageOnFail(R.drawable.defaultprofilephoto)
				.build();
	}

	public static Drawable getListSeparatorImage(Context ctx) {
		// A color resource loaded as a drawable comes back as a ColorDrawable of that color.
		return ctx.getResources().getDrawable(R.color.separator);
	}
}
