package ir.tapsell.sdk.networkcacheutils;

/**
 * The load options a LoadableImage carries: how a downloaded picture is decoded.
 */
public class ImageLoadOptions {
    /**
     * DEFAULT decodes at full size in RGB_565; HIGHEST_CONFIG_LOW_MEMORY decodes in ARGB_8888 but
     * scaled down by powers of two to about the view's size.
     */
    public enum DecodeConfig {
        DEFAULT, HIGHEST_CONFIG_LOW_MEMORY
    }

    private DecodeConfig decodeConfig = DecodeConfig.DEFAULT;

    public DecodeConfig getDecodeConfig() {
        return decodeConfig;
    }

    public void setDecodeConfig(DecodeConfig decodeConfig) {
        this.decodeConfig = decodeConfig;
    }
}
