package com.obbenor.webchannel.core.validators;

import com.opensymphony.xwork2.config.entities.ActionConfig;
import com.yantra.yfc.util.YFCCommon;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.InvalidPropertiesFormatException;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.apache.log4j.Logger;

/**
 * Resolves the attribute name of a field from the action's xml binding file,
 * falling back to the "#&lt;field&gt;.type" request parameter.
 */

public class WCFieldAttributeNameProvider {

	private static final Logger log = Logger
			.getLogger(WCFieldAttributeNameProvider.class);

	private static final String XML_BINDING_FILE_PARAM = "xmlBindingFile";

	private Boolean isRepeatingField = false;
	
	public ActionConfig actionConfig = null;
	
	public WCFieldAttributeNameProvider(ActionConfig actionConfig) {

		this.actionConfig = actionConfig;	
	}


	/**
	 * @param fieldName - Name of the field(either binding name or param name  
	 * @param parameters - values passed in Map parameters   
	 * @param bindingProps - binding properties of the bindining file
	 * @return - returns AttribeName bystreching the passed fieldName.
	 */
	public String getFieldAttributeName(String fieldName, Map parameters,
			Properties bindingProps){
		// A one-element list acts as an out parameter; element 0 is set to "true" when the binding
		// uses a repeating element.
		List isRepeatingElem=new ArrayList();
		isRepeatingElem.add(0, "false");
		isRepeatingField = false;

		// Check into xmlbindings file for the appropriate attribute name match
		return getFieldAttributeName(fieldName, parameters, isRepeatingElem, bindingProps);

	}

	/**
	 * @param fieldName - Name of the field(either binding name or param name  
	 * @param parameters - values passed in Map parameters   
	 * @return - returns AttribeName bystreching the passed fieldName.
	 */
	
	public String getFieldAttributeName(String fieldName, Map parameters){
		List isRepeatingElem=new ArrayList();
		isRepeatingElem.add(0, "false");
		isRepeatingField = false;

		// Check into xmlbindings file for the appropriate attribute name match
		return getFieldAttributeName(fieldName, parameters, isRepeatingElem);

	}

	
	/**
	 * @param fieldName - Name of the field(either binding name or param name  
	 * @param parameters - values passed in Map parameters 
	 * @param isRepeating -  if this is binding from a repeating element  
	 * @return - returns AttribeName bystreching the passed fieldName.
	 */
	public String getFieldAttributeName(String fieldName, Map parameters,
			List isRepeating){
		isRepeatingField = false;
		String fieldAttributeName = null;
		//Check into xmlbindings file for the appropriate attribute name match
		if(YFCCommon.isVoid(fieldAttributeName)) {
			fieldAttributeName = getAttribNameFromXML(fieldName, XML_BINDING_FILE_PARAM);
		}
		if(YFCCommon.isVoid(fieldAttributeName)) {
			// For example, field qty is looked up as parameter "#qty.type".
			String attribNameParamName = "#" + fieldName + ".type";
			//Check for attributeType field in the parameters
			fieldAttributeName = WCValidationUtils.getParameterValue(attribNameParamName, parameters);
		}
		// isRepeatingField is written by getFieldTypeFromBindingFile during this call; the list
		// passed in must already hold an element 0.
		if(isRepeatingField) {
			isRepeating.set(0, "true");
		}
		return fieldAttributeName;
	}

	/**
	 * @param fieldName - Name of the field(either binding name or param name  
	 * @param parameters - values passed in Map parameters  
	 * @param isRepeating -  if this is binding from a repeating element 
	 * @param bindingProps - binding properties of the bindining file
	 * @return - returns AttribeName bystreching the passed fieldName.
	 */
	public String getFieldAttributeName(String fieldName, Map parameters,
			List isRepeating, Properties bindingProps){
		isRepeatingField = false;
		String fieldAttributeName = null;
		// Check into xmlbindings file for the appropriate attribute name match
		if(YFCCommon.isVoid(fieldAttributeName)) {
			// This overload reuses the given properties instead of reloading the binding file from
			// the classpath.
			fieldAttributeName = getAttribNameFromXML(fieldName, XML_BINDING_FILE_PARAM, bindingProps);
		}
		if(YFCCommon.isVoid(fieldAttributeName)) {
			String attribNameParamName = "#" + fieldName + ".type";
			//Check for attributeType field in the parameters
			fieldAttributeName = WCValidationUtils.getParameterValue(attribNameParamName, parameters);
		}
		if(isRepeatingField) {
			isRepeating.set(0, "true");
		}
		return fieldAttributeName;
	}
	
	/**
	 * @param fieldName  - Name of the field(either binding name or param name  
	 * @param xmlFileNameParam - Param name
	 * @return - returnsattribute name || properties
	 */

	private String getAttribNameFromXML(String fieldName,
			String xmlFileNameParam) {
		String fieldAttributeName = null;
		// The binding file is reloaded on every call through this path.
		Properties props = getXmlBindingProps(actionConfig, xmlFileNameParam);
		if (props != null) {
			if(xmlFileNameParam.equals(XML_BINDING_FILE_PARAM)) {
				fieldAttributeName = getFieldTypeFromBindingFile(fieldName, props);
			}
		}
		return fieldAttributeName;
	}

	/**
	 * @param fieldName - Name of the field(either binding name or param name  
	 * @param xmlFileNameParam - Param name
	 * @param props - binding properties of the binding file
	 * @return -  retur attribute name from the prop
	 */
	
	private String getAttribNameFromXML(String fieldName,
			String xmlFileNameParam, Properties props) {
		String fieldAttributeName = null;
		if (props != null) {
			if(xmlFileNameParam.equals(XML_BINDING_FILE_PARAM)) {
				fieldAttributeName = getFieldTypeFromBindingFile(fieldName, props);
			}
		}
		return fieldAttributeName;
	}

	/**
	 * @param xmlFileNameParam - Param name
	 * @return - return binding properties
	 */
	
	public Properties getXmlBindingProps(String xmlFileNameParam)
	{
		return getXmlBindingProps(actionConfig, xmlFileNameParam);
	}
			
	/**
	 * @param actionConfig - 
	 * @param xmlFileNameParam - Param name
	 * @return - returns binding proerties from actionConfig
	 */
	
	private Properties getXmlBindingProps(ActionConfig actionConfig,
			String xmlFileNameParam) {
		// Never returns null; a missing config, file or parse error gives empty properties.
		Properties props = new Properties();
		if (actionConfig == null) {
			if (log.isDebugEnabled()) {
				log.debug("Cannot find actionConfig ");
			}
			return props;
		}
		Map<String, Object> params = actionConfig.getParams();
		// The cast expects the binding file parameter to be a String.
		String xmlBindingFile = (String) params.get(xmlFileNameParam);
		if (log.isDebugEnabled()) {
			log.debug("xmlBindingFile=" + xmlBindingFile);
		}

		// No point continuing if we couldn't find the file
		if (xmlBindingFile == null) {
			if (log.isDebugEnabled()) {
				log
						.debug("Cannot find xmlBindingFile for action : "
								+ actionConfig.getClassName());
			}
			return props;
		}

		String className = actionConfig.getClassName();
		if (log.isDebugEnabled()) {
			log.debug("className=" + className);
		}
		if (className != null) {
			int index = className.lastIndexOf('.');
			String packageName = className;
			if (index != -1) {
				packageName = className.substring(0, index);
			}

			packageName = packageName.replace('.', '/');
			// First tries the file next to the action class: action a.b.C with x.xml resolves to
			// a/b/x.xml.
			InputStream stream = Thread.currentThread()
					.getContextClassLoader().getResourceAsStream(
							packageName + "/" + xmlBindingFile);

			// If that failed, then go to the default
			if (stream == null) {
				stream = Thread.currentThread().getContextClassLoader()
						.getResourceAsStream(xmlBindingFile);
			}

			// Load failures are only logged, leaving props empty, so the parameter fallback is
			// used.
			if (stream != null) {
				try {
					props.loadFromXML(stream);
				} catch (InvalidPropertiesFormatException e) {
					log.warn(e);
				} catch (IOException e) {
					log.warn(e);
				}
			}
		}
		return props;
	}

	/**
	 * @param fieldName - Name of the field whose corresponding attribute name has to be searched in xml binding file 
	 * @param props- properties of binding file
	 * @return - field type
	 */
	private String getFieldTypeFromBindingFile(String fieldName, Properties props) {
		// Returns the text after the last @ in the bound path, or the whole value when there is no
		// @.
		String fieldType = null;
		String value = props.getProperty(fieldName);
		if (value == null) {
			//Fall back to the key prefixed with #parameters.
			value = props.getProperty("#parameters." + fieldName);
			if (value == null) {
				return null;
			}
		}
		fieldType = value;
		int index = value.lastIndexOf("@");
		// A [ only marks the field as repeating when an @ is also present.
		int indexRepeatExpr = value.lastIndexOf("[");
		if(index != -1) {
			fieldType = value.substring(index+1);	
			if (indexRepeatExpr != -1) {
				isRepeatingField = true;
			}
		}
		return fieldType;
	}

	
}
