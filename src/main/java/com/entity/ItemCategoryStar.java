/*
 * Data holder that groups a category name with its list of ItemStar entries; the list is kept by
 * reference, and id has a setter but no getter here.
 */
package com.entity;

import java.util.List;

/**
 * 明星分类：分类 id、分类名和该分类下的明星。
 */
public class ItemCategoryStar {
    private String id;
    private String name;
    private List<ItemStar> itemStar;

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<ItemStar> getItemStar() {
        return itemStar;
    }

    public void setItemStar(List<ItemStar> itemStar) {
        this.itemStar = itemStar;
    }
}
