/*
 * Presents several adapters as one list, putting a header row before each section. locate turns a
 * flat position into a section and a row within it, and getItem, getItemViewType and getView all
 * go through it. Positions are walked on every call, so sections can change their counts between
 * calls. Two view types keep recycled header views apart from section rows.
 */
package com.talnora.android.followme;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Sections one after another, each a header row and then its adapter's rows. Positions count the
 * headers; headers can't be clicked.
 */
public class SeparatedListAdapter extends BaseAdapter {

	private Context ctx;
	private List<String> headers = new ArrayList<String>();
	private List<Adapter> sections = new ArrayList<Adapter>();

	public SeparatedListAdapter(Context ctx) {
		this.ctx = ctx;
	}

	public void addSection(String header, Adapter adapter) {
		headers.add(header);
		sections.add(adapter);
	}

	public int getCount() {
		int count = 0;
		for (Adapter section : sections) {
			// Each section adds one for its header; sections of 2 and 3 rows give a count of 7.
			count += 1 + section.getCount();
		}
		return count;
	}

	/**
	 * The section holding position, and in it the row: -1 for its header.
	 */
	private int[] locate(int position) {
		// With sections of 2 and 3 rows, position 3 skips the first section (size 3), leaving 0,
		// so it gives {1, -1}, the second header; position 4 gives {1, 0}.
		for (int i = 0; i < sections.size(); i++) {
			int size = 1 + sections.get(i).getCount();
			if (position < size) {
				return new int[] {i, position - 1};
			}
			position -= size;
		}
		// Thrown only for a position at or past getCount.
		throw new IndexOutOfBoundsException();
	}

	public Object getItem(int position) {
		int[] at = locate(position);
		return at[1] < 0 ? headers.get(at[0]) : sections.get(at[0]).getItem(at[1]);
	}

	public long getItemId(int position) {
		// The id is just the flat position, header rows included.
		return position;
	}

	@Override
	public int getViewTypeCount() {
		// Headers are type 0 and all section rows type 1, so a recycled header is only passed back
		// for a header. That is what makes the TextView cast below hold.
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		return locate(position)[1] < 0 ? 0 : 1;
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		return getItemViewType(position) != 0;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		int[] at = locate(position);
		if (at[1] >= 0) {
			// Section rows all share type 1, so convertView may come from another section's
			// adapter.
			return sections.get(at[0]).getView(at[1], convertView, parent);
		}
		TextView header = (TextView) convertView;
		if (header == null) {
			header = new TextView(ctx);
			header.setTextColor(Color.WHITE);
			header.setPadding(8, 4, 8, 4);
			// Styling is set only when the view is first made; a reused header keeps it and only
			// gets new text.
			header.setBackgroundDrawable(ListUtils.getListSeparatorImage(ctx));
		}
		header.setText(headers.get(at[0]));
		return header;
	}
}
