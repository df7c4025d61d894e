// Stand-in for com.google.android.libraries.places.widget.model.AutocompleteActivityMode (Places
// SDK for Android, no usable served version). Written from the app's calls; not the SDK's code.
package com.google.android.libraries.places.widget.model;

/**
 * How the autocomplete screen is shown.
 */
public enum AutocompleteActivityMode {
    OVERLAY, FULLSCREEN
}
