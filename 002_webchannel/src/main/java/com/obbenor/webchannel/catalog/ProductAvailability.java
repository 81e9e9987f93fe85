package com.obbenor.webchannel.catalog;

/**
 * This class is used to get/set the product availability details.
 *
 */

public class ProductAvailability {
	/**
	 * Plain holder filled by the availability action and helper. All values are kept as strings,
	 * so requestedQty is parsed by callers and the expected date is formatted separately.
	 */
	public String itemID = null; 
	public String availabilityStatus = null; 
	public String requestedQty = null; 
	public String expectedAvailDt = null; 
	/**
	 * Display form of expectedAvailDt; set only when expectedAvailDt is non-empty, otherwise it
	 * stays null.
	 */
	public String formattedExpectedAvailDt = null;
	/**
	 * This returns the availability status
	 * @return
	 */
	public String getAvailabilityStatus() {
		return availabilityStatus;
	}
	/**
	 * This sets the availability status
	 * @param availabilityStatus
	 */
	public void setAvailabilityStatus(String availabilityStatus) {
		this.availabilityStatus = availabilityStatus;
	}
	/**
	 * This returns the expected available date
	 * @return
	 */
	public String getExpectedAvailDt() {
		return expectedAvailDt;
	}
	/**
	 * This sets the expected availability date
	 * @param expectedAvailDt
	 */
	public void setExpectedAvailDt(String expectedAvailDt) {
		this.expectedAvailDt = expectedAvailDt;
	}
	/**
	 * This returns the item ID
	 * @return
	 */
	public String getItemID() {
		return itemID;
	}
	/**
	 * This sets the item ID
	 * @param itemID
	 */
	public void setItemID(String itemID) {
		this.itemID = itemID;
	}
	/**
	 * This returns the requested quantity
	 * @return
	 */
	public String getRequestedQty() {
		return requestedQty;
	}
	/**
	 * This sets the requested quantity
	 * @param requestedQty
	 */
	public void setRequestedQty(String requestedQty) {
		this.requestedQty = requestedQty;
	}
	/**
	 * This returns the formatted expected availability date
	 * @return
	 */
	public String getFormattedExpectedAvailDt() {
		return formattedExpectedAvailDt;
	}
	/**
	 * This sets the formatted expected availability date
	 * @param formattedExpectedAvailDt
	 */
	public void setFormattedExpectedAvailDt(String formattedExpectedAvailDt) {
		this.formattedExpectedAvailDt = formattedExpectedAvailDt;
	}
}
