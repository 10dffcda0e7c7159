package com.event;

/**
 * EventBus 刷新事件：tag 区分事件类型（如 2001 微信登录授权码），data 为附带数据。
 */
public class RefreshEvent {
    public int tag;
    /**
     * Its type depends on tag; for 2001 it is the String code of a WeChat login.
     */
    public Object data;

    public RefreshEvent(int tag, Object data) {
        this.tag = tag;
        this.data = data;
    }
}
