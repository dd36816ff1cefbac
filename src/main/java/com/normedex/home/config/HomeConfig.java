package com.normedex.home.config;

import app.device2.DeviceIdentity;

/**
 * The home app's view of the device it runs on: its project code (seven-character client prefix
 * followed by the build suffix).
 */
public class HomeConfig {

    private static HomeConfig instance = null;

    public static synchronized HomeConfig getInstance() {
        if (instance == null)
            instance = new HomeConfig();
        return instance;
    }

    public String getProjectCode() {
        return DeviceIdentity.getProjectCode();
    }
}
