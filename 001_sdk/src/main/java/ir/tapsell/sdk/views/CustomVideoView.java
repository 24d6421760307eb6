/*
 * A VideoView that sizes its video surface from the clip's aspect ratio and keeps its own mute
 * state. Its prepared-listener wrapper calls the caller's listener, stores the MediaPlayer, which
 * sets the starting volume, and then posts a size update. Size is recomputed whenever the
 * configuration or view size changes. Volume changes all go through setVolume, which maps a stream
 * level to a player volume on a log scale, records isMuted and notifies the mute listener.
 */
package ir.tapsell.sdk.views;

import android.content.Context;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.ContextMenu;
import android.widget.VideoView;

public class CustomVideoView extends VideoView {
    private boolean isMuted = false;
    /**
     * False until the first prepared player arrives; that first player takes its mute state from
     * the ringer mode, and later players take it from isMuted.
     */
    private boolean initiallySet = false;
    private MutableVideoViewListener muteListener;
    private MediaPlayer mediaPlayer;
    private MediaPlayer.OnPreparedListener onPreparedListener;

    public interface MutableVideoViewListener {
        void OnMuted();

        void OnUnmuted();
    }

    public CustomVideoView(Context context) {
        super(context);
    }

    public CustomVideoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomVideoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setMuteListener(MutableVideoViewListener listener) {
        muteListener = listener;
    }


    @Override
    protected ContextMenu.ContextMenuInfo getContextMenuInfo () {
        return super.getContextMenuInfo();
    }

    @Override
    public void setOnPreparedListener(final MediaPlayer.OnPreparedListener listener) {
        // Only this wrapper is registered with the base VideoView, so the caller's listener runs
        // inside it, before the player is stored.
        onPreparedListener = new MediaPlayer.OnPreparedListener() {

            @Override
            public void onPrepared(final MediaPlayer mp) {
                if (listener != null) {
                    listener.onPrepared(mp);
                }

                setMediaPlayer(mp);

                // The size computation is queued on the view's message queue, so it runs after
                // onPrepared returns; any failure reading the video size is ignored.
                post(new Runnable() {

                    public void run() {
                        if (mp != null) {
                            try {
                                int width = mp.getVideoWidth();
                                int height = mp.getVideoHeight();
                                onVideoSizeUpdated(width, height);
                            } catch (Throwable t) {
                            }
                        }
                    }

                });
            }

        };
        super.setOnPreparedListener(onPreparedListener);
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        updateVideoSize();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        updateVideoSize();
    }



    public void updateVideoSize() {
        if (mediaPlayer != null) {
            try {
                int width = mediaPlayer.getVideoWidth();
                int height = mediaPlayer.getVideoHeight();
                onVideoSizeUpdated(width, height);
            } catch (Throwable t) {
                // Do Nothing
            }
        }
    }

    private void onVideoSizeUpdated(int videoWidth, int videoHeight) {
        int holderWidth, holderHeight;
        int width = getWidth();
        int height = getHeight();
        if (width == 0 || height == 0) {
            width = getMeasuredWidth();
            height = getMeasuredHeight();
        }
        // If a side is still zero, no ratio is computed, which avoids dividing by a zero view
        // height; the holder is simply given that size.
        if (height == 0 || width == 0) {
            getHolder().setFixedSize(width, height);
            requestLayout();
            invalidate();
            return;
        }

        holderWidth = width;
        holderHeight = height;

        // When the video ratio is larger than the view's, the height is divided by the video
        // ratio; when smaller, the width is multiplied by it; equal ratios keep the full view
        // size.
        double aspectRatio = ((double) videoWidth) / videoHeight;
        double viewAspectRatio = ((double) width) / height;
        if (aspectRatio > viewAspectRatio)
            holderHeight = (int) (((double) height) / aspectRatio);
        else if (viewAspectRatio > aspectRatio)
            holderWidth = (int) (((double) width) * aspectRatio);

        getHolder().setFixedSize(holderWidth, holderHeight);
        requestLayout();
        invalidate();

    }

    private void setVolume(int amount) {
        AudioManager am = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
        int max = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

        // Calculate volume on a logarithmic scale
        double numerator = max - amount > 0 ? Math.log(max - amount) : 0;
        // Player volume is 1 - log(max - amount) / log(max), with amount on the music stream's
        // scale. For example, with max 15, amount 15 gives 1, amount 7 gives 1 - ln 8 / ln 15 ≈
        // 0.23, and amount 0 gives 0.
        float volume = (float) (1 - (numerator / Math.log(max)));

        // At or below 0.001 the view counts as muted; every call updates isMuted and notifies the
        // listener either way, before the player volume is set.
        if (volume <= 0.001) {
            isMuted = true;
            if (muteListener != null)
                muteListener.OnMuted();
        } else {
            isMuted = false;
            if (muteListener != null)
                muteListener.OnUnmuted();
        }

        if (mediaPlayer != null) {
            try {
                mediaPlayer.setVolume(volume, volume);
            } catch (Throwable t) {
                // Do Nothing
            }
        }
    }

    public boolean isMuted() {
        return this.isMuted;
    }

    public void mute() {
        this.isMuted = true;
        // Amount 0 makes the numerator log(max), so the player volume comes out as exactly 0.
        setVolume(0);
        if (muteListener != null)
            muteListener.OnMuted();
    }

    /**
     * Applies the remembered mute state to the player again and tells the listener.
     */
    public void applyMuteState() {
        if (isMuted)
            mute();
        else
            unmute();
    }

    public void unmute() {
        AudioManager am = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
        // Continuing the example below: 46 * 15 / 100 is 6 by integer division, so the player gets
        // about 0.19; a stream at 0 is lifted to 20, giving setVolume(3) and about 0.08.
        int volume_level = am.getStreamVolume(AudioManager.STREAM_MUSIC);
        int maxVolume = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        isMuted = false;
        // Percent of the current music volume; for example, 7 of 15 gives 46. It is raised to at
        // least 20 so unmuting is not silent, then given to setVolume on the stream's scale.
        int volume_amount = ((100 * volume_level) / maxVolume);
        setVolume((volume_amount < 20 ? 20 : volume_amount) * maxVolume / 100);
        if (muteListener != null)
            muteListener.OnUnmuted();
    }

    private void setMediaPlayer(MediaPlayer mediaPlayer) {
        this.mediaPlayer = mediaPlayer;
        if (!initiallySet) {
            initiallySet = true;
            AudioManager am = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
            // Silent and vibrate modes start muted and normal mode starts unmuted; any other
            // ringer mode leaves the volume untouched.
            switch (am.getRingerMode()) {
                case AudioManager.RINGER_MODE_SILENT:
                    mute();
                    break;
                case AudioManager.RINGER_MODE_VIBRATE:
                    mute();
                    break;
                case AudioManager.RINGER_MODE_NORMAL:
                    unmute();
                    break;
            }
        } else if (isMuted()) {
            setVolume(0);
            if (muteListener != null)
                muteListener.OnMuted();
        } else {
            // Unlike unmute, this passes the raw stream level with no 20 percent floor, so a
            // stream at 0 leaves the player silent and setVolume sets isMuted back to true.
            AudioManager am = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
            int volume_level = am.getStreamVolume(AudioManager.STREAM_MUSIC);
            setVolume(volume_level);
            if (muteListener != null)
                muteListener.OnUnmuted();

        }
    }
}
