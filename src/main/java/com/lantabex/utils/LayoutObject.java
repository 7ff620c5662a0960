package com.lantabex.utils;

/**
 * A layout region found in template HTML: startPos and endPos bound its inner content. Only the
 * bounds are kept, since nothing reads the name, html or id.
 */
public class LayoutObject {
    private int startPos;
    private int endPos;

    public LayoutObject(String name, String html, int startPos, int endPos, int id) {
        this.startPos = startPos;
        this.endPos = endPos;
    }

    public int getStartPos() {
        return startPos;
    }

    public int getEndPos() {
        return endPos;
    }
}
