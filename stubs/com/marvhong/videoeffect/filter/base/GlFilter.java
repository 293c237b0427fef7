// Stand-in for the GL video-effect library's GlFilter (library not served): a filter by name
// only; nothing is rendered.
package com.marvhong.videoeffect.filter.base;

import com.marvhong.videoeffect.helper.MagicFilterType;

public class GlFilter {

    private final MagicFilterType type;

    public GlFilter(MagicFilterType type) {
        this.type = type;
    }

    public MagicFilterType getType() {
        return type;
    }
}
