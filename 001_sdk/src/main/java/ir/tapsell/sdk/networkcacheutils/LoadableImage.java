/*
 * Groups an ImageView with its loading indicator, click listener and ImageLoadOptions in public
 * mutable fields, so an image load can be described as one object.
 */
package ir.tapsell.sdk.networkcacheutils;

import android.view.View;
import android.widget.ImageView;

public class LoadableImage {
    public ImageView imageView;
    public ImageLoadOptions options;
    public View loadingBar;
    public View.OnClickListener clickListener;

    public LoadableImage(ImageView image, View loadingBar, View.OnClickListener clickListener, ImageLoadOptions options) {
        super();
        this.imageView = image;
        this.loadingBar = loadingBar;
        this.options = options;
        this.clickListener = clickListener;
    }

}
