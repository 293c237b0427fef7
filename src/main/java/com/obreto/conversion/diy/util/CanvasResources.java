/*
 * Provides fixed preset lists of colours, crop models and frame models, each built once into a
 * static list on first request. Every call returns that same list object, so a change one caller
 * makes is seen by all later callers. Insertion order fixes each preset's position in its list.
 */
package com.obreto.conversion.diy.util;

import android.graphics.Color;

import com.obreto.conversion.diy.entity.CanvasCropModel;
import com.obreto.conversion.diy.entity.CanvasFrameModel;

import format.conversion.diy.R;

import java.util.ArrayList;

public class CanvasResources {
    private static final ArrayList<CanvasCropModel> crops = new ArrayList<>();
    private static final ArrayList<CanvasFrameModel> frames = new ArrayList<>();
    private static final ArrayList<Integer> colors = new ArrayList<>();

    public static ArrayList<Integer> getColorPresets() {
        // The list refills only when it is fully empty: a caller who clears it gets the 18
        // defaults back on the next call, but one who removes a few entries does not.
        if (colors.isEmpty()) {
            // 黑
            colors.add(Color.BLACK);
            // 白
            colors.add(Color.WHITE);
            colors.add(Color.parseColor("#808080"));
            colors.add(Color.parseColor("#FF9800"));
            colors.add(Color.parseColor("#4CAF50"));
            colors.add(Color.parseColor("#2196F3"));
            colors.add(Color.parseColor("#9C27B0"));
            colors.add(Color.parseColor("#795548"));
            colors.add(Color.parseColor("#00BCD4"));

            // 红色
            colors.add(Color.RED);
            colors.add(Color.parseColor("#E91E63"));
            // 黄色
            colors.add(Color.parseColor("#EFFF39"));
            colors.add(Color.parseColor("#8BC34A"));
            colors.add(Color.parseColor("#3F51B5"));
            colors.add(Color.parseColor("#FF5722"));
            colors.add(Color.parseColor("#009688"));
            colors.add(Color.parseColor("#673AB7"));
            colors.add(Color.parseColor("#CDDC39"));
        }
        return colors;
    }

    public static ArrayList<CanvasCropModel> getCropModels() {
        if (crops.isEmpty()) {
            // Each entry pairs two drawable resources with two integers passed through unchanged.
            // The pairs 9,16 and 16,9 are separate entries, so the order within a pair matters;
            // only the first entry carries 0,0.
            crops.add(new CanvasCropModel(R.mipmap.ic_crop01, R.mipmap.ic_crop01_c, 0, 0));
            crops.add(new CanvasCropModel(R.mipmap.ic_crop02, R.mipmap.ic_crop02_c, 10, 10));
            crops.add(new CanvasCropModel(R.mipmap.ic_crop03, R.mipmap.ic_crop03_c, 4, 5));
            crops.add(new CanvasCropModel(R.mipmap.ic_crop04, R.mipmap.ic_crop04_c, 9, 16));
            crops.add(new CanvasCropModel(R.mipmap.ic_crop05, R.mipmap.ic_crop05_c,16, 9));
        }
        return crops;
    }
    public static ArrayList<CanvasFrameModel> getFrameModels() {
        if (frames.isEmpty()) {
            // This first entry uses the same resource for both slots, unlike the nine numbered
            // entries after it, which each pair a frame image with its matching d-suffixed image.
            frames.add(new CanvasFrameModel(R.mipmap.ic_canvas_frame_none, R.mipmap.ic_canvas_frame_none));
            frames.add(new CanvasFrameModel(R.mipmap.ic_canvas_frame01, R.mipmap.ic_canvas_frame_d01));
            frames.add(new CanvasFrameModel(R.mipmap.ic_canvas_frame02, R.mipmap.ic_canvas_frame_d02));
            frames.add(new CanvasFrameModel(R.mipmap.ic_canvas_frame03, R.mipmap.ic_canvas_frame_d03));
            frames.add(new CanvasFrameModel(R.mipmap.ic_canvas_frame04, R.mipmap.ic_canvas_frame_d04));
            frames.add(new CanvasFrameModel(R.mipmap.ic_canvas_frame05, R.mipmap.ic_canvas_frame_d05));
            frames.add(new CanvasFrameModel(R.mipmap.ic_canvas_frame06, R.mipmap.ic_canvas_frame_d06));
            frames.add(new CanvasFrameModel(R.mipmap.ic_canvas_frame07, R.mipmap.ic_canvas_frame_d07));
            frames.add(new CanvasFrameModel(R.mipmap.ic_canvas_frame08, R.mipmap.ic_canvas_frame_d08));
            frames.add(new CanvasFrameModel(R.mipmap.ic_canvas_frame09, R.mipmap.ic_canvas_frame_d09));
        }
        return frames;
    }
}
