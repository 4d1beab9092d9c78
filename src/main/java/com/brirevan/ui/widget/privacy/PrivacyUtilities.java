package com.brirevan.ui.widget.privacy;

import android.net.Uri;
import android.text.TextUtils;

/**
 * Helpers for the privacy pages.
 */
public final class PrivacyUtilities {

    private static final String SCHEME_SEPARATOR = "://";

    private PrivacyUtilities() {
    }

    /**
     * Swaps the scheme and host of the url for those of the H5 domain; a domain without a scheme
     * keeps the scheme of the url. Without a domain the url is returned as it is.
     *
     * @param url      the privacy page address
     * @param h5Domain the configured H5 domain, e.g. "https://h5.example.com" or "h5.example.com"
     * @return the address on the H5 domain
     */
    public static String dealH5Domain(String url, String h5Domain) {
        if (TextUtils.isEmpty(h5Domain)) {
            return url;
        }
        Uri origin = Uri.parse(url);
        Uri domain = Uri.parse(h5Domain.contains(SCHEME_SEPARATOR)
                ? h5Domain : origin.getScheme() + SCHEME_SEPARATOR + h5Domain);
        return origin.buildUpon()
                .scheme(domain.getScheme())
                .encodedAuthority(domain.getEncodedAuthority())
                .build()
                .toString();
    }
}
