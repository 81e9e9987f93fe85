/*
 * Validates an Ajax form post against the configuration of the action it targets. doAjaxValidation
 * takes the request parameters from a WCAction's context and reads the target action from the
 * "#action.name" and "#action.namespace" parameters. It then hands them to the public
 * validateParameters, which finds the ActionConfig and checks each bound field. Field bindings
 * come from the action's "xmlBindingFile" and "mashups" parameters and are cached per action name
 * in WCXmlBindingHelper.INSTANCE. An optional class named by the "validationClass" parameter runs
 * last, and every step adds its errors to the same ValidationInfo.
 */
package com.obbenor.webchannel.core.validators;

import com.opensymphony.xwork2.ActionInvocation;
import com.opensymphony.xwork2.config.entities.ActionConfig;
import com.obbenor.ui.web.framework.SCUIException;
import com.obbenor.webchannel.core.IWCContext;
import com.obbenor.webchannel.core.IWCContextAware;
import com.obbenor.webchannel.core.WCAction;
import com.obbenor.webchannel.core.binding.WCXmlBindingEntry;
import com.obbenor.webchannel.core.binding.WCXmlBindingHelper;
import com.yantra.yfc.util.YFCCommon;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.apache.log4j.Logger;

public class SWCAjaxValidatorManager {

	private static final Logger log = Logger.getLogger(SWCAjaxValidatorManager.class);

	/**
	 * The two "#"-prefixed names are the request parameters that say which action to validate, and
	 * the field loop skips them.
	 */
	private static final String ACTION_NAME_PARAM = "#action.name";
	private static final String ACTION_NAMESPACE_PARAM = "#action.namespace";
	private static final String EXCEPTION_THROW_STRING = "AjaxValidatedJson: Throwing Exception";
	private static final String XML_BINDING_FILE_PARAM = "xmlBindingFile";

	/**
	 * Returns an empty ValidationInfo when the action is not a WCAction and null on any exception.
	 * SCUIException from the validation class lookup is unchecked, so it is caught here too and
	 * also yields null.
	 */
	public ValidationInfo doAjaxValidation(ActionInvocation invocation) {

		Map parameters = new HashMap();
		String actionNamespace = null;
		String actionName = null;
		final IWCContext wcContext;

		ValidationInfo jsonData = new ValidationInfo();

		try {
			if(invocation.getAction() instanceof WCAction) {
				invocation.getClass().getName();
				IWCContextAware ctxtAware = (IWCContextAware)(invocation.getAction());
				wcContext = ctxtAware.getWCContext();

				parameters = wcContext.getSCUIContext().getRequest().getParameterMap();
				actionName = WCValidationUtils.getParameterValue(ACTION_NAME_PARAM, parameters);
				actionNamespace = WCValidationUtils.getParameterValue(ACTION_NAMESPACE_PARAM, parameters);
				// The return value is ignored because errors are added to jsonData in place; a
				// missing action name leaves jsonData empty here.
				validateParameters(jsonData,parameters,wcContext, actionNamespace, actionName);
			}
			return jsonData;
		} catch (Exception ex) {
			log.error("Exception while doing validation for the action", ex);
			return null;
		}
	}

	/**
	 * Non-blank name and namespace arguments win, and the parameters are read only when an
	 * argument is blank. Returns null when no action name can be found, so callers can tell that
	 * case from an empty result. Field checks run before the action-specific class, so that class
	 * receives jsonData already holding any field errors.
	 */
	public ValidationInfo validateParameters(ValidationInfo jsonData,
			Map parameters, IWCContext wcContext, String actionNamespace, String actionName)
	{
		if (YFCCommon.isVoid(actionName)) {
			actionName = WCValidationUtils.getParameterValue(ACTION_NAME_PARAM, parameters);
		}

		if (actionName == null || actionName.length() <= 0) {
			if (log.isDebugEnabled()) {
				log.debug("Missing required parameter key=" + ACTION_NAME_PARAM);
			}
			return null;
		}

		if (YFCCommon.isVoid(actionNamespace)) {
			actionNamespace = WCValidationUtils.getParameterValue(ACTION_NAMESPACE_PARAM, parameters);
		}

		if (actionNamespace == null || actionNamespace.length() <= 0) {
			if (log.isDebugEnabled()) {
				log.debug("Missing required parameter key=" + ACTION_NAMESPACE_PARAM);
			}
			// A blank namespace becomes "" so the action config lookup still runs, against the
			// empty namespace.
			actionNamespace = "";
		}

		ActionConfig actionConfig = WCValidationUtils.getActionConfig(actionNamespace, actionName);
		WCFieldAttributeNameProvider wcDTProvider = new WCFieldAttributeNameProvider(actionConfig);
		validateParameters(parameters, jsonData, wcDTProvider, wcContext,
				actionName);

		// Null when there is no action config or no "validationClass" parameter; a class that
		// cannot be loaded or created raises SCUIException.
		IWCFormFieldValidation actionValidation = getValidationClassInstance(
				actionName, actionNamespace, actionConfig);
		if (actionValidation == null) {
			if (log.isDebugEnabled()) {
				log.debug("Action specific validation class not defined for actioname = "
								+ actionName
								+ " and actionNamespace = " + actionNamespace);
			}
		} else {
			actionValidation.validate(parameters, jsonData, wcContext);
		}

		return jsonData;
	}

	/**
	 * Nothing is checked when the binding properties are null or empty, so an action without a
	 * binding file or a "mashups" parameter gets no field-level errors here.
	 */
	private void validateParameters(Map parameters, ValidationInfo jsonData,
			WCFieldAttributeNameProvider wcDTProvider, IWCContext wcContext, String actionName) {
		/*
		 *   For each field we get the field attribute name from the provider and then the value
		 *   from parameters. Non-empty values are validated and errors are added to jsonData.
		 *   Repeating fields are validated row by row.
		 */
		log.info("parameters.size()=" + parameters.size());
		Iterator iter = parameters.keySet().iterator();
		Properties bindingProps = getXmlBindingProperties(wcDTProvider, actionName);
		if(bindingProps != null && bindingProps.size() > 0) {
			while (iter.hasNext()) {
				// One-element list used as an out-parameter: getFieldAttributeName can replace
				// element 0 to report a repeating field. A new list for each field keeps one
				// field's answer from carrying over to the next.
				List isRepeating = new ArrayList();
				isRepeating.add(0, "false");
				String fieldName = (String) iter.next();
				if (fieldName.startsWith("#")) {
					continue;
				}
				String fieldAttributeName = wcDTProvider.getFieldAttributeName(fieldName, parameters, isRepeating, bindingProps);

				// A null attribute name means the field has no binding and is skipped. Blank
				// values are not checked, so this loop never reports a missing value.
				if (isRepeating.get(0).equals("false")) {
					if (log.isDebugEnabled()) {
						log.debug("  fieldAttributeName="
								+ fieldAttributeName);
					}
					if (fieldAttributeName != null) {
						String fieldValue = WCValidationUtils.getParameterValue(
								fieldName, parameters);
						if (log.isDebugEnabled()) {
							log.debug("  fieldValue=" + fieldValue);
						}
						String errorMessage = null;
						if (!YFCCommon.isVoid(fieldValue)) {
							errorMessage = WCValidationUtils.validateFieldValue(
									fieldName, fieldValue, fieldAttributeName, wcContext);
						}
						if (errorMessage != null) {
							if (log.isDebugEnabled()) {
								log.debug("Add error for fieldName="
										+ fieldName);
							}
							// The message is localized with no arguments, and the error is keyed
							// by the raw parameter name so the page can place it.
							jsonData
									.add(new ValidationEntry(
											fieldName,
											WCValidationUtils.localizedError(
													errorMessage, 
													null, 
													wcContext)));
						}
					}
				} else {
					// Repeating fields are handed over whole, so validateRepeatingElems checks
					// every row of that field.
					WCValidationUtils.validateRepeatingElems(parameters, fieldName, jsonData, fieldAttributeName, wcContext);
				}
			}
		}
		log.info("jsonData.getCount()=" + jsonData.getCount());
	}

	/**
	 * Builds a map from binding expression to XPath expression. Returns null when there is no
	 * binding file name, the binding info cannot be loaded, the action has no parameters or
	 * "mashups" is blank. An empty Properties results when no entries match.
	 */
	private Properties getXmlBindingProperties(
									WCFieldAttributeNameProvider wcDTProvider, String actionName) {
		Properties props = null;
		String xmlBindingFileName = getXmlBindingFileName(wcDTProvider);
		log.debug("Xml binding file name: " + xmlBindingFileName + " for: actionName: " + actionName);
		if(xmlBindingFileName == null) {
			return props;
		}
		// Check if its already loaded.
		boolean isFileLoaded = WCXmlBindingHelper.INSTANCE.isBindingInformationLoaded(actionName);
		if(!isFileLoaded){
			isFileLoaded = WCXmlBindingHelper.INSTANCE.loadBindingInformation(actionName, getXmlBindingFileName(wcDTProvider),
					wcDTProvider.actionConfig.getClassName());
			log.debug("Xml binding file: not found in Cache. loading for " + xmlBindingFileName + " for action " + actionName + " is loaded: " + isFileLoaded);
			if(isFileLoaded == false) {
				log.info("Failed to load Xml binding file: " + xmlBindingFileName  + " for action : " + actionName);
			}
		}
		if(!isFileLoaded) {
			return props; // we will not create properties.
		}
		Map parameters = wcDTProvider.actionConfig.getParams();
		if(parameters == null || parameters.size() <=0) {
			return null;
		}
		// "mashups" is a comma-separated list. For example, " a,b , a" yields the set {a, b},
		// since each id is trimmed and duplicates collapse.
		String mashupId = (String) parameters.get("mashups");
		if (!YFCCommon.isVoid(mashupId)) {
			props = new Properties();
			String[] tempArr = mashupId.split(",");
			Set mashupIdSet = new HashSet(5);
			for (String s : tempArr) {
				s = s.trim();
				mashupIdSet.add(s);
			}

			final Map<String, List<WCXmlBindingEntry>> beMap =  WCXmlBindingHelper.INSTANCE.getBindingEntries(actionName, mashupIdSet);

			if(beMap != null && beMap.size() > 0 && beMap.values() != null) {
				final Set keySet = beMap.keySet();
				final Iterator keySetItr = keySet.iterator();
				while (keySetItr.hasNext()) {
					final Object keyObj = keySetItr.next();
					// Entries from every group are merged into one Properties, and a later entry
					// with the same binding expression replaces an earlier one.
					final List<WCXmlBindingEntry> becol = (List<WCXmlBindingEntry>)beMap.get((String) keyObj);
					final Iterator it = becol.iterator();
					while(it.hasNext()) {
						final Object be = it.next();
						if(null!=be) {
							final WCXmlBindingEntry beObj = (WCXmlBindingEntry) be;
							props.put(beObj.getBindingExpr(), beObj.getXpathExpr());
						}
					}
				}
			}
		}
		return props;
	}

	/**
	 * Returns "" when there is no action config, and otherwise the "xmlBindingFile" parameter,
	 * which is null when absent.
	 */
	private String getXmlBindingFileName(WCFieldAttributeNameProvider wcDTProvider) {
		String xmlBindingFileName = "";
		if(wcDTProvider.actionConfig == null) {
			return xmlBindingFileName;
		}
		final Map<String,Object> params = wcDTProvider.actionConfig.getParams();

		xmlBindingFileName = (String)params.get(XML_BINDING_FILE_PARAM);
		return xmlBindingFileName;
	}

	/**
	 * Creates a new instance on each call through the no-argument constructor of the named class,
	 * which must implement IWCFormFieldValidation. Every load failure becomes an SCUIException.
	 * The error lines are written only when debug logging is on, even though they log at error
	 * level.
	 */
	private IWCFormFieldValidation getValidationClassInstance(String actionName,
			String actionNamespace, ActionConfig actionConfig)
	{
		if (actionConfig == null) {
			if (log.isDebugEnabled()) {
				log.debug("Cannot find actionConfig for actionNamespace="
						+ actionNamespace + "actionName="
						+ actionName);
			}
			return null;
		}
		if (log.isDebugEnabled()) {
			log.debug("actionNamespace=" + actionNamespace);
			log.debug("actionName=" + actionName);
		}
		Map<String,Object> params = actionConfig.getParams();
		String validationClassName= null;
		Class validationClass = null;
		IWCFormFieldValidation validationClassInstance;
		validationClassName = (String)params.get("validationClass");

		if (YFCCommon.isVoid(validationClassName)){
			return null;
		}
		try {
			validationClass = Class.forName (validationClassName);
			validationClassInstance = (IWCFormFieldValidation)validationClass.newInstance();
			return validationClassInstance;
		} catch (ClassNotFoundException e) {
			 SCUIException uiException = new SCUIException("Class not Found Exception while initializing Action-validation Class");
			 if ( log.isDebugEnabled() )
			 {
				 log.error("AjaxValidatedJson: Class not Found Exception while initializing Action-validation Class");
				 log.error(EXCEPTION_THROW_STRING);
			 }
			 throw uiException;
		} catch (InstantiationException e) {
			SCUIException uiException = new SCUIException("Instantiation Exception while initializing Action-validation Class");
			if ( log.isDebugEnabled() )
			{
				log.error("AjaxValidatedJson: Instantiation Exception while initializing Action-validation Class");
				log.error(EXCEPTION_THROW_STRING);
			}
			throw uiException;
		} catch (IllegalAccessException e) {
			SCUIException uiException = new SCUIException("Illegal Access Exception while initializing Action-validation Class");
			if ( log.isDebugEnabled() )
			{
				log.error("AjaxValidatedJson: Illegal Access Exception while initializing Action-validation Class");
				log.error(EXCEPTION_THROW_STRING);
			}
			throw uiException;
		} catch (ClassCastException e) {
			SCUIException uiException = new SCUIException("Class Cast Exception while initializing Action-validation Class");
			if ( log.isDebugEnabled() )
			{
				log.error("AjaxValidatedJson: Class Cast Exception while initializing Action-validation Class");
				log.error(EXCEPTION_THROW_STRING);
			}
			throw uiException;
		}
	}
}
