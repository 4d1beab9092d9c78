package com.brirevan.utils.system.model;

/**
 * <p>I18nUtil
 *
 */

public class I18nUtil {
    /**
     * Placed between the language and region parts.
     */
    private static final String     HYPHEN = "-";

    /**
     * 返回标准i18n定义的字符 xx-XX 的形式
     * <p>第一个xx表示语种, 第二个XX表示国家/地区</p>
     *
     * @param language      语种
     * @param region        国家/地区
     * @return i18n定义的字符
     */
    public static String getI18nString(String language, String region) {
        // No null check: a null argument appears as "null" in the result, e.g. "zh-null".
        return language + HYPHEN + region;
    }
}
