package edu.normerix.aits.uidining.utils;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import org.json.JSONException;

/**
 * Loads the daily settings JSON into the database off the UI thread. The task hands itself to
 * Utils.loadOptionAndScheduleData, so a cancel rolls the whole transaction back.
 */
public class JSONParserTask extends AsyncTask<Void, Void, Boolean> {

    public interface JSONParserListener {
        public void onJSONParsed(boolean result);
    }

    private final Context mContext;
    private final String mJSON;
    private final JSONParserListener mListener;

    public JSONParserTask(Context context, String json, JSONParserListener listener) {
        mContext = context.getApplicationContext();
        mJSON = json;
        mListener = listener;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        try {
            Utils.loadOptionAndScheduleData(mContext, mJSON, this);
            return !isCancelled();
        } catch (JSONException e) {
            Log.e("JSONParserTask", "Could not parse the daily data", e);
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean result) {
        mListener.onJSONParsed(result);
    }
}
