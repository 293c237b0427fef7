/*
 * Holds one video filter entry: an icon int, a name int and its MagicFilterType. getModels builds
 * a new list of 14 entries in a fixed order, taking each icon and name from MagicFilterFactory for
 * the type.
 */
package com.obreto.conversion.diy.entity;

import com.marvhong.videoeffect.helper.MagicFilterFactory;
import com.marvhong.videoeffect.helper.MagicFilterType;

import java.util.ArrayList;

/**
 * 添加的一个视频的滤镜的model
 */
public class VideoFilterModel {

    private int icon;
    /**
     * Filled from MagicFilterFactory.filterType2Name, so it is an int, not text.
     */
    private int name;
    private MagicFilterType type;

    public int getIcon() {
        return icon;
    }

    public int getName() {
        return name;
    }

    public MagicFilterType getType() {
        return type;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    public void setName(int name) {
        this.name = name;
    }

    public void setType(MagicFilterType type) {
        this.type = type;
    }

    public static ArrayList<VideoFilterModel> getModels() {
        //滤镜的数组
        MagicFilterType[] filterTypes = new MagicFilterType[]{MagicFilterType.NONE,    MagicFilterType.GAMMA,MagicFilterType.INVERT, MagicFilterType.SEPIA,

                MagicFilterType.BARRELBLUR, MagicFilterType.BLACKANDWHITE, MagicFilterType.TEMPERATURE,
                MagicFilterType.OVERLAY, MagicFilterType.POSTERIZE, MagicFilterType.CONTRAST, MagicFilterType.HUE,

                MagicFilterType.CROSSPROCESS, MagicFilterType.GRAYSCALE, MagicFilterType.CGACOLORSPACE};

        //model的数据
        ArrayList<VideoFilterModel> models = new ArrayList<>();
        // The list follows the array order, so index 0 is NONE and index 13 is CGACOLORSPACE.
        for(MagicFilterType filterType : filterTypes) {
            VideoFilterModel model = new VideoFilterModel();
            model.setIcon(MagicFilterFactory.filterType2Thumb(filterType)); //图标
            model.setName(MagicFilterFactory.filterType2Name(filterType)); //名称
            model.setType(filterType); //类型
            models.add(model);
        }
        return models;
    }
}
