package org.brirevan.sportpk.bean;

import com.brirevan.httplib.bean.NetBaseResult;

/**
 * Server answer to the face-to-face PK registration; data holds the registered pkId.
 */
public class PkGameResponse extends NetBaseResult<String> {
}
