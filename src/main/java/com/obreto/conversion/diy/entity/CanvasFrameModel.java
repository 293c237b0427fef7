/*
 * Immutable pair of icon ints; the constructor takes the small icon first, then bigIcon.
 */
package com.obreto.conversion.diy.entity;

public final class CanvasFrameModel {
    private final int bigIcon;
    private final int icon;

    public final int getBigIcon() {
        return this.bigIcon;
    }

    public final int getIcon() {
        return this.icon;
    }

    public CanvasFrameModel(int icon, int bigIcon) {
        this.icon = icon;
        this.bigIcon = bigIcon;
    }
}
