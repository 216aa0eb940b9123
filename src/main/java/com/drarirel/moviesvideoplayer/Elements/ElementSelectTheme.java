package com.drarirel.moviesvideoplayer.Elements;

/**
 * One row of the theme list: its name and its colour as a "#RRGGBB" string.
 */
public class ElementSelectTheme {
    private final String theme_name;
    private final String color;

    public ElementSelectTheme(String theme_name, String color) {
        this.theme_name = theme_name;
        this.color = color;
    }

    public String getTheme_name() {
        return theme_name;
    }

    public String getColor() {
        return color;
    }
}
