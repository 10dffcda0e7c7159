/*
 * Plain holder of one star entry's id, name, image and sort key, with no logic of its own.
 */
package com.entity;

/**
 * 明星列表的一项；sortLetters 为拼音首字母（A-Z 或 "#"），用于排序和分组。
 */
public class ItemStar {
    private String id;
    private String name;
    private String image;
    /**
     * Not checked or defaulted here, so a caller that sorts or groups entries by it must handle
     * null for an entry that never had it set.
     */
    private String sortLetters;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getSortLetters() {
        return sortLetters;
    }

    public void setSortLetters(String sortLetters) {
        this.sortLetters = sortLetters;
    }
}
