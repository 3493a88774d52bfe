/*
 * Downloads image bytes through java.net.URL, optionally stores them in a cache file named after
 * the URL's hash, and decodes them into a Bitmap.
 */
package com.talnora.android.followme;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * Fetches images by URL, keeping them in the app's cache directory when asked to.
 */
public class ImageCaching {

	/**
	 * The bitmap at url (http or file), or null when it can't be read. With cache set, a copy is
	 * kept and read from there next time.
	 */
	public static Bitmap imageForURL(Context ctx, String url, boolean cache) {
		// The name comes from String.hashCode in hex; for example a hash of -1 gives
		// "imageffffffff".
		File cached = new File(ctx.getCacheDir(), "image" + Integer.toHexString(url.hashCode()));
		try {
			// With cache false an existing file is neither read nor rewritten.
			if (cache && cached.exists()) {
				return BitmapFactory.decodeFile(cached.getPath());
			}
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			InputStream in = new URL(url).openStream();
			byte[] buffer = new byte[8192];
			// read gives -1 at the end of the stream, which ends the loop.
			for (int n; (n = in.read(buffer)) > 0; ) {
				bytes.write(buffer, 0, n);
			}
			in.close();
			if (cache) {
				// The bytes are written to the cache before they are decoded, so bytes that are
				// not an image are cached too, and decodeByteArray then gives null.
				FileOutputStream out = new FileOutputStream(cached);
				bytes.writeTo(out);
				out.close();
			}
			return BitmapFactory.decodeByteArray(bytes.toByteArray(), 0, bytes.size());
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}
}
