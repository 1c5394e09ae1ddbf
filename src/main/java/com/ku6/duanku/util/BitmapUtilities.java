/*
 * Decodes image files at a reduced sample size, then scales or crops them to a target box. Every
 * path-based method first calls decodeSampledBitmapFromFile, so the decoded bitmap is at least the
 * requested size. It then works out a float scale from that bitmap and hands the crop rectangle to
 * scale, which builds the final bitmap and recycles the intermediate one. A null result means
 * BitmapFactory could not decode the file.
 */
package com.ku6.duanku.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

/**
 * 图片工具类：按所需尺寸解码、缩放、裁剪
 */
public class BitmapUtilities {

	/**
	 * 按所需宽高取2的幂采样率解码，解码出的图不小于所需宽高
	 */
	public static Bitmap decodeSampledBitmapFromFile(String path, int reqWidth, int reqHeight) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The first pass only reads the header into outWidth and outHeight, so no pixel memory is
		// used before the sample size is chosen.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		options.inSampleSize = 1;
		// Doubles the sample size while the next power of two still leaves both sides at or above
		// the request. E.g. 4000x3000 with a 1000x750 request goes 1, 2, 4 and stops before 8 (500
		// < 1000), decoding at 1000x750.
		while (options.outWidth / (options.inSampleSize * 2) >= reqWidth
				&& options.outHeight / (options.inSampleSize * 2) >= reqHeight) {
			options.inSampleSize *= 2;
		}
		// The second pass decodes the pixels using the chosen inSampleSize.
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, options);
	}

	/**
	 * 解码 raw 下的主题图片，resId 为 null 时返回 null
	 */
	public static Bitmap getBitmapFromRaw(Context ctx, Integer resId) {
		if (resId == null) {
			return null;
		}
		return BitmapFactory.decodeStream(ctx.getResources().openRawResource(resId));
	}

	/**
	 * 等比缩放到 w×h 以内
	 */
	public static Bitmap zoomBitmap(String path, int w, int h) {
		Bitmap src = decodeSampledBitmapFromFile(path, w, h);
		if (src == null) {
			return null;
		}
		// min keeps the whole image inside the box: a 1000x500 source in an 800x800 box gets scale
		// 0.8, giving 800x400.
		float scale = Math.min((float) w / src.getWidth(), (float) h / src.getHeight());
		return scale(src, scale, 0, 0, src.getWidth(), src.getHeight());
	}

	/**
	 * 等比缩放后居中裁剪，铺满 w×h（背景图）
	 */
	public static Bitmap getCropCenter(String path, int w, int h) {
		Bitmap src = decodeSampledBitmapFromFile(path, w, h);
		if (src == null) {
			return null;
		}
		// max makes the scaled image cover the box. The crop is sized in source pixels so that it
		// becomes w by h after scaling, and the excess is split evenly on both sides. E.g.
		// 1000x500 into 400x400: scale 0.8, crop 500x500 from x=250.
		float scale = Math.max((float) w / src.getWidth(), (float) h / src.getHeight());
		int cropWidth = Math.min(src.getWidth(), Math.round(w / scale));
		int cropHeight = Math.min(src.getHeight(), Math.round(h / scale));
		return scale(src, scale, (src.getWidth() - cropWidth) / 2, (src.getHeight() - cropHeight) / 2, cropWidth, cropHeight);
	}

	/**
	 * 按宽 w 等比缩放，高最多为 h 的1.5倍（居中裁剪），供下滑动画使用
	 */
	public static Bitmap zoomBitmapOneHalf(String path, int w, int h) {
		Bitmap src = decodeSampledBitmapFromFile(path, w, h);
		if (src == null) {
			return null;
		}
		// Width always fills w, and the scaled height is capped at 1.5 times h. E.g. 500x2000 for
		// a 250x400 target: scale 0.5, crop height min(2000, 1200)=1200 from y=400, giving
		// 250x600.
		float scale = (float) w / src.getWidth();
		int cropHeight = Math.min(src.getHeight(), Math.round(h * 1.5f / scale));
		return scale(src, scale, 0, (src.getHeight() - cropHeight) / 2, src.getWidth(), cropHeight);
	}

	/**
	 * 视频缩略图：用矩阵缩放并居中裁剪成 w×h
	 */
	public static Bitmap getTransformByMatrix(String path, int w, int h) {
		// Uses the same decode, scale and centre crop as getCropCenter.
		return getCropCenter(path, w, h);
	}

	/**
	 * Cuts the rectangle (x, y, width, height) out of src and scales it by the same factor on both
	 * axes, with filtering.
	 */
	private static Bitmap scale(Bitmap src, float scale, int x, int y, int width, int height) {
		Matrix matrix = new Matrix();
		matrix.postScale(scale, scale);
		Bitmap bm = Bitmap.createBitmap(src, x, y, width, height, matrix, true);
		// createBitmap can return src itself when nothing changes, so src is recycled only when a
		// new bitmap was made; otherwise the returned bitmap would be unusable.
		if (bm != src) {
			src.recycle();
		}
		return bm;
	}
}
