package com.prirovik.studentconnect;

import com.google.firebase.provider.FirebaseInitProvider;

import org.robolectric.Robolectric;

/**
 * The host's part that a device would do before the app runs: Robolectric creates no manifest
 * providers, so the manifest's FirebaseInitProvider is installed here. The start and the tests
 * share it.
 */
public final class Host {

    private Host() {}

    public static void start() {
        Robolectric.setupContentProvider(FirebaseInitProvider.class, "com.prirovik.studentconnect.firebaseinitprovider");
    }
}
