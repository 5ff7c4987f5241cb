// Stand-in for Firebase Remote Config, which is not served from Maven Central.
package com.google.firebase.remoteconfig;

import java.util.HashMap;
import java.util.Map;

/** Remote config values; none are fetched, so every key answers "". */
public class FirebaseRemoteConfig {

    private static FirebaseRemoteConfig instance = new FirebaseRemoteConfig();

    private final Map<String, String> values = new HashMap<>();

    private FirebaseRemoteConfig() {
    }

    public static synchronized FirebaseRemoteConfig getInstance() {
        return instance;
    }

    /** The value for the key, or "" if it was never set. */
    public String getString(String key) {
        String value = values.get(key);
        return value != null ? value : "";
    }
}
