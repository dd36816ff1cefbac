/*
 * Holds one fixed style resource id for toasts as an int constant.
 */
package com.normedex.lib.view;

public abstract class ToastStyleIds {

    public static final int styleId = 2132084002;

}
