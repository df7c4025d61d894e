// Stand-in for com.google.android.libraries.places.api.Places (Places SDK for Android, no usable
// served version). Written from the app's calls; not the SDK's code. Places come from the local
// data file places.json (see widget.AutocompleteActivity), so the key is only kept.
package com.google.android.libraries.places.api;

import android.content.Context;

/**
 * Process-wide initialisation of the Places client.
 */
public final class Places {

    private static volatile Context applicationContext;
    private static volatile String apiKey;

    private Places() {
    }

    public static void initialize(Context context, String key) {
        applicationContext = context.getApplicationContext();
        apiKey = key;
    }

    public static boolean isInitialized() {
        return applicationContext != null && apiKey != null;
    }
}
