package com.adobe.fre;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the Adobe AIR runtime: the context an extension hands to the runtime. The runtime
 * gives it the app's activity; every status event the extension sends is recorded in order, so a
 * run can read what reached the ActionScript side.
 */
public abstract class FREContext {

    /** One status event as ActionScript would receive it. */
    public static final class StatusEvent {
        public final String code;
        public final String level;

        StatusEvent(String code, String level) {
            this.code = code;
            this.level = level;
        }

        @Override
        public String toString() {
            return code + " " + level;
        }
    }

    private Activity activity;
    private final List<StatusEvent> statusEvents = Collections.synchronizedList(new ArrayList<StatusEvent>());

    public abstract Map<String, FREFunction> getFunctions();

    public abstract void dispose();

    public Activity getActivity() {
        return activity;
    }

    /** The runtime's part: the activity of the AIR app this context runs in. */
    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public void dispatchStatusEventAsync(String code, String level) {
        statusEvents.add(new StatusEvent(code, level));
    }

    /** The status events sent so far, oldest first. */
    public List<StatusEvent> getStatusEvents() {
        synchronized (statusEvents) {
            return new ArrayList<StatusEvent>(statusEvents);
        }
    }
}
