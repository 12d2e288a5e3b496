package com.calrelor.im.droid.domian.executor;

import com.alibaba.fastjson.JSON;

import java.util.HashMap;
import java.util.Map;

/**
 * The request a task is run with: the endpoint URL, the data sent as its JSON body, and the
 * key-value params that form and STS requests send instead.
 *
 * @param <T> the type of the data.
 */
public class UseCaseRequest<T> implements UseCase.RequestValues {

    private String url;

    private T data;

    private final Map<String, String> params = new HashMap<>();

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }

    /**
     * Never null; callers put their values straight into it.
     */
    public Map<String, String> getParams() {
        return params;
    }

    /**
     * The data as JSON text, or null when there is no data, which sends the request as a GET.
     */
    public String getJson() {
        return data == null ? null : JSON.toJSONString(data);
    }
}
