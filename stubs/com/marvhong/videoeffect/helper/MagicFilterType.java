// Stand-in for the GL video-effect library's MagicFilterType (library not served): the filter
// names the app offers.
package com.marvhong.videoeffect.helper;

public enum MagicFilterType {
    NONE, GAMMA, INVERT, SEPIA, BARRELBLUR, BLACKANDWHITE, TEMPERATURE, OVERLAY, POSTERIZE,
    CONTRAST, HUE, CROSSPROCESS, GRAYSCALE, CGACOLORSPACE
}
