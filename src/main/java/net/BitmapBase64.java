/*
 * Converts between images and Base64 text: JPEG at quality 80 on the way out, and any format
 * BitmapFactory reads on the way back.
 */
package net;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import java.io.ByteArrayOutputStream;

/**
 * 图片与Base64文本互转，图片以JPEG编码
 */
public class BitmapBase64 {

	public static String bitmapToBase64(Bitmap bitmap) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// JPEG is lossy, so a round trip does not give back the same pixels.
		bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
		// DEFAULT breaks the text into lines, which decoding with DEFAULT accepts.
		return Base64.encodeToString(out.toByteArray(), Base64.DEFAULT);
	}

	public static Bitmap base64ToBitmap(String base64Data) {
		byte[] bytes = Base64.decode(base64Data, Base64.DEFAULT);
		// Returns null if the bytes are not an image.
		return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
	}
}
