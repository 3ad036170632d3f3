/*
 * Backs a sticky-header list of cities. getView shows each City's Name in the platform's one-line
 * row. getHeaderView and getHeaderId both derive their value from the name's first letter through
 * getHeaderText. The list reference is held rather than copied, so a caller that changes it should
 * pass it through restore to refresh the rows.
 */
package com.ralledex.fansv5.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralledex.fansv5.message.City;

import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

/**
 * City rows in the given order, one name per row. Each row's header is the first letter of its
 * name, so neighbouring rows that start alike share one sticky header.
 */
public class CityListItemAdapter extends BaseAdapter implements StickyListHeadersAdapter {

    private LayoutInflater mInflater;
    private List<City> mCities;

    public CityListItemAdapter(Context context, List<City> cities) {
        mInflater = LayoutInflater.from(context);
        mCities = cities;
    }

    /**
     * Replaces the rows with the given list.
     */
    public void restore(List<City> cities) {
        mCities = cities;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mCities.size();
    }

    @Override
    public Object getItem(int position) {
        return mCities.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions serve as ids, so ids do not follow a city when restore replaces the list.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(android.R.layout.simple_list_item_1, parent, false);
        }
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(mCities.get(position).Name);
        return convertView;
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        TextView header = (TextView) convertView;
        if (header == null) {
            header = new TextView(parent.getContext());
            // 4 dp in pixels: at density 2 that is 8 px on the top, right and bottom, and 32 px on
            // the left.
            int padding = (int) (parent.getResources().getDisplayMetrics().density * 4);
            header.setPadding(padding * 4, padding, padding, padding);
            header.setBackgroundColor(Color.LTGRAY);
            header.setTextColor(Color.DKGRAY);
        }
        header.setText(getHeaderText(position));
        return header;
    }

    @Override
    public long getHeaderId(int position) {
        // The id is the upper-case letter's char code, e.g. "b" and "B" both give 66, so the two
        // cases share a header.
        return getHeaderText(position).charAt(0);
    }

    String getHeaderText(int position) {
        // A city's Name must not be empty, because substring(0, 1) would throw; upper-casing uses
        // the default locale.
        return mCities.get(position).Name.substring(0, 1).toUpperCase();
    }
}
