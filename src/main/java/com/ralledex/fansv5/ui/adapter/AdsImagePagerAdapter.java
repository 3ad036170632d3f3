/*
 * Feeds a recycling view pager with ad pages. Each page shows a remotely fetched image, a caption
 * and a tap action taken from a URL. Callers build a list of ItemData and pass it to the
 * constructor, which keeps that list reference. They may then set a target image size and infinite
 * looping before handing the adapter to a pager. getView binds each page: it maps the pager
 * position back to a list index and loads the image at the target size if one was set. It also
 * installs a click listener that opens an http URL in an external viewer or routes an app URL to a
 * screen inside the app.
 */
package com.ralledex.fansv5.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.applidium.shutterbug.FetchableImageView;
import com.jakewharton.salvage.RecyclingPagerAdapter;
import com.ralledex.fansv5.R;
import com.ralledex.fansv5.ui.FansShopAwardActivity_;
import com.ralledex.fansv5.ui.FanshopLuckyActivity_;
import com.ralledex.fansv5.ui.NewsDetailActivity_;
import com.ralledex.fansv5.ui.PortraitActivity_;
import com.ralledex.fansv5.ui.ProductExchangeActivity_;
import com.ralledex.fansv5.ui.StarDetailActivity_;
import com.ralledex.fansv5.ui.TraceDetailActivity_;
import com.viewpagerindicator.IconPagerAdapter;

import java.util.List;

public class AdsImagePagerAdapter extends RecyclingPagerAdapter implements IconPagerAdapter {

    /**
     * -1 in both marks that no target size was set, so getView loads the image without resizing;
     * setImageDestSize replaces them with positive values.
     */
    protected int imageDestWidth = -1;
    protected int imageDestHeight = -1;
    private Context context;
    private List<ItemData> mDataList;
    /**
     * When true the pager reports a huge count and positions wrap around the list; it is off by
     * default.
     */
    private boolean isInfiniteLoop;

    /**
     * One ad page: the image URL to fetch, the URL acted on when the page is tapped (may be null),
     * and the caption text.
     */
    public static class ItemData {
        public String mImageUrl;
        public String mUrl;
        public String mContent;
    }

    public AdsImagePagerAdapter(Context context,List<ItemData> dataList) {
        this.context = context;
        this.mDataList = dataList;
        this.isInfiniteLoop = false;
    }

    /**
     * Accepts the size only when both sides are positive and returns whether it did. For example
     * (720, 0) returns false and leaves any earlier size in place. getView reads the fields at
     * bind time, so set the size before pages are bound.
     */
    public boolean setImageDestSize(int width,int height){
        if(width>0&&height>0){
            imageDestWidth = width;
            imageDestHeight = height;

            return true;
        }

        return false;
    }

    @Override
    public int getIconResId(int index) {
        // Every page uses the same indicator drawable, whatever the index.
        return R.drawable.pager_indicator;
    }

    @Override
    public int getCount() {
        // Infinite loop
        return isInfiniteLoop ? Integer.MAX_VALUE : mDataList.size();
    }

    /**
     * get real position when using infinite loop
     */
    private int getPosition(int position) {
        // Folds a pager position back into the list by remainder: with 3 ads, position 7 maps to 7
        // % 3 = 1. Without looping the position already is a list index.
        return isInfiniteLoop ? position % mDataList.size() : position;
    }

    @Override
    public View getView(int position, View view, ViewGroup container) {
        // Item代表之資料
        final ItemData data  = mDataList.get(getPosition(position));
        // RecyclingPagerAdapter hands back a previously used page view when one is available and
        // only a fresh page is inflated, so every per-item setting below must be reapplied on each
        // bind.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_ads_image_pager, null);
        }

        // The layout's image view must be a FetchableImageView, since it is cast to one below to
        // load the image.
        ImageView adsImg = (ImageView) view.findViewById(R.id.image);
        TextView adsContent = (TextView)view.findViewById(R.id.content);

        adsImg.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // 設定顯示影像（主圖）
        if (imageDestWidth > 0 && imageDestHeight > 0) {
            ((FetchableImageView)adsImg).setImage(data.mImageUrl, imageDestWidth, imageDestHeight);
        } else {
            ((FetchableImageView)adsImg).setImage(data.mImageUrl);
        }
        adsContent.setText(data.mContent);

        // 點下後動作
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null target URL makes the tap do nothing. The data reference is final and
                // captured on each bind, so a recycled view acts on the ad it currently shows.
                if(data.mUrl!=null) {
                    Uri uri = Uri.parse(data.mUrl);
                    String scheme = uri.getScheme();
                    // Only the exact scheme "http" opens an external viewer; any scheme other than
                    // "http" or "app", or none, does nothing.
                    if ("http".equals(scheme)) {
                        // URL模式
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        context.startActivity(intent);
                    } else if ("app".equals(scheme)) {
                        // APP url
                        // ex.  app://award 抽獎
                        //      app://shake 搖一搖
                        //      app://news/(ID)
                        //      app://star/(ID)   明星
                        //      app://trace/(ID)  足跡
                        //      app://fans/(ID)  粉絲
                        try {
                            String authority = uri.getAuthority();
                            // A null authority throws here, and a non-numeric id makes parseInt
                            // throw NumberFormatException; both are caught below, so such a tap
                            // does nothing.
                            if (authority.equals("shake")) {
                                // 搖一搖
                                FanshopLuckyActivity_.intent(context).start();
                            } else if (authority.equals("award")) {
                                // 抽獎
                                FansShopAwardActivity_.intent(context).start();
                            } else if (authority.equals("news")) {
                                // 新聞
                                int newsId = Integer.parseInt(uri.getLastPathSegment());
                                NewsDetailActivity_.intent(context)
                                        .mNewsId(newsId)
                                        .start();
                            } else if (authority.equals("trace")) {
                                // 足跡
                                int traceId = Integer.parseInt(uri.getLastPathSegment());
                                TraceDetailActivity_.intent(context)
                                        .mTraceId(traceId)
                                        .start();
                            } else if (authority.equals("star")) {
                                // 明星
                                int starId = Integer.parseInt(uri.getLastPathSegment());
                                StarDetailActivity_.intent(context)
                                        .mStarId(starId)
                                        .start();
                            } else if (authority.equals("fans")) {
                                // 粉絲
                                int userId = Integer.parseInt(uri.getLastPathSegment());
                                PortraitActivity_.intent(context)
                                        .mUserId(userId)
                                        .start();
                            } else if (authority.equals("shopproduct")) {
                                // 商城商品
                                int id = Integer.parseInt(uri.getLastPathSegment());
                                ProductExchangeActivity_.intent(context)
                                        .mProductId(id)
                                        .start();
                            }
                        } catch (Exception e) {
                        }
                    }
                }
            }
        });
        return view;
    }

    public boolean isInfiniteLoop() {
        return isInfiniteLoop;
    }

    /**
     * Returns this so the call can be chained after the constructor. It sends no data-set change
     * notification, so it belongs before the adapter is attached to a pager.
     */
    public AdsImagePagerAdapter setInfiniteLoop(boolean isInfiniteLoop) {
        this.isInfiniteLoop = isInfiniteLoop;
        return this;
    }

    private static class ListItemView {
        public ImageView adsImg;
        public TextView adsContent;
    }

}
