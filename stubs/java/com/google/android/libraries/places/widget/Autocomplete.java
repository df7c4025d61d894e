// Stand-in for com.google.android.libraries.places.widget.Autocomplete (Places SDK for Android,
// no usable served version). Written from the app's calls; not the SDK's code.
package com.google.android.libraries.places.widget;

import android.content.Context;
import android.content.Intent;

import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.widget.model.AutocompleteActivityMode;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds the Intent of {@link AutocompleteActivity} and reads its result.
 */
public final class Autocomplete {

    static final String EXTRA_MODE = "places/mode";
    static final String EXTRA_FIELDS = "places/fields";
    static final String EXTRA_PLACE = "places/selected_place";

    private Autocomplete() {
    }

    /** The place the user picked, from the result Intent of {@link AutocompleteActivity}. */
    public static Place getPlaceFromIntent(Intent intent) {
        return (Place) intent.getSerializableExtra(EXTRA_PLACE);
    }

    public static class IntentBuilder {

        private final AutocompleteActivityMode mode;
        private final List<Place.Field> fields;

        public IntentBuilder(AutocompleteActivityMode mode, List<Place.Field> fields) {
            this.mode = mode;
            this.fields = fields;
        }

        public Intent build(Context context) {
            final ArrayList<String> fieldNames = new ArrayList<>();
            for (Place.Field field : fields) fieldNames.add(field.name());
            return new Intent(context, AutocompleteActivity.class)
                    .putExtra(EXTRA_MODE, mode.name())
                    .putStringArrayListExtra(EXTRA_FIELDS, fieldNames);
        }
    }
}
