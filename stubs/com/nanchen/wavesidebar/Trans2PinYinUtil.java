// Stands in for WaveSideBar's Trans2PinYinUtil: Chinese text to lower-case pinyin without spaces,
// through Android's ICU transliterator.
package com.nanchen.wavesidebar;

import android.icu.text.Transliterator;

public class Trans2PinYinUtil {
    private static Transliterator toLatin;

    public static synchronized String trans2PinYin(String text) {
        if (text == null) return "";
        if (toLatin == null) toLatin = Transliterator.getInstance("Han-Latin; Latin-ASCII; Lower");
        return toLatin.transliterate(text).replace(" ", "");
    }
}
