// Stand-in for Firebase Remote Config. The "server" is a static map that starts empty and that
// only tests fill, through setServerValue. A fetch copies the server's values and succeeds;
// activate makes the fetched values current. A missing string reads "" and a missing boolean false.
package com.google.firebase.e;

import com.google.android.gms.d.g;

import java.util.HashMap;
import java.util.Map;

public class a {

    private static final Map<String, String> serverValues = new HashMap<>();
    private static a instance;

    private Map<String, String> fetchedValues;
    private final Map<String, String> activeValues = new HashMap<>();

    private a() {
    }

    /** The singleton. */
    public static synchronized a a() {
        if (instance == null) {
            instance = new a();
        }
        return instance;
    }

    /** For tests: sets a value on the stand-in server. */
    public static synchronized void setServerValue(String key, String value) {
        serverValues.put(key, value);
    }

    /**
     * For tests: empties the stand-in server and drops the singleton, so the next a() starts
     * with nothing fetched or active.
     */
    public static synchronized void clearServerValues() {
        serverValues.clear();
        instance = null;
    }

    /** Fetches the server's values. The stand-in always asks the server, whatever the cache age. */
    public g<Void> a(long cacheSeconds) {
        synchronized (a.class) {
            fetchedValues = new HashMap<>(serverValues);
        }
        return new g<Void>(true);
    }

    /** Makes the last fetched values current. Returns false when there was nothing new to activate. */
    public boolean b() {
        if (fetchedValues == null) {
            return false;
        }
        activeValues.clear();
        activeValues.putAll(fetchedValues);
        fetchedValues = null;
        return true;
    }

    /** The current string value for key, or "" when there is none. */
    public String a(String key) {
        String value = activeValues.get(key);
        return value == null ? "" : value;
    }

    /** The current boolean value for key: true only for "true", ignoring case. */
    public boolean b(String key) {
        return "true".equalsIgnoreCase(activeValues.get(key));
    }
}
