/*
 * Runs server-side validation before a WCAction executes and turns any failures into a list of XML
 * Error elements held in the session. intercept resolves the proxied method, honours
 * SkipValidation, and hands the action and its invocation context name to a fresh
 * WCServerSideValidatorManager. A non-empty error map is written to the session by
 * prepareErrorListElemFromMap, and the request ends with the ValidationFailure result without
 * running the action. An empty map instead clears any list left by an earlier request. Actions
 * that are not WCAction instances pass straight through unvalidated.
 */
package com.obbenor.webchannel.core.validators;

import com.opensymphony.xwork2.ActionInvocation;
import com.obbenor.webchannel.compat.SCXmlUtils;
import com.obbenor.webchannel.core.IWCContext;
import com.obbenor.webchannel.core.IWCContextAware;
import com.obbenor.webchannel.core.WCAction;
import com.obbenor.webchannel.core.WCAttributeScope;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.apache.struts2.interceptor.validation.AnnotationValidationInterceptor;
import org.apache.struts2.interceptor.validation.SkipValidation;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class WCServerSideValidationInterceptor extends AnnotationValidationInterceptor{
	
	private static final Logger log = Logger.getLogger(WCServerSideValidationInterceptor.class);
	/**
	 * Session key under which the failure list is stored and later cleared; both steps must use
	 * the same name.
	 */
	private static final String errorListSessionAttribName = "ValidationErrorList";
	
	@Override
	public String intercept(ActionInvocation invocation) throws Exception {
		if (invocation.getAction() instanceof WCAction)
        {
			Object actionClass = invocation.getAction();
			Method method = getActionMethod(actionClass.getClass(), invocation.getProxy().getMethod());
			SkipValidation skip = method.getAnnotation(SkipValidation.class);            
            if (skip != null) {
                return invocation.invoke();
            }
            String actionContext = invocation.getInvocationContext().getName();
            // The cast assumes every WCAction also implements IWCContextAware, whose context gives
            // access to the session scope used below.
            IWCContextAware ctxtAware = (IWCContextAware)invocation.getAction();
            IWCContext wcContext = ctxtAware.getWCContext();
            // A new manager per request, because it keeps validation results in its instance
            // fields.
            WCServerSideValidatorManager svsValidateManager = new WCServerSideValidatorManager(invocation);
            
            Map<String, String> errorMap = svsValidateManager.doValidate(actionClass, actionContext);
            if(errorMap != null && !errorMap.isEmpty()){
            	log.error("Validation failure obtained for the action : "+actionContext+" and the action-class : "+actionClass.getClass().getName());
            	prepareErrorListElemFromMap(errorMap,wcContext);
            	return "ValidationFailure";
            }else{
            	wcContext.removeWCAttribute(errorListSessionAttribName, WCAttributeScope.SESSION);
            }
        }
		return invocation.invoke();
	}

	private void prepareErrorListElemFromMap(Map<String ,String> errorMap, IWCContext wcContext){
		List<Element> errorElemList = new ArrayList<Element>();		
		Document document;
		Iterator<String> errorItr = errorMap.keySet().iterator();
		String fieldName = null;
		// The loop is bounded by the map size and advances the key iterator once per pass, so each
		// entry yields one element, each built as the root of its own Document.
		for(int i=0; i < errorMap.size(); i++){
			fieldName = errorItr.next();
			document = SCXmlUtils.getInstance().createDocument("Error");
			Element errorElem = document.getDocumentElement();
			errorElem.setAttribute("FieldName", fieldName);
			errorElem.setAttribute("ErrorMessage", errorMap.get(fieldName));
			errorElemList.add(errorElem);
			log.error("Validation failed for the parameter : "+fieldName+". Error obtained was : "+errorMap.get(fieldName));
		}
		wcContext.setWCAttribute(errorListSessionAttribName, errorElemList,WCAttributeScope.SESSION);
	}


}
