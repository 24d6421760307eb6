package com.adobe.fre;

/**
 * Stand-in for the Adobe AIR runtime (FlashRuntimeExtensions.jar), which is not on Maven: only the
 * members the SDK calls. The runtime creates the extension, calls initialize, then asks it for a
 * context.
 */
public interface FREExtension {
    void initialize();

    FREContext createContext(String contextType);

    void dispose();
}
