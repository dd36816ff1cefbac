package com.normedex.lib.data.hsi.object;

/**
 * The intents of the four colour keys. Each starts as an empty intent, so a parse can fill it in
 * place.
 */
public class MainMenuColorKeys {
	public MainMenuIntent red = new MainMenuIntent();
	public MainMenuIntent blue = new MainMenuIntent();
	public MainMenuIntent green = new MainMenuIntent();
	public MainMenuIntent yellow = new MainMenuIntent();
}
