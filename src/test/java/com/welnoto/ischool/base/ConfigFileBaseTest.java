/*
 * Checks that a ConfigFileBase subclass keeps typed properties across instances, and that
 * AppConfig's first-run pass stores its hosts encrypted. The first test writes a string, a set, a
 * boolean, an int and a long, calls save, then writes one more key without saving. A second
 * instance on the same path must read only what save wrote. The second test resets AppConfig's
 * singleton so getInstance runs its first pass, then opens the same file through FileConfig to
 * read the raw stored values.
 */
package com.welnoto.ischool.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import com.welnoto.ischool.App;
import com.welnoto.ischool.config.AppConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class ConfigFileBaseTest {

    /**
     * Smallest concrete ConfigFileBase: mPath is assigned before init() is called, so
     * getConfigFilePath already returns the path if init asks for it.
     */
    private static class FileConfig extends ConfigFileBase {
        private final String mPath;

        FileConfig(String path) {
            mPath = path;
            init();
        }

        @Override
        protected String getConfigFilePath() {
            return mPath;
        }
    }

    @Test
    public void valuesSurviveSaveAndNewInstance() {
        FileConfig config = new FileConfig("test_config");
        config.setProperty("s", config.encryption.encryptOrNull("secret"));
        config.setProperty("set", Collections.singleton("a"));
        config.setProperty("b", true);
        config.setProperty("i", 5);
        config.setProperty("l", 6L);
        // The stored value is the ciphertext, so it must differ from the plain text.
        assertNotEquals("secret", config.getProperty("s", ""));
        config.save();
        // This key is set after save, so a new instance on the same file must not see it.
        config.setProperty("unsaved", "y");

        FileConfig again = new FileConfig("test_config");
        assertEquals("secret", again.encryption.decryptOrNull(again.getProperty("s", "")));
        assertEquals(Collections.singleton("a"), again.getProperty("set", (Set<String>) null));
        assertEquals(true, again.getProperty("b", false));
        assertEquals(5, again.getProperty("i", 0));
        assertEquals(6L, again.getProperty("l", 0L));
        // The default comes back because the unsaved key never reached the file.
        assertEquals("", again.getProperty("unsaved", ""));
        // a plain value does not decrypt
        assertNull(again.encryption.decryptOrNull("https://mobile.app.example"));
    }

    @Test
    public void firstRunPassKeepsEmptySsoTokenEmpty() throws Exception {
        // Clearing the private static mInstance makes the next getInstance build a fresh
        // AppConfig, as on a first run.
        Field instance = AppConfig.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        instance.set(null, null);

        AppConfig config = AppConfig.getInstance();
        assertEquals("", config.getSSOToken());
        assertEquals("https://mobile.app.example", config.getDeployApi());
        // the pass saved the hosts encrypted and cleared its flag
        FileConfig file = new FileConfig("app_config");
        // A default of true makes this assertion fail if the flag was never written as false.
        assertFalse(file.getProperty("se_update", true));
        // The default "x" would come back for a missing key, so getting "" proves the token was
        // stored empty.
        assertEquals("", file.getProperty("sso_token", "x"));
        // The raw stored host differs from the plain value getDeployApi returns, so it was written
        // encrypted.
        assertNotEquals("https://mobile.app.example", file.getProperty("deploy_api", ""));
    }
}
