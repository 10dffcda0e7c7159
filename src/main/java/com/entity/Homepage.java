/*
 * Holder for one home-page section that pairs a name with a list of Series and a list of
 * CurrentUser; the setters store the given list references as they are, and each field stays null
 * until set.
 */
package com.entity;

import com.bean.Series;

import java.util.List;

/**
 * 首页的一个分类：分类名、视频列表和人物列表。
 */
public class Homepage {
    private String name;
    private List<Series> seriesList;
    private List<CurrentUser> userList;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<Series> getSeriesList() {
        return seriesList;
    }

    public void setSeriesList(List<Series> seriesList) {
        this.seriesList = seriesList;
    }

    public List<CurrentUser> getUserList() {
        return userList;
    }

    public void setUserList(List<CurrentUser> userList) {
        this.userList = userList;
    }
}
