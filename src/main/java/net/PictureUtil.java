/*
 * Reads an image file in two passes: first only its size, then the pixels at a power-of-two sample
 * rate chosen against the fixed 480x800 screen.
 */
package net;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * 按手机屏幕大小缩小读取照片，避免大照片占满内存
 */
public class PictureUtil {

	private static final int SCREEN_WIDTH = 480;
	private static final int SCREEN_HEIGHT = 800;

	/**
	 * 文件不存在或不是图片时返回null
	 */
	public static Bitmap getSmallBitmap(String filePath) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filePath, options);

		// 长宽都还大于屏幕两倍时，采样率翻倍
		int inSampleSize = 1;
		// Example: 2000x3400 gives 1000x1700 at rate 2 and 500x850 at rate 4; at 8 the width 250
		// is under 480, so 4 is used. 640x480 stays at 1. A failed size read leaves outWidth at
		// -1, so the loop does not run.
		while (options.outWidth / (inSampleSize * 2) >= SCREEN_WIDTH
				&& options.outHeight / (inSampleSize * 2) >= SCREEN_HEIGHT) {
			inSampleSize *= 2;
		}
		// Must go back to false, or the second decode would again return only sizes.
		options.inSampleSize = inSampleSize;
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(filePath, options);
	}
}
