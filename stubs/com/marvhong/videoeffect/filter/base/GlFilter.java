// Stand-in for the GL video-effect library's GlFilter (library not served): the GL renderer is
// not rebuilt, so a filter holds nothing and nothing is rendered.
package com.marvhong.videoeffect.filter.base;

public class GlFilter {
}
