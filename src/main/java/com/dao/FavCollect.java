/*
 * Plain holder for one FAV_COLLECT row, filled and read by FavCollectDao. All four fields are
 * reference types and may be null; a null id lets the DAO's insert take the SQLite row id and
 * write it back through setId.
 */
package com.dao;

/**
 * 收藏的视频（表 FAV_COLLECT）：视频 id、名称、封面和时长。
 */
public class FavCollect {
    private Long id;
    private String name;
    private String img;
    private String lastup;

    public FavCollect() {
    }

    /**
     * Arguments follow the table's column order; pass a null id for a row that has not been
     * inserted yet.
     */
    public FavCollect(Long id, String name, String img, String lastup) {
        this.id = id;
        this.name = name;
        this.img = img;
        this.lastup = lastup;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getLastup() {
        return lastup;
    }

    public void setLastup(String lastup) {
        this.lastup = lastup;
    }
}
