/*
 * Serializable bundle of an Account, a device id and a GetConfigNoAuth; a non-null config must
 * itself be serializable for this to serialize.
 */
package com.normedex.lib.data.account.object;

import com.normedex.lib.data.noauth.GetConfigNoAuth;

import java.io.Serializable;

public class LoginResult implements Serializable {

    private static final long serialVersionUID = 9221489841329484661L;
    public Account account = null;
    public String deviceId = "";
    public GetConfigNoAuth getConfigNoAuth = null;
}
