package ir.tapsell.sdk.bannerads;

/**
 * The standard banner sizes, numbered as the hosts pass them.
 */
public enum TapsellBannerType {
    BANNER_320x50(1),
    BANNER_320x100(2),
    BANNER_250x250(3),
    BANNER_300x250(4);

    private final int value;

    TapsellBannerType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * Null for a number that is no banner size.
     */
    public static TapsellBannerType fromValue(int value) {
        for (TapsellBannerType type : values())
            if (type.value == value)
                return type;
        return null;
    }
}
