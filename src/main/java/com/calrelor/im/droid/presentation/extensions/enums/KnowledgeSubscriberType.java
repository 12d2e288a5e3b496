/*
 * Maps stored subscriber-type numbers 0 to 2 to constants with display text, falling back to Null.
 */
package com.calrelor.im.droid.presentation.extensions.enums;

import com.calrelor.im.R;
import com.calrelor.im.droid.presentation.utilities.AndroidKit;

public enum KnowledgeSubscriberType {
    Null(0,AndroidKit.getString(R.string.unknowns)),
    Subscribe(1,AndroidKit.getString(R.string.kms_subscription)),
    Apply(2,AndroidKit.getString(R.string.kms_ask_subscription)),
    ;

    private int value;
    private String desc;

    private KnowledgeSubscriberType(int value, String desc) {
        this.value = value;
        this.desc = desc;
    }

    public int getValue() {
        return this.value;
    }

    /**
     * Resolves the text again by value on every call rather than reading desc; value 0 gives the
     * unknowns string.
     */
    public String getDesc() {
        switch (value){
            case 1:
                return AndroidKit.getString(R.string.kms_subscription);
            case 2:
                return AndroidKit.getString(R.string.kms_ask_subscription);
            default:
                return AndroidKit.getString(R.string.unknowns);
        }
    }

    /**
     * A number with no constant, for example 3, yields Null instead of null, so getDesc can be
     * called on the result.
     */
    public static KnowledgeSubscriberType getKnowledgeSubscriberType (int value) {

        for (KnowledgeSubscriberType knowledgeSubscriberType : KnowledgeSubscriberType.values()) {
            if (knowledgeSubscriberType.getValue() == value) {
                return knowledgeSubscriberType;
            }
        }
        return Null;
    }
}
