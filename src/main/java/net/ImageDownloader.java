/*
 * Loads images off the main thread, one new thread per call, and posts each result back through a
 * main-looper Handler. The view's tag records the last URL asked for, so a reused list row shows
 * only its latest image.
 */
package net;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;

/**
 * 在后台线程下载图片，回到主线程显示。列表行被复用时只显示它最后一次要显示的图片
 */
public class ImageDownloader {

	private final Handler handler = new Handler(Looper.getMainLooper());

	public void download(final String url, final ImageView imageView) {
		// 记下这个ImageView当前要显示的地址，并清掉旧图片
		imageView.setTag(url);
		imageView.setImageDrawable(null);

		new Thread(new Runnable() {
			public void run() {
				final Bitmap bitmap = DownloadBitmap(url);
				handler.post(new Runnable() {
					public void run() {
						// Example: a row asks for A and is then reused for B. If A finishes last,
						// the tag is B, so A is dropped. A failed download leaves the view blank.
						if (bitmap != null && url.equals(imageView.getTag())) {
							imageView.setImageBitmap(bitmap);
						}
					}
				});
			}
		}).start();
	}

	private Bitmap DownloadBitmap(String url) {
		InputStream is = new DownloadHelper().getInputStreamFromUrl(url);
		if (is == null)
			return null;
		try {
			return BitmapFactory.decodeStream(is);
		} finally {
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
