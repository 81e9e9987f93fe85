/*
 * Runs a multi-step forgot-password flow in one action: execute picks a branch by the mashup id
 * the request carries (cancel, user name page, question list, answer check, password change), and
 * the string it returns selects the next page. Five session attributes carry state between
 * requests: user in process, request id, question, question key and answer. removeSessionAttribs
 * clears them on cancel, on completion and on most failures. callmashup runs one mashup and turns
 * its output into a Document; validateUser and validateIfQuestionexists load the user and the
 * first question into the session. The message types and resetType are exposed through getters for
 * the view.
 */
package com.obbenor.webchannel.home.forgotPassword;

import com.obbenor.framework.utils.SCXmlUtils;
import com.obbenor.ui.web.framework.context.SCUIContext;
import com.obbenor.webchannel.core.WCAttributeScope;
import com.obbenor.webchannel.core.WCMashupAction;
import com.obbenor.webchannel.profile.user.UserProfileHelper;
import com.obbenor.webchannel.utilities.BusinessRuleUtil;
import com.obbenor.webchannel.utilities.WCMashupHelper;
import com.yantra.yfc.ui.backend.util.APIManager;
import com.yantra.yfc.util.YFCCommon;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class ForgotPasswordAction extends WCMashupAction{

	private static final Logger log = Logger.getLogger(ForgotPasswordAction.class);
	private static final String REQ_ID_VALIDATION_SUCCESS = "requestIDvalidationSuccess";
	private static final String QUESTION_LIST_SUCCESS = "questionList";
	private static final String PWD_RESET_CALL_SUCCESS = "reqPwdReset";
	private static final String USER_NAME_ERROR = "usernameerror";
	private static final String WRONG_ANSWER_ERROR = "wronganswererror";
	private static final String PASSWORD_ERROR = "passworderror";
	private static final String REQ_ID_VALIDATION_ERROR = "requestIDvalidationerror";
	private static final String PWD_RESET_REQ_ERROR = "pwdresetrequesterror";
	private static final String MAX_ATTEMPTS_ANSWERED_ERROR = "maxattemptserror";
	/**
	 * Holds the last error message key set by a branch; the branches that return PASSWORD_ERROR
	 * for a null result, and the success paths, leave it unchanged.
	 */
	private String ERROR_MESSAGE_TYPE = "";
	private String SUCCESS_MESSAGE_TYPE = "";
	private static final String WRONG_ERROR_MESSAGE = "WrongAnswer";
	private static final String USER_NAME_ERROR_MESSAGE = "ResetPasswordNotAllowed";
	private static final String INVALID_REQUEST_ID_ERROR_MESSAGE = "ResetIdInvalid";
	private static final String PWD_RESET_REQ_ERROR_MESSAGE = "ResetPasswordRequestError";
	private static final String OLD_PASSWORD_NOT_ALLWD = "OldPwdNotAllwdError";
	private static final String PWD_TOO_SHORT = "PwdTooShortError";
	private static final String PWD_TOO_LONG = "PwdTooLongError";
	private static final String SPL_CHAR_RQD = "SplCharRqdError";
	private static final String MAX_ATTEMPTS_ANSWERED_MESSAGE = "MaximumAttemptsError";
	private static final String SYSTEM_ERROR = "systemError";
	private static final String PASSWORD_RESET_REQUEST_SUCCESS = "requestreset";
	private static final String PASSWORD_CHANGE_SUCCESS = "passwordchange";
	private static final String CANCEL = "cancelForgotPassword";
	private static final String USERNAME_PAGE_MASHUP_ID = "userNameForgotPwd";
	private static final String USER_INFO_FORGOT_PASSWORD_MASHUP_ID = "getUserInfoForgotPwd";
	private static final String ORG_INFO_FORGOT_PASSWORD__MASHUP_ID = "getOrgInfoForgotPwd";
	private static final String REQUEST_PASSWORD_RESET_MASHUP_ID = "requestPwdReset";
	private static final String VALIDATE_REQUEST_ID_MASHUP_ID = "validateRequestId";
	private static final String GET_AUTH_QUEST_LIST_MASHUP_ID = "getAuthQuestionList";
	private static final String VALIDATE_AUTH_ANSWERS_MASHUP_ID = "validateAuthAnswers";
	private static final String CHANGE_PASSWORD_MASHUP_ID = "changePwdForgotPwd";
	private static final String CHANGE_PASSWORD_WITH_REQID_MASHUP_ID = "changePwdWthReqID";
	private static final String YES = "Y";
	private static final String ENTERPRISE_CODE = "EnterpriseCode";
	private static final String ACTIVATE_FLAG = "Activateflag";
	private static final String REQUEST_ID_PARAM = "requestId";
	private String USER_IN_PROCESS = "userInProcess";
	private String QUESTION = "question";
	private String QUESTION_KEY = "authQuestionKey";
	private String ANSWER= "answer";
	/**
	 * Filled from the user in process on the question-list, reset-request and change-password
	 * paths so getResetType can report it.
	 */
	private String resetType = "";
	private static final String PWD_RST_EMAIL_CNF_RQD_RULE = "PWD_RST_EMAIL_CONF_RQD";
	
	@Override
	public String execute(){
		Document outDoc = null;
		SCUIContext uiCtx = wcContext.getSCUIContext();
		HttpServletRequest request = uiCtx.getRequest();
		
		// Cancel is tested first, so it wins over any other mashup id in the same request and
		// drops all flow state.
		if(getMashupIds().contains(CANCEL)){
			removeSessionAttribs();
			return "success";
		}
		
		if(getMashupIds().contains(USERNAME_PAGE_MASHUP_ID)){
			// A request id is present only when the flow starts from a mailed link; keeping it in
			// session makes the later question-list step validate that id instead of asking a
			// question.
			String requestId = request.getParameter(REQUEST_ID_PARAM);
			if( !YFCCommon.isVoid(requestId)){
				wcContext.setWCAttribute(REQUEST_ID_PARAM,requestId,WCAttributeScope.SESSION);
			}
			
			return "success";
		}					
	
		if(getMashupIds().contains(GET_AUTH_QUEST_LIST_MASHUP_ID)){
			// Read before validateUser, which replaces the action's mashup id set with only the
			// user-info id; every path in this branch returns, so the lost ids are not needed
			// afterwards.
			String requeIdParam =(String) wcContext.getWCAttribute(REQUEST_ID_PARAM,WCAttributeScope.SESSION);
			if(validateUser()){
				//we are here as part of Mailed Link request
				if(requeIdParam != null){
					String userInProcess =(String)wcContext.getWCAttribute(USER_IN_PROCESS, WCAttributeScope.SESSION);
					resetType = UserProfileHelper.getResetTypeAllwdForUser(userInProcess,wcContext);
					try{
						// A non-null result means the mashup produced output; null means no output
						// map came back, for example after an input-build failure that callmashup
						// only logs.
						outDoc = callmashup(VALIDATE_REQUEST_ID_MASHUP_ID);
						if(outDoc != null){
							return REQ_ID_VALIDATION_SUCCESS;
						}else{
							setErrorMessageType(INVALID_REQUEST_ID_ERROR_MESSAGE);
							removeSessionAttribs();
							return REQ_ID_VALIDATION_ERROR;
						}
					}catch(APIManager.XMLExceptionWrapper xmlEx){
						setErrorMessageType(INVALID_REQUEST_ID_ERROR_MESSAGE);
						removeSessionAttribs();
						return REQ_ID_VALIDATION_ERROR;
					}
				}else if(wcContext.getWCAttribute(QUESTION, WCAttributeScope.SESSION) != null){
					return QUESTION_LIST_SUCCESS;
				}
			}
			// Reached when the user lookup fails or neither a request id nor a question is
			// available; all state is dropped, so the user starts again at the user name page.
			setErrorMessageType(USER_NAME_ERROR_MESSAGE);
			removeSessionAttribs();
			return USER_NAME_ERROR;
		}
		
		if(getMashupIds().contains(VALIDATE_AUTH_ANSWERS_MASHUP_ID)){
			try{
				outDoc = callmashup(VALIDATE_AUTH_ANSWERS_MASHUP_ID);
			}catch(APIManager.XMLExceptionWrapper xmlEx){
				// Only the attempt-limit error ends the flow and clears the session; any other
				// error keeps the session so the same question can be answered again.
				if(xmlEx.getXML().getString().contains("YCP0475")){  //error code for exceeded no. of authentication attempts
					setErrorMessageType(MAX_ATTEMPTS_ANSWERED_MESSAGE);
					removeSessionAttribs();
					return MAX_ATTEMPTS_ANSWERED_ERROR;
				}
				setErrorMessageType(WRONG_ERROR_MESSAGE);
				return WRONG_ANSWER_ERROR;
			}
			
			if(outDoc != null){
				// When the rule returns "Y", a correct answer sends a reset request and ends the
				// flow. Otherwise the answer is kept and the user moves on to set a new password
				// directly.
				if(BusinessRuleUtil.getBusinessRule(PWD_RST_EMAIL_CNF_RQD_RULE, wcContext).equals(YES)){
					String userInProcess =(String)wcContext.getWCAttribute(USER_IN_PROCESS, WCAttributeScope.SESSION);
					resetType = UserProfileHelper.getResetTypeAllwdForUser(userInProcess,wcContext);
					// A reset request is sent only if the user has an allowed reset type; a null
					// or empty type ends the flow with the reset-request error.
					if(resetType != null && !resetType.equals("")) {
						try{
							outDoc = callmashup(REQUEST_PASSWORD_RESET_MASHUP_ID);
						}catch(APIManager.XMLExceptionWrapper xmlEx){
							outDoc = null;
						}
						if( outDoc != null){
							setSuccessMessageType(PASSWORD_RESET_REQUEST_SUCCESS);
							removeSessionAttribs();
							return PWD_RESET_CALL_SUCCESS;
						} else{
							setErrorMessageType(PWD_RESET_REQ_ERROR_MESSAGE);
							removeSessionAttribs();
							return PWD_RESET_REQ_ERROR;
						}
					} else {
						setErrorMessageType(PWD_RESET_REQ_ERROR_MESSAGE);
						removeSessionAttribs();
						return PWD_RESET_REQ_ERROR;
					}
				} else{
					// The answer is kept in session for the change-password step;
					// removeSessionAttribs drops it again when the flow ends.
					wcContext.setWCAttribute(ANSWER, request.getParameter(ANSWER), WCAttributeScope.SESSION);
					return "success";
				}
			}
			// A null result is treated as a wrong answer; the stored answer is removed so that an
			// earlier value cannot carry over, while the question stays for a retry.
			wcContext.removeWCAttribute(ANSWER, WCAttributeScope.SESSION);
			setErrorMessageType(WRONG_ERROR_MESSAGE);
			return WRONG_ANSWER_ERROR;
		}
		
		if(getMashupIds().contains(CHANGE_PASSWORD_MASHUP_ID)){
			// The same rule picks the change mashup: "Y" uses the request-id variant, otherwise
			// the plain one.
			if(BusinessRuleUtil.getBusinessRule(PWD_RST_EMAIL_CNF_RQD_RULE, wcContext).equals(YES)){
				String userInProcess =(String)wcContext.getWCAttribute(USER_IN_PROCESS, WCAttributeScope.SESSION);
				resetType = UserProfileHelper.getResetTypeAllwdForUser(userInProcess,wcContext);
				try{
					outDoc = callmashup(CHANGE_PASSWORD_WITH_REQID_MASHUP_ID);
				}catch(APIManager.XMLExceptionWrapper xmlEx){
					// On a policy or API error the session is kept, so the user can try another
					// password without repeating the earlier steps.
					setChangePwdErrorMessageType(xmlEx);
					return PASSWORD_ERROR;
				}
			} else{
				try{
					outDoc = callmashup(CHANGE_PASSWORD_MASHUP_ID);
				}catch(APIManager.XMLExceptionWrapper xmlEx){
					setChangePwdErrorMessageType(xmlEx);
					return PASSWORD_ERROR;
				}
			}
			
			if(outDoc != null){
				removeSessionAttribs();
				setSuccessMessageType(PASSWORD_CHANGE_SUCCESS);
				return "success";
			}else{
				return PASSWORD_ERROR;
			}
		}										
		// No known mashup id was sent, so the flow state is cleared and the generic error result
		// is returned.
		removeSessionAttribs();
		return "error";
	}

	/**
	 * Checks the codes in the order written; the first one found in the error XML picks the
	 * message key, and any other error becomes the system error.
	 */
	private void setChangePwdErrorMessageType(
			APIManager.XMLExceptionWrapper xmlEx) {
			if(xmlEx.getXML().getString().contains("YCP0468"))
				setErrorMessageType(OLD_PASSWORD_NOT_ALLWD);
			else if(xmlEx.getXML().getString().contains("YCP0469"))
				setErrorMessageType(PWD_TOO_SHORT);
			else if(xmlEx.getXML().getString().contains("YCP0471"))
				setErrorMessageType(PWD_TOO_LONG);
			else if(xmlEx.getXML().getString().contains("YCP0473"))
				setErrorMessageType(SPL_CHAR_RQD);
			else
				setErrorMessageType(SYSTEM_ERROR);
	}
	
	/**
	 * Removes only the session attributes; resetType and the message fields live on the action and
	 * are not reset here.
	 */
	private void removeSessionAttribs() {		
		wcContext.removeWCAttribute(USER_IN_PROCESS, WCAttributeScope.SESSION);
		wcContext.removeWCAttribute(REQUEST_ID_PARAM, WCAttributeScope.SESSION);
		wcContext.removeWCAttribute(QUESTION, WCAttributeScope.SESSION);
		wcContext.removeWCAttribute(QUESTION_KEY, WCAttributeScope.SESSION);
		wcContext.removeWCAttribute(ANSWER, WCAttributeScope.SESSION);
	}

	/**
	 * Wraps one id in a set for prepareAndInvokeMashups. For the user-info, org-info and
	 * question-list ids, the output's owner document is returned so callers can read it. Other ids
	 * only need to signal success, so a new placeholder document is returned. API errors are not
	 * caught here and reach the caller.
	 */
	private Document callmashup(String mashupCallId)  {
		Set<String> mashupIdset = new HashSet<String>();
		mashupIdset.add(mashupCallId);
		Map<String, Element> mashupOutput = null;
		try {
			mashupOutput = prepareAndInvokeMashups(mashupIdset);
		} catch (WCMashupHelper.CannotBuildInputException cbEx) {
			log.error("Exception while building input for mashup : "+mashupCallId, cbEx.getCause());
		}
		if(mashupOutput != null){
			if(mashupCallId.equals(USER_INFO_FORGOT_PASSWORD_MASHUP_ID)
					|| mashupCallId.equals(ORG_INFO_FORGOT_PASSWORD__MASHUP_ID) 
					|| mashupCallId.equals(GET_AUTH_QUEST_LIST_MASHUP_ID))
				return mashupOutput.get(mashupCallId).getOwnerDocument();
			else{
				Document apiSuccess = SCXmlUtils.createDocument("ApiSucess");
				return apiSuccess; 
			}
		}
		return null;
	}
	
	private boolean validateUser(){
		// Replaces the action's own mashup id set, so only the user-info lookup runs.
		mashupIds.clear();
		mashupIds.add(USER_INFO_FORGOT_PASSWORD_MASHUP_ID);
		Element output = null;
		try {
			Map<String, Element> mashupOutput = prepareAndInvokeMashups(mashupIds);
			output = mashupOutput.get(USER_INFO_FORGOT_PASSWORD_MASHUP_ID);
		} catch (WCMashupHelper.CannotBuildInputException cbEx) {
			log.error("Exception while building input for mashup : "+USER_INFO_FORGOT_PASSWORD_MASHUP_ID, cbEx.getCause());
		}catch(APIManager.XMLExceptionWrapper apiXMLx){
			log.debug("Mashup invocation returned an error response", apiXMLx.getCause());
		}catch(Exception e){
			log.debug(e);
		}
		if(output != null){
			String userEnterpriseCode = output.getAttribute(ENTERPRISE_CODE);
			String userActiveFlag = output.getAttribute(ACTIVATE_FLAG);
			String loginid = output.getAttribute("Loginid");
			// A user qualifies only with an activate flag of "Y" (in any case) and an enterprise
			// code equal to the storefront id. The login id is then stored as the user in process,
			// which the reset-type lookup and the form validator read later.
			if(userActiveFlag.equalsIgnoreCase(YES) && userEnterpriseCode.equals(wcContext.getStorefrontId())){
				wcContext.setWCAttribute(USER_IN_PROCESS, loginid, WCAttributeScope.SESSION);
				// The mailed-link flow needs no question, so a stored request id is enough.
				if(wcContext.getWCAttribute(REQUEST_ID_PARAM, WCAttributeScope.SESSION) != null)
					return true;
				if(validateIfQuestionexists())
					return true;
			}
		}
		return false;
	}
	
	/**
	 * Only the first AuthQuestion child is used; its text and key are stored in session for the
	 * question page and the later steps. Returns false when the mashup gives no output or no
	 * question.
	 */
	private boolean validateIfQuestionexists(){
		Document outDocQuestionlist = null;
		outDocQuestionlist = callmashup(GET_AUTH_QUEST_LIST_MASHUP_ID);
		if(null != outDocQuestionlist){
			Element authQuestionElem = SCXmlUtils.getChildElement(outDocQuestionlist.getDocumentElement(), "AuthQuestion");
			if(authQuestionElem != null){
				wcContext.setWCAttribute(QUESTION, authQuestionElem.getAttribute("QuestionText"), WCAttributeScope.SESSION);
				wcContext.setWCAttribute(QUESTION_KEY, authQuestionElem.getAttribute("AuthQuestionKey"), WCAttributeScope.SESSION);
				return true;
			}	
		}
		return false;
	}
	
		
	public String getErrorMessageType() {
		return ERROR_MESSAGE_TYPE;
	}


	public void setErrorMessageType(String error_message) {
		ERROR_MESSAGE_TYPE = error_message;
	}


	public String getSuccessMessageType() {
		return SUCCESS_MESSAGE_TYPE;
	}


	public void setSuccessMessageType(String error_message) {
		SUCCESS_MESSAGE_TYPE = error_message;
	}
	
	public String getResetType() {
		return resetType;
	}

	public void setResetType(String resetType) {
		this.resetType = resetType;
	}
}
