/*
 * Shows one shop product or one exchangeable gift, collects a shipping address when the item is
 * physical, and hands payment to a delegate chosen from the item. afterViews picks the path: with
 * an exchange code it renders the gift passed in, otherwise it fetches the product by id. Either
 * path sets mIsReal, fills the UI, creates payDelegate and, for physical items, prefills the
 * address from the server's list. Loading runs on background tasks, while view changes are posted
 * back to the UI thread. Confirming validates the address fields and then runs the delegate's
 * payment in the background, finishing the activity on success.
 */
package com.ralledex.fansv5.ui;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ralledex.fansv5.MyApplication;
import com.ralledex.fansv5.R;
import com.ralledex.fansv5.message.PayAddress;
import com.ralledex.fansv5.message.response.AddressResponse;
import com.ralledex.fansv5.message.response.BaseResponse;
import com.ralledex.fansv5.message.response.GetShopProductResponse;
import com.ralledex.fansv5.message.response.GiftInfoResponse;
import com.ralledex.fansv5.ui.adapter.ImagePagerAdapter;
import com.ralledex.fansv5.ui.view.SettingsItemView;
import com.ralledex.fansv5.utils.Consts;
import com.viewpagerindicator.IconPageIndicator;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_product_exchange)
public class ProductExchangeActivity extends BaseActivity {
    @ViewById(R.id.view_pager)
    ViewPager mViewPager;
    @ViewById(R.id.indicator)
    IconPageIndicator mPageIndicator;

    @ViewById(R.id.title)
    TextView mTitleTextView;
    @ViewById(R.id.tv_description)
    TextView mDescriptionTextView;

    @ViewById(R.id.item_recipient)
    SettingsItemView mRecipientItem;
    @ViewById(R.id.item_contact)
    SettingsItemView mContactItem;
    @ViewById(R.id.item_address)
    SettingsItemView mAddressItem;
    @ViewById(R.id.item_zipcode)
    SettingsItemView mZipCodeItem;
    @ViewById(R.id.item_comment)
    SettingsItemView mCommentItem;

    @ViewById(R.id.item_price)
    SettingsItemView mPriceItem;
    @ViewById(R.id.tv_name)
    TextView mNameTextView;
    @ViewById(R.id.panel_address)
    View mAddressPanel;
    @ViewById(R.id.btn_confirm)
    Button mButtonConfirm;

    @App
    MyApplication mApp;
    @Bean
    ActivityHelper mHelper;
    @Extra
    GiftInfoResponse mGiftInfoResponse;
    @Extra
    int mProductId;
    @Extra
    String mExchangeCode;
    @Extra
    String mTitle;

    /**
     * Set on the UI thread by createPayDelegate once the item is loaded; while it is null,
     * payProduct skips its body, so a confirm tap has no effect.
     */
    ProductPayDelegate payDelegate;
    /**
     * True when the item must be shipped; it decides whether the address panel shows, whether the
     * address is prefetched and whether the confirm click validates the fields.
     */
    boolean mIsReal;
    
    @Click(R.id.btn_confirm)
    void onConfirmClick() {
        // Validation stays on the UI thread because it reads the views and shows toasts. Only the
        // payment step moves to a background task. An item that isn't real needs no address.
        PayAddress address = mIsReal ? checkAddress() : new PayAddress();
        // checkAddress returns null after a toast for the first empty field, so nothing is paid
        // until the user fills it in.
        if (address != null) {
            payProduct(address);
        }
    }

    @Background
    void payProduct(final PayAddress address) {
        if (payDelegate != null) {
            String msg = payDelegate.payDoingMessage();
            // A null progress message means no loading dialog is shown, though the callback still
            // calls dismissLoadingDialog.
            if (msg != null) {
                mHelper.showLoadingDialog(msg);
            }
            
            // The callback's errorMessage is null on success. With the star-coin delegate it is
            // called on this same background thread before payDelegate.payProduct returns.
            payDelegate.payProduct(this, address, new ProductPayDelegate.PayCompletionListener() {
                @Override
                public void onProductPayCompletion(ProductPayDelegate delegate, String errorMessage) {
                    mHelper.dismissLoadingDialog();
                    if (errorMessage != null) {
                        // On failure the activity stays open so the user can correct the fields
                        // and confirm again.
                        mHelper.showMessageBox(getString(R.string.error), errorMessage);
                    }
                    else {
                        mHelper.showShortToast(payDelegate.paySuccessMessage());
                        finish();
                    }
                }
            });
        }
    }
    
    /**
     * Checks recipient, contact, address and zip code in that order and stops at the first null or
     * empty value, showing one toast and returning null. Only when all four are filled does it
     * build a PayAddress; the comment is copied as well but may be empty. Recipient, contact and
     * zip are read from the status text, address and comment from the info line, matching where
     * the edit dialogs and updateAddress store them.
     */
    PayAddress checkAddress() {
        PayAddress address = null;
        
        String s = mRecipientItem.getStatusText();
        if (s == null || s.length() == 0) {
            mHelper.showShortToast("收件人不能为空");
        }
        else {
            s = mContactItem.getStatusText();
            if (s == null || s.length() == 0) {
                mHelper.showShortToast("联系电话不能为空");
            }
            else {
                s = mAddressItem.getInfo();
                if (s == null || s.length() == 0) {
                    mHelper.showShortToast("寄送地址不能为空");
                }
                else {
                    s = mZipCodeItem.getStatusText();
                    if (s == null || s.length() == 0) {
                        mHelper.showShortToast("邮编不能为空");
                    }
                    else {
                        address = new PayAddress();
                        address.Address = mAddressItem.getInfo();
                        address.Recipient = mRecipientItem.getStatusText();
                        address.Contact = mContactItem.getStatusText();
                        address.Zipcode = mZipCodeItem.getStatusText();
                        address.UserComment = mCommentItem.getInfo();
                    }
                }
            }
        }

       return address;
    }

    @AfterViews
    void afterViews() {
        // mTitle comes from the intent extra and is null if the caller left it out.
        mTitleTextView.setText(mTitle);

        // The gift path needs mGiftInfoResponse to be passed along with the exchange code. The
        // product path uses mProductId, which stays 0 if that extra is absent.
        if (mExchangeCode != null) {
            getGiftInfo();
        }
        else {
            getProductInfo();
        }
    }

    @Background
    void getProductInfo() {
        // One loading dialog spans both the product request and the address request.
        mHelper.showLoadingDialog("获取商品信息");

        GetShopProductResponse resp = mApp.restClient().getShopProduct(mProductId);
        // On error the activity is scheduled to finish, but the method goes on: mIsReal is left
        // unchanged, so the address request runs only if it was already true, and the dialog is
        // still dismissed.
        if (BaseResponse.hasError(resp)) {
            mHelper.showShortToast(BaseResponse.getErrorMessage(resp));
            mHelper.postFinish(this, false);
        }
        else {
            // mIsReal is assigned before updateProductUI is posted, so the posted update sees the
            // new value when it shows or hides the address panel.
            mIsReal = resp.IsReal;
            updateProductUI(resp);
            // createPayDelegate reads resp.PriceType, so it is only called with a successful
            // response.
            createPayDelegate(resp);
        }

        // Load address if an actual product
        if (mIsReal) {
            AddressResponse addrResp = mApp.restClient().getAddress();
            if (!BaseResponse.hasError(addrResp)) {
                // A failed address request is ignored, and the fields stay empty for the user to
                // fill in.
                updateAddress(addrResp);
            }
        }

        mHelper.dismissLoadingDialog();
    }

    @Background
    void getGiftInfo() {
        // The gift itself needs no network call; its details arrive in the mGiftInfoResponse
        // extra.
        mIsReal = mGiftInfoResponse.IsReal;
        updateGiftUI(mGiftInfoResponse);
        // Passing null is fine here because, with an exchange code set, createPayDelegate never
        // reads the response.
        createPayDelegate(null);

        if (mIsReal) {
            // The dialog covers only the address request, so it appears only for physical gifts.
            mHelper.showLoadingDialog("获取地址信息");
            AddressResponse addrResp = mApp.restClient().getAddress();
            if (!BaseResponse.hasError(addrResp)) {
                updateAddress(addrResp);
            }
            mHelper.dismissLoadingDialog();
        }
    }
    
    @UiThread
    void createPayDelegate(GetShopProductResponse resp) {
        // The exchange-code check comes first, so gifts use the award delegate whatever resp
        // holds.
        if (mExchangeCode != null) {
            payDelegate = new ProductAwardPayDelegate(mApp, mExchangeCode);
        }
        else {
            // Only the star-coin and Alipay price types set a delegate here.
            switch (resp.PriceType) {
                case Consts.PRICTTYPE_STARCOIN:
                    payDelegate = new ProductStarCoinPayDelegate(mApp, mProductId);
                    break;
                case Consts.PRICTTYPE_ALIPAY:
                    payDelegate = new ProductAlipayPayDelegate(mApp, mProductId);
                    // Only the Alipay case relabels the confirm button; other types keep the
                    // layout's text.
                    mButtonConfirm.setText(R.string.confirm_buy);
                    break;
            }
        }
    }

    @UiThread
    void updateAddress(AddressResponse resp) {
        // An absent or empty list leaves the address fields untouched.
        if (resp.DataList == null || resp.DataList.size() < 1)
            return;

        // Starts from the first entry, and the loop replaces it with the first entry flagged
        // IsDefault. For entries A, B (default), C (default) the fields get B.
        AddressResponse.AddressInfo addrInfo = resp.DataList.get(0);
        for (AddressResponse.AddressInfo ai : resp.DataList) {
            if (ai.IsDefault) {
                addrInfo = ai;
                break;
            }
        }

        mAddressItem.setInfo(addrInfo.Address);
        mContactItem.setStatusText(addrInfo.Contact);
        mZipCodeItem.setStatusText(addrInfo.Zipcode);
        mRecipientItem.setStatusText(addrInfo.Recipient);
    }

    /**
     * Builds one image URL per id from the REST root URL, productId and that id, in list order,
     * and binds them to the pager. The adapter gets the pager's current width and height, which
     * reflect layout only once the views have been measured.
     */
    void setupImages(int productId, List<Integer> imageIds) {
        ArrayList<String> imageUrls = new ArrayList<>();
        for (Integer imageId : imageIds) {
            String url = String.format(Consts.SHOP_PRODUCT_IMAGE_FORMATTER, mApp.restClient().getRootUrl(),
                productId, imageId);
            imageUrls.add(url);
        }

        ImagePagerAdapter adapter = new ImagePagerAdapter(this, imageUrls);
        adapter.setImageDestSize(mViewPager.getWidth(), mViewPager.getHeight());
        mViewPager.setAdapter(adapter);

        // The page indicator is attached only when there are at least two images; with zero or one
        // it stays unbound.
        if (imageIds.size() > 1) {
            mPageIndicator.setViewPager(mViewPager);
            mPageIndicator.setCurrentItem(0);
        }
    }

    @UiThread
    void updateProductUI(GetShopProductResponse resp) {
        mPriceItem.setVisibility(View.VISIBLE);
        // Alipay prices are divided by 100, so a Price of 1234 shows as ¥12.34. Other types show
        // the raw integer, so 1234 shows as 1234.
        if (resp.PriceType == Consts.PRICTTYPE_ALIPAY) {
            mPriceItem.setTitle(String.format("¥%.2f", resp.Price / 100.0));
        }
        else {
            mPriceItem.setTitle(String.format("%d", resp.Price));
        }

        mNameTextView.setText(resp.Name);

        mDescriptionTextView.setVisibility(View.VISIBLE);
        mDescriptionTextView.setText(resp.Description);

        setupImages(resp.Id, resp.Images);

        // Reads mIsReal, which the loader assigned before posting this update.
        mAddressPanel.setVisibility(mIsReal ? View.VISIBLE : View.GONE);
    }

    @UiThread
    void updateGiftUI(GiftInfoResponse resp) {
        // Unlike updateProductUI, this leaves the price row as the layout defines it.
        mNameTextView.setText(resp.Name);

        mDescriptionTextView.setVisibility(View.VISIBLE);
        mDescriptionTextView.setText(resp.Description);

        setupImages(resp.Id, resp.Images);

        mAddressPanel.setVisibility(mIsReal ? View.VISIBLE : View.GONE);
    }

    @Click(R.id.item_recipient)
    void onRecipientClick() {
        // Each item click opens an edit dialog seeded with the item's title and current value, and
        // writes the confirmed text back to the same part of the item. Recipient, contact and zip
        // use the status text; address and comment use the info line, which is where checkAddress
        // reads them.
        mHelper.showEditDialog(mRecipientItem.getTitle(), mRecipientItem.getStatusText(), new ActivityHelper.OnEditDialogConfirmListener() {
            @Override
            public void onConfirm(String editContent) {
                mRecipientItem.setStatusText(editContent);
            }
        });
    }

    @Click(R.id.item_contact)
    void onContactClick() {
        mHelper.showEditDialog(mContactItem.getTitle(), mContactItem.getStatusText(), new ActivityHelper.OnEditDialogConfirmListener() {
            @Override
            public void onConfirm(String editContent) {
                mContactItem.setStatusText(editContent);
            }
        });
    }

    @Click(R.id.item_address)
    void onAddressClick() {
        // The address is edited through the info line rather than the status text, matching
        // checkAddress and updateAddress.
        mHelper.showEditDialog(mAddressItem.getTitle(), mAddressItem.getInfo(), new ActivityHelper.OnEditDialogConfirmListener() {
            @Override
            public void onConfirm(String editContent) {
                mAddressItem.setInfo(editContent);
            }
        });
    }

    @Click(R.id.item_comment)
    void onCommentClick() {
        mHelper.showEditDialog(mCommentItem.getTitle(), mCommentItem.getInfo(), new ActivityHelper.OnEditDialogConfirmListener() {
            @Override
            public void onConfirm(String editContent) {
                mCommentItem.setInfo(editContent);
            }
        });
    }

    @Click(R.id.item_zipcode)
    void onZipCodeClick() {
        mHelper.showEditDialog(mZipCodeItem.getTitle(), mZipCodeItem.getStatusText(), new ActivityHelper.OnEditDialogConfirmListener() {
            @Override
            public void onConfirm(String editContent) {
                mZipCodeItem.setStatusText(editContent);
            }
        });
    }
}
