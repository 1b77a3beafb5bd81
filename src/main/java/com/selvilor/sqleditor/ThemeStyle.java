/*
 * Lists four theme styles: dark, light, light with a dark bar, and wallpaper.
 */
package com.selvilor.sqleditor;

public enum ThemeStyle {
	dark,
	light,
	light_dark_bar,
	wallpaper
}
