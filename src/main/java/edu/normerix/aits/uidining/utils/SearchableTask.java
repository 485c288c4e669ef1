/*
 * Searches dining menus for a phrase, serving results from the local SearchItem table and falling
 * back to the web service when nothing is cached. On a cache miss the query is trimmed of stop
 * words, sent either as a phrase or as an item ID, and the response is parsed into the database
 * under the original query; the table is then queried again. The resulting list of names and IDs,
 * or null on a network or parse failure, reaches the caller's Handler through onPostExecute.
 */
package edu.normerix.aits.uidining.utils;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import edu.normerix.aits.uidining.R;
import edu.normerix.aits.uidining.adapter.SearchResult;
import edu.normerix.aits.uidining.database.DiningDB;

import java.io.IOException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;

/**
 * mItemId of -1 selects a phrase search; any other value searches by that ID.
 */
public class SearchableTask extends AsyncTask<Void,Void,List<SearchResult>>{
	private String mQuery;
	private Handler mHandler;
	private Context mContext;
	private int mItemId;

	public SearchableTask(Context context, Handler hand, String query, int id){
		mContext = context;
		mHandler = hand;
		mQuery = query;
		mItemId = id;
	}

	@Override
	protected List<SearchResult> doInBackground(Void... params) {
		List<SearchResult> results = new ArrayList<SearchResult>();
		Cursor c = null;
		DiningDB db = new DiningDB(mContext);
		SQLiteDatabase sdb = db.getReadableDatabase();
		try {
			String usedQuery = mQuery;
			String encodedQuery = "";
			boolean scrubbed = false;
			
			String sql = "SearchTerm = ?";
			// Rows are matched on the unscrubbed query, so a later identical search hits this
			// cache.
			c = sdb.query("SearchItem", null, sql,
					new String[] { mQuery }, "FormalName", null, null);
			
			if (c.getCount() == 0){
				//Scrub the query regardless of if we use the ID or not
				usedQuery = scrubQuery(mQuery);
				encodedQuery = URLEncoder.encode(usedQuery, "UTF-8");
				
				String restBase = "https://dining.example/MobileDining2/WebService/MobileDining.asmx/";
				String json = "";
				
				if(mItemId == -1){
					String urlAPIStem = "SearchMenus?k=YOUR_API_KEY&SearchPhrase=";
					URL myURL =  new URL(restBase + urlAPIStem + encodedQuery);
					json = HTTPUtils.performRESTRequest(myURL);
				}else{
					String urlAPIStem = "SearchMenusByID?k=YOUR_API_KEY&SearchPhrase=";
					URL myURL =  new URL(restBase + urlAPIStem + mItemId);
					json = HTTPUtils.performRESTRequest(myURL);
				}
				
				// scrubbed is true only for phrase searches where stop-word removal changed the
				// text.
				if(!mQuery.equals(usedQuery) && mItemId == -1){
					scrubbed = true;
				}
				
				// Stores the fetched results keyed by mQuery, which is what lets the re-query
				// below find them.
				Utils.parseSearchResults(mContext, json, mQuery, scrubbed);
				c.close();
				c = sdb.query("SearchItem", null, sql,
						new String[] { mQuery }, "FormalName", null, null);
			}	
			
			while(c.moveToNext()){
				String name = c.getString(c
						.getColumnIndex("FormalName"));
				int id = c.getInt(c
						.getColumnIndex("_id"));
				SearchResult res = new SearchResult(name, id);
				results.add(res);
			}

			c.close();
			db.close();

		} catch (IOException e) { 
			results = null;
		} catch (JSONException e) {
			results = null;
		} finally {
			if (c != null) {
				c.close();
			}
			sdb.close();
			db.close();
		}
		// On IOException or JSONException null is returned, so the search failure is not shown as
		// an empty result.
		return results;
	}
	
	@Override
	protected void onPostExecute(List<SearchResult> result) {
		// Message.obj carries the list, or null when the search failed; what is left unset.
		Message msg = mHandler.obtainMessage();
		msg.obj = result;
		mHandler.sendMessage(msg);
	}

	
	/**
	 * Splits on whitespace, drops every word matching a stop word regardless of case, removes
	 * double quotes and rejoins with single spaces; if "the" is in the stop-word list, " The
	 * \"Pizza\" bar" becomes "Pizza bar".
	 */
	private String scrubQuery(String query){
		StringBuilder sb = new StringBuilder();
		List<String> words = new ArrayList<String>();
		
		String[] queryWords = query.trim().split("\\s+");
		if (queryWords.length != 0){
			words = Arrays.asList(queryWords);
		}
		else{
			words.add(query.trim());
		}
		
		String[] stopWords = mContext.getResources().getStringArray(R.array.stop_words);
		
		// Removals go into a copy, so the list being iterated is never modified during the loop.
		List<String> holder = new ArrayList<String>(words);
		for(String s : stopWords){
			for (String value : words){
				if (value.equalsIgnoreCase(s)){
					holder.remove(value);
				} 
			}
			words = new ArrayList<String>(holder);
		}
		
		for (String s : words){
			s = s.replaceAll("\"", "");
			sb.append(s).append(" ");
		}
		
		return sb.toString().trim();
	}
}
