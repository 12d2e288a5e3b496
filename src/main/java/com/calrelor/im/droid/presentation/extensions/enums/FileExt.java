/*
 * File extensions known to the app as constants, plus UnKnow for anything else; getFileExt turns
 * an extension string into one.
 */
package com.calrelor.im.droid.presentation.extensions.enums;

public enum FileExt {
    UnKnow,
    doc,
    docx,
    docm,
    dot,
    dotx,
    dotm,
    odt,
    fodt,
    ott,
    rtf,
    txt,
    html,
    htm,
    mht,
    pdf,
    djvu,
    fb2,
    epub,
    xps,
    xls,
    xlsx,
    xlsm,
    xlt,
    xltx,
    xltm,
    ods,
    fods,
    ots,
    csv,
    pps,
    ppsx,
    ppsm,
    ppt,
    pptx,
    pptm,
    pot,
    potx,
    potm,
    odp,
    fodp,
    otp,
    rar,
    zip,
    /**
     * Java names cannot start with a digit, so the 7z extension is matched by a special case in
     * getFileExt.
     */
    z7z,
    mp4,
    mp3,
    png,
    gif,
    jpg,
    jpeg,
    apk;


    /**
     * Case-sensitive exact match on constant names: "pdf" gives pdf, but "PDF" and null give
     * UnKnow.
     */
    public static FileExt getFileExt(String value) {
        for (FileExt fileExt : FileExt.values()) {
            if(fileExt.toString().equals(value)){
                return fileExt;
            }
        }
        if("7z".equals(value)){
            return FileExt.z7z;
        }

        return UnKnow;
    }

}
