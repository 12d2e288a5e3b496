/*
 * Keeps a shared in-memory list of pinned sessions and sends remove, move-to-front and add
 * requests for pinned sessions through UseCaseHandler. The three request methods follow one
 * pattern. The session's account id goes into the P2P slot or the team slot according to its
 * session type, the other slot is left empty, and only failures are reported, by toast. None of
 * these methods changes topSessionModels, so callers must keep that list up to date themselves.
 */
package com.calrelor.im.droid.presentation.helper;

import com.alibaba.fastjson.JSONObject;
import com.calrelor.im.droid.domian.executor.UseCase;
import com.calrelor.im.droid.domian.executor.UseCaseHandler;
import com.calrelor.im.droid.domian.executor.UseCaseResponse;
import com.calrelor.im.droid.domian.interactor.CommonTask;
import com.calrelor.im.droid.domian.interactor.UseCaseRequestFactory;
import com.calrelor.im.droid.presentation.main.model.TopSessionModel;
import com.calrelor.im.droid.presentation.utilities.AndroidKit;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;

import java.util.ArrayList;

public class IMHelper {
    /**
     * Static and mutable, so every caller shares it; isTopSession uses contains, which compares
     * items with TopSessionModel.equals.
     */
    public static ArrayList<TopSessionModel> topSessionModels = new ArrayList<>();
    public static boolean isTopSession(TopSessionModel item) {
        return topSessionModels.contains(item);
    }

    public static void delTopSession(TopSessionModel item) {
        // A session type other than P2P or Team leaves both ids empty, and the request is still
        // sent.
        String imP2pAccid = "";
        String groupAccid = "";
        if (item.getSessionType() == SessionTypeEnum.P2P) {
            imP2pAccid = item.getImAccid();
        }
        if (item.getSessionType() == SessionTypeEnum.Team) {
            groupAccid = item.getImAccid();
        }
        // The success callback is empty, so a successful removal has no visible effect here; an
        // error message is shown as a toast.
        UseCaseHandler.getInstance().execute(new CommonTask(), UseCaseRequestFactory.buildRemoveTopSessionsRequest(imP2pAccid, groupAccid), new UseCase.UseCaseCallback<UseCaseResponse<JSONObject>>() {
            @Override
            public void onError(String errorMsg) {
                AndroidKit.toast(errorMsg);
            }

            @Override
            public void onSuccess(UseCaseResponse<JSONObject> response) {
            }
        });
    }

    public static void beFrontTopSession(TopSessionModel item) {
        String imP2pAccid = "";
        String groupAccid = "";
        if (item.getSessionType() == SessionTypeEnum.P2P) {
            imP2pAccid = item.getImAccid();
        }
        if (item.getSessionType() == SessionTypeEnum.Team) {
            groupAccid = item.getImAccid();
        }
        // Same id selection and error handling as delTopSession, but this builds the move-to-front
        // request.
        UseCaseHandler.getInstance().execute(new CommonTask(), UseCaseRequestFactory.buildBeFrontTopSessionsRequest(imP2pAccid, groupAccid), new UseCase.UseCaseCallback<UseCaseResponse<JSONObject>>() {
            @Override
            public void onError(String errorMsg) {
                AndroidKit.toast(errorMsg);
            }

            @Override
            public void onSuccess(UseCaseResponse<JSONObject> response) {
            }
        });
    }

    public static void addTopSession(TopSessionModel item) {
        String imP2pAccid = "";
        String groupAccid = "";
        if (item.getSessionType() == SessionTypeEnum.P2P) {
            imP2pAccid = item.getImAccid();
        }
        if (item.getSessionType() == SessionTypeEnum.Team) {
            groupAccid = item.getImAccid();
        }
        // Same id selection and error handling as delTopSession, but this builds the add request.
        UseCaseHandler.getInstance().execute(new CommonTask(), UseCaseRequestFactory.buildAddTopSessionsRequest(imP2pAccid, groupAccid), new UseCase.UseCaseCallback<UseCaseResponse<JSONObject>>() {
            @Override
            public void onError(String errorMsg) {
                AndroidKit.toast(errorMsg);
            }

            @Override
            public void onSuccess(UseCaseResponse<JSONObject> response) {
            }
        });
    }
}
