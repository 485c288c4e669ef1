package edu.normerix.aits.uidining.adapter;

/**
 * One food found by a search: its name and the SearchItem row id its schedules hang on.
 * toString gives the title, since the search list shows SearchResults in an ArrayAdapter.
 */
public class SearchResult {
    private String mTitle;
    private int mItemId;

    public SearchResult(String title, int itemId) {
        mTitle = title;
        mItemId = itemId;
    }

    public String getTitle() { return mTitle; }

    public int getItemId() { return mItemId; }

    @Override
    public String toString() { return mTitle; }
}
