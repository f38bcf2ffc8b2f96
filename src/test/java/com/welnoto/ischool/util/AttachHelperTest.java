/*
 * Checks how AttachHelper derives attachment URLs. A URL with a template ending takes the
 * requested variant name, a plain URL is left alone, and a relative path goes under the attach
 * host set in AppConfig.
 */
package com.welnoto.ischool.util;

import static org.junit.Assert.assertEquals;

import com.welnoto.ischool.App;
import com.welnoto.ischool.config.AppConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class AttachHelperTest {

    @Test
    public void templateEndingsTakeTheVariant() {
        // The trailing ".." is replaced by the variant, so a.. becomes a.min or a.amr, while a URL
        // ending in "./" gets mmlogo appended.
        assertEquals("http://h/files/a.min", AttachHelper.getMinUrl("http://h/files/a.."));
        assertEquals("http://h/files/a./mmlogo", AttachHelper.getMmlogoUrl("http://h/files/a./"));
        assertEquals("http://h/files/a.amr", AttachHelper.getAmrUrl("http://h/files/a.."));
    }

    @Test
    public void plainUrlsStayAndRelativeOnesGoToTheAttachHost() {
        // A URL without a template ending comes back unchanged.
        assertEquals("http://h/files/7", AttachHelper.getBigUrl("http://h/files/7"));
        // The relative paths below are resolved against this attach host.
        AppConfig.getInstance().setDeployAtt("http://127.0.0.1:9");
        assertEquals("http://127.0.0.1:9/files/7", AttachHelper.getAttachUri("/files/7"));
        assertEquals("http://127.0.0.1:9/files/a.middle", AttachHelper.getMiddleUrl("/files/a.."));
    }
}
