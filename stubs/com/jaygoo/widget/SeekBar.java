// Replacement of jaygoo RangeSeekBar's SeekBar (library not served): one thumb of a RangeSeekBar,
// its value and the text drawn above it.
package com.jaygoo.widget;

public class SeekBar {

    private final RangeSeekBar rangeSeekBar;
    float value;
    String indicatorText;

    SeekBar(RangeSeekBar rangeSeekBar) {
        this.rangeSeekBar = rangeSeekBar;
    }

    public void setIndicatorText(String indicatorText) {
        this.indicatorText = indicatorText;
        rangeSeekBar.invalidate();
    }

    public float getProgress() {
        return value;
    }
}
