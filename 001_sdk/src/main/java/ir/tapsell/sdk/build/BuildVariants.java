/*
 * Fixed build-flavour flags: each method returns a constant and only isCordovaBuild returns true,
 * so any code that branches on these checks takes the Cordova path in this build.
 */
package ir.tapsell.sdk.build;

public class BuildVariants {
    public static boolean isUnityBuild() {
        return false;
    }

    public static boolean isAndroidBuild() {
        return false;
    }

    public static boolean isGameMakerBuild() {
        return false;
    }

    public static boolean isCordovaBuild() {
        return true;
    }

    public static boolean isB4ABuild() {
        return false;
    }
    public static boolean isAdobeAirBuild(){
        return false;
    }

    public static boolean isReactNativeBuild() {
        return false;
    }

    public static boolean isXamarinBuild() {
        return false;
    }

    public static boolean isUnrealEngineBuild() {
        return false;
    }
}
