/*
 * Gson target for one recommendation category: a name plus its programs.
 */
package com.normedex.lib.data.acs.object;

import java.util.ArrayList;

public class LauncherRecommendCategory {
    public String category_name = "";
    public ArrayList<LauncherRecommendProgram> programs = new ArrayList<LauncherRecommendProgram>();
}
