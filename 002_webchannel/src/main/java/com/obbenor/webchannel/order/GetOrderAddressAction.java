/*
 * Loads the complete order details, scans the returned order lines to set flags for the address
 * page, and then chooses a back-navigation target based on which address mashup ran. execute calls
 * getCompleteOrderDetailsDoc first, reads the root of the output document, passes it with the
 * mashup id to processOutput, and only then calls fixURLs. That order matters because fixURLs
 * reads the shippable and pickable flags that processOutput sets. The flags are strings: "Y" marks
 * a child-level address, and TRUE marks shippable or pickable lines. The two validity-check
 * exceptions map to their own result strings; any other exception is logged, stored in the context
 * and returns "error".
 */
package com.obbenor.webchannel.order;

import com.obbenor.framework.utils.SCXmlUtils;
import com.obbenor.webchannel.utilities.WCUtils;
import com.obbenor.webchannel.utilities.XMLUtilities;
import com.yantra.yfc.util.YFCCommon;

import java.util.List;
import java.util.Set;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class GetOrderAddressAction extends OrderGetBaseAction {

        /**
         * Set by processOutput to the document that owns the scanned root element.
         */
        protected Document outputDoc = null;
        protected String orderHeaderKey="";
        /**
         * Becomes "Y" once any line with a nonzero ordered quantity carries a PersonInfoShipTo
         * element, and is never reset within the request.
         */
        protected String hasChildLevelAddress="";
        protected String returnURL = "";
        protected String hasShippableLines = "";
        protected String backURL = "";
        protected String hasPickableLines = "";
        /**
         * The value stored in, and compared against, hasShippableLines and hasPickableLines.
         */
        protected String TRUE = "true" ;
		private static final Logger LOG = Logger.getLogger(GetOrderAddressAction.class);
     

        @Override
        public String execute() {
            try {
                this.getCompleteOrderDetailsDoc();
                Element outElem = this.getOutputDocument().getDocumentElement();
                // This is the first id from the configured mashup set, or null when the set is
                // empty; a null id matches no branch in processOutput or fixURLs.
                String mashupID = getOrderDetailsMashupName();
                this.processOutput(outElem, mashupID);
                fixURLs(mashupID);
                
                // Only a missing root element selects "error" here; thrown failures are handled by
                // the catch blocks below.
                if (outElem == null) {
                    return "error";
                }

                return "success";
            }
            catch (DraftOrderFlagMismatchException dofme)
            {
            	handleValidityCheckExceptions(dofme, LOG);
            	return "DraftOrderFlagMismatchError";
            }
            catch (AuthorizedClientMismatchException acme)
            {
            	handleValidityCheckExceptions(acme, LOG);
            	return "AuthorizedClientMismatchError";
            }
            catch (Exception e) {
     
                LOG.error(e.getMessage(), e);
                WCUtils.setErrorInContext(getWCContext(), e);
                return "error";
            }
        }


		/**
		 * Picks backURL only when neither returnURL nor backURL was supplied. Sold-to goes back to
		 * LineLevelISPU if pickable lines exist, otherwise to draftOrderDetails. Ship-to goes back
		 * to the sold-to page. Bill-to goes back to shippingOption if shippable lines exist,
		 * otherwise to the sold-to page. Any other mashup id leaves backURL empty.
		 */
		private void fixURLs(String mashupID) {


			if (YFCCommon.isVoid(returnURL) && YFCCommon.isVoid(backURL))
			{

			if (YFCCommon.equals(mashupID, "me_getOrderSoldToAddress")){

				if ((YFCCommon.equals(getHasPickableLines(),TRUE)))
				{
					setBackURL("LineLevelISPU");

				}
				else 
				{
					setBackURL ("draftOrderDetails");
				}

			}
			else if (YFCCommon.equals(mashupID, "me_getOrderShipToAddress"))
			{

				setBackURL ("getOrderSoldToAddress");

			}
			else if (YFCCommon.equals(mashupID, "me_getOrderBillToAddress")){

				if ((YFCCommon.equals(getHasShippableLines(),TRUE)))
				{
					setBackURL("shippingOption");

				}
				else 
				{
					setBackURL ("getOrderSoldToAddress");
				}


			}

			}
			

		}

		protected void processOutput(Element outputEl, String mashupID) 
        {
			try 
			{
				List orderLineList=XMLUtilities.getElements(outputEl, "//Order/OrderLines/OrderLine");
				if(orderLineList!=null && !orderLineList.isEmpty())
				{
					for(int i=0;i<orderLineList.size();i++)
					{
						Element orderLine=(Element)orderLineList.get(i);
						double orderedQty=SCXmlUtils.getDoubleAttribute(orderLine, "OrderedQty");
						// Lines with an ordered quantity of zero are skipped entirely. For
						// example, a line with OrderedQty 0 and DeliveryMethod PICK leaves
						// hasPickableLines at "".
						if(!YFCCommon.equals(orderedQty, 0.0))
						{
						Element personInfoShipTo= XMLUtilities.getElement(orderLine, "PersonInfoShipTo");
						
						if(personInfoShipTo!=null)
						{
						    setHasChildLevelAddress("Y");
						}
						
						// Delivery-method flags are gathered only for the sold-to and bill-to
						// mashups, the two fixURLs branches that read them. One matching line is
						// enough to set a flag.
						if (YFCCommon.equals(mashupID, "me_getOrderSoldToAddress") || YFCCommon.equals(mashupID, "me_getOrderBillToAddress")){
							String deliveryMethod = orderLine.getAttribute("DeliveryMethod");
							if (YFCCommon.equals(deliveryMethod, "SHP"))
							{
								setHasShippableLines(TRUE);
								
							}
							
							if (YFCCommon.equals(deliveryMethod, "PICK"))
							{
								setHasPickableLines(TRUE);

							}
						}
						
						}	
					}
				}
				// The owner document is stored even when the order has no lines.
				Document doc = outputEl.getOwnerDocument();
				this.setOutputDoc(doc);
			}
			catch (Exception e) 
			{
				// Failures are only logged, so any flags set before the failure stay set and the
				// output document may remain unset.
				LOG.error(e);
			}
		}
        
        /**
         * When the set holds several ids, the result is whichever element toArray yields first.
         */
        protected String getOrderDetailsMashupName() {
            Set mashupIdSet = getMashupIds();
            if(mashupIdSet.size()>0) {
            	return (String)mashupIdSet.toArray()[0];
            }
            return null;
        }



        public Document getOutputDoc() {
            return this.outputDoc;
        }




        public void setOutputDoc(Document outputDocument) {
            
            this.outputDoc = outputDocument;
        }
        
        public String getOrderHeaderKey() {
            return this.orderHeaderKey;
        }

        public void setOrderHeaderKey(String orderHeaderKey) {
            this.orderHeaderKey = orderHeaderKey;
        }

        public String getHasChildLevelAddress() {
            return this.hasChildLevelAddress;
        }

        public void setHasChildLevelAddress(String hasChildLevelAddress) {
            this.hasChildLevelAddress = hasChildLevelAddress;
        } 
        
        public String getReturnURL() {
            return returnURL;
        }
        
        public void setReturnURL(String returnURL) {
            this.returnURL = returnURL;
        }

        public String getHasShippableLines() {
            return hasShippableLines;
        }


        public void setHasShippableLines(String hasShippableLines) {
            this.hasShippableLines = hasShippableLines;
        }

        public String getBackURL() {
            return backURL;
        }

        public void setBackURL(String backURL) {
            this.backURL = backURL;
        }

        public String getHasPickableLines() {
            return hasPickableLines;
        }

        public void setHasPickableLines(String hasPickableLines) {
            this.hasPickableLines = hasPickableLines;
        }


}
