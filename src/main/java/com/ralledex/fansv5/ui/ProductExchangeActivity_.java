/*
 * Wires ProductExchangeActivity to the Android runtime: it reads intent extras into the fields,
 * looks up views, attaches click listeners and then calls afterViews. The methods the parent marks
 * for the UI thread are overridden to post the parent's code to a main-looper Handler. The methods
 * marked for the background run the parent's code on BackgroundExecutor and pass any Throwable to
 * the default uncaught-exception handler. IntentBuilder_ builds the launching intent with extras
 * under the same keys that injectExtras_ reads. Order in onCreate matters: beans and extras are
 * injected before super.onCreate, and views are bound only once setContentView runs.
 */
package com.ralledex.fansv5.ui;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.ralledex.fansv5.MyApplication_;
import com.ralledex.fansv5.R;
import com.ralledex.fansv5.message.PayAddress;
import com.ralledex.fansv5.message.response.AddressResponse;
import com.ralledex.fansv5.message.response.GetShopProductResponse;
import com.ralledex.fansv5.message.response.GiftInfoResponse;
import com.ralledex.fansv5.ui.view.SettingsItemView;
import com.viewpagerindicator.IconPageIndicator;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ProductExchangeActivity_
    extends ProductExchangeActivity
    implements HasViews, OnViewChangedListener {

    /**
     * Each extra key equals its field name, and IntentBuilder_ writes the same literals, so a
     * renamed key must change on both sides.
     */
    public final static String M_GIFT_INFO_RESPONSE_EXTRA = "mGiftInfoResponse";
    public final static String M_PRODUCT_ID_EXTRA = "mProductId";
    public final static String M_EXCHANGE_CODE_EXTRA = "mExchangeCode";
    public final static String M_TITLE_EXTRA = "mTitle";
    /**
     * Holds the listeners registered while it is the current notifier, so setContentView can
     * notify this activity.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Bound to the main looper, so posted work runs on the UI thread even when it is posted from a
     * background task.
     */
    private Handler handler_ = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Makes onViewChangedNotifier_ current so that init_'s registration lands on it; the
        // previous notifier is put back after super.onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate, so mApp, mHelper and the extras are already set when
        // base-class code runs.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // This triggers onViewChanged, which binds views and calls afterViews, so data loading
        // starts only at the end of onCreate.
        setContentView(R.layout.activity_product_exchange);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        mApp = MyApplication_.getInstance();
        mHelper = ActivityHelper_.getInstance_(this);
        injectExtras_();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // All three overloads notify after the content is set, so any later setContentView call
        // rebinds the views and runs afterViews again, restarting the loading.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static IntentBuilder_ intent(Context context) {
        return new IntentBuilder_(context);
    }

    public static IntentBuilder_ intent(Fragment fragment) {
        return new IntentBuilder_(fragment);
    }

    public static IntentBuilder_ intent(android.support.v4.app.Fragment supportFragment) {
        return new IntentBuilder_(supportFragment);
    }

    /**
     * Views missing from the layout stay null and get no click listener. The price item, address
     * panel, title, name, description, pager and indicator are bound without listeners. afterViews
     * is called last, once every field is bound.
     */
    @Override
    public void onViewChanged(HasViews hasViews) {
        mContactItem = ((SettingsItemView) hasViews.findViewById(R.id.item_contact));
        mPageIndicator = ((IconPageIndicator) hasViews.findViewById(R.id.indicator));
        mTitleTextView = ((TextView) hasViews.findViewById(R.id.title));
        mAddressItem = ((SettingsItemView) hasViews.findViewById(R.id.item_address));
        mDescriptionTextView = ((TextView) hasViews.findViewById(R.id.tv_description));
        mZipCodeItem = ((SettingsItemView) hasViews.findViewById(R.id.item_zipcode));
        mCommentItem = ((SettingsItemView) hasViews.findViewById(R.id.item_comment));
        mRecipientItem = ((SettingsItemView) hasViews.findViewById(R.id.item_recipient));
        mPriceItem = ((SettingsItemView) hasViews.findViewById(R.id.item_price));
        mNameTextView = ((TextView) hasViews.findViewById(R.id.tv_name));
        mAddressPanel = hasViews.findViewById(R.id.panel_address);
        mButtonConfirm = ((Button) hasViews.findViewById(R.id.btn_confirm));
        mViewPager = ((ViewPager) hasViews.findViewById(R.id.view_pager));
        if (mCommentItem!= null) {
            mCommentItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ProductExchangeActivity_.this.onCommentClick();
                }
            });
        }
        if (mZipCodeItem!= null) {
            mZipCodeItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ProductExchangeActivity_.this.onZipCodeClick();
                }
            });
        }
        if (mContactItem!= null) {
            mContactItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ProductExchangeActivity_.this.onContactClick();
                }
            });
        }
        if (mButtonConfirm!= null) {
            mButtonConfirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ProductExchangeActivity_.this.onConfirmClick();
                }
            });
        }
        if (mRecipientItem!= null) {
            mRecipientItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ProductExchangeActivity_.this.onRecipientClick();
                }
            });
        }
        if (mAddressItem!= null) {
            mAddressItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ProductExchangeActivity_.this.onAddressClick();
                }
            });
        }
        afterViews();
    }

    private void injectExtras_() {
        // Without extras nothing is assigned, so mProductId stays 0 and the strings and the gift
        // response stay null.
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            // Each field is written only when its key is present, so a missing key keeps the
            // field's current value.
            if (extras_.containsKey(M_GIFT_INFO_RESPONSE_EXTRA)) {
                mGiftInfoResponse = ((GiftInfoResponse)(extras_.getSerializable(M_GIFT_INFO_RESPONSE_EXTRA)));
            }
            if (extras_.containsKey(M_PRODUCT_ID_EXTRA)) {
                mProductId = (extras_.getInt(M_PRODUCT_ID_EXTRA));
            }
            if (extras_.containsKey(M_EXCHANGE_CODE_EXTRA)) {
                mExchangeCode = (extras_.getString(M_EXCHANGE_CODE_EXTRA));
            }
            if (extras_.containsKey(M_TITLE_EXTRA)) {
                mTitle = (extras_.getString(M_TITLE_EXTRA));
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        // A new intent re-reads the extras but does not rerun afterViews, so the screen keeps the
        // earlier item until the views are rebound.
        super.setIntent(newIntent);
        injectExtras_();
    }

    @Override
    public void createPayDelegate(final GetShopProductResponse resp) {
        // Always posted, even when called on the UI thread, so payDelegate is set on a later turn
        // of the main loop.
        handler_.post(new Runnable() {
            @Override
            public void run() {
                ProductExchangeActivity_.super.createPayDelegate(resp);
            }
        });
    }

    @Override
    public void updateProductUI(final GetShopProductResponse response) {
        handler_.post(new Runnable() {
            @Override
            public void run() {
                ProductExchangeActivity_.super.updateProductUI(response);
            }
        });
    }

    @Override
    public void updateGiftUI(final GiftInfoResponse response) {
        handler_.post(new Runnable() {
            @Override
            public void run() {
                ProductExchangeActivity_.super.updateGiftUI(response);
            }
        });
    }

    @Override
    public void updateAddress(final AddressResponse response) {
        handler_.post(new Runnable() {
            @Override
            public void run() {
                ProductExchangeActivity_.super.updateAddress(response);
            }
        });
    }

    @Override
    public void getProductInfo() {
        // The parent's loader runs off the UI thread, so the caller returns at once and the views
        // are updated later through the posted methods.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    ProductExchangeActivity_.super.getProductInfo();
                } catch (Throwable e) {
                    // The failure goes to the thread's default handler, as for any uncaught error.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    public void getGiftInfo() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    ProductExchangeActivity_.super.getGiftInfo();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    public void payProduct(final PayAddress address) {
        // Returns at once. With the star-coin delegate, the completion callback later runs on the
        // executor thread, not on the UI thread.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    ProductExchangeActivity_.super.payProduct(address);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    /**
     * Fluent builder for the launching intent; each setter stores one extra and returns the
     * builder for chaining.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<IntentBuilder_> {

        private Fragment fragment_;
        private android.support.v4.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, ProductExchangeActivity_.class);
        }

        /**
         * The fragment's activity supplies the context, so the fragment must already be attached.
         */
        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), ProductExchangeActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), ProductExchangeActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public void startForResult(int requestCode) {
            // The result goes to the support fragment if one was given, then to the platform
            // fragment; otherwise it goes to the context, which must then be an Activity or the
            // cast fails.
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (fragment_!= null) {
                    fragment_.startActivityForResult(intent, requestCode);
                } else {
                    ((android.app.Activity) context).startActivityForResult(intent, requestCode);
                }
            }
        }

        /**
         * Stored as a Serializable extra, matching the getSerializable read in injectExtras_.
         */
        public IntentBuilder_ mGiftInfoResponse(GiftInfoResponse mGiftInfoResponse) {
            return super.extra("mGiftInfoResponse", mGiftInfoResponse);
        }

        /**
         * The id travels as an int extra; if it is left out, the product path requests id 0.
         */
        public IntentBuilder_ mProductId(int mProductId) {
            return super.extra("mProductId", mProductId);
        }

        public IntentBuilder_ mExchangeCode(String mExchangeCode) {
            return super.extra("mExchangeCode", mExchangeCode);
        }

        public IntentBuilder_ mTitle(String mTitle) {
            return super.extra("mTitle", mTitle);
        }

    }

}
