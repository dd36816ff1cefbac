package com.normedex.lib.data.ccc.vod.JsonRpc;

import com.normedex.lib.data.ccc.vod.SearchProgram;

/**
 * Jackson target for the CCCService.SearchProgram reply; its result is read as a SearchProgram.
 */
public class SearchProgramRpc {
    public String jsonrpc = "";
    public String id = "";
    public SearchProgram result = null;
}
