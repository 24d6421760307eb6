/*
 * Turns a Throwable or a plain message into a Sentry event payload. Each public create method
 * calls the private builders in turn: a fresh random event id, a local timestamp, fixed client and
 * SDK strings, device, app and OS contexts read from the Context and Build, and tags. Only the
 * exception path adds an exception section, built from the throwable or, when it has one, its
 * direct cause. The class keeps no state between calls.
 */
package ir.tapsell.sdk.crashreport;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;

import ir.tapsell.sdk.BuildCode;
import ir.tapsell.sdk.TapsellPlatformController;
import ir.tapsell.sdk.sentry.model.SentryEventPayload;
import ir.tapsell.sdk.sentry.model.TagsModel;
import ir.tapsell.sdk.sentry.model.contexts.AppContextModel;
import ir.tapsell.sdk.sentry.model.contexts.ContextsInterface;
import ir.tapsell.sdk.sentry.model.contexts.DeviceContextModel;
import ir.tapsell.sdk.sentry.model.contexts.OSContextModel;
import ir.tapsell.sdk.sentry.model.contexts.TapsellSDKContextModel;
import ir.tapsell.sdk.sentry.model.exception.ExceptionInterface;
import ir.tapsell.sdk.sentry.model.exception.ExceptionModel;
import ir.tapsell.sdk.sentry.model.message.MessageInterface;
import ir.tapsell.sdk.sentry.model.sdk.SDKInterface;
import ir.tapsell.sdk.sentry.model.stacktrace.StackFrameModel;
import ir.tapsell.sdk.sentry.model.stacktrace.StackTraceInterface;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

public class SentryEventFactory {
    private SDKInterface buildSdkInfo() {
        return new SDKInterface.Builder()
                .setName("sentry.java")
                .setVersion("1.7.14")
                .build();
    }

    /**
     * Sentry's exception section is a list, but this method adds a single entry, so a chain of
     * causes is flattened to one model.
     */
    private ExceptionInterface buildExceptionInterface(Throwable throwable) {
        List<ExceptionModel> values = new ArrayList<>();
        ExceptionModel exceptionModel = buildExceptionModel(throwable);
        values.add(exceptionModel);
        return new ExceptionInterface.Builder()
                .setValues(values)
                .build();
    }

    /**
     * Reports the direct cause when there is one, otherwise the throwable itself; deeper causes
     * are not followed. Example: a RuntimeException wrapping an IOException that wraps a
     * SocketException yields the IOException's class name and message. buildStackTrace makes the
     * same choice, so type, value and frames describe one throwable. The type is null for
     * anonymous or local classes, which have no canonical name.
     */
    private ExceptionModel buildExceptionModel(Throwable throwable) {
        if (throwable.getCause() == null) {
            return new ExceptionModel.Builder()
                    .setType(throwable.getClass().getCanonicalName())
                    .setValue(throwable.getMessage())
                    .setStacktrace(buildStackTrace(throwable))
                    .build();
        } else {
            return new ExceptionModel.Builder()
                    .setType(throwable.getCause().getClass().getCanonicalName())
                    .setValue(throwable.getCause().getMessage())
                    .setStacktrace(buildStackTrace(throwable))
                    .build();
        }
    }

    /**
     * Picks the same throwable as buildExceptionModel and converts its elements in order, top
     * frame first.
     */
    private StackTraceInterface buildStackTrace(Throwable throwable) {

        StackTraceElement[] stackTrace;
        if (throwable.getCause() == null)
            stackTrace = throwable.getStackTrace();
        else {
            stackTrace = throwable.getCause().getStackTrace();
        }

        List<StackFrameModel> frames = new ArrayList<>();
        // Line numbers are copied as given, so a negative value marks an unknown line or a native
        // method; a frame is in-app only when its class name starts with the SDK's package prefix.
        for (StackTraceElement element : stackTrace) {
            frames.add(new StackFrameModel.Builder()
                    .setFilename(element.getFileName())
                    .setFunction(element.getMethodName())
                    .setLineno(element.getLineNumber())
                    .setModule(element.getClassName())
                    .setInApp(element.getClassName().startsWith("ir.tapsell.sdk"))
                    .build());
        }

        return new StackTraceInterface.Builder()
                .setFrames(frames)
                .build();
    }

    /**
     * Same cause-first choice as buildExceptionModel, so the event message matches the exception
     * value; it is null when that throwable has no message.
     */
    private String getErrorMessage(Throwable throwable) {
        if (throwable.getCause() == null)
            return throwable.getMessage();
        else
            return throwable.getCause().getMessage();
    }

    /**
     * Device, app and OS state are read afresh on each call, so orientation reflects the moment of
     * the event.
     */
    private ContextsInterface buildContexts(Context context) {
        return new ContextsInterface.Builder()
                .setDevice(buildDeviceContext(context))
                .setApp(buildAppContext(context))
                .setOs(buildOsContext())
                .setTapsellSDK(buildTapsellContext())
                .build();
    }

    /**
     * Version name, build type and platform are fixed strings; the build code comes from
     * BuildCode.
     */
    private TapsellSDKContextModel buildTapsellContext() {
        return new TapsellSDKContextModel.Builder()
                .setSdkVersionName("4.8.1")
                .setSdkVersionCode(BuildCode.buildCode)
                .setSdkBuildType("release")
                .setSdkPluginVersion(TapsellPlatformController.userId)
                .setSdkPlatform("unity")
                .build();
    }

    /**
     * Build.MODEL fills both name and model; density is the display scale factor, 1.0 at 160 dpi
     * and 2.0 at 320 dpi.
     */
    private DeviceContextModel buildDeviceContext(Context context) {
        String model = Build.MODEL;

        return new DeviceContextModel.Builder()
                .setName(model)
                .setOrientation(getOrientation(context))
                .setModelId(Build.ID)
                .setManufacturer(Build.MANUFACTURER)
                .setModel(model)
                .setBrand(Build.BRAND)
                .setScreenDensity(context.getResources().getDisplayMetrics().density)
                .build();
    }

    private AppContextModel buildAppContext(Context context) {
        return new AppContextModel.Builder()
                .setAppIdentifier(context.getPackageName())
                .setAppVersion(getAppVersion(context))
                .build();
    }

    /**
     * The kernel version comes from the os.version system property and may be null; the rest comes
     * from Build.
     */
    private OSContextModel buildOsContext() {
        return new OSContextModel.Builder()
                .setBuild(Build.DISPLAY)
                .setName("Android")
                .setVersion(Build.VERSION.RELEASE)
                .setKernelVersion(System.getProperty("os.version"))
                .build();
    }

    /**
     * The target SDK level needs a package lookup; if the app's own package is not found, the same
     * tags are built without it instead of failing the event.
     */
    private TagsModel buildTags(Context context) {
        try {
            return new TagsModel.Builder()
                    .setAppID(context.getPackageName())
                    .setAppTarget(context.getPackageManager().getPackageInfo(context.getPackageName(), 0).applicationInfo.targetSdkVersion)
                    .setBrand(Build.BRAND)
                    .setSdkPlatform("unity")
                    .setSdkVersion("4.8.1")
                    .build();
        } catch (PackageManager.NameNotFoundException e) {
            return new TagsModel.Builder()
                    .setAppID(context.getPackageName())
                    .setBrand(Build.BRAND)
                    .setSdkPlatform("unity")
                    .setSdkVersion("4.8.1")
                    .build();
        }
    }

    /**
     * Returns the manifest versionName, which may itself be null, or an empty string when the
     * lookup fails.
     */
    private String getAppVersion(Context context) {
        PackageManager manager = context.getPackageManager();
        PackageInfo info = null;
        try {
            info = manager.getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES);
            return info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * Only landscape and portrait get a word; any other value, such as undefined, gives null,
     * while an exception reading resources gives an empty string.
     */
    private String getOrientation(Context context) {
        try {
            int orientation = context.getResources().getConfiguration().orientation;
            switch (orientation) {
                case Configuration.ORIENTATION_LANDSCAPE:
                    return "landscape";
                case Configuration.ORIENTATION_PORTRAIT:
                    return "portrait";
                default:
                    return null;
            }
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * A random type 4 UUID in 36-character hyphenated form, new for every event.
     */
    private String generateEventId() {
        return UUID.randomUUID().toString();
    }

    private String getPlatform() {
        return "java";
    }

    /**
     * Local time in the default zone with its offset appended without a colon, as in +0000; the
     * English locale keeps digits ASCII whatever the device language. A new formatter per call
     * avoids sharing a SimpleDateFormat across threads.
     */
    private String getTimestamp() {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.ENGLISH);
        return simpleDateFormat.format(Calendar.getInstance().getTime());
    }

    /**
     * The level string comes from EventLevel.getValue, and the message repeats the chosen
     * throwable's message beside the exception section.
     */
    public SentryEventPayload createExceptionEvent(Context context, Throwable throwable, EventLevel level) {
        return new SentryEventPayload.Builder()
                .setEventID(generateEventId())
                .setTimestamp(getTimestamp())
                .setPlatform(getPlatform())
                .setLevel(level.getValue())
                .setSdk(buildSdkInfo())
                .setException(buildExceptionInterface(throwable))
                .setContexts(buildContexts(context))
                .setMessage(new MessageInterface.Builder().setMessage(getErrorMessage(throwable)).build())
                .setTags(buildTags(context))
                .build();

    }

    /**
     * Like createExceptionEvent but with no exception section; the caller's text becomes the event
     * message.
     */
    public SentryEventPayload createMessageEvent(Context context, String message, EventLevel level) {
        return new SentryEventPayload.Builder()
                .setEventID(generateEventId())
                .setTimestamp(getTimestamp())
                .setPlatform(getPlatform())
                .setLevel(level.getValue())
                .setSdk(buildSdkInfo())
                .setContexts(buildContexts(context))
                .setMessage(new MessageInterface.Builder().setMessage(message).build())
                .setTags(buildTags(context))
                .build();
    }
}
