package com.obbenor.webchannel.common.eprocurement;

/**
 * Represents the context of an e-procurement session.
 * This context is distinct from the e-procurement transaction.
 * The context communicates only that an e-procurement session
 * has begun. The e-procurement transaction includes the
 * parameters from that context to produce or continue a purchase
 * order.
 */
public interface IProcurementContext {
	
	/**
	 * Key under which the procurement context is stored.
	 */
	public static final String PROCUREMENT_CONTEXT_ATTRIBUTE_KEY = "E-ProcurementContextData";
	
	/**
	 * Operation codes returned by getOperation; NONE (0) means no procurement operation has been
	 * chosen.
	 */
	public static final int PROCUREMENT_OPERATION_NONE = 0;
	public static final int PROCUREMENT_OPERATION_CREATE = 1;
	public static final int PROCUREMENT_OPERATION_EDIT = 2;
	public static final int PROCUREMENT_OPERATION_INSPECT = 3;
	
	/**
	 * Retrieves the operation type.
	 * See PROCUREMENT_OPERATION_*
	 * @return int.
	 */
	public int getOperation();
	
	/**
	 * Key of the order the procurement operation applies to.
	 */
	public String getOrderHeaderKey();
}
