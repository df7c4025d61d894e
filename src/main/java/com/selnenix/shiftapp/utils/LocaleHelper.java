package com.selnenix.shiftapp.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;

import com.selnenix.shiftapp.notify.impl.LanguageEventService;

import java.util.Locale;

/**
 * Keeps the UI language the user chose and applies it to contexts.
 */
public class LocaleHelper {

    private static final String PREFS_NAME = "shift_locale_prefs";
    private static final String SELECTED_LANGUAGE = "Locale.Helper.Selected.Language";

    /**
     * Applies the saved language (the device's, when none is saved) to the context's resources in
     * place and returns the same context.
     */
    public static Context onAttach(Context context) {
        return updateResources(context, getLanguageCode(context));
    }

    /**
     * The saved language.
     */
    public static Language getLanguage(Context context) {
        return Language.getByCode(getLanguageCode(context));
    }

    /**
     * The saved language code; the device's language when one of the app's languages, else "en".
     */
    public static String getLanguageCode(Context context) {
        String defaultCode = Language.getByCode(Locale.getDefault().getLanguage()).getCode();
        return getPreferences(context).getString(SELECTED_LANGUAGE, defaultCode);
    }

    /**
     * Saves and applies the language, then tells the open screens (LanguageEventService) so they
     * recreate. Call on the main thread.
     */
    public static Context setLocale(Context context, String language) {
        String code = Language.getByCode(language).getCode();
        getPreferences(context).edit().putString(SELECTED_LANGUAGE, code).apply();
        Context updated = updateResources(context, code);
        if (context.getApplicationContext() != null && context.getApplicationContext() != context) {
            updateResources(context.getApplicationContext(), code);
        }
        LanguageEventService.getInstance().notifyAllListeners(code);
        return updated;
    }

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    @SuppressWarnings("deprecation")
    private static Context updateResources(Context context, String language) {
        Locale locale = new Locale(language);
        Locale.setDefault(locale);

        Resources resources = context.getResources();
        Configuration configuration = new Configuration(resources.getConfiguration());
        configuration.setLocale(locale);
        configuration.setLayoutDirection(locale);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        return context;
    }
}
