/*
 * Stores download tasks in the download_task table of download.db. Writes turn a task into
 * ContentValues through toValues, then insert it or update or delete the row whose id column
 * matches task.getId(). Reads go through query, which builds a fresh DownloadTask from every
 * column of each row. The finder methods return the first row of a query or null, and
 * getAllDownloadTask gives rows in insertion order, optionally split into working and finished
 * lists. Status notices just rewrite the row.
 */
package com.melnovio.download;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Keeps the download tasks in an SQLite table, one row per task with DownloadTask's column names,
 * so that they survive a restart.
 */
public class SQLiteDownloadProvider extends SQLiteOpenHelper implements DownloadProvider {

    private static final String TABLE = "download_task";

    public SQLiteDownloadProvider(Context context) {
        // Database version 1; SQLiteOpenHelper runs onCreate to build the table the first time the
        // database is opened.
        super(context, "download.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The id column is the primary key, so a second insert with the same id is refused and the
        // stored row stays as it was. Sizes, status and the finish date are INTEGER, the date in
        // milliseconds since the epoch.
        db.execSQL("CREATE TABLE " + TABLE + " (" + DownloadTask.ID + " TEXT PRIMARY KEY, "
                + DownloadTask.URL + " TEXT, " + DownloadTask.ORIGIN_NAME + " TEXT, "
                + DownloadTask.ACTUAL_NAME + " TEXT, " + DownloadTask.SAVEPATH + " TEXT, "
                + DownloadTask.MIMETYPE + " TEXT, " + DownloadTask.FINISHEDSIZE + " INTEGER, "
                + DownloadTask.TOTALSIZE + " INTEGER, " + DownloadTask.STATUS + " INTEGER, "
                + DownloadTask.DATE + " INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    @Override
    public void saveDownloadTask(DownloadTask task) {
        // SQLiteDatabase.insert returns -1 rather than throwing when the row can't be added, as
        // when the id already exists; that result goes nowhere.
        getWritableDatabase().insert(TABLE, null, toValues(task));
    }

    @Override
    public void updateDownloadTask(DownloadTask task) {
        // Rewrites every column of the matching row; a task with no row yet is not added by this.
        getWritableDatabase().update(TABLE, toValues(task), DownloadTask.ID + "=?", new String[]{task.getId()});
    }

    @Override
    public void deleteDownloadTask(DownloadTask task) {
        getWritableDatabase().delete(TABLE, DownloadTask.ID + "=?", new String[]{task.getId()});
    }

    /**
     * A task not yet given an id (null) is not stored.
     */
    @Override
    public DownloadTask findDownloadTaskById(String downloadId) {
        if (downloadId == null) {
            return null;
        }
        return findDownloadTask(null, DownloadTask.ID + "=?", new String[]{downloadId}, null, null, null);
    }

    /**
     * The first task of the query, or null. The last three arguments stand where
     * SQLiteDatabase.query takes group by, having and order by; every column is read.
     */
    @Override
    public DownloadTask findDownloadTask(String[] projection, String selection, String[] selectionArgs,
                                         String groupBy, String having, String orderBy) {
        List<DownloadTask> tasks = query(selection, selectionArgs, groupBy, having, orderBy);
        return tasks.isEmpty() ? null : tasks.get(0);
    }

    @Override
    public List<DownloadTask> getAllDownloadTask() {
        // Ordering by rowid returns rows in the order they were inserted.
        return query(null, null, null, null, "rowid");
    }

    /**
     * Finished tasks (status 16) go to the second list, all others to the first, in the order
     * they were added.
     */
    @Override
    public void getAllDownloadTask(List<DownloadTask> workingTasks, List<DownloadTask> finishedTasks) {
        for (DownloadTask task : getAllDownloadTask()) {
            if (task.getStatus() == DownloadTask.STATUS_FINISHED) {
                finishedTasks.add(task);
            } else {
                workingTasks.add(task);
            }
        }
    }

    @Override
    public void notifyDownloadStatusChanged(DownloadTask task, boolean start) {
        // The start flag makes no difference; the whole task row is rewritten either way.
        updateDownloadTask(task);
    }

    /**
     * Expiries are counted only in memory, so no record is stored.
     */
    @Override
    public DownloadExpiredTable findDownloadExpiredById(String id) {
        return null;
    }

    private List<DownloadTask> query(String selection, String[] selectionArgs, String groupBy,
                                     String having, String orderBy) {
        List<DownloadTask> tasks = new ArrayList<DownloadTask>();
        // A null column list reads every column, which the loop relies on when it looks each one
        // up by name.
        Cursor cursor = getReadableDatabase().query(TABLE, null, selection, selectionArgs, groupBy, having,
                orderBy);
        try {
            while (cursor.moveToNext()) {
                DownloadTask task = new DownloadTask();
                task.setId(cursor.getString(cursor.getColumnIndexOrThrow(DownloadTask.ID)));
                task.setUrl(cursor.getString(cursor.getColumnIndexOrThrow(DownloadTask.URL)));
                task.setOriginFileName(cursor.getString(cursor.getColumnIndexOrThrow(DownloadTask.ORIGIN_NAME)));
                task.setActualFileName(cursor.getString(cursor.getColumnIndexOrThrow(DownloadTask.ACTUAL_NAME)));
                task.setDownloadSavePath(cursor.getString(cursor.getColumnIndexOrThrow(DownloadTask.SAVEPATH)));
                task.setMimeType(cursor.getString(cursor.getColumnIndexOrThrow(DownloadTask.MIMETYPE)));
                task.setDownloadFinishedSize(cursor.getLong(cursor.getColumnIndexOrThrow(DownloadTask.FINISHEDSIZE)));
                task.setDownloadTotalSize(cursor.getLong(cursor.getColumnIndexOrThrow(DownloadTask.TOTALSIZE)));
                task.setStatus(cursor.getInt(cursor.getColumnIndexOrThrow(DownloadTask.STATUS)));
                // The finish date is optional: a null column leaves the task's finish time unset
                // rather than making it the epoch.
                int date = cursor.getColumnIndexOrThrow(DownloadTask.DATE);
                if (!cursor.isNull(date)) {
                    task.setDownloadFinishTime(new Date(cursor.getLong(date)));
                }
                tasks.add(task);
            }
        } finally {
            // Closed in finally so that a read which throws, such as a missing column, still frees
            // the cursor.
            cursor.close();
        }
        return tasks;
    }

    private static ContentValues toValues(DownloadTask task) {
        ContentValues values = new ContentValues();
        values.put(DownloadTask.ID, task.getId());
        values.put(DownloadTask.URL, task.getUrl());
        values.put(DownloadTask.ORIGIN_NAME, task.getOriginFileName());
        values.put(DownloadTask.ACTUAL_NAME, task.getActualFileName());
        values.put(DownloadTask.SAVEPATH, task.getDownloadSavePath());
        values.put(DownloadTask.MIMETYPE, task.getMimeType());
        values.put(DownloadTask.FINISHEDSIZE, task.getDownloadFinishedSize());
        values.put(DownloadTask.TOTALSIZE, task.getDownloadTotalSize());
        values.put(DownloadTask.STATUS, task.getStatus());
        // A task without a finish time stores SQL NULL, which query reads back as no date;
        // otherwise the Date is stored as milliseconds, so a task finished one second after the
        // epoch stores 1000.
        values.put(DownloadTask.DATE, task.getDownloadFinishTime() == null ? null : task.getDownloadFinishTime().getTime());
        return values;
    }
}
