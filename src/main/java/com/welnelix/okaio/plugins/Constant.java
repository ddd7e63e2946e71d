/*
 * String status values that CallbackContext sends as the third argument of cordova.response.
 */
package com.welnelix.okaio.plugins;

public class Constant {
    public static final String EDB = "egb";
    public static final String ERR_STATUS = "err";
    public static final String OK_STATUS = "ok";
}
