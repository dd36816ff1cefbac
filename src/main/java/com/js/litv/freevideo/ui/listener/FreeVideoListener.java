package com.js.litv.freevideo.ui.listener;

/** Listener of the free video screens; it declares no callback. */
public interface FreeVideoListener
{
}
