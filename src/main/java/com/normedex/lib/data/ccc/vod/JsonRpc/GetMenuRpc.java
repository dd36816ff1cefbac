package com.normedex.lib.data.ccc.vod.JsonRpc;

import com.normedex.lib.data.ccc.vod.GetMenu;

/**
 * Jackson target for the CCCService.GetMenu reply; its result is read as a GetMenu.
 */
public class GetMenuRpc {
    public String jsonrpc = "";
    public String id = "";
    public GetMenu result = null;
}
