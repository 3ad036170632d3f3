/*
 * Grid of picked-image thumbnails followed by an add button, holding at most nine images. Cells
 * are fixed-size views reused from a pool, each tagged with a holder that keeps its image path,
 * delete button and running animation. Adding or deleting updates itemViews and then animates each
 * affected cell, and the add button, to the slot getItemRect computes from its index and the
 * current width; onMeasure sizes the view to fit those slots.
 */
package com.ralledex.fansv5.ui.view;

import android.animation.Animator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ralledex.fansv5.R;
import com.ralledex.fansv5.utils.CommonUtils;
import com.ralledex.fansv5.utils.ImageUtils;

import java.util.ArrayList;

public class PublishImagesGrid extends FrameLayout {
	public interface Delegate {
		public void didAddImageClick(PublishImagesGrid view, View addButton);
	}
	
	/**
	 * The add button occupies the slot after the last image only below this count; at the limit it
	 * is hidden and left out of measuring.
	 */
	static final int MAX_IMAGE_COUNT = 9;
	
	public Delegate delegate;

	int itemWidth;
	int itemHeight;
	
	View addBtn;
	Animator addBtnAnimator = null;

	/**
	 * itemViews holds the displayed cells in order, which is also the order getImagePathes
	 * returns; itemViewsPool holds detached cells for reuse.
	 */
	ArrayList<View> itemViews = new ArrayList<>();
	ArrayList<View> itemViewsPool = new ArrayList<>();
	LayoutInflater layoutInflater;

	class ItemViewHolder {
		public ImageView image;
		public View delBtn;
		public String imagePath;
		Animator animator;
	};

	
	public PublishImagesGrid(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// Measures one cell, allowing up to 1000 pixels each way, to learn the fixed cell size
		// every layout calculation uses; the cell then goes into the pool, so the first image
		// added reuses it.
		View itemView = getFreeItemView(null);
		itemView.measure(MeasureSpec.makeMeasureSpec(1000, MeasureSpec.AT_MOST),
				MeasureSpec.makeMeasureSpec(1000, MeasureSpec.AT_MOST));
		itemWidth = itemView.getMeasuredWidth();
		itemHeight = itemView.getMeasuredHeight();
		recycleItemView(itemView);
		
		addBtn = new RelativeLayout(context);
		addBtn.setLayoutParams(new LayoutParams(itemWidth, itemHeight));
		View addButton = layoutInflater.inflate(R.layout.event_publish_addbutton, (RelativeLayout)addBtn);
		addView(addBtn);
		
		addButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (delegate != null) {
					delegate.didAddImageClick(PublishImagesGrid.this, addBtn);
				}
			}
		});
	}
	
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);

		// Only a width change alters how many cells fit in a row, so only then are all cells moved
		// to their new slots.
		if (w != oldw) {
			for (int i = 0; i < itemViews.size(); i++) {
				Rect rcItem = getItemRect(i);
				moveViewToPosition(itemViews.get(i), rcItem.left, rcItem.top);
			}
			if (itemViews.size() < MAX_IMAGE_COUNT) {
				Rect rcItem = getItemRect(itemViews.size());
				moveViewToPosition(addBtn, rcItem.left, rcItem.top);
			}
		}
	}

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int itemNumber = itemViews.size();
        if (itemViews.size() < MAX_IMAGE_COUNT) {
        	itemNumber++;
        }
        int measureWidth = itemWidth * itemNumber + getPaddingLeft() + getPaddingRight();
        if (widthMode == MeasureSpec.AT_MOST) {
        	if (measureWidth < widthSize) {
        		widthSize = measureWidth;
        	}
        } else if (widthMode == MeasureSpec.UNSPECIFIED) {
        	widthSize = measureWidth;
        }
        
        // Example: cell width 100, no padding, three images so four cells, AT_MOST 300 wide: width
        // becomes 300, three cells fit per row, rows = (3 / 3) + 1 = 2, height 200.
        int itemsPerRow = (widthSize - getPaddingLeft() - getPaddingRight()) / itemWidth;
        if (itemsPerRow < 1) {
        	itemsPerRow = 1;
        }
        int rows = ((itemNumber - 1) / itemsPerRow) + 1;
        if (rows < 1) {
        	rows = 1;
        }
        int measureHeight = itemHeight * rows + getPaddingTop() + getPaddingBottom();
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST) {
        	if (measureHeight < heightSize) {
        		heightSize = measureHeight;
        	}
        } else if (heightMode == MeasureSpec.UNSPECIFIED) {
        	heightSize = measureHeight;
        }
        
    	// Passed down as EXACTLY so the frame ends up with exactly the computed size.
    	super.onMeasure(MeasureSpec.makeMeasureSpec(widthSize, MeasureSpec.EXACTLY),
    			MeasureSpec.makeMeasureSpec(heightSize, MeasureSpec.EXACTLY));
    }

	public ArrayList<String> getImagePathes() {
		ArrayList<String> pathes = new ArrayList<String>();
		if (itemViews.size() != 0) {
			for (View itemView : itemViews) {
				ItemViewHolder holder = (ItemViewHolder)(itemView.getTag());
				pathes.add(holder.imagePath);
			}
		}
		return pathes;
	}
	
	/**
	 * Paths beyond the ninth image are dropped, since addItemAnimate refuses them.
	 */
	public void addImagePathes(ArrayList<String> pathes) {
		if (pathes != null) {
			for (int i = 0; i < pathes.size(); i++) {
				addItemAnimate(getFreeItemView(pathes.get(i)));
			}
		}
		
	}

	private View getFreeItemView(String path) {
		View itemView;
		if (itemViewsPool.size() > 0) {
			itemView = itemViewsPool.remove(0);
		} else {
			itemView = new FrameLayout(getContext());
			itemView.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
			layoutInflater.inflate(R.layout.event_publish_image_item, (FrameLayout)itemView);

			final View itemViewCopy = itemView;
			ItemViewHolder itemViewHolder = new ItemViewHolder();
			itemViewHolder.image = (ImageView)(itemView.findViewById(R.id.image));
			itemViewHolder.delBtn = itemView.findViewById(R.id.btn_delete);
			itemViewHolder.delBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					removeItemAnimate(itemViewCopy);
				}
			});
			itemView.setTag(itemViewHolder);
		}

        ItemViewHolder holder = (ItemViewHolder)itemView.getTag();
        if (path != null) {
            // Decodes the file with twice the cell's width and height as the size arguments, and
            // records the path for getImagePathes.
            final Bitmap bmp = ImageUtils.decodeBitmap(path, 2,
                    itemWidth * 2, itemHeight * 2, Bitmap.Config.RGB_565, null, null);
			holder.image.setImageBitmap(bmp);
            holder.imagePath = path;
        }

		return itemView;
	}
	
	private void recycleItemView(View v) {
		removeView(v);
		
		ItemViewHolder holder = (ItemViewHolder)(v).getTag();
		holder.image.setImageBitmap(null);
		
		itemViewsPool.add(v);
	}
	
	private void removeItemAnimate(View v) {
		int i = 0;
		for (i = 0; i < itemViews.size(); i++) {
			if (v == itemViews.get(i)) {
				break;
			}
		}
		// A view not in itemViews, such as a second delete tap on a cell already removed, leaves i
		// at the size and nothing happens.
		if (i != itemViews.size()) {
			itemViews.remove(i);

			recycleItemView(v);			

			for (; i < itemViews.size(); i++) {
				View view = itemViews.get(i);
				Rect rcItem = getItemRect(i);
				moveViewToPosition(view, rcItem.left, rcItem.top);
			}

			if (itemViews.size() < MAX_IMAGE_COUNT) {
				// The add button may have been hidden when the grid was full, so it is shown again
				// before moving into the freed slot.
				addBtn.setVisibility(View.VISIBLE);
				Rect rcItem = getItemRect(itemViews.size());
				moveViewToPosition(addBtn, rcItem.left, rcItem.top);
			}			
		}
	}
	
	private boolean addItemAnimate(View v) {
		if (itemViews.size() >= MAX_IMAGE_COUNT) {
			return false;
		}
		
		itemViews.add(v);
		addView(v);
		
		// Before the first layout the width is 0, so positioning waits for onSizeChanged, which
		// lays out every cell when the width first changes.
		if (getWidth() > 0) {
			Rect rcItem = getItemRect(itemViews.size() - 1);
			moveViewToPosition(v, rcItem.left, rcItem.top);
		}
		if (itemViews.size() >= MAX_IMAGE_COUNT) {
			addBtn.setVisibility(View.GONE);
		} else if (getWidth() > 0) {
			Rect rcItem = getItemRect(itemViews.size());
			moveViewToPosition(addBtn, rcItem.left, rcItem.top);
		}
		
		return true;
	}
	
	/**
	 * Cancels the view's previous animation so two translations never overlap, then keeps the new
	 * animator on the add button's tag or in the cell's holder for the next cancel.
	 */
	private void moveViewToPosition(View v, int x, int y) {
		cancelViewAnimator(v);
		Animator ani = CommonUtils.translateViewAnimate(v, x, y, 200);
		if (v == addBtn) {
			addBtn.setTag(ani);
		} else {
			((ItemViewHolder)(v.getTag())).animator = ani;
		}
	}
	
	private void cancelViewAnimator(View v) {
		Animator ani;
		if (v == addBtn) {
			ani = (Animator)(v.getTag());
			v.setTag(null);
		} else {
			ani = ((ItemViewHolder)(v.getTag())).animator;
			((ItemViewHolder)(v.getTag())).animator = null;
		}
		if (ani != null) {
			ani.cancel();
		}
	}
	
	private Rect getItemRect(int index) {
		// Example: content width 300 and cell width 100 give three per row, so index 4 is column
		// 1, row 1, at (100, 100) plus padding. A width narrower than one cell still gets one
		// column.
		int itemsPerRow = (getWidth() - getPaddingLeft() - getPaddingRight()) / itemWidth;
		if (itemsPerRow < 1) {
			itemsPerRow = 1;
		}
		int col = index % itemsPerRow;
		int row = index / itemsPerRow;
		int x = getPaddingLeft() + itemWidth * col;
		int y = getPaddingTop() + itemHeight * row;
		return new Rect(x, y, x + itemWidth, y + itemHeight);
	}
}
