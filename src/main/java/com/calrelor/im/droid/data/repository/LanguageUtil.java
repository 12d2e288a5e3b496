package com.calrelor.im.droid.data.repository;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.LocaleList;
import android.text.TextUtils;

import java.util.Locale;

/**
 * Applies the app language chosen in IMDRepository.LanguageType ("ch", "en", "tw", "es", "ja")
 * to contexts and resources.
 */
public class LanguageUtil {

    private LanguageUtil() {
    }

    /**
     * Returns a context whose configuration uses the locale of the given language code, for use
     * in attachBaseContext.
     */
    public static Context attachBaseContext(Context context, String language) {
        Locale locale = getLocale(language);
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        setLocale(configuration, locale);
        return context.createConfigurationContext(configuration);
    }

    /**
     * Switches the given context's resources (and the default Locale) to the language, so later
     * getString calls on it use that language.
     */
    @SuppressWarnings("deprecation")
    public static void changeAppLanguage(Context context, String language) {
        Locale locale = getLocale(language);
        Locale.setDefault(locale);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            LocaleList.setDefault(new LocaleList(locale));
        }
        Resources resources = context.getResources();
        Configuration configuration = new Configuration(resources.getConfiguration());
        setLocale(configuration, locale);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }

    /**
     * Maps a language code to a Locale. "ch" (and "zh", "zh_cn") is Simplified Chinese, "tw"
     * (and "zh_tw") Traditional Chinese, "en" English, "es" Spanish, "ja" Japanese. Any other
     * non-empty code is used as a language tag as is; null or "" gives the system locale.
     */
    private static Locale getLocale(String language) {
        if (TextUtils.isEmpty(language)) {
            return getSystemLocale();
        }
        switch (language.toLowerCase(Locale.ROOT)) {
            case "ch":
            case "zh":
            case "zh_cn":
                return Locale.SIMPLIFIED_CHINESE;
            case "tw":
            case "zh_tw":
                return Locale.TRADITIONAL_CHINESE;
            case "en":
                return Locale.ENGLISH;
            case "es":
                return new Locale("es");
            case "ja":
                return Locale.JAPANESE;
            default:
                return new Locale(language);
        }
    }

    @SuppressWarnings("deprecation")
    private static Locale getSystemLocale() {
        Configuration system = Resources.getSystem().getConfiguration();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return system.getLocales().get(0);
        }
        return system.locale;
    }

    private static void setLocale(Configuration configuration, Locale locale) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            configuration.setLocales(new LocaleList(locale));
        } else {
            configuration.setLocale(locale);
        }
    }
}
