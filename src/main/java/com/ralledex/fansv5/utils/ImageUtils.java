/*
 * Computes fitting rectangles and decodes image files to a requested size. getFitInRect finds the
 * letterboxed rect of a source inside a bound, and getFitOutRect finds the centered sub-rect of a
 * source that has the bound's aspect ratio. Both return the source-to-result size ratio. The path
 * overload of decodeBitmap opens the file and passes its descriptor on. The descriptor version
 * either decodes as is, samples then scales exactly, or reads bounds first and uses those helpers
 * to choose a power-of-two sample size. It then draws the chosen region into a new bitmap.
 */
package com.ralledex.fansv5.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;

public class ImageUtils {

	/**
	 * Get a rect that can fit in last rect, but not crop any part.
	 * 
	 * @param rcBound
	 *            the bound of current rect
	 * @param rcOrg
	 *            last rect
	 * @param outFitIn
	 *            result that fit in rcBound
	 * @param bScaleToFit
	 *            need scale up bitmap
	 * @return the bitmap scale ratio
	 */
	public static float getFitInRect(Rect rcBound, Rect rcOrg, Rect outFitIn,
			boolean bScaleToFit) {
		if (rcBound == null || rcOrg == null || outFitIn == null){
			return 0;
		}
		
		if (rcBound.width() <= 0 || rcBound.height() <= 0) {
			outFitIn.set(0, 0, 0, 0);
			return 0;
		}
		
		// Ratios are kept as integers scaled by 100000 to avoid floating point.
		int nRatio = 100000;
		int nXRatio = nRatio;
		int nYRatio = nRatio;
		int nBoundWidth = rcBound.width();
		int nBoundHeight = rcBound.height();
		int nOrgWidth = rcOrg.width();
		int nOrgHeight = rcOrg.height();
		
		// Scales when the source exceeds the bound on either side or scaling is forced; rcOrg then
		// needs nonzero width and height, since both divide.
		if ((nOrgWidth > nBoundWidth || nOrgHeight > nBoundHeight)
				|| bScaleToFit) {
			nXRatio = nBoundWidth * nRatio / nOrgWidth;
			nYRatio = nBoundHeight * nRatio / nOrgHeight;
			// The smaller ratio decides the fit. Bound 200x100 with source 400x400 gives X 50000
			// and Y 25000, so the height fills. Left becomes (200-100)>>1 = 50, width becomes
			// (400*25000+50000)/100000 = 100, giving 50..150, and the method returns 100000/25000
			// = 4.
			if (nXRatio <= nYRatio) {
				outFitIn.left = rcBound.left;
				outFitIn.right = rcBound.right;
				outFitIn.top = rcBound.top
						+ ((nBoundHeight - nXRatio * nOrgHeight / nRatio) >> 1);
				int nHeight = (nOrgHeight * nXRatio + (nRatio / 2)) / nRatio;
				outFitIn.bottom = outFitIn.top + nHeight;
				
				// When rounding yields zero height, top is moved up one so the rect keeps one
				// pixel of height.
				if (nHeight == 0){
					outFitIn.top--;
				}				
				return (float) nRatio / (float) nXRatio;
			} else {
				outFitIn.top = rcBound.top;
				outFitIn.bottom = rcBound.bottom;
				outFitIn.left = rcBound.left
					+ ((nBoundWidth - nYRatio * nOrgWidth / nRatio) >> 1);
				
				int nWidth = (nOrgWidth * nYRatio + (nRatio / 2)) / nRatio;				
				outFitIn.right = outFitIn.left + nWidth;
				
				if (nWidth == 0){
					outFitIn.left--;
				}
				
				return (float) nRatio / (float) nYRatio;
			}
			
		} else {
			// The source fits unscaled, so it is simply centered at its own size.
			outFitIn.left = rcBound.left
					+ ((nBoundWidth - nOrgWidth) >> 1);
			outFitIn.right = outFitIn.left + nOrgWidth;
			outFitIn.top = rcBound.top
					+ ((nBoundHeight - nOrgHeight) >> 1);
			outFitIn.bottom = outFitIn.top + nOrgHeight;
			return 1;
		}		
	}

	/**
	 * Get a sub rect from last rect, whose ratio is bound's ratio.
	 * 
	 * @param rcBound
	 *            bound
	 * @param rcOrg
	 *            last rect
	 * @param outFitOut
	 *            the result sub rect
	 * @param bScaleToFit
	 *            need scale up bitmap
	 * @return the bitmap scale ratio
	 */
	public static float getFitOutRect(Rect rcBound, Rect rcOrg, Rect outFitOut,
			boolean bScaleToFit) {		
		if (rcBound == null || rcOrg == null || outFitOut == null){
			return 0;
		}
		
		if (rcBound.width() <= 0 || rcBound.height() <= 0) {
			outFitOut.set(0, 0, 0, 0);
			return 0;
		}
		
		int nBoundWidth = rcBound.width();
		int nBoundHeight = rcBound.height();
		int nOrgWidth = rcOrg.width();
		int nOrgHeight = rcOrg.height();
		// Unlike getFitInRect, the source must exceed the bound on both sides before it is scaled
		// here.
		if ((nOrgWidth > nBoundWidth && nOrgHeight > nBoundHeight)
				|| bScaleToFit) {
			int nRatio = 100000;
			boolean bByX = true;
			
			int nZoomX = nRatio * nOrgWidth / nBoundWidth;
			int nZoomY = nRatio * nOrgHeight / nBoundHeight;
			
			// The axis with less zoom spans the whole source. Bound 100x100 with source 400x200
			// gives zooms 400000 and 200000, so the crop covers the full height, width 200, left
			// (400-200)>>1 = 100, and returns 2.0.
			bByX = (nZoomX < nZoomY);

			float uiRatio = 0;
			if (bByX) {
				outFitOut.left = 0;
				outFitOut.right = nOrgWidth;
				int nHeight = nBoundHeight * nZoomX / nRatio;
				outFitOut.top = ((rcOrg.top + rcOrg.bottom) - nHeight) >> 1;
				outFitOut.bottom = outFitOut.top + nHeight;
				uiRatio = nZoomX / (float) nRatio;
			} else {
				outFitOut.top = 0;
				outFitOut.bottom = nOrgHeight;
				int nWidth = nBoundWidth * nZoomY / nRatio;
				outFitOut.left = ((rcOrg.left + rcOrg.right) - nWidth) >> 1;
				outFitOut.right = outFitOut.left + nWidth;
				uiRatio = nZoomY / (float) nRatio;				
			}
			return uiRatio;
		} else {
			// The source is no larger than the bound in both directions, so the whole source is
			// used.
			if (nOrgWidth <= nBoundWidth && nOrgHeight <= nBoundHeight){
				outFitOut.top = 0;
				outFitOut.left = 0;
				outFitOut.right = rcOrg.width();
				outFitOut.bottom = rcOrg.height();
				return 1;
			}
			// Only one side is too large, so that side is cut to the bound size around its center.
			if (nOrgWidth <= nBoundWidth) {
				outFitOut.left = 0;
				outFitOut.right = nOrgWidth;
				outFitOut.top = (nOrgHeight - nBoundHeight) >> 1;
				outFitOut.bottom = outFitOut.top + nBoundHeight;
				return 1;
			} else if (nOrgHeight <= nBoundHeight) {
				outFitOut.top = 0;
				outFitOut.bottom = nOrgHeight;
				outFitOut.left = (nOrgWidth - nBoundWidth) >> 1;
				outFitOut.right = outFitOut.left + nBoundWidth;
				return 1;
			}			
		}
		
		return 1;
	}
	
	/**
	 * Decode bitmap from a file path.
	 * 
	 * @param path
	 *            path of the image file which need decode
	 * @param decodeType
	 *            current decode type
	 * @param width
	 *            target image width(if need)
	 * @param height
	 *            target image height(if need)
	 * @param config
	 *            bitmap config used for decoding.
	 * @param outOrgSize
	 *            original size of the image(if needed).
	 * @param opt
	 *            options for decoding.
	 * @return decoded result of the image.
	 */
	public static Bitmap decodeBitmap(String path, int decodeType,
			int width, int height, Bitmap.Config config,
			Point outOrgSize, BitmapFactory.Options opt) {

		// Any failure to open or decode yields null; the inner catch around close also covers a
		// stream that never opened.
		Bitmap bitmap = null;
		FileInputStream in = null;
		try {			
			in = new FileInputStream(new File(path));		
			bitmap =decodeBitmap(in.getFD(),decodeType,width,height,config,outOrgSize, opt);			
		} catch (Exception e) {			
		}finally{
			try {
				in.close();
			} catch (Exception e2) {
			}
		}
		
		return bitmap;
	}
	
	
	public static Bitmap decodeBitmap(FileDescriptor fd, int decodeType,
			int width, int height, Bitmap.Config config,
			Point outOrgSize, BitmapFactory.Options opt) {
		if (fd == null){
			return null;
		}

		// The caller's options object is modified in place when supplied.
		if (opt == null) {
			opt = new BitmapFactory.Options();
		}
		
		Bitmap bmpResult = null;
		opt.inPreferredConfig = config;
		opt.inDither = true;
		
		// 0: decode at original size
		if (decodeType == 0) {
			try {
				bmpResult = BitmapFactory.decodeFileDescriptor(fd, null, opt);
				
				if (outOrgSize == null || bmpResult == null){
					return bmpResult;
				}
			} catch (OutOfMemoryError e) {
				return bmpResult;
			}
			outOrgSize.x = bmpResult.getWidth();
			outOrgSize.y = bmpResult.getHeight();
			return bmpResult;
		// -1: subsample, then scale to exactly width x height
		} else if (decodeType == -1) {
			opt.inJustDecodeBounds = true;

			try {
				BitmapFactory.decodeFileDescriptor(fd, null, opt);
			} catch (OutOfMemoryError e) {
				return bmpResult;
			}
			
			// Halves until either half would drop to the target or below. For 4000x3000 toward
			// 500x400, the sample size goes 2, then 4, and stops because 500 is not above 500.
			// Decoding gives about 1000x750.
			int i = 1;			
			int halfWidth = opt.outWidth >> 1;
			int halfHeight = opt.outHeight >> 1;
			while (halfWidth > width && halfHeight > height) {
				i <<= 1;				
				halfWidth >>= 1;
				halfHeight >>= 1;				
			}
			opt.inSampleSize = i;

			opt.inJustDecodeBounds = false;
			try {
				bmpResult = BitmapFactory.decodeFileDescriptor(fd, null, opt);
			} catch (OutOfMemoryError e) {
				return bmpResult;
			}

			if (bmpResult == null){
				return bmpResult;
			}
			
			// After a real decode, outWidth and outHeight hold the sampled size.
			// createScaledBitmap can return the same object, so recycling happens only when a new
			// bitmap was made.
			if (opt.outWidth != width || opt.outHeight != height) {
				Bitmap subBmp = Bitmap.createScaledBitmap(bmpResult, width, height, true);
				if (subBmp != bmpResult) {
					bmpResult.recycle();
					bmpResult = subBmp;
				}
			}
			
			return bmpResult;
		} else {
			opt.inJustDecodeBounds = true;

			try {
				BitmapFactory.decodeFileDescriptor(fd, null, opt);
			} catch (OutOfMemoryError e) {
				return bmpResult;
			}
			// Reports the full original size, read before any sampling.
			if (outOrgSize != null) {
				outOrgSize.x = opt.outWidth;
				outOrgSize.y = opt.outHeight;
			}

			if (opt.outHeight <= 0 || opt.outWidth <= 0) {
				return bmpResult;
			}

			Rect rcOrg = new Rect();
			Rect rcBound = new Rect();
			Rect rcFit = new Rect();

			rcOrg.set(0, 0, opt.outWidth, opt.outHeight);
			rcBound.set(0, 0, width, height);

			float uiScale = 1;

			// flag 4: crop center, flag 2: fit whole image, flag 1: allow scaling up
			if ((decodeType & 4) != 0) {
				if ((decodeType & 1) == 0) {
					uiScale = getFitOutRect(rcBound, rcOrg,
							rcFit, false);
				} else {
					uiScale = getFitOutRect(rcBound, rcOrg,
							rcFit, true);
				}
			} else if ((decodeType & 2) != 0) {
				if ((decodeType & 1) == 0) {
					uiScale = getFitInRect(rcBound, rcOrg, rcFit, false);
				} else {
					uiScale = getFitInRect(rcBound, rcOrg, rcFit, true);
				}
			}

			// Picks the largest power of two not above round(uiScale). For example, 4 gives 4 and
			// 3.4 gives 2. When scaling up, the round is 0, so the result is 0, which
			// BitmapFactory treats as 1. With neither flag 2 nor 4, uiScale stays 1.
			int iSampleSize = 1;
			for (iSampleSize = 1; iSampleSize <= Math.round(uiScale); iSampleSize <<= 1) {
			}
			iSampleSize >>= 1;

			opt.inSampleSize = iSampleSize;
			opt.inJustDecodeBounds = false;
			try {
				bmpResult = BitmapFactory.decodeFileDescriptor(fd, null, opt);
				if (bmpResult == null){
					return null;
				}
			} catch (OutOfMemoryError e) {
				return bmpResult;
			}
			// Fit rects are now computed against the sampled bitmap's actual size.
			rcOrg.set(0, 0, opt.outWidth, opt.outHeight);

			if ((decodeType & 4) != 0) {
				uiScale = getFitOutRect(rcBound, rcOrg,
						rcFit, ((decodeType & 1) != 0));

				// For a crop, the source region is the centered sub-rect, and the destination is
				// that region divided by the remaining scale, which comes back to roughly the
				// requested size.
				rcOrg.set(rcFit);
				rcBound.set(0, 0, (int) ((float) rcFit.width() / uiScale),
						(int) ((float) rcFit.height() / uiScale));
			} else {
				// For fit-in, only the fitted width and height are kept as the destination, with
				// its offsets dropped; an already matching bitmap is returned as is.
				if (rcFit.width() == bmpResult.getWidth()
						&& rcFit.height() == bmpResult.getHeight()){					
					return bmpResult;
				}				
				rcBound.set(0, 0, rcFit.width(), rcFit.height());
			}

			Bitmap bmpTmp = Bitmap.createBitmap(rcBound.width(),
					rcBound.height(), config);

			if (bmpTmp == null) {
				bmpResult.recycle();
				bmpResult = null;
			} else {
				Canvas cav = new Canvas(bmpTmp);
				Paint paint = new Paint();
				paint.setDither(true);
				// Density 0 is Bitmap.DENSITY_NONE, so drawing maps pixels directly without
				// density scaling.
				cav.setDensity(0);
				cav.drawBitmap(bmpResult, rcOrg, rcBound, paint);
				// Only the newly drawn bitmap is returned, so the sampled one is released here.
				bmpResult.recycle();
				bmpResult = bmpTmp;
			}

			return bmpResult;
		}

	}

}
