/*
 * Gives a list view zero rows, so getItem and getView are not reached in normal use; the
 * constructor ignores its context.
 */
package com.ralledex.fansv5.utils;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * An adapter with no rows.
 */
public class EmptyAdapter extends BaseAdapter {
	public EmptyAdapter(Context context) {
	}

	@Override
	public int getCount() {
		return 0;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return null;
	}
}
