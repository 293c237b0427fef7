// Replacement of magicshow's crop window Edge (library not served): the four edges of the crop
// window of the last laid-out CropImageView, in that view's pixels.
package com.zero.magicshow.crop.cropwindow.edge;

public enum Edge {
    LEFT, TOP, RIGHT, BOTTOM;

    private float coordinate;

    public float getCoordinate() {
        return coordinate;
    }

    public void setCoordinate(float coordinate) {
        this.coordinate = coordinate;
    }
}
