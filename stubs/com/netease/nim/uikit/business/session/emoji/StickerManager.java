/*
 * Stand-in for the IM UI kit (not served): where sticker pictures are found, by catalog and name.
 */
package com.netease.nim.uikit.business.session.emoji;

/**
 * Stickers live in the app's assets as sticker/<catalog>/<name>.png.
 */
public class StickerManager {

    private static final StickerManager INSTANCE = new StickerManager();

    public static StickerManager getInstance() {
        return INSTANCE;
    }

    /**
     * The asset URI of the sticker, e.g. ("ajmd", "ajmd001") gives
     * "file:///android_asset/sticker/ajmd/ajmd001.png"; a name with an extension keeps it.
     */
    public String getStickerUri(String catalog, String chartlet) {
        String name = chartlet == null ? "" : chartlet;
        if (!name.contains(".")) {
            name = name + ".png";
        }
        return "file:///android_asset/sticker/" + catalog + "/" + name;
    }
}
