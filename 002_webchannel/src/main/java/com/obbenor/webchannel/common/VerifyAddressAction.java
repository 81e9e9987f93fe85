/*
 * A Struts action that runs the "verifyAddress" mashup and reads its result element. It stores the
 * element's Status attribute in resultStatus. It adds the MessageText of each
 * AddressVerificationResponseMessage child as an action message. The two mashup failure types are
 * caught, stored in executeException, and make the action return ERROR. Any other outcome,
 * including a null result, returns "success".
 */
package com.obbenor.webchannel.common;

import com.obbenor.framework.utils.SCXmlUtils;
import com.obbenor.webchannel.core.WCMashupAction;
import com.obbenor.webchannel.utilities.WCMashupHelper;
import com.yantra.yfc.ui.backend.util.APIManager;

import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;
import org.w3c.dom.Element;

public class VerifyAddressAction extends WCMashupAction {
	private static final Logger log =
            Logger.getLogger(VerifyAddressAction.class);

	private static final String VERIFY_ADDRESS_MASHUP = "verifyAddress";
	
	private String resultStatus;

	@Override
	public String execute() {

        log.debug("Class:VerifyAddressAction Method:execute STARTS");
        
        try {			
        	// A null result skips all parsing, so resultStatus keeps its prior value and no
        	// messages are added.
        	Element PersonInfoListEle = prepareAndInvokeMashup(VERIFY_ADDRESS_MASHUP);
        	if(null != PersonInfoListEle) {
        		
        		resultStatus = SCXmlUtils.getAttribute(PersonInfoListEle, "Status");
        		log.debug("Class:VerifyAddressAction Method:execute resultStatus: " + resultStatus);
        		
        		Element AddressVerificationResponseMessages = 
        			SCXmlUtils.getChildElement(PersonInfoListEle, 
        													"AddressVerificationResponseMessages");
        		if(null != AddressVerificationResponseMessages) {
        			List<Element> AddrVerificationRespMsgList = 
            			SCXmlUtils.getChildren(AddressVerificationResponseMessages, 
            													"AddressVerificationResponseMessage");
        			// Messages are added in document order. A message without MessageText adds an
        			// empty string, since DOM getAttribute returns "" for an absent attribute.
        			for(Iterator itr = AddrVerificationRespMsgList.iterator(); itr.hasNext();) {
        				Element AddrVerificationRespMsgEle = (Element)itr.next();
        				// The message code is used only in the debug log.
        				String messageCode = AddrVerificationRespMsgEle.getAttribute("MessageCode");
        				String messageText = AddrVerificationRespMsgEle.getAttribute("MessageText");
        				addActionMessage(messageText);
        				log.debug("Class:VerifyAddressAction Method:execute " + messageCode + ": " + messageText);
        			}
        		}
        	}
        	
		} catch (APIManager.XMLExceptionWrapper e) {
			e.printStackTrace();
			// The exception is kept in the inherited executeException field before ERROR is
			// returned.
			executeException = e;
			return ERROR;
		} catch (WCMashupHelper.CannotBuildInputException e) {
			e.printStackTrace();
			executeException = e;
			return ERROR;
		}
        
		String returnStr = "success";
		
		log.debug("Class:VerifyAddressAction Method:execute ENDS");
		return returnStr;
	}

	public String getResultStatus() {
		return resultStatus;
	}

	public void setResultStatus(String resultStatus) {
		this.resultStatus = resultStatus;
	}
}
