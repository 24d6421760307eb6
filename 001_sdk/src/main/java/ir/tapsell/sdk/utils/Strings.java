/*
 * Holds fixed Persian-language text: a dialog message, two button labels and a waiting message,
 * all as public constants.
 */
package ir.tapsell.sdk.utils;

public class Strings {
    //Ad Dialog
    public static final String rewardedExitDialogMessage = "در صورتی که ویدئو را تا انتها مشاهده نکنید جایزه درون برنامه به شما داده نمی شود.";
    public static final String rewardedExitDialogExitButton = "خروج";
    public static final String rewardedExitDialogResumeButton = "ادامه تماشای ویدئو";

    public static final String pleaseWait = "لطفا صبر کنید...";
}
