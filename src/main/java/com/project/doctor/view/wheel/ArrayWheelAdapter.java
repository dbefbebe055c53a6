package com.project.doctor.view.wheel;

import android.content.Context;

/** The items of a {@link WheelViewNew}, shown as their toString(). */
public class ArrayWheelAdapter<T> {

	private final T[] items;

	public ArrayWheelAdapter(Context context, T[] items) {
		// The array is kept as given, so later changes to it show after the next setViewAdapter().
		this.items = items;
	}

	public int getItemsCount() {
		return items.length;
	}

	public CharSequence getItemText(int index) {
		T item = items[index];
		// A null item shows as empty text.
		return item == null ? "" : item.toString();
	}
}
