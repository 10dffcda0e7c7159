/*
 * Holder of one carousel entry in which the meaning of vid depends on type; id can only be set,
 * and type is 0, which matches none of the listed kinds, until setType is called.
 */
package com.entity;

/**
 * 首页轮播图的一项。type 1 视频，2 网页，3 明星主页，4 频道；vid 为对应的 id/地址/频道名。
 */
public class ScrollInfo {
    private String id;
    private String vid;
    private int type;
    private String pic;
    private String name;

    public void setId(String id) {
        this.id = id;
    }

    public String getVid() {
        return vid;
    }

    public void setVid(String vid) {
        this.vid = vid;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
