package com.brirevan.utils.system;

import android.content.Context;

import com.brirevan.utils.system.model.I18nUtil;

import java.util.Locale;

/**
 * The watch's current language in i18n form.
 */
public class SystemLanguageUtils {

    private SystemLanguageUtils() {
    }

    /**
     * @return the current locale as "language-REGION", e.g. "en-US", "zh-CN" or "th-TH"
     */
    public static String getLocalLanguage(Context context) {
        // Uses the first entry of the locale list, which is the top preference. getLocales needs
        // API 24.
        Locale locale = context.getResources().getConfiguration().getLocales().get(0);
        return I18nUtil.getI18nString(locale.getLanguage(), locale.getCountry());
    }
}
