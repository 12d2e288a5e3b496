/*
 * Carries one value of type T as a use case result, given in the constructor or set later.
 */
package com.calrelor.im.droid.domian.executor;

public class UseCaseResponse<T> implements UseCase.ResponseValue {
    protected T data;

    public UseCaseResponse(T data) {
        this.data = data;
    }

    public UseCaseResponse() {
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }
}
