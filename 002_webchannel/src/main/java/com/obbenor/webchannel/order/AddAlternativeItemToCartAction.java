/*
 * Adds an alternative item to the cart and acts on an existing line in the same change-order call.
 * performChangeOrder appends two rows across six parallel lists. The first row is a CREATE row for
 * the new product, with a blank line key and reservation "N". The second row is keyed by
 * orderLineKey and takes its action and quantity from inherited methods. The method then defers to
 * the superclass, which invokes the mashup named by getNameOfChangeOrderMashup.
 */
package com.obbenor.webchannel.order;

import java.util.ArrayList;

import org.w3c.dom.Element;

/**
 * Adds an alternative product to the cart
 * 
 *
 */
public class AddAlternativeItemToCartAction extends AddToCartAction {
	
	public static final String ADD_ALTERNATIVE_ITEM_TO_CART = "me_addAlternativeItemToCart";
	
	protected String alternativeItemIDUOM = null;
	protected String orderLineKey = null;
	/**
	 * Index i in every list describes one line, so all six lists must grow together. They are
	 * never cleared, so each call adds another pair of rows.
	 */
	protected ArrayList<String> actions = new ArrayList<String>();
	protected ArrayList<String> orderLineKeys = new ArrayList<String>();
	protected ArrayList<String> orderedQuantities = new ArrayList<String>();
	protected ArrayList<String> reservationMandatories = new ArrayList<String>();
	protected ArrayList<String> itemIDs = new ArrayList<String>();
	protected ArrayList<String> UOMs = new ArrayList<String>();
	
	protected String getNameOfChangeOrderMashup() {
		return ADD_ALTERNATIVE_ITEM_TO_CART;
	}
	
	protected Element performChangeOrder() throws Exception {
		actions.add("CREATE");
		orderLineKeys.add("");
		orderedQuantities.add(this.quantity);
		reservationMandatories.add("N");
		itemIDs.add(this.productID);
		UOMs.add(this.productUOM);
		
		actions.add(this.getOrderLineDeleteAction());
		orderLineKeys.add(this.orderLineKey);
		orderedQuantities.add(this.getOrderLineDeleteQuantity());
		// Only the key, action and quantity describe the second row; its other columns are null.
		reservationMandatories.add(null);
		itemIDs.add(null);
		UOMs.add(null);
		
		return super.performChangeOrder();
	}
	
	/**
	 * Set the id/uom as a pair.  Uses the last ":_:" as the delimiter
	 * between id and uom.
	 *  
	 * @param alternativeItemIDUOM
	 */
	public void setAlternativeItemIDUOM(String alternativeItemIDUOM) {
		this.alternativeItemIDUOM = alternativeItemIDUOM;
		int delimIndex = alternativeItemIDUOM.lastIndexOf(":_:");
		// The split uses the last delimiter. For example, "AB:_:C:_:EA" gives index 6, productID
		// "AB:_:C" and productUOM "EA". Input without ":_:" gives -1, and substring then throws
		// StringIndexOutOfBoundsException.
		productID = alternativeItemIDUOM.substring(0,delimIndex);
		productUOM = alternativeItemIDUOM.substring(delimIndex + ":_:".length());
	}
	
	/**
	 * Gets the id/uom as a pair.
	 * @see #setAlternativeItemIDUOM(String) for information about the format. 
	 */
	public String getAlternativeItemIDUOM() {
		return this.alternativeItemIDUOM;
	}

	public void setOrderLineKey(String orderLineKey) {
		this.orderLineKey = orderLineKey;
	}
	
	public String getOrderLineKey() {
		return this.orderLineKey;
	}

	public ArrayList<String> getActions() {
		return this.actions;
	}

	public ArrayList<String> getOrderLineKeys() {
		return this.orderLineKeys;
	}

	public ArrayList<String> getOrderedQuantities() {
		return this.orderedQuantities;
	}
	
	public ArrayList<String> getReservationMandatories() {
		return this.reservationMandatories;
	}
	
	public ArrayList<String> getItemIDs() {
		return this.itemIDs;
	}
	
	public ArrayList<String> getUOMs() {
		return this.UOMs;
	}
}
