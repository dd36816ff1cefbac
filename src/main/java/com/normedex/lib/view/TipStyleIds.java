/*
 * Holds three fixed style resource ids for tips as public int constants.
 */
package com.normedex.lib.view;

public abstract  class TipStyleIds {

    public static final int firstStyleId = 2132017407;
    public static final int secondStyleId = 2132017416;
    public static final int thirdStyleId = 2132017418;

}
