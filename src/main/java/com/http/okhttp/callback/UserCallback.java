/*
 * Callback that reads the whole response body as a string and parses it with fastjson into a
 * CurrentUser, leaving the other callback methods to subclasses.
 */
package com.http.okhttp.callback;

import com.alibaba.fastjson.JSON;
import com.entity.CurrentUser;

import java.io.IOException;

import okhttp3.Response;

public abstract class UserCallback extends Callback<CurrentUser> {
    @Override
    public CurrentUser parseNetworkResponse(Response response) throws IOException {
        return JSON.parseObject(response.body().string(), CurrentUser.class);
    }
}
