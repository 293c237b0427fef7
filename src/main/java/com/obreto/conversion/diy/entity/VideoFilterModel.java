package com.obreto.conversion.diy.entity;

import com.marvhong.videoeffect.h.a;
import com.marvhong.videoeffect.h.b;

import java.util.ArrayList;

/**
 * 添加的一个视频的滤镜的model
 */
public class VideoFilterModel {

    private int icon;
    /**
     * The name is stored as an int, not text.
     */
    private int name;
    private b type;

    public int getIcon() {
        return icon;
    }

    public int getName() {
        return name;
    }

    public b getType() {
        return type;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    public void setName(int name) {
        this.name = name;
    }

    public void setType(b type) {
        this.type = type;
    }

    /**
     * This builds one model per filter, in array order, so list index 0 is always NONE and there
     * are 14 entries.
     */
    public static ArrayList<VideoFilterModel> getModels() {
        //滤镜的数组
        b[] filterTypes = new b[]{b.NONE,    b.GAMMA,b.INVERT, b.SEPIA,

                b.BARRELBLUR, b.BLACKANDWHITE, b.TEMPERATURE,
                b.OVERLAY, b.POSTERIZE, b.CONTRAST, b.HUE,

                b.CROSSPROCESS, b.GRAYSCALE, b.CGACOLORSPACE};

        //model的数据
        ArrayList<VideoFilterModel> models = new ArrayList<>();
        for(b b_type : filterTypes) {
            VideoFilterModel model = new VideoFilterModel();
            // The icon and name both come from the filter type alone.
            model.setIcon(a.b(b_type)); //图标
            model.setName(a.a(b_type)); //名称
            model.setType(b_type); //类型
            models.add(model);
        }
        return models;
    }
}
