package com.adobe.fre;

/**
 * Stand-in for the Adobe AIR runtime: an ActionScript value passed to or returned from a native
 * function. Reading it as another type fails, as the runtime's type-mismatch error does.
 */
public class FREObject {
    private final Object value;

    private FREObject(Object value) {
        this.value = value;
    }

    public static FREObject newObject(String value) {
        return new FREObject(value);
    }

    public static FREObject newObject(boolean value) {
        return new FREObject(value);
    }

    public static FREObject newObject(int value) {
        return new FREObject(value);
    }

    public String getAsString() {
        if (value != null && !(value instanceof String))
            throw new IllegalStateException("type mismatch: not a String");
        return (String) value;
    }

    public boolean getAsBool() {
        if (!(value instanceof Boolean))
            throw new IllegalStateException("type mismatch: not a Boolean");
        return (Boolean) value;
    }

    public int getAsInt() {
        if (!(value instanceof Integer))
            throw new IllegalStateException("type mismatch: not an int");
        return (Integer) value;
    }
}
