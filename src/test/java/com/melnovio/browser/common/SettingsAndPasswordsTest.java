/*
 * Exercises two shared stores that sit over the app's preferences. The first test saves an HTTP
 * auth login through the preferences-backed password storage. It checks that lookups go by host,
 * that neither host nor password appears in plain form in the "web_data" preferences, and that a
 * corrupted stored value reads back as null. The second test checks the settings singleton's
 * defaults and its two kinds of listener.
 */
package com.melnovio.browser.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SettingsAndPasswordsTest {

    @Test
    public void httpAuthPasswordIsStoredPerHostAndReadBack() {
        Context context = RuntimeEnvironment.getApplication();
        PasswordStorage.init(new SharedPreferencesPasswordStorage(context));
        PasswordStorage.setHttpAuthUsernamePassword("https://user@site.test:8443/login?next=/", "anna", "s3cret");

        // This lookup uses another scheme, no user, no port and another path, yet it finds the
        // entry saved for the https URL, so the host alone ties the two together.
        PasswordStorage.Entry entry = PasswordStorage.getHttpAuthUsernamePassword("http://site.test/other");
        assertEquals("anna", entry.username);
        assertEquals("s3cret", entry.password);
        assertNull(PasswordStorage.getHttpAuthUsernamePassword("http://elsewhere.test/"));

        // Neither the host nor the password lies in the preferences as plain text.
        SharedPreferences prefs = context.getSharedPreferences("web_data", Context.MODE_PRIVATE);
        for (String key : prefs.getAll().keySet()) {
            assertTrue(!key.contains("site.test") && !String.valueOf(prefs.getAll().get(key)).contains("s3cret"));
        }
        // Overwrites whichever stored value the key iterator returns first with text that is not
        // Base64; the lookup must then give null.
        prefs.edit().putString(prefs.getAll().keySet().iterator().next(), "not base64 at all").commit();
        assertNull(PasswordStorage.getHttpAuthUsernamePassword("http://site.test/"));
    }

    @Test
    public void countryChangeReachesListenersOnlyWhenItChanges() {
        SettingManager settings = SettingManager.getInstance();
        settings.init(RuntimeEnvironment.getApplication());
        List<String> heard = new ArrayList<>();
        List<String> keys = new ArrayList<>();
        settings.registerCountryChangeListener(heard::add);
        settings.setListener(keys::add);

        assertEquals("auto", settings.getCountryCode());
        // The same code is set twice but must reach the country listener once, so the list holds
        // exactly one "de".
        settings.setString(SettingManager.SettingKey.COUNTRY_CODE, "de");
        settings.setString(SettingManager.SettingKey.COUNTRY_CODE, "de");
        assertEquals("de", settings.getCountryCode());
        assertEquals(List.of("de"), heard);

        assertEquals(SettingManager.DEFAULT_DOWNLOAD_PATH, settings.getDownloadPath());
        settings.setBlockImage(true);
        assertTrue(settings.getBlockImage());
        // The general listener receives the preference key of each change, so the latest key is
        // the one for the block-image setting.
        assertEquals("spd_block_img", keys.get(keys.size() - 1));
        assertEquals(100, settings.getTextSize());
    }
}
