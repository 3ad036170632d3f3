/*
 * Integer codes for where an image ad is placed, one per app section, from home (1) to gift
 * exchange (7).
 */
package com.ralledex.fansv5.ui;

///
/// <summary>
/// 图片广告类型
/// </summary>
///
public class ImageAdsType {
	public final static int HOME = 1;
	public final static int STARBUS = 2;
	public final static int NEWS = 3;
	public final static int FILM = 4;
	public final static int VIPSHOP = 5;
	public final static int SHOP = 6;
	public final static int GIFTEXCHANGE = 7;
}
