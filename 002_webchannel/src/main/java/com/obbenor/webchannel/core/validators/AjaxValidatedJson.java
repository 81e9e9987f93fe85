package com.obbenor.webchannel.core.validators;

import com.opensymphony.xwork2.config.entities.ActionConfig;
import com.obbenor.webchannel.core.IWCContext;
import com.obbenor.webchannel.core.WCMashupAction;

import java.util.Map;

import org.apache.log4j.Logger;
import org.apache.struts2.interceptor.ParameterAware;

/**
 * 
 * This action is used to generate the validation result in JSON format.
 * <br/>
 * This action is initiated on AJAX call to this action.<br/>
 * To trigger the validation details through this action, following parameters need to passed as part of the AJAX call.<br/>
 * #action.name - Value passed is action name to be used to fetch the right validator.<br/>
 * #action.namespace - Value passed is the action namespace to be used to fetch the right validator.<br/>
 *
 */
public class AjaxValidatedJson extends WCMashupAction implements ParameterAware
{

	private static final Logger log = Logger.getLogger(AjaxValidatedJson.class);

	/**
	 * Reset at the start of each execute, so results never carry over between calls.
	 */
	private ValidationInfo jsonData;
	private Map parameters;

	private static final String ACTION_NAME_PARAM = "#action.name";
	private static final String ACTION_NAMESPACE_PARAM = "#action.namespace";
	/**
	 * Public field, and also exposed through the getter and setter below.
	 */
	public ActionConfig actionConfig = null;
	@Override
	public void setWCContext(IWCContext ctx) {
	    log.info("> setWCContext, ctx=" + ctx);
	    super.setWCContext(ctx);
	}
	
	@Override
	public String execute() 
	{		
		 jsonData = new ValidationInfo();

		try
		{
			SWCAjaxValidatorManager swcAjaxValidatorManager = new SWCAjaxValidatorManager();
			String actionName = WCValidationUtils.getParameterValue(ACTION_NAME_PARAM, parameters);
			// Without an action name no validator can be chosen, so an empty result is returned as
			// success.
			if(actionName==null || actionName.length()<= 0)
			{
				if (log.isDebugEnabled()) 
				{
   					log.debug("Missing required parameter key=" + ACTION_NAME_PARAM); //$NON-NLS-1$
				}
				return "success";
			}
			String actionNamespace = WCValidationUtils.getParameterValue(ACTION_NAMESPACE_PARAM, parameters);
			if(actionNamespace== null || actionNamespace.length()<= 0)
			{
				if (log.isDebugEnabled()) 
				{
   					log.debug("Missing required parameter key=" + ACTION_NAMESPACE_PARAM); //$NON-NLS-1$
				}
				// A missing namespace is allowed and treated as the empty namespace.
				actionNamespace="";
			}
			jsonData = swcAjaxValidatorManager.validateParameters(jsonData, parameters, wcContext,actionNamespace,actionName);
		}
		catch (Exception e)
		{
			log.error(e, e);
		}
		// Always "success"; validation problems are carried in jsonData, not in the result code.
		return "success";			
	}
    

	/**
	 * Sets the map of parameters to the action so that the validator class can read the values from it.
	 */
	public void setParameters(Map parameters) 
	{
		this.parameters = parameters;
    }

	/**
	 * Returns the map of parameters
	 */
	public Map getParameters() {
		return parameters;
	}

	/**
	 * Returns the validation data that stores all the validation error messages from the validation methods.
	 * @return ValidationInfo List containing validation results for the input fields. 
	 */
	public ValidationInfo getJsonData() {
		return jsonData;
	}	
	
	
	/**
	 * Sets the validation data
	 * @param jsonData ValidationInfo List containing validation results for the input fields. 
	 */
	public void setJsonData(ValidationInfo jsonData) {
		this.jsonData = jsonData;
	}


	public ActionConfig getActionConfig() {
		return actionConfig;
	}


	public void setActionConfig(ActionConfig actionConfig) {
		this.actionConfig = actionConfig;
	}
	
}
