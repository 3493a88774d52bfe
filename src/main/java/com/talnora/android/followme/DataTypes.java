/*
 * Holds list entry types. SortableListData picks one sort key that both its section letter and its
 * ordering use, so the section headers and the sort order agree.
 */
package com.talnora.android.followme;

import android.content.Context;

public class DataTypes {

	/**
	 * A list entry sorted and sectioned by sortText, or by name when sortText is empty.
	 */
	public static class SortableListData implements Comparable<SortableListData> {
		Context ctx;
		String name;
		String sortText;

		public SortableListData(Context ctx) {
			this.ctx = ctx;
		}

		private String sortKey() {
			// An empty sortText counts as missing; a null name then gives "".
			return sortText != null && sortText.length() > 0 ? sortText : (name != null ? name : "");
		}

		/**
		 * The upper-case first letter, or "#" when it is not a letter.
		 */
		public String getSection() {
			String key = sortKey();
			// For example "3M" or "" gives "#", and "émile" gives "É".
			if (key.length() == 0 || !Character.isLetter(key.charAt(0))) {
				return "#";
			}
			return key.substring(0, 1).toUpperCase();
		}

		public int compareTo(SortableListData other) {
			// Uses the shared PRIMARY-strength collator, so "Émile" and "emile" compare equal.
			return ListUtils.getCollator().compare(sortKey(), other.sortKey());
		}
	}
}
