// Stand-in for Firebase Remote Config's settings (com.google.firebase.remoteconfig), which no registry here
// serves. The app builds it with no options, so it carries none.
package com.google.firebase.remoteconfig;

public class FirebaseRemoteConfigSettings {
    private FirebaseRemoteConfigSettings() {
    }

    /**
     * The real Builder also has setDeveloperModeEnabled.
     */
    public static class Builder {
        public FirebaseRemoteConfigSettings build() {
            return new FirebaseRemoteConfigSettings();
        }
    }
}
