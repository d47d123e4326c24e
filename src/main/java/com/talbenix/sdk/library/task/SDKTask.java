/*
 * Generic AsyncTask base whose overrides only call the superclass, except doInBackground, which
 * returns null. Subclasses such as DeviceInfoTask override the phases they need and inherit
 * pass-through behaviour for the rest.
 */
package com.talbenix.sdk.library.task;

import android.os.AsyncTask;

public class SDKTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {

    @Override
    protected Result doInBackground(Params... params) {
        return null;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected void onPostExecute(Result result) {
        super.onPostExecute(result);
    }

    @Override
    protected void onProgressUpdate(Progress... values) {
        super.onProgressUpdate(values);
    }

    @Override
    protected void onCancelled(Result result) {
        super.onCancelled(result);
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
    }
}
