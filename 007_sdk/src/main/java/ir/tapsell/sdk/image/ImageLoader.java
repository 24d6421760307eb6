/*
 * Starts an asynchronous download of the picture into an "images" folder under the app's cache
 * dir. When the file arrives, the callback decodes it and then posts the bitmap to the main
 * thread. The LoadableImage built in load carries the view, the loading view, the click listener
 * and the decode options from the request to that callback. No network and failed downloads are
 * only logged, and the view is left as it was.
 */
package ir.tapsell.sdk.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import ir.tapsell.sdk.logger.Logger;
import ir.tapsell.sdk.networkcacheutils.FileCache;
import ir.tapsell.sdk.networkcacheutils.ImageLoadOptions;
import ir.tapsell.sdk.networkcacheutils.InternetCacher;
import ir.tapsell.sdk.networkcacheutils.LoadableImage;

import java.io.File;

/**
 * Puts the picture at a URL into an ImageView: downloaded to the image cache by InternetCacher,
 * decoded with BitmapFactory, set on the main thread. The loading view (if any) is hidden and the
 * click listener (if any) set once the picture is shown.
 */
public class ImageLoader {
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Context context;

    public ImageLoader(Context context) {
        // A loader created from an activity keeps the application context instead. When there is
        // none, it falls back to the context it was given.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public void load(final String url, ImageView imageView, View loadingBar, View.OnClickListener clickListener, ImageLoadOptions options) {
        // A null url or view is dropped silently, and no listener is called.
        if (url == null || imageView == null)
            return;
        // Missing options fall back to a new ImageLoadOptions, which decodes with DEFAULT.
        final LoadableImage image = new LoadableImage(imageView, loadingBar, clickListener, options == null ? new ImageLoadOptions() : options);
        FileCache.CacheOptions cacheOptions = new FileCache.CacheOptions(new File(context.getCacheDir(), "images"), 50);
        // The cache name is the decimal text of url.hashCode(), so the same URL maps to the same
        // cache entry on every call.
        InternetCacher.getInstance().getFileAsync(context, url, cacheOptions, String.valueOf(url.hashCode()), new InternetCacher.FileDownloadListener() {
            @Override
            public void onFileDownloaded(String url, File file) {
                // Decoding happens in the callback before the post, so the main thread only sets
                // the finished bitmap.
                final Bitmap bitmap = decode(file, image);
                if (bitmap == null) {
                    Logger.LogError("Image at " + url + " could not be decoded");
                    return;
                }
                // View changes must happen on the main thread, so they are posted to its Handler.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        image.imageView.setImageBitmap(bitmap);
                        if (image.loadingBar != null)
                            image.loadingBar.setVisibility(View.GONE);
                        if (image.clickListener != null)
                            image.imageView.setOnClickListener(image.clickListener);
                    }
                });
            }

            @Override
            public void onNoNetwork(String url) {
                Logger.LogError("No network to load image " + url);
            }

            @Override
            public void onDownloadFailed(String url) {
                Logger.LogError("Image download failed: " + url);
            }
        });
    }

    private static Bitmap decode(File file, LoadableImage image) {
        BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
        if (image.options.getDecodeConfig() == ImageLoadOptions.DecodeConfig.HIGHEST_CONFIG_LOW_MEMORY) {
            decodeOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(file.getAbsolutePath(), bounds);
            // getWidth is 0 before the view is laid out. The loop then never runs and the picture
            // decodes at full size.
            int targetWidth = image.imageView.getWidth();
            int sampleSize = 1;
            // The sample size doubles while the width after one more halving still stays at or
            // above the view's. Example: a 1000-pixel picture for a 300-pixel view: 1000/2=500≥300
            // gives 2, then 1000/4=250<300 stops, so the picture decodes 500 wide.
            while (targetWidth > 0 && bounds.outWidth / (sampleSize * 2) >= targetWidth)
                sampleSize *= 2;
            decodeOptions.inSampleSize = sampleSize;
        } else {
            // RGB_565 uses two bytes per pixel and has no alpha channel.
            decodeOptions.inPreferredConfig = Bitmap.Config.RGB_565;
        }
        // BitmapFactory returns null for a file it cannot decode, and the caller logs that.
        return BitmapFactory.decodeFile(file.getAbsolutePath(), decodeOptions);
    }
}
