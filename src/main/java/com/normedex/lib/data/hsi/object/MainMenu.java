package com.normedex.lib.data.hsi.object;

import java.util.ArrayList;

public class MainMenu {
	public String bannerVersion = "";
	public String brand = "";
	public String model = "";
	public MainMenuColorKeys colorKeys = new MainMenuColorKeys();
	public ArrayList<MainMenuItem> items = new ArrayList<MainMenuItem>();
}
