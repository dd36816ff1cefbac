/*
 * Checks every parental-control code operation against the client id stored by init, then reads or
 * writes one account variable through ClientVariableHandler and reports back through a
 * DataCallback. The code is not stored as typed: it is kept as a hex string of bytes derived by
 * KeyDeriver. setKey writes that string, clearKey writes an empty string, and getKey reads it back
 * with null-like values turned into "". login derives a string from the entered password and
 * compares it with the stored one. init must run first, because before it the stored client id is
 * null and every call fails verification.
 */
package com.normedex.lib.data.parentalcontrol;

import com.normedex.lib.data.callback.DataCallback;
import com.normedex.lib.data.variables.GetAccountVar;
import com.normedex.lib.data.variables.SetAccountVar;

import crypto.KeyDeriver;

import app.error.ErrorMessages;
import app.error.ServiceError;

import app.config2.ClientVariableHandler;
import app.config2.DataObject;

public class Auth {

    /**
     * Name of the account variable that every read and write in this class targets.
     */
    private final String ClientVariableField = "parental_control_code";
    /**
     * ROUNDS, KEY_SIZE and SALT are passed to KeyDeriver in encrypt; login succeeds only when
     * encrypt reproduces the stored string, so they must match the values in use when setKey
     * stored it.
     */
    private final int ROUNDS = 2;
    private final int KEY_SIZE = 32;
    private final String SALT = "js.common.Auth";
    /**
     * Created lazily on the first getInstance call; the ids and token below are shared by every
     * caller of that one instance.
     */
    private static Auth instance;

    private String clientId;
    private String deviceId;
    private String token;

    private Auth() {
    }

    /**
     * Hex-encodes the derived bytes in lowercase, two characters per byte. Adding 0x100 forces a
     * three-digit hex form whose leading 1 is cut off, which keeps the zero padding: byte 10
     * becomes 266, "10a", then "0a"; byte -1 masks to 255, becomes 511, "1ff", then "ff".
     */
    private String encrypt(String text) {
        String result = "";
        byte[] bytes = KeyDeriver.derive(text, SALT, ROUNDS, KEY_SIZE);
        for (byte aByte : bytes) {
            result += Integer.toString((aByte & 0xff) + 0x100, 16).substring(1);
        }
        return result;
    }

    public static Auth getInstance() {
        if (instance == null)
            instance = new Auth();
        return instance;
    }

    /**
     * Passes only a non-null id equal to the one given to init; before init, clientId is null and
     * nothing passes.
     */
    private boolean verification(String clientIdTs) {
        if (clientIdTs == null) {
            return false;
        }
        return clientIdTs.equals(clientId);
    }

    /**
     * Writes an empty string into the code variable, after which getKey reports "" and hasKey
     * reports false; the service's result string is passed back unchanged in a ClearKey.
     */
    public void clearKey(final String clientIdTs, final DataCallback callback) {
        // A mismatched id fails at once with error code ERR0x0000702, without any service call.
        if (!verification(clientIdTs)) {
            callback.Fail(new ServiceError(Auth.class, "clearKey",
                    0, ErrorMessages.dataAccessError, "ERR0x0000702"));
            return;
        }
        DataCallback setCallback = new DataCallback() {

            @Override
            public void Fail(ServiceError error) {
                // Rewraps the service error under Auth before handing it to the caller, as every
                // callback in this class does.
                ServiceError error1 = new ServiceError(Auth.class, error);
                callback.Fail(error1);
            }

            @Override
            public void Success(DataObject dataObject) {
                SetAccountVar setAccountVar = (SetAccountVar) dataObject.getData();
                ClearKey clearKey = new ClearKey();
                clearKey.setResult(setAccountVar.result);
                callback.Success(clearKey);
            }
        };
        ClientVariableHandler.getInstance().setAccountVar(ClientVariableField, "", deviceId, clientIdTs, token, setCallback);
    }

    /**
     * Reads the stored hex code and reports it in a GetKey; the id sent to the service is the one
     * stored by init, which verification has just shown to equal clientIdTs.
     */
    public void getKey(final String clientIdTs, final DataCallback callback) {
        if (!verification(clientIdTs)) {
            callback.Fail(new ServiceError(Auth.class, "getKey",
                    0, ErrorMessages.dataAccessError, "ERR0x0000702"));
            return;
        }
        DataCallback getCallback = new DataCallback() {
            @Override
            public void Fail(ServiceError error) {
                ServiceError error1 = new ServiceError(Auth.class, error);
                callback.Fail(error1);
            }

            @Override
            public void Success(DataObject dataObject) {
                GetAccountVar getAccountVar = (GetAccountVar) dataObject.getData();
                String hash = getAccountVar.result;
                GetKey getKey = new GetKey();
                // Null, empty and the literal text "null" all mean no code is set and become "",
                // so callers such as hasKey need only a single empty check.
                if (hash == null || "null".equals(hash) || "".equals(hash)) {
                    getKey.setResult("");
                } else {
                    getKey.setResult(hash);
                }
                callback.Success(getKey);
            }
        };
        ClientVariableHandler.getInstance().getAccountVar(ClientVariableField, deviceId, clientId, token, getCallback);
    }

    /**
     * Sets the service URLs and the client id, device id and token that every later request and
     * verification uses; calling it again replaces them.
     */
    public void init(String[] url, String clientIdTs, String deviceId, String token) {
        ClientVariableHandler.getInstance().setUrls(url);
        this.clientId = clientIdTs;
        this.deviceId = deviceId;
        this.token = token;
    }

    /**
     * Reports in a LoginResult whether the password matches the stored code. A wrong password is
     * still a Success with result false; only service errors reach Fail.
     */
    public void login(final String password, final String clientIdTs, final DataCallback callback) {

        if (!verification(clientIdTs)) {
            callback.Fail(new ServiceError(Auth.class, "login",
                    0, ErrorMessages.dataAccessError, "ERR0x0000702"));
            return;
        }

        DataCallback getCallback = new DataCallback() {
            @Override
            public void Success(DataObject dataObject) {
                boolean result;
                GetAccountVar getAccountVar = (GetAccountVar) dataObject.getData();
                String hash = getAccountVar.result;
                LoginResult loginResult = new LoginResult();
                // With no stored code, a null or empty password is accepted; any other password
                // passes only if encrypt returns exactly the stored text.
                if (hash == null || "null".equals(hash) || "".equals(hash)) {
                    if (password == null || password.equals("")) {
                        result = true;
                    } else {
                        result = hash != null && hash.equals(encrypt(password));
                    }
                } else {
                    // Usual case: derive the string from the entered password and compare it with
                    // the stored hex string.
                    result = hash.equals(encrypt(password));
                }

                loginResult.setResult(result);
                callback.Success(loginResult);

            }

            @Override
            public void Fail(ServiceError error) {
                ServiceError error1 = new ServiceError(Auth.class, error);
                callback.Fail(error1);
            }
        };
        ClientVariableHandler.getInstance().getAccountVar(ClientVariableField, deviceId, clientIdTs, token, getCallback);
    }

    /**
     * Stores the derived hex form of the password, not the password itself, and passes the
     * service's result string back in a SetKey.
     */
    public void setKey(String password, final String clientIdTs, final DataCallback callback) {

        if (!verification(clientIdTs)) {
            callback.Fail(new ServiceError(Auth.class, "setKey",
                    0, ErrorMessages.dataAccessError, "ERR0x0000702"));
            return;
        }

        DataCallback setCallback = new DataCallback() {
            @Override
            public void Fail(ServiceError error) {
                ServiceError error1 = new ServiceError(Auth.class, error);
                callback.Fail(error1);
            }

            @Override
            public void Success(DataObject dataObject) {
                SetAccountVar setAccountVar = (SetAccountVar) dataObject.getData();
                SetKey setKey = new SetKey();
                setKey.setResult(setAccountVar.result);
                callback.Success(setKey);
            }
        };
        ClientVariableHandler.getInstance().setAccountVar(ClientVariableField, this.encrypt(password), deviceId, clientIdTs, token, setCallback);
    }

}
