/*
 * Shows a user's profile and, only when it belongs to the signed-in user (mMyUserId equals
 * mUserInfo.Id), lets the fields be edited through dialogs, a date picker or picker activities.
 * Each edit writes into mUserInfo, updates its row, sets a bit in mMask and shows the title's save
 * button. Saving, from that button or from the back prompt, runs changeUserInfo on a background
 * thread, which sends only the masked fields; afterChangeUserInfo then clears the mask on the UI
 * thread. The followed-star list is fetched in the background at start and again whenever the star
 * list activity returns.
 */
package com.ralledex.fansv5.ui;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import com.ralledex.fansv5.MyApplication;
import com.ralledex.fansv5.MyPrefs_;
import com.ralledex.fansv5.R;
import com.ralledex.fansv5.message.City;
import com.ralledex.fansv5.message.Group;
import com.ralledex.fansv5.message.Star;
import com.ralledex.fansv5.message.request.ChangeUserInfoRequest;
import com.ralledex.fansv5.message.response.BaseResponse;
import com.ralledex.fansv5.message.response.StarListResponse;
import com.ralledex.fansv5.message.response.UserInfoResponse;
import com.ralledex.fansv5.rest.MyRestClient;
import com.ralledex.fansv5.ui.view.CommonTitle;
import com.ralledex.fansv5.ui.view.SettingsItemView;
import com.ralledex.fansv5.utils.CommonUtils;
import com.ralledex.fansv5.utils.Consts;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.OnActivityResult;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;

@EActivity(R.layout.activity_portrait_detail)
public class PortraitDetailActivity extends BaseActivity implements DatePickerDialog.OnDateSetListener {
	private static final int REQUEST_CODE_GROUP = 1;
	private static final int REQUEST_CODE_CITY = 2;
	private static final int REQUEST_CODE_CONCERNSTARLIST = 3;
	
	@ViewById(R.id.common_title)
	CommonTitle mCommonTitle;
	
	@ViewById(R.id.head)
	CircleImageView mImageHead;
	
	@ViewById(R.id.vip_flag)
	TextView mVipFlag;
	
	@ViewById(R.id.item_name)
	SettingsItemView mNameItem;
	
	@ViewById(R.id.item_gender)
	SettingsItemView mGenderItem;
	
	@ViewById(R.id.item_signature)
	SettingsItemView mSignatureItem;
	
	@ViewById(R.id.item_birthday)
	SettingsItemView mBirthdayItem;
	
	@ViewById(R.id.item_constellation)
	SettingsItemView mConstellationItem;
	
	@ViewById(R.id.item_city)
	SettingsItemView mCityItem;
	
	@ViewById(R.id.item_belong)
	SettingsItemView mBelongItem;
	
	@ViewById(R.id.item_concern)
	SettingsItemView mConcernItem;
	
	@ViewById(R.id.panel_coin)
	View mCoinPanel;
	
	@ViewById(R.id.tv_coin)
	TextView mCoinTextView;
	
	/**
	 * The profile on display; edits change it in place, so changeUserInfo reads the pending values
	 * from here.
	 */
	@Extra
	UserInfoResponse mUserInfo;
	
	@Pref
	MyPrefs_ mPref;
	
	@App
	MyApplication mApp;
		
	MyRestClient mRestClient;
	
	/**
	 * Stays null until the first fetch finishes; onChangeConcern opens the list only when it holds
	 * at least one star.
	 */
	List<Star> concernedStars;
	
	@Pref
	MyPrefs_ mPrefs;
	ActivityHelper_ mActivityHelper;
	
	/**
	 * Matches the yyyy-MM-dd string onDateSet writes, so the birthday row text can be parsed back
	 * into the picker.
	 */
	private SimpleDateFormat mDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
	/**
	 * Set only after a successful save, so finishActivity returns RESULT_OK only if the server
	 * accepted at least one change.
	 */
	private boolean mInfoChanged = false;
	/**
	 * Read from preferences in init; every edit handler compares it with mUserInfo.Id before doing
	 * anything.
	 */
	private int mMyUserId;
	
	@Click(R.id.back)
	void onBackButtonClick(){
		// Any set bit means an edit has not been sent yet, so the user is asked before leaving.
		if(mMask != 0){
			showSaveWarningDialog();
		} else {
			finishActivity();
		}
	}
	
	@Click(R.id.item_name)
	void onChangeName(){
		if(mMyUserId == mUserInfo.Id){
			final EditText et = new EditText(this);
			et.setText(mUserInfo.NickName);
			new AlertDialog.Builder(this).setTitle("昵称").setIcon(android.R.drawable.ic_dialog_info).setView(et).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int whichButton) {
					// Blank or whitespace-only input is ignored: the nickname stays as it was and
					// no mask bit is set.
					if (!et.getText().toString().trim().equals("")) {
						mMask |= MASK_NAME;
						mUserInfo.NickName = et.getText().toString().trim();
						mCommonTitle.showCustomButton(true);
						mNameItem.setStatusText(mUserInfo.NickName);
					}
				}
			}).setNegativeButton("取消", null).show();
		}
	}
	
	@Click(R.id.item_signature)
	void onChangeSignature(){
		if(mMyUserId == mUserInfo.Id){
			final EditText et = new EditText(this);
			et.setText(mUserInfo.Sign);
			new AlertDialog.Builder(this).setTitle("个性签名").setIcon(android.R.drawable.ic_dialog_info)
			.setView(et).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int whichButton) {
					// Unlike the nickname, an empty signature is accepted, so the signature can be
					// cleared.
					mMask |= MASK_SIGN;
					mUserInfo.Sign = et.getText().toString().trim();
					mCommonTitle.showCustomButton(true);
					mSignatureItem.setInfo(mUserInfo.Sign);
				}
			}).setNegativeButton("取消", null).show();
		}
	}
	
	@Click(R.id.item_birthday)
	void onChangeBirthday(){
		if(mMyUserId == mUserInfo.Id){
			Calendar c = Calendar.getInstance(Locale.CHINA);
			String date = mBirthdayItem.getStatusText().toString();
			// If the row is empty or fails to parse, the picker opens on today's date; a parse
			// failure is only logged.
			if (date.length() > 0) {
				try {
					Date d = mDateFormat.parse(date);
					c.setTime(d);
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}
			
			int year = c.get(Calendar.YEAR);
			int month = c.get(Calendar.MONTH);
			int day = c.get(Calendar.DAY_OF_MONTH);
			DatePickerDialog dpd = new DatePickerDialog(this, this, year, month, day);
			dpd.show();
		}
	}
	
	@Click(R.id.item_constellation)
	void onChangeConstellation(){
		if(mMyUserId == mUserInfo.Id){
			// Constellation is stored 1-based while the list index is 0-based, so 3 preselects
			// index 2; an unset value of 0 clamps to the first entry.
			int index = mUserInfo.Constellation - 1;
			if(index < 0) index = 0;
			new AlertDialog.Builder(this).setSingleChoiceItems(Consts.CONSTELLATION_STRING_ARRAY,index,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialogInterface, int which) {
						int constellation = which + 1;
						// Picking the entry already stored changes nothing and leaves the dialog
						// open.
						if(constellation != mUserInfo.Constellation){
							mMask |= MASK_CONSTELLATION;
							mUserInfo.Constellation = constellation;
							mConstellationItem.setStatusText(CommonUtils.getConstellationStringByType(constellation));
							mCommonTitle.showCustomButton(true);
							dialogInterface.dismiss();
						}
					}
			}).show();
		}
	}
	
	@Click(R.id.item_gender)
	void onChangeGender(){
		if(mMyUserId == mUserInfo.Id){
			// Gender is used directly as the list index, with no offset as for constellation.
			new AlertDialog.Builder(this).setSingleChoiceItems(Consts.GENDER_STRING_ARRAY,mUserInfo.Gender,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialogInterface, int which) {
						if(which != mUserInfo.Gender){
							mMask |= MASK_GENDER;
							mUserInfo.Gender = which;
							mGenderItem.setStatusText(CommonUtils.getGenderString(which));
							mCommonTitle.showCustomButton(true);
							dialogInterface.dismiss();
						}
					}
			}).show();
		}
	}
	
	@Click(R.id.item_belong)
	void onChangeBelong(){
		if(mMyUserId == mUserInfo.Id){
			// Opens the group list with the current group passed in.
			GroupListActivity_.intent(this)
				.mGroup(mUserInfo.Group)
				.mSelecter(false)
				.mCanCreateGroup(false)
				.startForResult(REQUEST_CODE_GROUP);
		}
	}

	@OnActivityResult(REQUEST_CODE_GROUP)
	void onChangeGroupResult(int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			// A null group clears the row; only the local copy changes here and no mask bit is
			// set, so changeUserInfo sends nothing for the group.
			Group group = (Group) data.getSerializableExtra("group");
			mUserInfo.Group = group;
			if (group != null) {
				mBelongItem.setStatusText(group.Name);
			} else {
				mBelongItem.setStatusText("");
			}
		}
	}

	@OnActivityResult(REQUEST_CODE_CITY)
	void onSelectCityResult(int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			// city.Name is read without a null check, so an OK result must carry a city.
			City city = (City) data.getSerializableExtra("city");
			mMask |= MASK_CITY;
			mUserInfo.City = city;
			mCityItem.setStatusText(city.Name);
			mCommonTitle.showCustomButton(true);
		}
	}
	
	@Click(R.id.item_city)
	void onChangeCity(){
		if(mMyUserId == mUserInfo.Id){
			CityListActivity_.intent(this).startForResult(REQUEST_CODE_CITY);
		}
	}
	
	@Click(R.id.item_concern)
	void onChangeConcern(){
		if(concernedStars != null && concernedStars.size() > 0){
			// Unlike the edit handlers, this has no ownership check and works for any profile with
			// a non-empty star list.
			StarListActivity_.intent(this).userId(mUserInfo.Id).startForResult(REQUEST_CODE_CONCERNSTARLIST);
		}
	}
	
	@OnActivityResult(REQUEST_CODE_CONCERNSTARLIST)
	void onConcernStarListResult(int resultCode, Intent data) {
		// Refetches whatever the result code, so the row reflects any changes made in the list.
		getConcernStars();
	}
	
	@AfterViews
	void init(){		
		// The rest client, helper and own user id must be set before updateUserInfo, which uses
		// the id to choose between edit mode and read-only mode.
		mRestClient = mApp.restClient();
		mActivityHelper = ActivityHelper_.getInstance_(this);
		
		mMyUserId = mPref.userId().get();
			
		String headUrl = String.format(Consts.USER_HEAD_IMAGE_FORMATTER, mRestClient.getRootUrl(),mUserInfo.Id);
		mImageHead.setImage(headUrl, R.drawable.head);
		
		// The save button stays hidden until the first edit.
		mCommonTitle.showCustomButton(false);
		mCommonTitle.setCustomOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// false keeps the activity open after saving.
				changeUserInfo(false);
			}
		});
		
		updateUserInfo(mUserInfo);
		getConcernStars();
	}
	
	/**
	 * For another user's profile the coin panel is hidden and the arrows on editable rows are
	 * removed; the concern arrow always starts hidden and is set by getConcernStarsDone.
	 */
	void updateUserInfo(UserInfoResponse resp){
		if(mMyUserId == resp.Id){
			mCoinPanel.setVisibility(View.VISIBLE);
			mCoinTextView.setText(String.format("%d", resp.Coin));
		} else {
			mCoinPanel.setVisibility(View.INVISIBLE);
			mNameItem.showArrow(false);
			mBirthdayItem.showArrow(false);
			mConstellationItem.showArrow(false);
			mBelongItem.showArrow(false);
			mGenderItem.showArrow(false);
			mCityItem.showArrow(false);
			mSignatureItem.showArrow(false);
		}
		mConcernItem.showArrow(false);
		
		// Reads mUserInfo rather than resp; init passes the same object, so both agree there.
		mVipFlag.setEnabled(mUserInfo.Vip > 0);
		mNameItem.setStatusText(resp.NickName);		
		mGenderItem.setStatusText(CommonUtils.getGenderString(resp.Gender));
		if (resp.Sign != null) {
			mSignatureItem.setInfo(resp.Sign);
		}
		if (resp.Birthday != null) {
			mBirthdayItem.setStatusText(resp.Birthday);
		}
		// 0 means no constellation is set, so the row keeps its layout default.
		if(resp.Constellation != 0){
			mConstellationItem.setStatusText(CommonUtils.getConstellationStringByType(resp.Constellation));
		}
		if(resp.City != null){
			mCityItem.setStatusText(resp.City.Name);
		}
		if(resp.Group != null){
			mBelongItem.setStatusText(resp.Group.Name);
		}
	}

	@Background
	void getConcernStars(){
		// Runs on a worker thread via @Background, then hands the response to the UI thread.
		StarListResponse resp = mApp.restClient().getConcernStarList(mUserInfo.Id);
		getConcernStarsDone(resp);
	}
	
	@UiThread
	void getConcernStarsDone(StarListResponse resp){
		// A null list leaves the text empty with no arrow, an empty list gives a fixed message,
		// and otherwise names are joined with a trailing space, e.g. "A B ".
		concernedStars = resp.DataList;
		String text = "";
		if (concernedStars == null) {
			// do nothing...
		} else if (concernedStars.size() == 0) {
			text = "未关注任何明星";
		} else {
			for(Star s : resp.DataList){
				text = text + s.Name + " ";
			}
		}
		mConcernItem.setStatusText(text);
		mConcernItem.showArrow(concernedStars != null && concernedStars.size() > 0);
	}
	
	/**
	 * Bit set of edited fields, one distinct bit per MASK_ constant; sent as request.Mask so only
	 * those fields are applied, e.g. name plus city gives 0x11.
	 */
	int mMask = 0;
	final static int MASK_NAME = 0x00000001;
	final static int MASK_SIGN = 0x00000002;
	final static int MASK_BIRTHDAY = 0x00000004;
	final static int MASK_GENDER = 0x00000008;
	final static int MASK_CITY = 0x00000010;
	final static int MASK_CONSTELLATION = 0x00000020;
	
	@Background
	void changeUserInfo(boolean finish){
		ChangeUserInfoRequest request = new ChangeUserInfoRequest();
		// Fields whose bit is clear keep the request's defaults.
		request.Mask = mMask;
		if((mMask & MASK_NAME) != 0){
			request.NickName = mUserInfo.NickName;
		}
		if((mMask & MASK_BIRTHDAY) != 0){
			request.Birthday = mUserInfo.Birthday;
		}
		if((mMask & MASK_CITY) != 0){
			// MASK_CITY is set only together with a city from the picker result, so City is
			// present here.
			request.CityId = mUserInfo.City.Id;
		}
		if((mMask & MASK_CONSTELLATION) != 0){
			request.Constellation = mUserInfo.Constellation;
		}
		if((mMask & MASK_GENDER) != 0){
			request.Gender = mUserInfo.Gender;
		}
		if((mMask & MASK_SIGN) != 0){
			request.Sign = mUserInfo.Sign;
		}
		BaseResponse resp = mRestClient.changeUserInfo(mUserInfo.Id, request);
		afterChangeUserInfo(resp,finish);
	}
	
	@UiThread
	void afterChangeUserInfo(BaseResponse resp,boolean finish){
		// The mask is cleared whether or not the server accepted the change, so back no longer
		// prompts for those edits.
		mMask = 0;
		// The loading dialog is shown only on the save-on-exit path from showSaveWarningDialog.
		mActivityHelper.dismissLoadingDialog();
		if (BaseResponse.hasError(resp)) {
			mActivityHelper.showShortToast(BaseResponse.getErrorMessage(resp));
		} else {
			mInfoChanged = true;
			mActivityHelper.showShortToast(getString(R.string.change_user_info_success));
		}
		if(finish){
			finishActivity();
		}else {
			mCommonTitle.showCustomButton(false);
		}
	}
	
	void finishActivity(){
		// Reports RESULT_OK to the caller only if a save succeeded during this visit.
		if(mInfoChanged) setResult(RESULT_OK);
		finish();
	}
	
	@Override
	public void onDateSet(DatePicker datePicker, int year, int monthOfYear, int dayOfMonth) {
		// Java的月份从0开始,即1月为0
		String date = String.format("%04d-%02d-%02d", year, monthOfYear + 1, dayOfMonth);
		// E.g. year 1990, monthOfYear 0, day 5 gives "1990-01-05"; picking the stored date again
		// sets nothing.
		if(!date.equals(mUserInfo.Birthday)){
			mMask |= MASK_BIRTHDAY;
			mUserInfo.Birthday = date;
			mBirthdayItem.setStatusText(date);
			mCommonTitle.showCustomButton(true);
		}
	}
	
	void showSaveWarningDialog() { 
		AlertDialog.Builder builder = new AlertDialog.Builder(PortraitDetailActivity.this); 
        builder.setIcon(R.drawable.ic_launcher);
        builder.setMessage(R.string.save_warning);

        // Yes saves with finish set, so the activity closes once the response arrives; No closes
        // without sending the pending edits.
        builder.setPositiveButton("是",new DialogInterface.OnClickListener() { 
        	public void onClick(DialogInterface dialog, int whichButton) {
        		mActivityHelper.showLoadingDialog(getString(R.string.save_wait));
        		changeUserInfo(true);
        	}
        });
        builder.setNegativeButton("否", new DialogInterface.OnClickListener() {
        	public void onClick(DialogInterface dialog, int whichButton) {
        		finishActivity();
        	}
        });

        builder.show(); 
    }
}
