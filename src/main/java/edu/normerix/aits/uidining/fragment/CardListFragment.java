/*
 * Lists the user's saved payment cards for MyCheckoutActivity and lets the user add, delete or
 * select one. getSavedCards rebuilds mItems from CardVault, which is stored in the activity's
 * private preferences under the user's net id. It appends a final "Add a new card" row and
 * installs a fresh adapter. Tapping the last row launches AddCreditCardActivity; tapping any other
 * row opens a popup whose listener starts DeleteCreditCardActivity or selects the card.
 * onActivityResult tells the two flows apart by request code, updates the vault, refreshes the
 * list and sets the activity's selected card.
 */
package edu.normerix.aits.uidining.fragment;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ListFragment;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.Toast;

import edu.normerix.aits.billing.wallet.FullWallet;
import edu.normerix.aits.uidining.R;
import edu.normerix.aits.uidining.activity.AddCreditCardActivity;
import edu.normerix.aits.uidining.activity.DeleteCreditCardActivity;
import edu.normerix.aits.uidining.activity.MyCheckoutActivity;
import edu.normerix.aits.uidining.adapter.CardItem;
import edu.normerix.aits.uidining.adapter.CardListAdapter;
import edu.normerix.aits.uidining.adapter.CardVault;
import edu.normerix.aits.uidining.adapter.CardVaultException;

import java.util.ArrayList;
import java.util.List;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class CardListFragment extends ListFragment {

	/**
	 * Request codes that let onActivityResult tell an add result from a delete result.
	 */
	private static final int ADD_CC = 0;
	private static final int DEL_CC = 1;
	/**
	 * Holds the card rows in list order followed by one add row. getSavedCards must fill it before
	 * any click, because onListItemClick indexes it by position.
	 */
	public List<CardItem> mItems;
	MyCheckoutActivity myCheckoutActivity;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Hosting this fragment in any activity other than MyCheckoutActivity throws
		// ClassCastException here.
		myCheckoutActivity = (MyCheckoutActivity) getActivity();
	}

	public void deleteAllCards() {
		// Delete all saved cards of the user
		String userId = myCheckoutActivity.getUserNetId();

		// A null net id is passed to the vault as the literal key "null".
		if (userId == null) {
			CardVault.deleteAllCards("null", getActivity().getPreferences(Activity.MODE_PRIVATE));
		} else {
			CardVault.deleteAllCards(userId, getActivity().getPreferences(Activity.MODE_PRIVATE));
		}
	}

	public int getSavedCards() {
		// Retrieve the list of saved cards of the user
		List<FullWallet> listOfCCs;
		listOfCCs = CardVault.getCards(myCheckoutActivity.getUserNetId(), getActivity().getPreferences(
				Activity.MODE_PRIVATE));

		mItems = new ArrayList<CardItem>();

		Resources res = getResources();
		Drawable pic;

		for (FullWallet fw : listOfCCs) {

			// Each card starts with the generic icon. Every prefix check that matches the pan
			// replaces it, so a pan that matches none of them keeps the generic icon.
			pic = res.getDrawable(R.drawable.newcard);

			if (fw.getProxyCard().getPan().startsWith("VISA"))
				pic = res.getDrawable(R.drawable.visa);
			if (fw.getProxyCard().getPan().startsWith("MASTERCARD"))
				pic = res.getDrawable(R.drawable.mastercard);
			if (fw.getProxyCard().getPan().startsWith("DISCOVER"))
				pic = res.getDrawable(R.drawable.discover);
			if (fw.getProxyCard().getPan().startsWith("AMEX"))
				pic = res.getDrawable(R.drawable.amex);

			// The subtitle is "Exp: " followed by the expiry month, a dash and the expiry year.
			// The billing id is kept so that delete can pass it on.
			CardItem card = new CardItem(pic, fw.getProxyCard().getPan(), "Exp: "
					+ fw.getProxyCard().getExpirationMonth() + "-" + fw.getProxyCard().getExpirationYear(),
					fw.getBillingId());
			mItems.add(card);

		}

		// The add row has a null billing id and is always last, which is how onListItemClick
		// recognises it.
		mItems.add(new CardItem(res.getDrawable(R.drawable.newcard), "Add a new card", "", null));

		setListAdapter(new CardListAdapter(getActivity(), mItems));
		// Returns only the saved cards, not the add row. For example, 2 stored cards make mItems
		// size 3, and the method returns 3 − 1 = 2.
		return mItems.size() - 1;
	}

	// Called once the fragment's view has been created
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {

		super.onViewCreated(view, savedInstanceState);
		getListView().setDivider(null);
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {

		// The row's title is toasted before either branch. position + 1 == size picks out the
		// trailing add row.
		CardItem item = mItems.get(position);
		Toast.makeText(getActivity(), item.title, Toast.LENGTH_SHORT).show();

		// if it's the last item add the credit card
		if (position + 1 == mItems.size()) {

			Intent intent = new Intent(getActivity().getApplicationContext(), AddCreditCardActivity.class);
			startActivityForResult(intent, ADD_CC);

		} else {

			// Each click builds a new listener that holds the tapped card, so the popup acts on
			// that row only.
			PopupMenu popupMenu = new PopupMenu(getActivity(), v);
			popupMenu.getMenuInflater().inflate(R.menu.cc_popup_menu, popupMenu.getMenu());
			MyPopupMenuItemClickListener mListener = new MyPopupMenuItemClickListener();
			mListener.setSelectedCard(item);
			popupMenu.setOnMenuItemClickListener(mListener);
			popupMenu.show();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);

		// After addition
		if (requestCode == ADD_CC) {
			// Operation cancelled
			if (resultCode == Activity.RESULT_CANCELED) {
				Toast.makeText(getActivity(), "Cancelled", Toast.LENGTH_SHORT).show();
				// Successful result
			} else if (resultCode == Activity.RESULT_OK) {

				// Get the new card
				FullWallet fullWallet = data.getParcelableExtra("EXTRA_CUSTOM_FULL_WALLET");

				// A missing wallet means the operation was cancelled
				if (fullWallet != null) {

					Log.v("AddCreditCard", fullWallet.getProxyCard().getPan());

					// The card is added, the list refreshed, and the selection set to the vault's
					// own CardItem, looked up by pan. A CardVaultException from addCard skips both
					// the refresh and the selection.
					try {
						CardVault.addCard(fullWallet, myCheckoutActivity.getUserNetId(), getActivity()
								.getPreferences(Activity.MODE_PRIVATE));
						Toast.makeText(getActivity(), "New card added.", Toast.LENGTH_SHORT).show();
						getSavedCards();

						// Update the selected card
						CardItem addedCard = CardVault.getCardItem(fullWallet.getProxyCard().getPan(),
								myCheckoutActivity.getUserNetId(), getActivity().getPreferences(Activity.MODE_PRIVATE));
						myCheckoutActivity.setSelectedCard(addedCard);
					} catch (CardVaultException e) {
						e.printStackTrace();
						Toast.makeText(getActivity(), "Error adding card.", Toast.LENGTH_LONG).show();
					}

				} else {
					Toast.makeText(getActivity(), "Operation Cancelled", Toast.LENGTH_LONG).show();
				}

			} else {
				// Result was a failure
				Toast.makeText(getActivity(), "Couldn't add card", Toast.LENGTH_LONG).show();
			}

		}

		// If the result returned from delete operation
		if (requestCode == DEL_CC) {

			if (resultCode == Activity.RESULT_OK) {

				// The card to delete is named by the result's "ccName" extra, and the list is
				// rebuilt afterwards.
				CardVault.deleteCard(data.getStringExtra("ccName"), myCheckoutActivity.getUserNetId(), getActivity()
						.getPreferences(Activity.MODE_PRIVATE));
				// Update the screen after card deletion
				int numberOfCards = getSavedCards();

				// Exactly one saved card is left, so select it
				if (numberOfCards == 1) {
					myCheckoutActivity.setSelectedCard(mItems.get(0));
				} else {
					// With zero or several cards left, the selection is cleared so the user must
					// pick again.
					myCheckoutActivity.setSelectedCard(null);
				}

			} else if (resultCode == Activity.RESULT_CANCELED) {
				Toast.makeText(getActivity(), "Operation Cancelled", Toast.LENGTH_LONG).show();
			}

		}

	}

	/**
	 * A new listener is made for each popup, and setSelectedCard is called before the popup is
	 * shown.
	 */
	private class MyPopupMenuItemClickListener implements PopupMenu.OnMenuItemClickListener {

		private CardItem selectedCard;

		private void setSelectedCard(CardItem selectedCard) {
			this.selectedCard = selectedCard;
		}

		@Override
		public boolean onMenuItemClick(MenuItem item) {

			// Depending on which item, go to different intent
			if (item.getTitle().equals("Delete")) {
				Intent intent = new Intent(getActivity().getApplicationContext(), DeleteCreditCardActivity.class);
				// The card's title is sent as "ccName"; on RESULT_OK the delete branch reads the
				// card name back from that extra.
				intent.putExtra("billingId", selectedCard.billingId);
				intent.putExtra("ccName", selectedCard.title);
				startActivityForResult(intent, DEL_CC);
			}

			if (item.getTitle().equals("Select")) {
				myCheckoutActivity.setSelectedCard(selectedCard);
			}

			return true;
		}
	}

}
