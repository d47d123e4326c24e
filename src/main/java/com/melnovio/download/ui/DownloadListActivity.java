package com.melnovio.download.ui;

import android.support.v7.app.AppCompatActivity;

/** The downloads screen: working and finished tasks. */
public class DownloadListActivity extends AppCompatActivity {
}
