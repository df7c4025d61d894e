// Stand-in for com.google.android.libraries.places.widget.AutocompleteActivity (Places SDK for
// Android, no usable served version). Written from the app's calls; not the SDK's code.
// Instead of Google's service it searches the data file places.json on the classpath
// (stubs/resources/places.json: a JSON array of {id, name, address, lat, lng}).
// Views are built in code (no resources).
package com.google.android.libraries.places.widget;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.libraries.places.api.model.Place;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * A search field over a list of places; a tap returns the place with RESULT_OK (read it with
 * {@link Autocomplete#getPlaceFromIntent}). Back returns RESULT_CANCELED; a place list that
 * cannot be read returns {@link #RESULT_ERROR}.
 */
public class AutocompleteActivity extends Activity {

    public static final int RESULT_ERROR = 2;

    private final List<Place> allPlaces = new ArrayList<>();
    private final List<Place> shownPlaces = new ArrayList<>();
    private PlacesAdapter adapter;
    private List<String> requestedFields;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only the fields extra is read. The mode extra is ignored, so OVERLAY and FULLSCREEN look
        // the same here, while the SDK shows the search as an overlay or a full screen.
        requestedFields = getIntent().getStringArrayListExtra(Autocomplete.EXTRA_FIELDS);

        try {
            allPlaces.addAll(loadPlaces());
        } catch (IOException | JSONException e) {
            // This error result carries no Intent, so a caller has no status to read. The SDK
            // attaches a Status to its error result.
            setResult(RESULT_ERROR);
            finish();
            return;
        }

        final LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);

        final EditText etSearch = new EditText(this);
        etSearch.setSingleLine(true);
        etSearch.setHint("Search");
        root.addView(etSearch, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        final ListView lvPlaces = new ListView(this);
        adapter = new PlacesAdapter();
        lvPlaces.setAdapter(adapter);
        lvPlaces.setOnItemClickListener((parent, view, position, id) -> returnPlace(shownPlaces.get(position)));
        root.addView(lvPlaces, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));

        setContentView(root);

        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                filter(s.toString());
            }
        });
        filter("");
    }

    private List<Place> loadPlaces() throws IOException, JSONException {
        final InputStream in = getClass().getResourceAsStream("/places.json");
        if (in == null) throw new IOException("places.json is not on the classpath");
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            final byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) out.write(buffer, 0, n);
        } finally {
            in.close();
        }
        final JSONArray array = new JSONArray(new String(out.toByteArray(), StandardCharsets.UTF_8));
        final List<Place> places = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            final JSONObject o = array.getJSONObject(i);
            places.add(new Place(o.getString("id"), o.getString("name"), o.getString("address"),
                    o.getDouble("lat"), o.getDouble("lng")));
        }
        return places;
    }

    /** Shows the places whose name or address contains the query (case-insensitive). */
    private void filter(String query) {
        final String q = query.toLowerCase(Locale.getDefault());
        shownPlaces.clear();
        for (Place place : allPlaces) {
            if (place.getName().toLowerCase(Locale.getDefault()).contains(q)
                    || place.getAddress().toLowerCase(Locale.getDefault()).contains(q))
                shownPlaces.add(place);
        }
        adapter.notifyDataSetChanged();
    }

    /** Returns the place with only the requested fields (all of them when none were given). */
    private void returnPlace(Place place) {
        final boolean all = requestedFields == null;
        final boolean latLng = all || requestedFields.contains(Place.Field.LAT_LNG.name());
        final Place result = new Place(
                all || requestedFields.contains(Place.Field.ID.name()) ? place.getId() : null,
                all || requestedFields.contains(Place.Field.NAME.name()) ? place.getName() : null,
                all || requestedFields.contains(Place.Field.ADDRESS.name()) ? place.getAddress() : null,
                latLng ? place.getLatLng().latitude : null,
                latLng ? place.getLatLng().longitude : null);
        setResult(RESULT_OK, new Intent().putExtra(Autocomplete.EXTRA_PLACE, result));
        finish();
    }

    private class PlacesAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return shownPlaces.size();
        }

        @Override
        public Place getItem(int position) {
            return shownPlaces.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final View row = convertView != null ? convertView
                    : getLayoutInflater().inflate(android.R.layout.simple_list_item_2, parent, false);
            final Place place = getItem(position);
            ((TextView) row.findViewById(android.R.id.text1)).setText(place.getName());
            ((TextView) row.findViewById(android.R.id.text2)).setText(place.getAddress());
            return row;
        }
    }
}
