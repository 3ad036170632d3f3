/*
 * Settings row with an optional icon, title, info line, status text, badge, and either a check box
 * or an arrow. The constructor reads XML attributes into fields before the child views exist;
 * afterViews applies them once the views are bound, and the public setters and getters then act on
 * the child views directly, so they need the views bound first.
 */
package com.ralledex.fansv5.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralledex.fansv5.R;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.view_common_setting_item)
public class SettingsItemView extends RelativeLayout {
	@ViewById(R.id.icon)
    ImageView mIcon;
	
	@ViewById(R.id.item_title)
    TextView mTitle;
	
	@ViewById(R.id.item_info)
    TextView mInfo;
    
	@ViewById(R.id.item_status_text)
    TextView mStatusText;
	
	@ViewById(R.id.item_check_box)
    CheckBox mCheckBox;
	
	@ViewById(R.id.item_guide_arrow)
    ImageView mGuideArrow;
	
	@ViewById(R.id.item_badge)
    View mBadge;
	
	/**
	 * Attribute values held between the constructor and afterViews; the setters change the views,
	 * not these fields.
	 */
	int mAttrIcon;
	String mAttrItemTitle;
	String mAttrItemInfo;
	String mAttrStatusText;
	String mAttrStatusTextHint;
	boolean mAttrShowBadge;
	boolean mAttrShowCheckBox;
	boolean mAttrShowArrow;
	
	public SettingsItemView(Context context) {
		super(context);
        initialise(null);
	}

	public SettingsItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
        initialise(attrs);
	}

	public SettingsItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
        initialise(attrs);
	}
	
	@AfterViews
	void afterViews() {
		// A resource id of 0 means no icon attribute, and the icon is removed from the layout
		// rather than left blank.
		if (mAttrIcon == 0) {
			mIcon.setVisibility(View.GONE);
		} else {
			mIcon.setVisibility(View.VISIBLE);
			mIcon.setImageResource(mAttrIcon);
		}
		
		mTitle.setText(mAttrItemTitle);
		// An empty or missing info line is collapsed with GONE, while the badge, check box and
		// arrow below use INVISIBLE and keep their space.
		if (mAttrItemInfo == null || mAttrItemInfo.length() <= 0) {
			mInfo.setText("");
			mInfo.setVisibility(View.GONE);
		} else {
			mInfo.setText(mAttrItemInfo);
			mInfo.setVisibility(View.VISIBLE);
		}
		
		mStatusText.setText(mAttrStatusText);
		mStatusText.setHint(mAttrStatusTextHint);
		mBadge.setVisibility(mAttrShowBadge ? View.VISIBLE : View.INVISIBLE);
		
		mCheckBox.setVisibility(mAttrShowCheckBox ? View.VISIBLE : View.INVISIBLE);
		mGuideArrow.setVisibility(mAttrShowArrow ? View.VISIBLE : View.INVISIBLE);
	}
	
    private void initialise(AttributeSet attrs) {
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.SettingsItemView);
        
        // Absent attributes default to 0, null or false, except the arrow, which is shown by
        // default.
        mAttrIcon = typedArray.getResourceId(0, 0);
        mAttrItemTitle = typedArray.getString(1);
        mAttrItemInfo = typedArray.getString(2);
        mAttrStatusText = typedArray.getString(5);
        mAttrStatusTextHint = typedArray.getString(6);
        mAttrShowBadge = typedArray.getBoolean(7, false);
        mAttrShowCheckBox = typedArray.getBoolean(3, false);
        mAttrShowArrow = typedArray.getBoolean(4, true);
        // A visible check box always hides the arrow, whatever the arrow attribute says.
        if (mAttrShowCheckBox) {
        	mAttrShowArrow = false;
        }
        
        typedArray.recycle();
    }
    
    /**
     * The listener goes to the check box itself, so it also fires when setChecked changes the
     * state.
     */
    public void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener listener) {
    	mCheckBox.setOnCheckedChangeListener(listener);
    }
    
    public void setStatusText(String statusText) {
    	mStatusText.setText(statusText);
    }
    
    public String getStatusText() {
    	// Returns the text currently shown, whether it came from the attribute or from
    	// setStatusText.
    	return mStatusText.getText().toString();
    }
    
    public void setChecked(boolean checked) {
    	mCheckBox.setChecked(checked);
    }
    
    public boolean isChecked() {
    	return mCheckBox.isChecked();
    }
	
	public void setTitle(String title) {
		mTitle.setText(title);
	}
	
	public String getTitle() {
		return mTitle.getText().toString();
	}
	
	public void setInfo(String info) {
		mInfo.setText(info);
		// Matches afterViews: null or empty text hides the line with GONE instead of leaving a
		// blank row.
		mInfo.setVisibility(info == null || info.length() <= 0 ? View.GONE : View.VISIBLE);
	}

	public String getInfo() {
		return mInfo.getText().toString();
	}
	
	public void showBadge(boolean showBadge) {
		mBadge.setVisibility(showBadge ? View.VISIBLE : View.INVISIBLE);
	}
	
	public void showArrow(boolean showArrow) {
		mGuideArrow.setVisibility(showArrow ? View.VISIBLE : View.INVISIBLE);
	}
}
