/*
 * Loads per-parameter whitelist rules for HTTP parameter values from two property files and
 * registers them on the application's shared SCValidator under the input type
 * "HTTPParameterValue". The two files are a base file and an extension file, each named by a
 * context init parameter. loadAll reads the base file first, skipping any key the extension file
 * also defines, then reads the extension file and adds all of its keys. Each key is a parameter
 * name, and its value is either a regex whitelist or, for keys ending in JAVA_IMPL, the class name
 * of an ISCValidationRule. Before a rule is added, the validator's existing rules for that
 * parameter are removed, so each parameter ends up with only the latest rule.
 */
package com.obbenor.webchannel.core.security.xss;

import com.obbenor.security.dv.ISCValidationRule;
import com.obbenor.security.dv.SCRegexValidationRule;
import com.obbenor.security.dv.SCValidator;
import com.obbenor.security.dv.web.SCUIWebValidationUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.InvalidPropertiesFormatException;
import java.util.Properties;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;

import org.apache.log4j.Logger;

/**
 * This class injects parameter value specific validation rules from the property files named by the
 * 'wc-param-value-validation-rule-properties' and 'wc-param-value-validation-rule-properties-extn' context parameters in web.xml.
 */
public class SWCParamValueValidationRuleInjector{

	private static final Logger log = Logger.getLogger(SWCParamValueValidationRuleInjector.class);

	/**
	 * Looked up by the application ID of the servlet context; it stays null when the ServletConfig
	 * constructor receives null, and loadAll then returns early because both sources are null.
	 */
	private SCValidator scValidator = null;
	private Properties paramValueValidationRuleProperties = null;
    private Properties paramValueExtnValidationRuleProperties = null;
    private ServletConfig servletConfig = null;
    private ServletContext servletContext = null;

	private static final String PROP_FILE_NAME_CONTEXT_PARAM = "wc-param-value-validation-rule-properties";
    private static final String EXTN_PROP_FILE_NAME_CONTEXT_PARAM = "wc-param-value-validation-rule-properties-extn";


	/**
	 * Keeps the context directly; initParamValueValidationProperties reads the file names from it
	 * when no ServletConfig was given.
	 */
	public SWCParamValueValidationRuleInjector(ServletContext servletContext) {
        this.servletContext = servletContext;
        scValidator = SCValidator.getInstanceFor(SCUIWebValidationUtils.getApplicationID(servletContext));
	}

	/**
	 * Only the config is stored; the context is fetched from it again each time a file name is
	 * read.
	 */
	public SWCParamValueValidationRuleInjector(ServletConfig servletConfig) {
		this.servletConfig = servletConfig;
		if (servletConfig != null) {
			ServletContext servletContext = servletConfig.getServletContext();
	        scValidator = SCValidator.getInstanceFor(SCUIWebValidationUtils.getApplicationID(servletContext));

		}
	}

	public void loadAll(){
		// With neither source there is no init parameter to read, so nothing is loaded and the
		// validator is left untouched.
		if (servletConfig == null && servletContext == null){
			return;
		}
		//first load the default (base framework) rules and then load the extensions.
		addParamValueValidationRules();
		addParamValueExtensionValidationRules();
	 }
	
    /**
     * Add extension specific additional parameter name specific validation rules.
     */
    private void addParamValueExtensionValidationRules() {
    	paramValueExtnValidationRuleProperties = initParamValueValidationProperties(EXTN_PROP_FILE_NAME_CONTEXT_PARAM);

    	Enumeration<String> propKeys = (Enumeration<String>) paramValueExtnValidationRuleProperties.propertyNames();
		while (propKeys.hasMoreElements()) {
			String paramName = propKeys.nextElement();
	        String whiteListRegex = paramValueExtnValidationRuleProperties.getProperty(paramName);
	        addParamValueRule(paramName, whiteListRegex);
		}
    }

    /**
	 * Parse the properties supplied and initialize the Validation rules
	 */
	private void addParamValueValidationRules() {
		// The extension file is read here only to learn which parameter names to skip in the base
		// file; addParamValueExtensionValidationRules reads it again to add those rules.
		paramValueExtnValidationRuleProperties = initParamValueValidationProperties(EXTN_PROP_FILE_NAME_CONTEXT_PARAM);

		paramValueValidationRuleProperties = initParamValueValidationProperties(PROP_FILE_NAME_CONTEXT_PARAM);
		Enumeration<String> propKeys = (Enumeration<String>) paramValueValidationRuleProperties.propertyNames();
		while (propKeys.hasMoreElements()) {
			String paramName = propKeys.nextElement();
			//Reject any Parameter Value Whitelist defined in extension properties file.
			if (!paramValueExtnValidationRuleProperties.containsKey(paramName)) {
				// Only names absent from the extension file reach here, so base orderId=[0-9]+
				// with extension orderId=[A-Z0-9]+ leaves just the extension pattern registered.
				String whiteListRegex = paramValueValidationRuleProperties.getProperty(paramName);
				addParamValueRule(paramName, whiteListRegex);
		    }
		}
	}

	/**
	 * Initialize the validation properties
	 */
	private Properties initParamValueValidationProperties(String fileNameContextParam) {
		// Returned empty when the init parameter is missing or the file is not found, so the
		// callers' loops then add nothing.
		Properties props = new Properties();
		ServletContext servletContext = null;
		if (servletConfig != null) {
			servletContext = servletConfig.getServletContext();
		} else {
			servletContext = this.servletContext;
		}
		//Value of PROP_FILE_NAME_CONTEXT_PARAM should set the property file name to be used.
		String propertyFileName = servletContext.getInitParameter(fileNameContextParam);
		log.info("propertyFileName=" + propertyFileName);
		if(propertyFileName == null){
			log.info("Cannot find propertyFileName for Parameter Value Validation Rules");
			return props;
		}
		//Search file relative to this class
		InputStream stream = getClass().getResourceAsStream(propertyFileName);
		// The class-relative lookup resolves a name without a leading slash against this class's
		// package; failing that, the class loader below looks the name up from the classpath root.
		if(stream!=null){
			try {
				log.info("Loading param-value specific validation-rules from property-file : "+ propertyFileName);
				// Load errors are only logged, and props is still returned with whatever it holds.
				props.load(stream);
				stream.close();
			} catch (InvalidPropertiesFormatException e) {
				log.warn(e);
			} catch (IOException e) {
				log.warn(e);
			}
		}else{
			//Try with a classloader.
			stream = SWCValidationRulesInjector.class.getClassLoader().getResourceAsStream(propertyFileName);
			if(stream!=null){
				try {
					log.info("Loading param-value specific validation-rules from property-file : "+ propertyFileName);
					props.load(stream);
					stream.close();
				} catch (InvalidPropertiesFormatException e) {
					log.warn(e);
				} catch (IOException e) {
					log.warn(e);
				}
			}else{
				//no luck
				log.info("No input-type validation rules loaded from property-file : "+ propertyFileName);
			}
		}
		return props;
	}

	/**
	 * Parse value and set the Validation rules
	 */
	private void addParamValueRule(String paramName, String value) {
	    // Keys like "orderId.JAVA_IMPL" name a class instead of a pattern, and the character
	    // before JAVA_IMPL is dropped as a separator, so the parameter name becomes "orderId".
	    if(paramName.endsWith("JAVA_IMPL")) {
		    	int index = paramName.indexOf("JAVA_IMPL");
		    	paramName = paramName.substring(0, index - 1);
	    	 	scValidator.removeRules(paramName, "HTTPParameterValue");  	//clear any existing rules
	            processJavaRule("HTTPParameterValue", paramName, value, scValidator);
	    } else {
	    	 	// Every other key becomes a regex rule named after the parameter, whose single
	    	 	// whitelist pattern is the whole property value and which allows null values.
	    	 	SCRegexValidationRule rule = new SCRegexValidationRule();
	            rule.setName(paramName);
	            rule.addWhitelistPattern(value);
	            rule.setAllowNull(true);
	            scValidator.removeRules(paramName, "HTTPParameterValue");  	//clear any existing rules
	            scValidator.addRule(rule, "HTTPParameterValue");
	    }
	}

    /**
     * Initialize Java Class defined
     */
    private void processJavaRule(String inputType, String inputName, String impl, SCValidator validator) {
        try {
            // The class needs an accessible no-argument constructor for newInstance. Any failure
            // here is rethrown unchecked, which stops loadAll and leaves later keys unprocessed.
            Class validationClass = Class.forName(impl);
            ISCValidationRule validationRule = (ISCValidationRule) validationClass.newInstance();
            validationRule.setName(inputName);
            validator.addRule(validationRule, inputType);
        } catch (ClassNotFoundException e) {
            throw new RuntimeException("Class not Found Exception while initializing validation class for " + impl, e);
        } catch (InstantiationException e) {
            throw new RuntimeException("Instantiation Exception while initializing validation class for " + impl, e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException("Illegal Access Exception while initializing validation class for " + impl, e);
        } catch (ClassCastException e) {
            throw new RuntimeException("Class Cast Exception while initializing validation class for " + impl, e);
        }
    }
}
