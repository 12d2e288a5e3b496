/*
 * Stand-in for the IM UI kit (not served): picks the checked messages out of the multi-select screen's items.
 */
package com.netease.nim.uikit.business.session.helper;

import com.netease.nim.uikit.business.session.module.list.IMMessageWrapper;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.util.ArrayList;
import java.util.List;

public class MessageHelper {

    private static final MessageHelper INSTANCE = new MessageHelper();

    public static MessageHelper getInstance() {
        return INSTANCE;
    }

    /**
     * The messages of the checked IMMessageWrapper items, in list order; plain IMMessage items
     * count as checked, anything else is skipped. Null gives an empty list.
     */
    public List<IMMessage> getCheckedItems(List<?> items) {
        List<IMMessage> checked = new ArrayList<>();
        if (items == null) {
            return checked;
        }
        for (Object item : items) {
            if (item instanceof IMMessageWrapper) {
                IMMessageWrapper wrapper = (IMMessageWrapper) item;
                if (wrapper.isChecked() && wrapper.getMessage() != null) {
                    checked.add(wrapper.getMessage());
                }
            } else if (item instanceof IMMessage) {
                checked.add((IMMessage) item);
            }
        }
        return checked;
    }
}
