package com.normedex.lib.data.jsonRpc;

import com.google.gson.JsonElement;

/**
 * The "error" member of a JSON-RPC 2.0 reply. toString gives the text that parsers put in their
 * exceptions.
 */
public class JsonRpcError {
    public int code = 0;
    public String message = "";
    public JsonElement data = null;

    @Override
    public String toString() {
        return "JsonRpcError{code=" + code + ", message=" + message + (data != null ? ", data=" + data : "") + "}";
    }
}
