package edu.normerix.aits.uidining.adapter;

import android.graphics.drawable.Drawable;

/**
 * One row of the saved-card list: the card's image, its masked number as title, its expiry as
 * subtitle and the billing id the gateway stored it under (null for the "Add a new card" row).
 */
public class CardItem {
	public Drawable pic;
	public String title;
	public String subtitle;
	public String billingId;

	public CardItem(Drawable pic, String title, String subtitle, String billingId) {
		this.pic = pic;
		this.title = title;
		this.subtitle = subtitle;
		this.billingId = billingId;
	}
}
