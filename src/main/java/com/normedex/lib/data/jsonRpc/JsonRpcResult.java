/*
 * Plain holder for a JSON-RPC response, with the raw result kept as a Gson JsonElement.
 */
package com.normedex.lib.data.jsonRpc;

import com.google.gson.JsonElement;

public class JsonRpcResult {
    public String id = "1L";
    public JsonElement result = null;
    public JsonRpcError error = null;
    public String jsonrpc = "2.0";
}
