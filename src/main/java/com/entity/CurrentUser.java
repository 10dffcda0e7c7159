/*
 * Plain data holder of a user's profile strings, each with a getter and a setter and no checks or
 * logic, so every field stays null until a setter or a JSON mapper fills it.
 */
package com.entity;

/**
 * 当前登录用户，也用作明星/评论作者等用户信息。字段由客户端手动填写，也可由 fastjson 映射。
 */
public class CurrentUser {
    private String id;
    private String name;
    private String username;
    /**
     * The getter and setter keep the underscore (setHead_pic), so a bean-property JSON mapper
     * derives the property head_pic and matches a key of that exact spelling.
     */
    private String head_pic;
    private String gendar;
    private String signature;
    private String accessKey;
    /**
     * qq_id, weibo_id and wx_id are independent strings, and nothing here requires any of them to
     * be set or ties them to each other.
     */
    private String qq_id;
    private String weibo_id;
    private String wx_id;
    private String union;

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

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getHead_pic() {
        return head_pic;
    }

    public void setHead_pic(String head_pic) {
        this.head_pic = head_pic;
    }

    public String getGendar() {
        return gendar;
    }

    public void setGendar(String gendar) {
        this.gendar = gendar;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public String getAccessKey() {
        return accessKey;
    }

    public void setAccessKey(String accessKey) {
        this.accessKey = accessKey;
    }

    public String getQq_id() {
        return qq_id;
    }

    public void setQq_id(String qq_id) {
        this.qq_id = qq_id;
    }

    public String getWeibo_id() {
        return weibo_id;
    }

    public void setWeibo_id(String weibo_id) {
        this.weibo_id = weibo_id;
    }

    public String getWx_id() {
        return wx_id;
    }

    public void setWx_id(String wx_id) {
        this.wx_id = wx_id;
    }

    public String getUnion() {
        return union;
    }

    public void setUnion(String union) {
        this.union = union;
    }
}
