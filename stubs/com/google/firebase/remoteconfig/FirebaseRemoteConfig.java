// Stand-in for Firebase Remote Config. The "server" is a static map that starts empty and that
// only tests fill, through setServerValue. A fetch copies the server's values and succeeds;
// activate makes the fetched values current. A missing string reads "" and a missing boolean false.
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.Map;

public class FirebaseRemoteConfig {

    private static final Map<String, String> serverValues = new HashMap<>();
    private static FirebaseRemoteConfig instance;

    private Map<String, String> fetchedValues;
    private final Map<String, String> activeValues = new HashMap<>();

    private FirebaseRemoteConfig() {
    }

    /** The singleton. */
    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null) {
            instance = new FirebaseRemoteConfig();
        }
        return instance;
    }

    /** For tests: sets a value on the stand-in server. */
    public static synchronized void setServerValue(String key, String value) {
        serverValues.put(key, value);
    }

    /**
     * For tests: empties the stand-in server and drops the singleton, so the next getInstance()
     * starts with nothing fetched or active.
     */
    public static synchronized void clearServerValues() {
        serverValues.clear();
        instance = null;
    }

    /** Fetches the server's values. The stand-in always asks the server, whatever the cache age. */
    public Task<Void> fetch(long cacheSeconds) {
        synchronized (FirebaseRemoteConfig.class) {
            // The returned task is already complete when fetch returns. The SDK's task completes
            // only after a network round trip and can fail.
            fetchedValues = new HashMap<>(serverValues);
        }
        return Tasks.forResult(null);
    }

    /** Makes the last fetched values current. Returns false when there was nothing new to activate. */
    public boolean activateFetched() {
        if (fetchedValues == null) {
            return false;
        }
        activeValues.clear();
        activeValues.putAll(fetchedValues);
        fetchedValues = null;
        return true;
    }

    /** The current string value for key, or "" when there is none. */
    public String getString(String key) {
        String value = activeValues.get(key);
        return value == null ? "" : value;
    }

    /** The current boolean value for key: true only for "true", ignoring case. */
    public boolean getBoolean(String key) {
        // The SDK's getBoolean also reads values such as "1", "yes" and "on" as true; this stub
        // accepts only "true".
        return "true".equalsIgnoreCase(activeValues.get(key));
    }
}
