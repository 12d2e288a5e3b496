/*
 * Requests a short-lived token. The request's params are sent as a form body rather than JSON, and
 * the reply is parsed straight into an STS object with no BaseEntity envelope. It uses okhttp's
 * plain Callback, so transport failures arrive in onFailure and every other reply arrives in
 * onResponse. The HTTP status is never checked there. Only a non-null STS with its own success
 * flag set leads to onSuccess.
 */
package com.calrelor.im.droid.domian.interactor;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.calrelor.im.droid.data.net.ApiModel;
import com.calrelor.im.droid.data.net.ApiPackage;
import com.calrelor.im.droid.data.pojo.STS;
import com.calrelor.im.droid.domian.executor.UseCase;
import com.calrelor.im.droid.domian.executor.UseCaseRequest;
import com.calrelor.im.droid.domian.executor.UseCaseResponse;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * 短期体用户令牌获取
 */
public class STSTask extends UseCase<UseCaseRequest, UseCaseResponse<STS>> {

    @Override
    public void executeUseCase(UseCaseRequest requestValues) {
        ApiPackage apiPackage = ApiModel.getInstance().createApiPackage(requestValues.getUrl(), getUUID(), requestValues.getParams());
        ApiModel.getInstance().newCall(apiPackage.formBodyBuilder(), new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                // Network-level failures, such as no connection or a timeout, end here with
                // okhttp's exception message.
                getUseCaseCallback().onError(e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) {
                String json = null;
                // An IOException while reading the body or a JSON parse failure is turned into onError here.
                try {
                    json = response.body().string();
                    STS sts = JSON.parseObject(json, STS.class);
                    if (sts != null && sts.isSuccessful()) {
                        getUseCaseCallback().onSuccess(new UseCaseResponse<>(sts));
                    } else {
                        // A reply that parses but is not successful forwards no server text, so
                        // the caller cannot see why the token was refused.
                        getUseCaseCallback().onError("");
                    }
                } catch (IOException | JSONException e) {
                    e.printStackTrace();
                    // The exception's message is forwarded as-is and may be null for some
                    // exception types, so the error handler must accept a null string.
                    getUseCaseCallback().onError(e.getMessage());
                }
            }
        });
    }
}
