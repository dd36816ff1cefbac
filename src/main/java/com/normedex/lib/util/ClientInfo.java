package com.normedex.lib.util;

import com.normedex.home.config.HomeConfig;

/**
 * The client this build serves, named by the seven-character prefix of its project code (for
 * example "LTAGP02" for LiTV's own boxes, "LTFRE00" for the free TV build).
 */
public class ClientInfo {

    private final HomeConfig config;

    public ClientInfo(HomeConfig config) {
        this.config = config;
    }

    public String getClientName() {
        String code = config.getProjectCode();
        return code.length() > 7 ? code.substring(0, 7) : code;
    }
}
