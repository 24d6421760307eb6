package ir.tapsell.sdk.nativeads.views.videoplayer;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * The frame a native video's player is placed in, inside the app's own video frame.
 */
public class VideoContainer extends FrameLayout {
    public VideoContainer(Context context) {
        super(context);
    }
}
