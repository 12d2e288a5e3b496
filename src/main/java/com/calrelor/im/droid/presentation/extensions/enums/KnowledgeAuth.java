/*
 * Maps stored authority numbers 0 to 3 to constants with display text, returning Null for any
 * other number.
 */
package com.calrelor.im.droid.presentation.extensions.enums;

import com.calrelor.im.R;
import com.calrelor.im.droid.presentation.utilities.AndroidKit;

public enum KnowledgeAuth {
    Null(0,AndroidKit.getString(R.string.unknowns)),
    Read(1,AndroidKit.getString(R.string.kms_auth_1)),
    Write(2,AndroidKit.getString(R.string.kms_auth_2)),
    Admin(3,AndroidKit.getString(R.string.kms_auth_3)),
    ;

    private int value;
    private String desc;

    private KnowledgeAuth(int value, String desc) {
        this.value = value;
        this.desc = desc;
    }

    public int getValue() {
        return this.value;
    }

    /**
     * Looks the text up again by value on each call instead of returning desc; 0 and any value
     * without a case give the unknowns string.
     */
    public String getDesc() {
        switch (value){
            case 1:
                return AndroidKit.getString(R.string.kms_auth_1);
            case 2:
                return AndroidKit.getString(R.string.kms_auth_2);
            case 3:
                return AndroidKit.getString(R.string.kms_auth_3);
             default:
                 return AndroidKit.getString(R.string.unknowns);
        }
    }

    /**
     * Unmatched numbers such as 4 or -1 return Null, so calling getDesc on the result still gives
     * the unknowns string.
     */
    public static KnowledgeAuth getKnowledgeAuth(int value) {

        for (KnowledgeAuth knowledgeAuth : KnowledgeAuth.values()) {
            if (knowledgeAuth.getValue() == value) {
                return knowledgeAuth;
            }
        }
        return Null;
    }
}
