package com.brirevan.utils.system.model;

/**
 * <p>Platform</p>
 * <p>平台</p>
 *
 */

public interface Platform {
    /** Qualcomm */
    String Qualcomm = "Qualcomm";
    /** Qualcomm platform code */
    String PlatformCode_Qualcomm = "qcom";
    /** MTK */
    String MediaTek = "MediaTek";
    /** 紫光 */
    String Unisoc = "Unisoc";
    /**
     * Empty string marks a platform whose code is not known.
     */
    String PlatformCode_Unknown = "";
}
