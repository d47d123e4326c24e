/*
 * The app's launcher screen. It inflates the home layout and reports a launch that came from a
 * push notification. Its three menu items lead to the settings screen, the browser library's
 * download list and the update check.
 */
package com.melnovio.videomax;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;

import com.melnovio.browser.Browser;
import com.melnovio.videomax.push.AppUpgrader;
import com.melnovio.videomax.push.StatPushHandler;

/** The launcher: the top sites home, with Settings, Downloads and Check for update in its menu. */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Only the intent that created this activity is passed on, so a notification click counts
        // when it starts this screen; an intent without the push extra reports nothing.
        StatPushHandler.instance().onNotificationClicked(getIntent());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each handled item returns true to consume the click; any other id falls back to the
        // superclass.
        switch (item.getItemId()) {
            case R.id.action_settings:
                startActivity(new Intent(this, SettingActivity.class));
                return true;
            case R.id.action_downloads:
                Browser.showDownloadActivity(this);
                return true;
            case R.id.action_check_update:
                AppUpgrader.instance().checkForUpdate(this);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
