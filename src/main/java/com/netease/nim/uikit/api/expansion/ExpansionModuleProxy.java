/*
 * Declares hooks to save or delete a single IM message locally.
 */
package com.netease.nim.uikit.api.expansion;

import com.netease.nimlib.sdk.msg.model.IMMessage;

public interface ExpansionModuleProxy {
    void saveLocalMessage(IMMessage imMessage);
    void delLocalMessage(IMMessage imMessage);
}
