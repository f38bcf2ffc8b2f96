/*
 * Converts UBB message text to display text. One pattern finds link, media and red packet tags.
 * fromUbb copies the text between matches, turns links into their text (with a clickable span if
 * asked) and other tags into bracketed labels, then truncates. The other public methods reuse the
 * same scan to pull out the first media payload or the red packet's fields.
 */
package com.welnoto.ischool.ubb;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.URLSpan;

import com.welnoto.ischool.util.ResourceHelper;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * UBB 文本：
 * [uri=地址]文字[/uri] 链接；[img=地址/] 图片；[audio=地址,秒数/] 语音；[video=地址,秒数/] 视频；
 * [redpack 键=值 键=值/] 红包。其余文字原样显示。
 */
public class Ubb {

    /**
     * Groups: 1 link address, 2 link text, 3 media type, 4 media payload, 5 red packet attributes.
     * A link match takes its whole text, so a tag inside link text is never seen on its own.
     */
    private static final Pattern TAG = Pattern.compile(
            "\\[uri=([^\\]]*)\\](.*?)\\[/uri\\]|\\[(img|audio|video)=([^\\]]*?)/\\]|\\[redpack([^\\]]*?)/\\]",
            Pattern.DOTALL);
    private static final String ELLIPSIS = "...";

    public static CharSequence fromUbb(String ubb) {
        return fromUbb(ubb, true, Integer.MAX_VALUE);
    }

    public static Spanned fromUbb(String ubb, boolean withLink, int maxLen) {
        return fromUbb(ubb, withLink, maxLen, 0);
    }

    /**
     * @param withLink  [uri] 变为可点的链接（否则只留文字）
     * @param maxLen    显示文字的最多字数，超出截断并加 "..."
     * @param linkColor 链接文字的颜色资源，0 为默认链接色
     */
    public static Spanned fromUbb(String ubb, boolean withLink, int maxLen, int linkColor) {
        SpannableStringBuilder sb = new SpannableStringBuilder();
        if (ubb == null) {
            return sb;
        }
        Matcher m = TAG.matcher(ubb);
        int pos = 0;
        while (m.find()) {
            sb.append(ubb, pos, m.start());
            // For an empty address group 1 is "" rather than null, so only media and red packet
            // matches reach the else branch.
            if (m.group(1) != null) {
                int start = sb.length();
                sb.append(m.group(2));
                if (withLink) {
                    sb.setSpan(new LinkSpan(m.group(1), linkColor), start, sb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            } else {
                // Red packet matches have no group 3 and get the red packet label.
                sb.append(placeholder(m.group(3)));
            }
            pos = m.end();
        }
        sb.append(ubb, pos, ubb.length());
        // The count includes labels and link text; with maxLen 5, "hello world" becomes
        // "hello...", so the result can be three characters longer than maxLen.
        if (sb.length() > maxLen) {
            sb.delete(maxLen, sb.length()).append(ELLIPSIS);
        }
        return sb;
    }

    /**
     * 会话列表里的一行摘要：媒体显示为 [图片] [语音] [视频] [红包]
     */
    public static CharSequence toSummaryString(String ubb) {
        return fromUbb(ubb, false, Integer.MAX_VALUE).toString();
    }

    /** 图片地址，没有图片时为 "" */
    public static String fromImageUbb(String ubb) {
        return media(ubb, "img");
    }

    /** "地址,秒数"，没有语音时为 "" */
    public static String fromAudioUbb(String ubb) {
        return media(ubb, "audio");
    }

    /** "地址,秒数"，没有视频时为 "" */
    public static String fromVideoUbb(String ubb) {
        return media(ubb, "video");
    }

    /**
     * 红包的各项（键=值，空格分隔）；不是红包时为空表
     */
    public static Map<String, String> fromRedpackUbb(String ubb) {
        Map<String, String> map = new HashMap<>();
        if (ubb == null) {
            return map;
        }
        Matcher m = TAG.matcher(ubb);
        while (m.find()) {
            if (m.group(5) != null) {
                // Only the first red packet is read: "[redpack id=7 amount=2.5/]" gives {id=7,
                // amount=2.5}. Tokens with no '=' or a leading '=' are skipped, and a repeated key
                // keeps its last value.
                for (String kv : m.group(5).trim().split("\\s+")) {
                    int eq = kv.indexOf('=');
                    if (eq > 0) {
                        map.put(kv.substring(0, eq), kv.substring(eq + 1));
                    }
                }
                break;
            }
        }
        return map;
    }

    private static String media(String ubb, String type) {
        if (ubb == null) {
            return "";
        }
        Matcher m = TAG.matcher(ubb);
        while (m.find()) {
            if (type.equals(m.group(3))) {
                // The payload is everything between '=' and "/]", e.g. "a.amr,12" for
                // "[audio=a.amr,12/]"; only the first tag of the type counts.
                return m.group(4);
            }
        }
        return "";
    }

    private static String placeholder(String type) {
        if ("img".equals(type)) {
            return "[图片]";
        }
        if ("audio".equals(type)) {
            return "[语音]";
        }
        return "video".equals(type) ? "[视频]" : "[红包]";
    }

    /**
     * 链接：点击时按地址打开，文字用给定的颜色
     */
    private static class LinkSpan extends URLSpan {
        private final int mColor;

        LinkSpan(String url, int colorRes) {
            super(url);
            mColor = colorRes;
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            // Colour 0 leaves the link colour that URLSpan set; otherwise the resource is resolved
            // through ResourceHelper on each draw.
            if (mColor != 0) {
                ds.setColor(ResourceHelper.getColor(mColor));
            }
        }
    }
}
