// Stand-in for Firebase Remote Config, which is not served from Maven Central.
package com.google.firebase.remoteconfig;

/** Remote config values; none are fetched, so every key answers "". */
public class FirebaseRemoteConfig {

    private static FirebaseRemoteConfig instance = new FirebaseRemoteConfig();

    private FirebaseRemoteConfig() {
    }

    public static synchronized FirebaseRemoteConfig getInstance() {
        return instance;
    }

    /** No value is ever fetched, so this is "" for every key. */
    public String getString(String key) {
        return "";
    }
}
