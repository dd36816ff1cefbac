package com.normedex.lib.data.ccc.vod.object;

import java.util.ArrayList;

public class Category extends Menu {
    public String data_version = "";
    public String category_id = "";
    public String category_name = "";
    public ArrayList<Category> items = null;
    public ArrayList<Program> programs = null;
    public Purchase purchase = null;

    /**
     * Purchase codes of the category; the first one is matched against the portal code.
     */
    public static class Purchase {
        public ArrayList<String> code = null;
    }
}
