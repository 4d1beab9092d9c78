package com.brirevan.httplib.net;

import android.content.Context;

import com.brirevan.domain.Domain;
import com.brirevan.domain.DomainManager;

/**
 * Base URLs of the servers, taken from the domains that DomainManager serves.
 */
public final class BaseUrlManager {

    private BaseUrlManager() {
    }

    /**
     * @return the Sport PK server base URL, or null while no route configuration is known
     */
    public static String getSportUrl(Context context) {
        return DomainManager.getInstance(context).getDomain(Domain.SPORT_PK);
    }
}
