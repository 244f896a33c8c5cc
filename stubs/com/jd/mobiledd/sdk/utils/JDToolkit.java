/*
 * Stand-in for the host app's key store com.jd.mobiledd.sdk.utils.JDToolkit. The host's keys are
 * not part of this build, and there is no encrypted storage on these machines:
 *  - getKey(): the key of the message database. Its caller, jd.cdyjy.jimcore.db.DbCenter, hands it
 *    to DbUtils.DaoConfig.setDbKey inside a try/catch. It returns null, "no key": the database is
 *    a plain, unencrypted SQLite file.
 *  - getSecurityKey(): the key NotificationService encrypts the pin with (AESUtils.encrypt) for
 *    the tracker request. It returns null, "no key": that encryption fails inside the caller's
 *    try/catch and the tracker request goes without its encrypted uid.
 */
package com.jd.mobiledd.sdk.utils;

public class JDToolkit {

    public static String getKey() {
        return null;
    }

    public static String getSecurityKey() {
        return null;
    }
}
