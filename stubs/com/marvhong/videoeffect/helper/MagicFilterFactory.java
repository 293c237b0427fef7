// Stand-in for the GL video-effect library's MagicFilterFactory (library not served): a filter
// (nothing is rendered), and a filter type's display name and icon.
package com.marvhong.videoeffect.helper;

import com.marvhong.videoeffect.filter.base.GlFilter;

import format.conversion.diy.R;

public class MagicFilterFactory {

    public static GlFilter getFilter() {
        return new GlFilter();
    }

    public static int filterType2Name(MagicFilterType filterType) {
        switch (filterType) {
            case GAMMA:
                return R.string.filter_gamma;
            case INVERT:
                return R.string.filter_invert;
            case SEPIA:
                return R.string.filter_sepia;
            case BARRELBLUR:
                return R.string.filter_barrelblur;
            case BLACKANDWHITE:
                return R.string.filter_blackandwhite;
            case TEMPERATURE:
                return R.string.filter_temperature;
            case OVERLAY:
                return R.string.filter_overlay;
            case POSTERIZE:
                return R.string.filter_posterize;
            case CONTRAST:
                return R.string.filter_contrast;
            case HUE:
                return R.string.filter_hue;
            case CROSSPROCESS:
                return R.string.filter_crossprocess;
            case GRAYSCALE:
                return R.string.filter_grayscale;
            case CGACOLORSPACE:
                return R.string.filter_cgacolorspace;
            default:
                return R.string.filter_none;
        }
    }

    /**
     * filterType is ignored here, so every filter tile shows the same drawable. The library's
     * factory picks a thumbnail for each type.
     */
    public static int filterType2Thumb(MagicFilterType filterType) {
        return R.drawable.filter;
    }
}
