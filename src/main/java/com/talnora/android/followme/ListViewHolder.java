/*
 * Holds references to a list row's title and image views.
 */
package com.talnora.android.followme;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * The views of one list row, kept in its tag.
 */
public class ListViewHolder {
	TextView listTitle;
	ImageView listImage;
}
