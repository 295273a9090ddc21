/*
 * Loads images by URL into ImageViews. loadImage answers at once from the memory cache when it
 * can. Otherwise it shows the placeholder, records the URL as the view's latest request and
 * downloads the image on one of two shared worker threads. The worker decodes the image,
 * downscales it when it is very large, caches it, then posts to the main thread, where the bitmap
 * is set only if the view still asks for the same URL. mRequests is shared by the main thread and
 * the workers, so every access takes its lock. Results are cached only after addImageCache has
 * been called.
 */
package com.dalvono.launcherin.menu.bitmapfun;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads images from their URLs into ImageViews on a worker thread, scaled down to about the given
 * size, shows a placeholder until then and keeps what it loaded in an ImageCache.
 */
public class ImageFetcher {
    /**
     * Static, so all fetchers share these two threads and their queue.
     */
    private static final ExecutorService sExecutor = Executors.newFixedThreadPool(2);

    private final int mImageSize;
    /**
     * Brings results back to the main looper, the only thread that touches the views here.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * A drawable resource id; 0 means no placeholder is shown.
     */
    private int mLoadingImage;
    private ImageCache mImageCache;
    /** The URL each view asked for last. */
    private final java.util.WeakHashMap<ImageView, String> mRequests =
            new java.util.WeakHashMap<ImageView, String>();

    public ImageFetcher(Context context, int imageSize) {
        mImageSize = imageSize;
    }

    public void setLoadingImage(int resId) {
        mLoadingImage = resId;
    }

    public void addImageCache(ImageCache.ImageCacheParams params) {
        mImageCache = new ImageCache(params);
    }

    /**
     * Shows the image of the URL in the view; the view keeps the URL as its request so that a
     * view reused for another URL does not get this one's image.
     */
    public void loadImage(final String url, final ImageView imageView) {
        if (url == null || imageView == null) {
            return;
        }
        // A cache hit is shown at once, with no placeholder and no download.
        Bitmap cached = mImageCache != null ? mImageCache.getBitmapFromMemCache(url) : null;
        if (cached != null) {
            synchronized (mRequests) {
                // The request is recorded even on a hit, so an older download still on its way for
                // this view no longer matches and is dropped.
                mRequests.put(imageView, url);
            }
            imageView.setImageBitmap(cached);
            return;
        }
        if (mLoadingImage != 0) {
            imageView.setImageResource(mLoadingImage);
        }
        synchronized (mRequests) {
            // Recorded before the download starts, so the later check compares the result against
            // this URL, or against whatever the view asked for after it.
            mRequests.put(imageView, url);
        }
        sExecutor.execute(new Runnable() {
            public void run() {
                final Bitmap bitmap = download(url);
                // A failed download leaves the placeholder in place, and nothing is retried.
                if (bitmap == null) {
                    return;
                }
                if (mImageCache != null) {
                    // Cached before the view check, so an image fetched for a view that has moved
                    // on still serves the next request for that URL.
                    mImageCache.addBitmapToCache(url, bitmap);
                }
                mHandler.post(new Runnable() {
                    public void run() {
                        String wanted;
                        synchronized (mRequests) {
                            wanted = mRequests.get(imageView);
                        }
                        // If the view was given another URL in the meantime, for example a
                        // recycled list row, this bitmap is not shown there.
                        if (url.equals(wanted)) {
                            imageView.setImageBitmap(bitmap);
                        }
                    }
                });
            }
        });
    }

    private Bitmap download(String url) {
        HttpURLConnection connection = null;
        InputStream in = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            in = connection.getInputStream();
            BitmapFactory.Options options = new BitmapFactory.Options();
            Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
            // Only an image with a side more than twice the target size is scaled. With a size of
            // 100, a 300x150 image becomes 100x50 (scale 100/300), while a 180x180 image is kept
            // as it is.
            if (bitmap != null && mImageSize > 0
                    && (bitmap.getWidth() > mImageSize * 2 || bitmap.getHeight() > mImageSize * 2)) {
                float scale = mImageSize / (float) Math.max(bitmap.getWidth(), bitmap.getHeight());
                // The longer side becomes exactly mImageSize and the aspect ratio is kept. The max
                // with 1 keeps a very thin image from rounding to a zero side, which
                // createScaledBitmap refuses.
                bitmap = Bitmap.createScaledBitmap(bitmap,
                        Math.max(1, Math.round(bitmap.getWidth() * scale)),
                        Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
            }
            return bitmap;
        } catch (IOException e) {
            // Connect and read errors give null, the same as an undecodable stream, and the caller
            // takes that as no image.
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    // ignore
                }
            }
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
