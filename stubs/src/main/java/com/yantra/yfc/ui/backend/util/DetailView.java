// Stand-in for the platform's console detail view: its id and popup size.
package com.yantra.yfc.ui.backend.util;

public class DetailView {

    private final String id;
    private final String width;
    private final String height;

    DetailView(String id, String width, String height) {
        this.id = id;
        this.width = width;
        this.height = height;
    }

    public String getID() {
        return id;
    }

    public String getWidth() {
        return width;
    }

    public String getHeight() {
        return height;
    }
}
