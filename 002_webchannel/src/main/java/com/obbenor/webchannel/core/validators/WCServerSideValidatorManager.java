/*
 * Wraps the framework's ActionValidatorManager so that the configured validators run as usual.
 * When an swcajax validator is attached to the action, an extra Ajax validation pass runs as well,
 * and both outcomes are flattened into a field-to-message map. doValidate is the entry the
 * interceptor uses: it goes through the validate overloads down to the four-argument form, which
 * fills the validatorContext and jsonData fields. prepareErrorMap reads those fields afterwards.
 * Because results live in instance state, one instance serves one validation.
 */
package com.obbenor.webchannel.core.validators;

import com.opensymphony.xwork2.ActionInvocation;
import com.opensymphony.xwork2.validator.ActionValidatorManager;
import com.opensymphony.xwork2.validator.ActionValidatorManagerFactory;
import com.opensymphony.xwork2.validator.DelegatingValidatorContext;
import com.opensymphony.xwork2.validator.ValidationException;
import com.opensymphony.xwork2.validator.Validator;
import com.opensymphony.xwork2.validator.ValidatorContext;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;

public class WCServerSideValidatorManager implements ActionValidatorManager {

	private final static Logger LOG = Logger.getLogger(WCServerSideValidatorManager.class);

	private final static String SWC_AJAX_VALIDATOR_NAME = "swcajax";

    /**
     * Set only when the delegate reported field errors, so null here means there are no field
     * errors to report.
     */
    private ValidatorContext validatorContext = null;
    private ValidationInfo jsonData = null;

    private static final String GENERIC_FIELD_NAME = "GENERAL";
    private static final String GENERIC_ERROR_MESSAGE = "ERROR";
    
	private ActionValidatorManager mgr = null;

	
	public WCServerSideValidatorManager() {
		this.mgr = ActionValidatorManagerFactory.getInstance();
	}

    /**
     * Needed only by the swcajax branch; an instance made with the no-argument constructor hands
     * null to the Ajax validation.
     */
    ActionInvocation invocation = null;

    public WCServerSideValidatorManager(ActionInvocation invocation) {
        this();
        this.invocation = invocation;
    }

	@SuppressWarnings("unchecked")
	public void validate(Object object, String context, ValidatorContext validatorContext, String method) throws ValidationException {
        this.mgr.validate(object, context, validatorContext, method);  

        if (validatorContext.hasFieldErrors()) {
        	this.validatorContext = validatorContext;
        }

        List<Validator> validators = getValidators(object.getClass(), context, method);
        // If several swcajax validators are configured, the Ajax pass runs once per validator and
        // only the last result is kept.
        for (Validator validator : validators){
            if(validator.getValidatorType().equals(SWC_AJAX_VALIDATOR_NAME)){
                SWCAjaxValidatorManager swcAjaxValidatorManager = new SWCAjaxValidatorManager();
                ValidationInfo jsonData = swcAjaxValidatorManager.doAjaxValidation(invocation);
                this.jsonData = jsonData;
            }
        }

    }

    public Map<String, String> doValidate(Object object, String context){
		try
		{
			validate(object, context);
		}
		catch (ValidationException e)
		{
			LOG.error(e);
		    // Any ValidationException discards the collected field errors and reports a single
		    // GENERAL entry with the message ERROR.
		    return prepareErrorMap(e);
		}
		return prepareErrorMap(null);
	}
	
    /**
     * Populates Map with details of the field names and the corresponding error messages.
     * @return HashMap<String, String>
     */    
    @SuppressWarnings("unchecked")
	private Map<String, String> prepareErrorMap(ValidationException e){
    	Map<String, String> returnableErrorMap = new HashMap<String, String>();
    	// check if a generic/unknown exception was thrown during validation
    	if(e != null){
    		returnableErrorMap.put(GENERIC_FIELD_NAME, GENERIC_ERROR_MESSAGE);
    		return returnableErrorMap;
    	}
    	if(validatorContext != null){
    		Map<String, List<String>> validationErrorMap = validatorContext.getFieldErrors();
			if (validationErrorMap!= null && !validationErrorMap.isEmpty()) {
				Set<String> errorsSet = validationErrorMap.keySet();
				Iterator<String> errorIterator = errorsSet.iterator();
				List<String> errors = null;
				String fieldName = "";
				// Each put replaces the previous value for its key, so a field with several
				// messages ends up with only its last one.
				for(int i=0; errorIterator.hasNext(); i++){
					fieldName = errorIterator.next();
					errors = validationErrorMap.get(fieldName);
					if(errors != null){
						for(int j=0; j < errors.size(); j++){
							returnableErrorMap.put(fieldName, errors.get(j));
						}
					}
				}
			}
    	}
		// Ajax entries are added after the field errors, so an Ajax message overwrites a field
		// error with the same field name.
		if (jsonData!= null && jsonData.getCount()>0){
			ValidationEntry ajaxFieldErrorList = null;
			List<ValidationEntry>validationEntryList = jsonData.getList();
			for(int i=0; i < jsonData.getCount(); i++){
				ajaxFieldErrorList = validationEntryList.get(i);
				String message = ajaxFieldErrorList.getErrorMesage();
				// a repeating field's entry holds its messages in errorStrings, one per row
				if (message == null && ajaxFieldErrorList.getErrorStrings() != null) {
					message = "";
					for (String row : ajaxFieldErrorList.getErrorStrings()) {
						// Rows are joined with a trailing space and skipped when null or already
						// contained in the text: the rows Bad, null, Bad give "Bad ".
						message += row == null || message.contains(row) ? "" : row + " ";
					}
				}
				returnableErrorMap.put(ajaxFieldErrorList.getFieldName(), message);
			}
		}
		// Never null; an empty map means validation passed.
		return returnableErrorMap;
    }
    
	@SuppressWarnings("unchecked")
	public List<Validator> getValidators(Class clazz, String context) {
		return this.mgr.getValidators(clazz, context);
	}

	public void validate(Object object, String context) throws ValidationException {
		validate(object, context, (String) null);
	}

	public void validate(Object object, String context, ValidatorContext validatorContext) throws ValidationException {
		validate(object, context, validatorContext, null);
	}

	public void validate(Object object, String context, String method) throws ValidationException {		
		ValidatorContext validatorContext = new DelegatingValidatorContext(object);
        validate(object, context, validatorContext, method);
	}

	@SuppressWarnings("unchecked")
	public List<Validator> getValidators(Class clazz, String context, String method) {
		return this.mgr.getValidators(clazz, context, method);
	}

}
