/*
 * Plain holder for a start-page ad: the type code that decides how a tap is handled, the id or
 * address it points to, a picture and a name, all kept as strings.
 */
package com.bean;

/**
 * 启动页广告。type 1 不可点击，2 打开网页，3 用系统打开链接，4 播放视频，5 个人主页，-1 不显示；
 * id 为对应的地址或 id。
 */
public class Ad {
    /**
     * A string even though it holds numeric codes, so it has to be compared as text.
     */
    private String type;
    private String id;
    private String img;
    private String name;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
