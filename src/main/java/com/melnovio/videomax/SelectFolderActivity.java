/*
 * A folder picker over the file system. onCreate wires the list and three buttons, then showFolder
 * makes a folder current and lists its subfolders by name. A tap on a name, Up and the new-folder
 * dialog each lead back to showFolder, so current always matches the path on screen. Choose writes
 * current to the shared settings and closes the screen.
 */
package com.melnovio.videomax;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.melnovio.browser.common.SettingManager;

import java.io.File;
import java.util.Arrays;

/**
 * Walks the folders from the "basePath" extra: into a listed folder, up, or into a new one. Choosing
 * stores the current folder as the download folder and returns to the settings.
 */
public class SelectFolderActivity extends AppCompatActivity implements AdapterView.OnItemClickListener,
        View.OnClickListener {

    /**
     * The folder on screen; list names are resolved against it, so it changes only through
     * showFolder.
     */
    private File current;
    private TextView pathView;
    /**
     * Holds bare folder names, not paths.
     */
    private ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_folder);
        pathView = (TextView) findViewById(R.id.current_path);
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
        ListView list = (ListView) findViewById(R.id.folder_list);
        list.setAdapter(adapter);
        list.setOnItemClickListener(this);
        findViewById(R.id.folder_up).setOnClickListener(this);
        findViewById(R.id.folder_new).setOnClickListener(this);
        findViewById(R.id.folder_choose).setOnClickListener(this);
        // The download folder need not exist before the first download.
        File base = new File(getIntent().getStringExtra("basePath"));
        base.mkdirs();
        showFolder(base);
    }

    private void showFolder(File folder) {
        current = folder;
        pathView.setText(folder.getPath());
        adapter.clear();
        // listFiles returns null when the folder can't be read or isn't a directory, which leaves
        // the list empty rather than failing.
        File[] children = folder.listFiles();
        if (children != null) {
            // File compares by its path text, so the names come out in lexicographic order.
            Arrays.sort(children);
            for (File child : children) {
                if (child.isDirectory()) {
                    adapter.add(child.getName());
                }
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        showFolder(new File(current, adapter.getItem(position)));
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
        case R.id.folder_up:
            // At the file-system root getParentFile is null, and Up does nothing.
            if (current.getParentFile() != null) {
                showFolder(current.getParentFile());
            }
            break;
        case R.id.folder_new:
            showNewFolderDialog();
            break;
        case R.id.folder_choose:
            // The chosen path goes straight into the setting; finishing returns to whatever screen
            // started this one.
            SettingManager.getInstance().setDownloadPath(current.getPath());
            finish();
            break;
        }
    }

    /** Asks for a name, makes that folder in the current one and goes into it. */
    private void showNewFolderDialog() {
        final EditText name = new EditText(this);
        new AlertDialog.Builder(this)
                .setTitle(R.string.select_folder_new)
                .setView(name)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The trimmed text is taken relative to current: "a/b" makes both levels
                        // through mkdirs, and an empty name resolves to current itself.
                        File folder = new File(current, name.getText().toString().trim());
                        // mkdirs is false when the folder already exists, so isDirectory lets an
                        // existing name be entered; when neither holds, the dialog closes and the
                        // view stays as it was.
                        if (folder.mkdirs() || folder.isDirectory()) {
                            showFolder(folder);
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }
}
