/*
 * Pages through products for one theme in one of two modes picked by mIsMainRecommended: main
 * recommended products, or related products from a separate endpoint. The flag selects the REST
 * call in loadData, the thumbnail URL and price display in getItemView, and the tap action in
 * onItemClick. A tap either opens the exchange screen for the product or hands its Url to
 * whichever installed app can view it.
 */
package com.ralledex.fansv5.ui;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.applidium.shutterbug.FetchableImageView;
import com.ralledex.fansv5.MyApplication;
import com.ralledex.fansv5.R;
import com.ralledex.fansv5.message.MovieProduct;
import com.ralledex.fansv5.message.response.BaseResponse;
import com.ralledex.fansv5.message.response.MovieProductListResponse;
import com.ralledex.fansv5.ui.view.CommonTitle;
import com.ralledex.fansv5.utils.Consts;

import java.util.ArrayList;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

@EActivity
public class MovieProductListActivity extends RefreshListActivity<MovieProduct> {

  @Extra
  int mThemeId;
  @Extra
  boolean mIsMainRecommended = true; // false: 外链

  @App
  MyApplication mApp;

  @ViewById(R.id.common_title)
  CommonTitle mCommonTitle;

  @Override
  protected LoadDataResult loadData(int offset, int pageSize) {
    MovieProductListResponse response;
    LoadDataResult result = new LoadDataResult();
    // Both branches fill the same result fields, and a null response leaves an empty list.
    if (mIsMainRecommended) {
      response = mApp.restClient().getMovieProducts(mThemeId, offset, pageSize);
      result.errorMsg = BaseResponse.getErrorMessage(response);
      result.isSuccess = !BaseResponse.hasError(response);
    } else {
      response = mApp.restClient().getMovieRelativeProducts(mThemeId, offset, pageSize);
      result.errorMsg = BaseResponse.getErrorMessage(response);
      result.isSuccess = !BaseResponse.hasError(response);
    }

    result.dataList = response != null ? response.DataList : new ArrayList<MovieProduct>();

    return result;
  }

  @Override
  protected void onItemClick(MovieProduct data) {

    if (mIsMainRecommended) {
      // The exchange screen receives the product id, with the fanshop_buy string as its title.
      ProductExchangeActivity_.intent(this).mTitle(getString(R.string.fanshop_buy)).mProductId(data.Id).start();
    } else {
      // A product with no link, or one no installed app opens, does nothing.
      Uri uri = data.Url == null ? null : Uri.parse(data.Url);
      if(uri !=null){
        // ACTION_VIEW lets the system choose an installed app that can show this URI.
        Intent intent = new Intent(Intent.ACTION_VIEW,  uri);
        try {
          startActivity(intent);
        } catch (ActivityNotFoundException e) {
        }
      }
    }
  }

  @Override
  protected int getContentView() {
    return R.layout.activity_shop_product_list;
  }

  @AfterViews
  void afterViews() {
    mCommonTitle.setTitle("推荐商品");
  }

  @Override
  protected View getItemView(View view, MovieProduct data) {

    // Both modes share one row layout, so any recycled view can be reused without checking where
    // it came from.
    if (view == null) {
      view = LayoutInflater.from(this).inflate(R.layout.list_item_movie_product, null);
    }

    FetchableImageView imageView = (FetchableImageView) view.findViewById(R.id.cover);
    TextView nameTextView = (TextView) view.findViewById(R.id.name);
    TextView priceTextView = (TextView) view.findViewById(R.id.price);

    if (mIsMainRecommended) {
      String url = String.format(Consts.SHOP_PRODUCT_THUMBNAIL_FORMATTER, mApp.restClient().getRootUrl(), data.Id);
      imageView.setImage(url);
      nameTextView.setText(data.Name);
      // Alipay-priced items store the price in hundredths, so 1999 shows as ¥19.99. Other price
      // types show the raw integer, so 1999 shows as ¥1999.
      if (data.PriceType == Consts.PRICTTYPE_ALIPAY) {
        priceTextView.setText(String.format("¥%.2f", data.Price / 100.0));
      } else {
        priceTextView.setText(String.format("¥%d", data.Price));
      }
      priceTextView.setVisibility(View.VISIBLE);

    } else {
      String url = String.format(Consts.MOVIERELATIVE_PRODUCT_THUMBNAIL_FORMATTER, mApp.restClient().getRootUrl(), data.Id);
      imageView.setImage(url);
      nameTextView.setText(data.Name);
      // Related products show no price; INVISIBLE keeps the price view's space in the row.
      priceTextView.setVisibility(View.INVISIBLE);
    }

    return view;
  }
}
