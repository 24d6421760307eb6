package ir.tapsell.sdk;

public final class BuildConfig {
    public static final String APPLICATION_ID = "ir.tapsell.sdk";

    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "cordova";
    public static final boolean DEBUG = Boolean.parseBoolean("true");

    public static final int VERSION_CODE = 1;

    public static final String VERSION_NAME = "1.0.0";

    public static final String DEVELOPMENT_PLATFORM_NAME = "Construct2";

    public static final int VARIANT = 4;


    public static final int BUILD_ANDROID = 1;
    public static final int BUILD_UNITY = 2;
    public static final int BUILD_GAMEMAKER = 3;
    public static final int BUILD_CORDOVA = 4;
    public static final int BUILD_B4A = 5;
    public static final int BUILD_ADOBEAIR = 6;
    public static final int BUILD_REACT_NATIVE = 8;
    public static final int BUILD_COCOS2D = 9;
    public static final int BUILD_XAMARIN = 10;
    public static final int BUILD_UNREAL_ENGINE = 11;
    public static final int BUILD_QT = 12;

    public static final String TAPSELL_SDK_VERSION = "3.1.0";
}
