package com.brirevan.domain;

/**
 * Module names whose domains DomainManager serves; they are the keys of an environment's
 * domains in the route configuration.
 */
public final class Domain {

    /**
     * H5 pages (privacy policy, user agreement).
     */
    public static final String H5 = "h5";

    /**
     * The Sport PK server.
     */
    public static final String SPORT_PK = "sportpk";

    /**
     * Holds constants only. Their values must match the module keys of the route configuration.
     */
    private Domain() {
    }
}
