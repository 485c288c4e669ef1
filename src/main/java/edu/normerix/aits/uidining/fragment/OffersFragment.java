/*
 * Downloads the current offers from a web service and lists each offer's title with its expiry,
 * opening a text dialog with the offer's details when a row is tapped. performLoad runs on
 * activity creation, on every resume and from the refresh menu item. It either shows a loading
 * dialog and starts a RESTRequestTask, or shows a network-error dialog when the device is offline.
 * The task reports back through onRESTRequestResponse or onRESTRequestError, which replace the
 * list adapter or show an error and swap the dialogs. All dialogs are child fragments kept under
 * tags by showDialog and dismissDialog; the offer dialog takes its text from mOfferTitle and
 * mOfferText, which the click listeners set just before showing it.
 */
package edu.normerix.aits.uidining.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.ListFragment;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import edu.normerix.aits.billing.utils.LoadingDialog;
import edu.normerix.aits.uidining.R;
import edu.normerix.aits.billing.utils.NetworkErrorDialog;
import edu.normerix.aits.uidining.utils.RESTRequestTask;
import edu.normerix.aits.uidining.utils.TextDialog;
import edu.normerix.aits.uidining.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

public class OffersFragment extends ListFragment implements
        RESTRequestTask.RESTRequestTaskListener, NetworkErrorDialog.NetworkErrorDialogListener,
        LoadingDialog.LoadingDialogListener {
    /**
     * Tags for the child dialogs; showDialog chooses which dialog to build from the tag, and
     * dismissDialog finds it again by the same tag.
     */
    private static final String OFFERS_DIALOG = "offers_dialog";
    private static final String NETWORK_ERROR_DIALOG = "network_error_dialog";
    private static final String REST_ERROR_DIALOG = "rest_error_dialog";
    private static final String LOADING_DIALOG = "loading_dialog";
    /**
     * The task most recently started by performLoad; onDestroy and a cancelled loading dialog stop
     * it if it has not yet finished.
     */
    private RESTRequestTask mRESTRequestTask;
    /**
     * Title and body shown by OFFERS_DIALOG; both are set right before showDialog(OFFERS_DIALOG)
     * is called.
     */
    private String mOfferText;
    private String mOfferTitle;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // requireNonNull throws at once if the fragment has no activity, instead of failing later
        // inside setTitle.
        Objects.requireNonNull(getActivity()).setTitle(R.string.title_offers);

        performLoad();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();

        // Only a task not yet FINISHED is cancelled; cancel(false) marks it cancelled without
        // interrupting its thread.
        if (mRESTRequestTask != null && mRESTRequestTask.getStatus() != AsyncTask.Status.FINISHED)
            mRESTRequestTask.cancel(false);
    }

    @Override
    public void onResume() {
        super.onResume();

        performLoad();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Switches the ListFragment from its progress indicator to the list view.
        setListShown(true);
    }

    void showDialog(String tag) {
        // Any dialog already under the same tag is removed in the same transaction before the new
        // one is added, so at most one instance per tag is kept.
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        Fragment f = getChildFragmentManager().findFragmentByTag(tag);
        if (f != null)
            ft.remove(f);

        DialogFragment df = null;
        switch (tag) {
            case LOADING_DIALOG:
                df = LoadingDialog.newInstance(this, getString(R.string.download_offers_message));
                break;
            case NETWORK_ERROR_DIALOG:
                df = NetworkErrorDialog.newInstance(this, getString(R.string.close));
                break;
            case REST_ERROR_DIALOG:
                df = TextDialog.newInstance(getString(R.string.rest_error), getString(R.string.rest_request_error));
                break;
            case OFFERS_DIALOG:
                df = TextDialog.newInstance(mOfferTitle, mOfferText);
                break;
            default:
                break;
        }
        // Container id 0 adds the dialog fragment without placing it in a view;
        // commitAllowingStateLoss lets the commit go through even after the activity has saved its
        // state, as can happen when a network callback arrives late.
        ft.add(0, df, tag);
        ft.commitAllowingStateLoss();
    }

    void dismissDialog(String tag) {
        // Dismisses and removes the dialog if one exists under this tag; otherwise an empty
        // transaction is committed.
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        DialogFragment df = (DialogFragment) getChildFragmentManager().findFragmentByTag(tag);

        if (df != null) {
            df.dismissAllowingStateLoss();
            ft.remove(df);
        }
        ft.commitAllowingStateLoss();
    }

    @Override
    public void onLoadingDialogCancelled(DialogFragment dialogFragment) {
        // Stops the download when the user cancels the loading dialog; the list keeps whatever
        // adapter it already had.
        if (mRESTRequestTask != null && mRESTRequestTask.getStatus() != AsyncTask.Status.FINISHED)
            mRESTRequestTask.cancel(false);

        dismissDialog(LOADING_DIALOG);
    }

    @Override
    public void onNetworkErrorDialogCancelled(DialogFragment dialogFragment) {
        // Cancelling or declining the network-error dialog falls back to the single "No internet
        // connection." row, while the positive button retries through performLoad, which checks
        // connectivity again.
        dismissDialog(NETWORK_ERROR_DIALOG);
        loadNoConnectionList();
    }

    @Override
    public void onNetworkErrorDialogPositiveClick(DialogFragment dialogFragment) {
        dismissDialog(NETWORK_ERROR_DIALOG);
        performLoad();
    }

    @Override
    public void onNetworkErrorDialogNegativeClick(DialogFragment dialogFragment) {
        dismissDialog(NETWORK_ERROR_DIALOG);
        loadNoConnectionList();
    }

    @Override
    public void onRESTRequestResponse(String response, final String tag) {
        // Each parsed offer is an Object array; this method uses element 1 as the title, elements
        // 2 and 3 in the detail text and element 4 as the expiry.
        ArrayList<Object[]> offersArray = Utils.parseOffersData(response);

        List<HashMap<String, String>> entriesList = new ArrayList<>();

        if (offersArray.size() > 0) {
            String[][] data = new String[offersArray.size()][offersArray.size()];
            for (int i = 0; i < offersArray.size(); i++) {
                // For example an offer whose element 1 is "Free coffee" and element 4 is "Friday"
                // gives line1 "Free coffee" and line2 "Expires on Friday".
                data[i] = new String[]{offersArray.get(i)[1].toString(), "Expires on " + offersArray.get(i)[4].toString()};
            }

            if (data.length > 0) {
                for (String[] aData : data) {
                    HashMap<String, String> entry = new HashMap<>();
                    entry.put("line1", aData[0]);
                    entry.put("line2", aData[1]);

                    entriesList.add(entry);
                }
            }
        } else {
            // With no offers a single placeholder row is shown instead.
            HashMap<String, String> entry = new HashMap<>();
            entry.put("line1", "No offers available.");
            entry.put("line2", "");
            entriesList.add(entry);
        }

        // SimpleAdapter maps the "line1" and "line2" keys of each map to the title and titleDesc
        // views of offers_list_item.
        SimpleAdapter adapter = new SimpleAdapter(getActivity(), entriesList, R.layout.offers_list_item,
                new String[]{"line1", "line2"}, new int[]{R.id.title, R.id.titleDesc});

        adapter.notifyDataSetChanged();

        final ListView lv = getListView();
        lv.setAdapter(adapter);
        // Row positions match offersArray indexes because the rows were built in the same order;
        // the size check keeps a tap on the placeholder row from indexing an empty list.
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (offersArray.size() > 0) {
                    mOfferTitle = offersArray.get(position)[1].toString();
                    // The detail text is element 2 followed directly by element 3, then a hyphen
                    // and element 4.
                    mOfferText = offersArray.get(position)[2].toString() +
                            offersArray.get(position)[3].toString() + "-" +
                            offersArray.get(position)[4].toString();
                    showDialog(OFFERS_DIALOG);
                }
            }
        });

        // The loading dialog is closed only after the new adapter and click listener are in place.
        dismissDialog(LOADING_DIALOG);
    }

    @Override
    public void onRESTRequestError(String error) {
        // On a failed request the loading dialog is replaced by a fixed error dialog, and the list
        // is left unchanged.
        dismissDialog(LOADING_DIALOG);
        showDialog(REST_ERROR_DIALOG);
    }

    private void performLoad() {
        // Connectivity is checked before each attempt, and a new task is created every time
        // because an AsyncTask can be executed only once.
        if (Utils.isConnected(Objects.requireNonNull(getContext()))) {
            showDialog(LOADING_DIALOG);
            mRESTRequestTask = new RESTRequestTask("https://dining.example/MobileDining2/WebService/MobileDining.asmx/Offers?k=YOUR_APP_KEY",
                    this, null);
            mRESTRequestTask.execute();
        } else {
            showDialog(NETWORK_ERROR_DIALOG);
        }
    }

    /**
     * Uses the same layout and keys as the offers list; tapping its single row opens the offer
     * dialog filled with the network-error title and message.
     */
    private void loadNoConnectionList() {
        List<HashMap<String, String>> entriesList = new ArrayList<>();

        HashMap<String, String> entry = new HashMap<>();
        entry.put("line1", "No internet connection.");
        entry.put("line2", "");
        entriesList.add(entry);

        SimpleAdapter adapter = new SimpleAdapter(getActivity(), entriesList, R.layout.offers_list_item,
                new String[]{"line1", "line2"}, new int[]{R.id.title, R.id.titleDesc});

        adapter.notifyDataSetChanged();

        final ListView lv = getListView();
        lv.setAdapter(adapter);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mOfferTitle = getString(R.string.network_error_title);
                mOfferText = getString(R.string.network_error_message);
                showDialog(OFFERS_DIALOG);
            }
        });
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The inflated menu supplies the refresh item handled in onOptionsItemSelected.
        inflater.inflate(R.menu.offers_fragment_menu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Refresh runs performLoad again, showing either the loading dialog or the network-error
        // dialog.
        if (item.getItemId() == R.id.menu_refresh) {
            performLoad();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
