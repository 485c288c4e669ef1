package edu.normerix.aits.uidining.utils;

import android.os.AsyncTask;

import java.io.IOException;
import java.net.URL;

/**
 * GETs a URL off the UI thread and hands the body, with the caller's tag, to the listener; a
 * failure goes to onRESTRequestError instead. Nothing is reported after cancel.
 */
public class RESTRequestTask extends AsyncTask<Void, Void, String> {

    public interface RESTRequestTaskListener {
        public void onRESTRequestResponse(String response, String tag);
        public void onRESTRequestError(String error);
    }

    private final String mUrl;
    private final RESTRequestTaskListener mListener;
    private final String mTag;
    private String mError;

    public RESTRequestTask(String url, RESTRequestTaskListener listener, String tag) {
        mUrl = url;
        mListener = listener;
        mTag = tag;
    }

    @Override
    protected String doInBackground(Void... params) {
        try {
            return HTTPUtils.performRESTRequest(new URL(mUrl));
        } catch (IOException e) {
            mError = e.toString();
            return null;
        }
    }

    @Override
    protected void onPostExecute(String response) {
        if (isCancelled()) {
            return;
        }
        if (response == null) {
            mListener.onRESTRequestError(mError);
        } else {
            mListener.onRESTRequestResponse(response, mTag);
        }
    }
}
