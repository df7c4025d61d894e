/*
 * Loads a font from the assets and installs it as one of Typeface's defaults through reflection,
 * by two routes: the static field named after the default (e.g. SERIF) and the lower-cased family
 * name in the private system font map. Success on either route is enough; a warning is logged only
 * when both fail. A font that cannot be loaded stops the method before anything is replaced.
 */
package com.selnenix.shiftapp.fonts;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;

/**
 * Replaces one of the system's default typefaces (e.g. "SERIF") with a font from the assets, so
 * every view that uses that family shows the app's font.
 */
public class TypefaceUtil {

    private static final String TAG = "TypefaceUtil";

    public static void overrideFont(Context context, String defaultFontNameToOverride, String customFontFileNameInAssets) {
        Typeface customFontTypeface;
        try {
            // A missing or unreadable asset throws a RuntimeException here.
            customFontTypeface = Typeface.createFromAsset(context.getAssets(), customFontFileNameInAssets);
        } catch (RuntimeException e) {
            Log.e(TAG, "Can not load font asset " + customFontFileNameInAssets, e);
            return;
        }
        // Both routes always run; the map route is not skipped when this one succeeds.
        boolean replaced = replaceStaticField(defaultFontNameToOverride, customFontTypeface);
        // Newer platforms resolve family names ("serif") through the system font map.
        replaced |= replaceInSystemFontMap(defaultFontNameToOverride.toLowerCase(), customFontTypeface);
        if (!replaced) {
            Log.w(TAG, "Can not set custom font " + customFontFileNameInAssets + " instead of " + defaultFontNameToOverride);
        }
    }

    private static boolean replaceStaticField(String fieldName, Typeface typeface) {
        try {
            Field field = Typeface.class.getDeclaredField(fieldName);
            // A final field cannot be written through Field.set, so it counts as not replaced.
            if (Modifier.isFinal(field.getModifiers())) {
                return false;
            }
            field.setAccessible(true);
            field.set(null, typeface);
            return true;
        } catch (NoSuchFieldException | IllegalAccessException | RuntimeException e) {
            return false;
        }
    }

    @SuppressWarnings("unchecked")
    private static boolean replaceInSystemFontMap(String familyName, Typeface typeface) {
        try {
            Field field = Typeface.class.getDeclaredField("sSystemFontMap");
            field.setAccessible(true);
            Object value = field.get(null);
            // A null or non-Map value means the map route is unavailable.
            if (!(value instanceof Map)) {
                return false;
            }
            Map<String, Typeface> fontMap = (Map<String, Typeface>) value;
            try {
                fontMap.put(familyName, typeface);
            } catch (UnsupportedOperationException e) {
                if (Modifier.isFinal(field.getModifiers())) {
                    return false;
                }
                Map<String, Typeface> newMap = new HashMap<>(fontMap);
                newMap.put(familyName, typeface);
                field.set(null, newMap);
            }
            return true;
        } catch (NoSuchFieldException | IllegalAccessException | RuntimeException e) {
            return false;
        }
    }
}
