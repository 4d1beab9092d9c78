package com.brirevan.utils.system.model;

/**
 * <p>i18n信息</p>
 * <p>参考：i18n String 的结构：xx-XX   第一部分为语种 第2部分为国家/地区</p>
 * 
 */
@SuppressWarnings("unused")
public interface I18n {

    /** 语种 */
    interface Language {
        /** 中文 */
        String Chinese = "zh";
        /** 英语 */
        String English = "en";
        /** 马来语 */
        String Malaysia = "ms";
        /** 泰语 */
        String Thai = "th";
        /** 印尼语 */
        String Indonesian = "in";
    }

    /** 国家/地区 */
    interface Region {
        /**
         * 未知
         */
        String Unknown =  "";
        /**
         * 美国
         */
        String UnitedState = "US";

        /**
         * 香港
         */
        String HongKong = "HK";

        /**
         * 新加坡
         */
        String Singapore = "SG";

        /**
         * 台湾
         */
        String TaiWan = "TW";

        /**
         * 中国
         */
        String China = "CN";

        /**
         * 泰国
         */
        String Thailand = "TH";

        /**
         * 印度
         */
        String India = "IN";

        /**
         * 英国
         */
        String GreatBritain = "GB";

        /**
         * 澳大利亚
         */
        String Australia = "AU";

        /**
         * 德国
         */
        String Germany = "DE";

        /**
         * 马来西亚
         */
        String Malaysia = "MY";

        /**
         * 越南
         */
        String Vietnam = "VN";

        /**
         * 印度尼西亚
         */
        String Indonesia = "ID";
    }
}
