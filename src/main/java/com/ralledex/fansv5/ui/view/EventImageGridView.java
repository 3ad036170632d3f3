/*
 * Lays out an event's images: one image at a large size fitted to its aspect ratio, otherwise rows
 * of up to three square cropped cells. setImages copies the list, detaches the shown image views
 * into a pool and builds the new layout, taking views from the pool through getFreeImageView. Each
 * cell's click reports its index in the list to the Delegate.
 */
package com.ralledex.fansv5.ui.view;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.applidium.shutterbug.FetchableImageView;
import com.ralledex.fansv5.R;
import com.ralledex.fansv5.utils.ImageUtils;
import com.ralledex.fansv5.utils.Size;

import java.util.ArrayList;

public class EventImageGridView extends LinearLayout
{
	public static class ItemInfo
	{
		public String url;
		public Size imageSize;
		public Object tag;
	}
	
	Drawable placeHolder;
	int itemsPerRow;
	int itemSize;
	int itemSizeSingle;
	int itemMargin;
	
	ArrayList<FetchableImageView> showingViews = new ArrayList<FetchableImageView>();
	ArrayList<FetchableImageView> viewPool = new ArrayList<FetchableImageView>();
	ArrayList<ItemInfo> images = new ArrayList<ItemInfo>();
	
	Delegate delegate;
	
	public EventImageGridView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		
		// Sizes are in dp scaled by density; at density 2.0 a cell is 160 px, a single image 320
		// px and the gap 8 px.
		float deviceScale = context.getResources().getDisplayMetrics().density;
		
		placeHolder = getResources().getDrawable(R.drawable.image_holder);
		itemsPerRow = 3;
		itemSize = (int)(80 * deviceScale);
		itemSizeSingle = (int)(160 * deviceScale);
		itemMargin = (int)(4 * deviceScale);
		
		setOrientation(LinearLayout.VERTICAL);
	}
	
	public ArrayList<ItemInfo> getImages()
	{
		return images;
	}
	public void setImages(ArrayList<ItemInfo> images)
	{
		// Copied, so later changes to the caller's list don't reach the grid.
		this.images.clear();
		this.images.addAll(images);
		
		// Views sit inside row layouts, so each is detached from its own parent before the rows
		// are dropped and the views pooled.
		for(View v : showingViews)
		{
			((ViewGroup)v.getParent()).removeView(v);
		}
		removeAllViews();
		viewPool.addAll(showingViews);
		showingViews.clear();
		
		if(images.size() == 1)
		{
			int imageWidth = itemSizeSingle;
			int imageHeight = itemSizeSingle;
			// With a known size the view takes the dimensions of the rect getFitInRect fills for
			// the image within the square bound; without one it stays square.
			if(images.get(0).imageSize != null)
			{
				Rect rcBound = new Rect(0, 0, itemSizeSingle, itemSizeSingle);
				Rect rcOrg = new Rect(0, 0, images.get(0).imageSize.width, images.get(0).imageSize.height);
				Rect rcFitIn = new Rect();
				ImageUtils.getFitInRect(rcBound, rcOrg, rcFitIn, false);
				imageWidth = rcFitIn.width();
				imageHeight = rcFitIn.height();
			}
			FetchableImageView v = getFreeImageView(0, imageWidth, imageHeight, ImageView.ScaleType.FIT_CENTER);
			addView(v);
			showingViews.add(v);
		}
		else
		{
			// Example: five images give row 0 with indices 0 to 2 and row 1 with 3 and 4; later
			// rows get a top gap and later cells a left gap.
			for(int i = 0, row = 0; i < images.size(); row++)
			{
				LinearLayout layout = new LinearLayout(getContext());
				layout.setOrientation(LinearLayout.HORIZONTAL);
				layout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
				addView(layout);
				if(row != 0)
				{
					((LinearLayout.LayoutParams)layout.getLayoutParams()).setMargins(0, itemMargin, 0, 0);
				}
				for(int j = 0; j < itemsPerRow && i < images.size(); i++, j++)
				{
					FetchableImageView v = getFreeImageView(i, itemSize, itemSize, ImageView.ScaleType.CENTER_CROP);
					layout.addView(v);
					showingViews.add(v);
					if(j != 0)
					{
						((LinearLayout.LayoutParams)v.getLayoutParams()).setMargins(itemMargin, 0, 0, 0);
					}
				}
			}
		}
		requestLayout();
	}
	
	FetchableImageView getFreeImageView(final int index, int width, int height, ImageView.ScaleType scaleType)
	{
		FetchableImageView v = null;
		// The click listener keeps this index, which is the item's position in images.
		final String url = images.get(index).url;
		if(viewPool.size() > 1)
		{
			v = viewPool.remove(0);
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)v.getLayoutParams();
			lp.width = width;
			lp.height = height;
			// A pooled cell may have had a row's left gap; the caller sets one again where due.
			lp.setMargins(0, 0, 0, 0);
		}
		else
		{
			v = new FetchableImageView(getContext());
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(width, height);
			v.setLayoutParams(lp);
		}
		// Applied on both paths so a pooled view starts out like a new one.
		v.setPadding(0, 0, 0, 0);
		v.setScaleType(scaleType);
		v.setImage(url, placeHolder, width, height);
		v.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v)
			{
				if(delegate != null)
				{
					delegate.didImageSelected(EventImageGridView.this, index);
				}
			}
		});
		return v;
	}
	
	/**
	 * Receives the index of the tapped cell in the list given to setImages.
	 */
	public static interface Delegate
	{
		public void didImageSelected(EventImageGridView view, int index);
	}
}
