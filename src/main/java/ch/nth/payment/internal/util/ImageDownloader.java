package ch.nth.payment.internal.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;

/**
 * Downloads an image off the main thread and sets it on the view; a failed download leaves the
 * view as it is.
 */
public final class ImageDownloader {

    private ImageDownloader() {
    }

    public static void load(final String url, final ImageView imageView) {
        // THREAD_POOL_EXECUTOR lets several downloads run at once instead of queueing on
        // AsyncTask's serial executor.
        new AsyncTask<Void, Void, Bitmap>() {
            @Override
            protected Bitmap doInBackground(Void... voids) {
                try (InputStream in = new URL(url).openStream()) {
                    return BitmapFactory.decodeStream(in);
                } catch (Exception e) {
                    PLog.d(e, "image download failed: %s", url);
                    // Any failure ends here, including a malformed URL or a network error, and
                    // null tells onPostExecute to leave the view alone.
                    return null;
                }
            }

            @Override
            protected void onPostExecute(Bitmap bitmap) {
                // decodeStream also returns null for data it cannot decode, so that case also
                // keeps the current image.
                if (bitmap != null) {
                    imageView.setImageBitmap(bitmap);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
