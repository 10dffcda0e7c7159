package com.http.okhttp.request;

import java.util.Map;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * Builds the okhttp3 Request for any method. Without a body, GET and HEAD carry params in the
 * query, and every other method sends content as text or else params as a form.
 */
public class OtherRequest {
    private RequestBody requestBody;
    private String content;
    private String method;
    private String url;
    private Object tag;
    private Map<String, String> params;
    private Map<String, String> headers;

    public OtherRequest(RequestBody requestBody, String content, String method, String url, Object tag,
                        Map<String, String> params, Map<String, String> headers) {
        this.requestBody = requestBody;
        this.content = content;
        this.method = method;
        this.url = url;
        this.tag = tag;
        this.params = params;
        this.headers = headers;
    }

    public RequestCall build() {
        Request.Builder builder = new Request.Builder().tag(tag);
        HttpUrl httpUrl = HttpUrl.get(url);
        RequestBody body = requestBody;
        if (body == null && !"GET".equals(method) && !"HEAD".equals(method)) {
            if (content != null) {
                body = RequestBody.create(null, content);
            } else {
                FormBody.Builder form = new FormBody.Builder();
                if (params != null) {
                    for (Map.Entry<String, String> entry : params.entrySet()) {
                        form.add(entry.getKey(), entry.getValue());
                    }
                }
                body = form.build();
            }
        } else if (body == null && params != null) {
            HttpUrl.Builder urlBuilder = httpUrl.newBuilder();
            for (Map.Entry<String, String> entry : params.entrySet()) {
                urlBuilder.addQueryParameter(entry.getKey(), entry.getValue());
            }
            httpUrl = urlBuilder.build();
        }
        if (headers != null) {
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                builder.addHeader(entry.getKey(), entry.getValue());
            }
        }
        return new RequestCall(builder.url(httpUrl).method(method, body).build());
    }
}
