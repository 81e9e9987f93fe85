package com.obbenor.webchannel.core.security.xss;

import com.obbenor.security.dv.ISCValidationRule;
import com.obbenor.security.dv.SCRegexValidationRule;
import com.obbenor.security.dv.SCValidator;
import com.obbenor.security.dv.web.SCUIWebValidationUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.InvalidPropertiesFormatException;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;

import org.apache.log4j.Logger;

/**
 * This class injects <b>InputType</b> specific validation rules from the property files named by the 'wc-input-type-validation-rule-properties'
 * and 'wc-input-type-validation-rule-properties-extn' context parameters in web.xml. Property keys of the following forms are parsed (case-insensitive):
 * <pre>
 *     &lt;inputType>.SCVALIDATOR.&lt;inputName>.<b>W_LIST_REG_EXP</b>[-n]
 *     &lt;inputType>.SCVALIDATOR.&lt;inputName>.<b>B_LIST_REG_EXP</b>[-n]
 *     &lt;inputType>.SCVALIDATOR.&lt;inputName>.<b>JAVA_IMPL</b>[-n]
 *     &lt;inputType>.SCVALIDATOR.&lt;inputName>.<b>MAX_LENGTH</b>
 *     &lt;inputType>.SCVALIDATOR.&lt;inputName>.<b>MIN_LENGTH</b>
 *     &lt;inputType>.SCVALIDATOR.&lt;inputName>.<b>ALLOW_NULL</b>
 * </pre>
 *
 * <u><b>Usage</b></u> :
 * To load all validation rules from the property file -
 * <pre>
 * 		SWCValidationRulesInjector ruleInjector = new SWCValidationRulesInjector(ServletContext)
 * 		ruleInjector.loadAll();
 * </pre>
 *
 * <u><b>Input Name</b></u> :
 * The "Input Name" should represent the parameter name of ".getParameter" from Servlet Request. Ex : For getParameter("MessageHandler"), Input Name should be "MessageHandler".
 * The special names "_default_" and "_global_" replace the default and global rules of the input type.
 *
 * <u><b>Property Types</b></u> :
 * <ul>
 * <li><b>W_LIST_REG_EXP</b> : a whitelist pattern added to the rule.</li>
 * <li><b>B_LIST_REG_EXP</b> : a blacklist pattern added to the rule.</li>
 * <li><b>MAX_LENGTH</b> : the "Maximum Length" to be checked.</li>
 * <li><b>MIN_LENGTH</b> : the "Minimum Length" to be checked.</li>
 * <li><b>JAVA_IMPL</b> : a fully qualified java class name implementing ISCValidationRule.</li>
 * <li><b>ALLOW_NULL</b> : whether null values are allowed. Allowed values are "Y", "TRUE", "YES" (Case-Insensitive).</li>
 * </ul>
 *
 */
public class SWCValidationRulesInjector {

	/**
	 * Load failures are only logged here; a bad number or a bad class name in a rule throws
	 * instead.
	 */
	private static final Logger log = Logger.getLogger(SWCValidationRulesInjector.class);

	private SCValidator scValidator = null;
	private Properties validationRuleProperties = null;
    private Properties extnValidationRuleProperties = null;
    private ServletConfig servletConfig = null;
    private ServletContext servletContext = null;

	/**
	 * The Property with key identified by this value should specify the property File name of
	 * Validation Rule configuration class identified by "wc-input-type-validation-rule-properties" in web.xml.
	 */
	private static final String PROP_FILE_NAME_CONTEXT_PARAM = "wc-input-type-validation-rule-properties";

    /**
	 * The Property with key identified by this value should specify the property File name of
	 * additional Validation Rule configuration class identified by "wc-input-type-validation-rule-properties-extn" in web.xml.
	 * Its rules are loaded after the ones configured in wc-input-type-validation-rule-properties and replace rules of the same name.
	 */
	private static final String EXTN_PROP_FILE_NAME_CONTEXT_PARAM = "wc-input-type-validation-rule-properties-extn";

	/**
	 * Constructor which accepts ServletContext object to get property file details.
	 * @param servletContext the ServletContext
	 */
	public SWCValidationRulesInjector(ServletContext servletContext) {
        this.servletContext = servletContext;
        scValidator = SCValidator.getInstanceFor(SCUIWebValidationUtils.getApplicationID(servletContext));
	}
	
	/**
	 * Constructor which accepts ServletConfig object to get property file details. ServletContext also is initialized.
	 * @param servletConfig The ServletConfig
	 */
	public SWCValidationRulesInjector(ServletConfig servletConfig) {
		this.servletConfig = servletConfig;
		if (servletConfig != null) {
			ServletContext servletContext = servletConfig.getServletContext();
			this.servletContext = servletContext;
	        scValidator = SCValidator.getInstanceFor(SCUIWebValidationUtils.getApplicationID(servletContext));
		}
	}
	
	/**
	 * Trigger to load all rules from the property files.
	 */
	public void loadAll(){
		// Neither source set, which happens only when the ServletConfig constructor got null:
		// nothing to read.
		if (servletConfig == null && servletContext == null){
			return;
		}
		//first load the default (base framework) rules and then load the extensions.
		addValidationRules();
		// The extension file goes second, because the first key for each name removes the existing
		// rules for that name before adding its own. That lets extension entries override base ones.
		addExtensionValidationRules();
		//TODO combine this into one
		if (servletConfig!=null){
			// Parameter-value rules are loaded last, using the same source this injector was built
			// with.
			SWCParamValueValidationRuleInjector ruleInjector = new SWCParamValueValidationRuleInjector(servletConfig);
			ruleInjector.loadAll();
		} else if (servletContext!=null){
			SWCParamValueValidationRuleInjector ruleInjector = new SWCParamValueValidationRuleInjector(servletContext);
			ruleInjector.loadAll();
		}
	 }

    /**
     * Add extension specific additional rules.
     */
    private void addExtensionValidationRules() {
    	extnValidationRuleProperties = initInputTypeValidationProperties(EXTN_PROP_FILE_NAME_CONTEXT_PARAM);
        parseProperties(extnValidationRuleProperties, scValidator);
    }

    /**
	 * Parse the properties supplied and initialize the InputType specific Validation rules
	 */
	private void addValidationRules() {

		validationRuleProperties = initInputTypeValidationProperties(PROP_FILE_NAME_CONTEXT_PARAM);
		parseProperties(validationRuleProperties,scValidator);

	}

	/**
	 * Initialize the validation properties
	 */
	private Properties initInputTypeValidationProperties(String fileNameContextParam) {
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
		if(stream!=null){
			try {
				log.info("Loading input-type specific validation-rules from property-file : "+ propertyFileName);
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
					log.info("Loading input-type specific validation-rules from property-file : "+ propertyFileName);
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
	 * Both files go through this method. The validator's existing rules for a name are removed at
	 * the first key for that name, and regex rules are gathered in regExRulesMap and added only
	 * after the loop. That way one entry's removal cannot discard rules built from other entries of
	 * the same file.
	 */
	private void parseProperties(Properties properties, SCValidator validator) {
		// Example: "HTTPParameterValue.SCVALIDATOR.MessageHandler.W_LIST_REG_EXP-2" gives type
		// "HTTPParameterValue", name "MessageHandler" and property "W_LIST_REG_EXP". The -n suffix
		// only lets a key repeat and is dropped.
		String validatorPatternStr = "^(.+?)(?:\\." + "SCVALIDATOR\\." + ")(.+?)(?:\\.((W_LIST_REG_EXP|B_LIST_REG_EXP|JAVA_IMPL)))(?:-\\d*)?$";
		// These properties take no -n suffix, so one of them with a suffix matches neither pattern
		// and is ignored.
		String otherPropertiesStr = "^(.+?)(?:\\." + "SCVALIDATOR\\." + ")(.+?)(?:\\.((MAX_LENGTH|MIN_LENGTH|ALLOW_NULL)))$";
		HashMap<String, HashMap<String, SCRegexValidationRule>> regExRulesMap = new HashMap<String, HashMap<String, SCRegexValidationRule>>();
		HashSet<List<String>> clearedInputs = new HashSet<List<String>>();
		Pattern validatorPattern = Pattern.compile(validatorPatternStr, Pattern.CASE_INSENSITIVE);
		Pattern otherPattern = Pattern.compile(otherPropertiesStr, Pattern.CASE_INSENSITIVE);
		Iterator<?> it = properties.keySet().iterator();
		while (it.hasNext()) {
			String key = (String) it.next();
			String value = properties.getProperty(key);
			// Blank values are skipped before parsing, so they cannot clear an existing rule.
			if (isVoid(value)){
				continue;
			}
			String inputType = null;
			String inputName = null;
			String propertyType = null;

			Matcher matcher = validatorPattern.matcher(key);
			if (matcher.matches()) {
				inputType = matcher.group(1);
				inputName = fixInputName(matcher.group(2));
				propertyType = matcher.group(3);
			} else {
				matcher = otherPattern.matcher(key);
				if (matcher.matches()) {
					inputType = matcher.group(1);
					inputName = fixInputName(matcher.group(2));
					propertyType = matcher.group(3);
				}
			}
			// Keys matching neither pattern are ignored silently.
			if (isVoid(inputType) || isVoid(inputName) || isVoid(propertyType)) {
				continue;
			}

			if (clearedInputs.add(Arrays.asList(inputType, inputName))) {
				//clear any existing rules
				validator.removeRules(inputName, inputType);

				//clear any existing default rules
				if ("_default_".equalsIgnoreCase(inputName)) {
					validator.removeDefaultRules(inputType);
				}

				//clear any existing global rules
				if ("_global_".equalsIgnoreCase(inputName)) {
					validator.removeGlobalRules(inputType);
				}
			}

			if ("JAVA_IMPL".equalsIgnoreCase(propertyType)) {
				// A Java rule is registered at once instead of going through regExRulesMap.
				processJavaRule(inputType, inputName, value, validator);
				continue;
			}
			if ("W_LIST_REG_EXP".equalsIgnoreCase(propertyType)) {
				processWhiteListPattern(inputType, inputName, value, regExRulesMap);
				continue;
			}
			if ("B_LIST_REG_EXP".equalsIgnoreCase(propertyType)) {
				processBlackListPattern(inputType, inputName, value, regExRulesMap);
				continue;
			}
			if ("MAX_LENGTH".equalsIgnoreCase(propertyType)) {
				processMaxLength(inputType, inputName, value, regExRulesMap);
				continue;
			}
			if ("MIN_LENGTH".equalsIgnoreCase(propertyType)) {
				processMinLength(inputType, inputName, value, regExRulesMap);
				continue;
			}
			if ("ALLOW_NULL".equalsIgnoreCase(propertyType)) {
				processAllowNull(inputType, inputName, value, regExRulesMap);
				continue;
			}
		}
		// Each rule is added once, after all W_LIST, B_LIST and length settings for its type and
		// name have been merged into it.
		for (String inputType : regExRulesMap.keySet()) {
			HashMap<String,SCRegexValidationRule> rules = regExRulesMap.get(inputType);
			for (String inputName : rules.keySet()) {
				SCRegexValidationRule rule = rules.get(inputName);
				rule.setName(inputName);
				validator.addRule(rule, inputType);
			}
		}
	}
	
	private void processAllowNull(String inputType, String inputName, String val, HashMap<String, HashMap<String, SCRegexValidationRule>> regExRulesMap) {
		boolean allowNull = false;
		// Any value other than Y, TRUE or YES, ignoring case, disables null.
		if ("Y".equalsIgnoreCase(val) || "TRUE".equalsIgnoreCase(val) || "YES".equalsIgnoreCase(val)) {
			allowNull = true;
		} else {
			allowNull = false;
		}

		SCRegexValidationRule rule = fetchRegexValidationRule(inputType, inputName, regExRulesMap);
		rule.setAllowNull(allowNull);
	}

	private void processMinLength(String inputType, String inputName, String val, HashMap<String, HashMap<String, SCRegexValidationRule>> regExRulesMap) {
		SCRegexValidationRule rule = fetchRegexValidationRule(inputType, inputName, regExRulesMap);
		// A non-integer value throws NumberFormatException, which aborts the rest of the load.
		rule.setMinimumLength(Integer.parseInt(val));
	}

	private void processMaxLength(String inputType, String inputName, String val, HashMap<String, HashMap<String, SCRegexValidationRule>> regExRulesMap) {
		SCRegexValidationRule rule = fetchRegexValidationRule(inputType, inputName, regExRulesMap);
		rule.setMaximumLength(Integer.parseInt(val));
	}

	private void processBlackListPattern(String inputType, String inputName, String val, HashMap<String, HashMap<String, SCRegexValidationRule>> regExRulesMap) {
		SCRegexValidationRule rule = fetchRegexValidationRule(inputType, inputName, regExRulesMap);
		rule.addBlacklistPattern(val);
	}
	
	/* 
	 * Whitelist patterns are added in the order the property keys are iterated,
	 * which does not follow the numeric suffix of the key.
	 */
	private void processWhiteListPattern(String inputType, String inputName, String val, HashMap<String, HashMap<String, SCRegexValidationRule>> regExRulesMap) {
		SCRegexValidationRule rule = fetchRegexValidationRule(inputType, inputName, regExRulesMap);
		rule.addWhitelistPattern(val);
	}


	/**
	 * Returns the one rule per type and name, creating it on first use, so several keys for the
	 * same input build a single rule.
	 */
	private SCRegexValidationRule fetchRegexValidationRule(String inputType, String inputName, HashMap<String, HashMap<String, SCRegexValidationRule>> regExRulesMap) {
		HashMap<String, SCRegexValidationRule> r = null;
		if(regExRulesMap.containsKey(inputType)){
			r = regExRulesMap.get(inputType);
		}else{
			r = new HashMap<String, SCRegexValidationRule>();
			regExRulesMap.put(inputType, r);
		}
		if(r.containsKey(inputName)){
			return r.get(inputName);
		}else{
			SCRegexValidationRule rule = new SCRegexValidationRule();
			rule.setName(inputName);
			r.put(inputName, rule);
			return rule;
		}
	}
	
    /**
     * Initialize Java Class defined
     */
	private void processJavaRule(String inputType, String inputName, String impl, SCValidator validator) {
		try {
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

	/**
	 * True for null, empty or whitespace-only input.
	 */
	private boolean isVoid(String s) {
		return (s == null || "".equals(s) || "".equals(s.trim())) ? true : false;
	}

	/**
	 * Normalises only the special names, so "_DEFAULT_" becomes "_default_". Other names keep
	 * their case.
	 */
	private String fixInputName(String name) {
		if (name == null) {
			return null;
		}
		if ("_default_".equalsIgnoreCase(name)) {
			return "_default_";
		}

		else if ("_global_".equalsIgnoreCase(name)) {
			return "_global_";
		}

		return name;
	}
}
