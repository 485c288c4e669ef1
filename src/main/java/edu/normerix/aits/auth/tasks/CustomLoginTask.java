/*
 * Wraps a login task with a loading dialog, shown through the given fragment before the request
 * starts and removed when the request finishes or is cancelled. The fragment must be attached,
 * because both dialog calls go through its fragment manager.
 */
package edu.normerix.aits.auth.tasks;

import android.content.Context;
import android.os.Handler;
import android.support.v4.app.Fragment;

import edu.normerix.aits.auth.utils.AuthUtils;
import edu.normerix.aits.auth.utils.HttpOptions;

public class CustomLoginTask extends LoginTask {
    private Context mContext;
    private Fragment mFragment;

    public CustomLoginTask(String username, String password, Handler handler, Context context, Fragment fragment, HttpOptions options) {
        super(username, password, handler, options);
        mContext = context;
        mFragment = fragment;
    }

    @Override
    protected void onPreExecute() {
        AuthUtils.showDialog(mContext, mFragment, LOADING_DIALOG);
    }

    @Override
    protected void onPostExecute(Integer what) {
        // The loading dialog is dismissed before the handler is notified, so any dialog the
        // handler then shows is not stacked under it.
        AuthUtils.dismissDialog(mFragment, LOADING_DIALOG);

        super.onPostExecute(what);
    }

    @Override
    protected void onCancelled() {
        // AsyncTask skips onPostExecute after a cancel, so the dialog is removed here and the
        // handler gets no message at all.
        AuthUtils.dismissDialog(mFragment, LOADING_DIALOG);
    }
}
