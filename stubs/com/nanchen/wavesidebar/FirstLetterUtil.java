// Stands in for WaveSideBar's FirstLetterUtil: the upper-case first letter of a name's pinyin, "#" when
// it does not start with a letter.
package com.nanchen.wavesidebar;

public class FirstLetterUtil {
    public static String getFirstLetter(String name) {
        String pinyin = Trans2PinYinUtil.trans2PinYin(name);
        char first = pinyin.isEmpty() ? '#' : Character.toUpperCase(pinyin.charAt(0));
        return first >= 'A' && first <= 'Z' ? String.valueOf(first) : "#";
    }
}
