package com.calrelor.im.droid.domian.entity;

/**
 * The envelope of every answer of the app's API: {"code":0,"msg":"...","data":...}. A code of 0
 * is success; any other code is a failure whose reason is in msg.
 *
 * @param <T> the type of data.
 */
public class BaseEntity<T> {

    public static final int SUCCESS = 0;

    private int code = -1;

    private String msg;

    private T data;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }

    public boolean isSuccessful() {
        return code == SUCCESS;
    }
}
