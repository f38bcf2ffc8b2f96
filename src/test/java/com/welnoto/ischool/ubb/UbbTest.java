/*
 * Checks the Ubb helpers that turn tag-marked text into Android text and plain values. A uri tag
 * becomes a link span over its inner text, long text is cut with an ellipsis, and the img, audio
 * and redpack tags are read out or replaced in summaries. The tests run with App as the
 * application.
 */
package com.welnoto.ischool.ubb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.text.Spanned;
import android.text.style.URLSpan;

import com.welnoto.ischool.App;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class UbbTest {

    @Test
    public void uriTagBecomesLinkOverItsText() {
        // The tag text is dropped and the link covers only 协议, which sits at offsets 1 to 3 of the
        // result 读协议。.
        Spanned s = Ubb.fromUbb("读[uri=http://h/a]协议[/uri]。", true, Integer.MAX_VALUE, 0);
        assertEquals("读协议。", s.toString());
        URLSpan[] links = s.getSpans(0, s.length(), URLSpan.class);
        assertEquals(1, links.length);
        assertEquals("http://h/a", links[0].getURL());
        assertEquals(1, s.getSpanStart(links[0]));
        assertEquals(3, s.getSpanEnd(links[0]));
        // With the second argument false, the same uri tag yields no URLSpan; this call uses the
        // three-argument overload.
        assertEquals(0, Ubb.fromUbb("[uri=http://h/a]x[/uri]", false, 140).getSpans(0, 1, URLSpan.class).length);
    }

    @Test
    public void longTextIsCutAtMaxLen() {
        // With a maximum of 3, six characters become the first three plus "...", while text of
        // exactly three stays as is.
        assertEquals("abc...", Ubb.fromUbb("abcdef", true, 3).toString());
        assertEquals("abc", Ubb.fromUbb("abc", true, 3).toString());
    }

    @Test
    public void mediaTagsAreReadAndSummarised() {
        assertEquals("http://h/i.jpg", Ubb.fromImageUbb("[img=http://h/i.jpg/]"));
        assertEquals("http://h/v.amr,5", Ubb.fromAudioUbb("[audio=http://h/v.amr,5/]"));
        // Asking the video reader for an audio tag gives an empty string, not null.
        assertEquals("", Ubb.fromVideoUbb("[audio=http://h/v.amr,5/]"));
        // In a summary the image tag becomes the [图片] placeholder, and the plain text around it
        // stays.
        assertEquals("看[图片]", Ubb.toSummaryString("看[img=http://h/i.jpg/]").toString());
        Map<String, String> pack = Ubb.fromRedpackUbb("[redpack id=7 amount=100/]");
        assertEquals("7", pack.get("id"));
        assertEquals("100", pack.get("amount"));
        // Text without a redpack tag gives an empty map, not null.
        assertTrue(Ubb.fromRedpackUbb("plain").isEmpty());
    }
}
