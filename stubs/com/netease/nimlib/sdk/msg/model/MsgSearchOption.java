/*
 * Stand-in for the IM cloud SDK (not served): what MsgService.searchMessage looks for.
 */
package com.netease.nimlib.sdk.msg.model;

import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;

import java.util.ArrayList;
import java.util.List;

/**
 * Empty search content matches every message; a non-empty one matches messages whose content
 * contains it, ignoring case. No message types means all types. A limit of 0 or less means no
 * limit; otherwise the first limit messages in the chosen order are kept.
 */
public class MsgSearchOption {

    private String searchContent;
    private List<MsgTypeEnum> messageTypes = new ArrayList<>();
    private SearchOrderEnum order = SearchOrderEnum.DESC;
    private int limit;

    public String getSearchContent() {
        return searchContent;
    }

    public void setSearchContent(String searchContent) {
        this.searchContent = searchContent;
    }

    public List<MsgTypeEnum> getMessageTypes() {
        return messageTypes;
    }

    public void setMessageTypes(List<MsgTypeEnum> messageTypes) {
        this.messageTypes = messageTypes;
    }

    public SearchOrderEnum getOrder() {
        return order;
    }

    public void setOrder(SearchOrderEnum order) {
        this.order = order;
    }

    public int getLimit() {
        return limit;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }
}
