package com.obbenor.webchannel.core;

import com.opensymphony.xwork2.ActionContext;
import com.opensymphony.xwork2.Preparable;
import com.obbenor.webchannel.core.binding.IWCXmlBindingAware;
import com.obbenor.webchannel.core.binding.IWCXmlBindingSource;
import com.obbenor.webchannel.core.binding.WCXmlBindingException;
import com.obbenor.webchannel.core.binding.WCXmlBindingHelper;
import com.obbenor.webchannel.utilities.UtilBean;
import com.obbenor.webchannel.utilities.WCMashupHelper;
import com.yantra.yfc.dom.YFCElement;
import com.yantra.yfc.ui.backend.util.APIManager;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.Stack;

import org.apache.log4j.Logger;
import org.w3c.dom.Element;

/**
 * Base WCMashupAction for struts Action classes in the WebChannel that prepare and invoke mashups.
 */
public class WCMashupAction extends WCAction implements IWCMashupAware, IWCXmlBindingAware, Preparable {
	private static final long serialVersionUID = 6801766623681233175L;

	/**
	 * A LinkedHashSet keeps the configured order and drops duplicate ids.
	 */
	protected Set<String> mashupIds = new LinkedHashSet<String>();

	protected String xmlBindingFile;
	
	/**
	 * Stack containing instances of binding sources. Dependency is injected 
	 * through the setter.
	 */
	protected Stack<IWCXmlBindingSource>  bsStack;
	
	/**
	 * Map containing the output of all mashups. This map is populated once the
	 * mashups are executed. The key is the outputNS that is being used for each mashup
	 * execution and the value is the Element that corresponds to the outputBC for
	 * the mashup.
	 */
	protected Map<String, Element> mashupOutputMap = new LinkedHashMap<String, Element>();

	protected Throwable executeException = null;
	
	private static final Logger log = Logger.getLogger(WCMashupAction.class);
	
	protected UtilBean utilBean = null;

	public void setMashups(String ids) {
		
		// Ids are separated by commas and trimmed, so "a, b" gives "a" and "b". An input of "a,,b"
		// adds an empty id, and a null input throws.
		String[] tempArr = ids.split(",");
		
		for (String s : tempArr) {
			s = s.trim();
			mashupIds.add(s);
		}
	}

	public Set<String> getMashupIds() {
		return mashupIds;
	}
	
	public String getXmlBindingFile() {
		return xmlBindingFile;
	}
	
	public void setXmlBindingFile(String file) {
		this.xmlBindingFile = file;
	}

	/**
	 * Setter used for dependency injection.
	 */
	public void setXmlBindingSourceStack(Stack<IWCXmlBindingSource> stack) {
		bsStack = stack;
	}
	
	/*
	 * Returns the outputs of all mashups executed so far.
	 */
	public Map<String, Element> getMashupOutputs() {
		return mashupOutputMap;
	}
	
	/**
	 * The Struts action name is the cache key, so every action that shares a name shares one
	 * loaded set of bindings.
	 */
	public String getBindingCacheKey() {
		return ActionContext.getContext().getName();
	}

	/**
	 * Called by Struts framework before 'execute' is called.
	 *
	 * Loads the Xml binding information for this action, if a binding file is set
	 * and the information is not loaded yet.
	 */
	@Override
	public void prepare() throws Exception {
		// With no binding file set, nothing is loaded, and the mashup preparation that follows
		// runs without cached bindings for this key.
		if (getXmlBindingFile() == null) {
			return;
		}
		final String cacheKey = getBindingCacheKey();
		// The check happens before loading, so each cache key is loaded once per helper instance
		// rather than on every request.
		if (WCXmlBindingHelper.INSTANCE.isBindingInformationLoaded( cacheKey) == false) {
			final boolean isFileLoaded = WCXmlBindingHelper.INSTANCE.loadBindingInformation (cacheKey, getXmlBindingFile(), this.getClass());
			// A failed load aborts prepare, so execute never runs with missing bindings.
			if (isFileLoaded == false) {
				throw new WCXmlBindingException ("Failed to load Xml binding file: " + getXmlBindingFile()
					+ " for action : " + cacheKey);
			}
		}
	}

	/**
	 * Preparing and invoking multiple mashups Id.
	 * Only those mashups that are explicitly specified by the setter
	 * method are executed. 
	 * 
	 * @throws com.obbenor.webchannel.utilities.WCMashupHelper.CannotBuildInputException 
	 * @throws XMLExceptionWrapper 
	 */
	protected Map<String, Element>  prepareAndInvokeMashups() 
	throws WCMashupHelper.CannotBuildInputException, APIManager.XMLExceptionWrapper {
		return prepareAndInvokeMashups(getMashupIds());
	}

	/**
	 * Prepare and invoke a single mashup that is specified by the 
	 * mashupId parameter. 
	 * 
	 * @param mashupId
	 * @return
	 * @throws WCMashupHelper.CannotBuildInputException
	 * @throws XMLExceptionWrapper
	 */
	protected Element  prepareAndInvokeMashup(String mashupId) 
	throws WCMashupHelper.CannotBuildInputException, APIManager.XMLExceptionWrapper {
		
		Set<String> mashupList = new HashSet<String>();
		mashupList.add(mashupId);
		
		Map<String, Element> retMap = prepareAndInvokeMashups(mashupList);
		
		// The result is looked up by mashup id because, without a namespace map, outputs are keyed
		// by id.
		return retMap.get(mashupId);
	}

	/**
	 * Prepare and invoke a set of mashup whose IDs are passed in as a parameter. 
	 * The default output namespace that is assigned for each of the mashup 
	 * is identical to the mashup Id.
	 * 
	 * @param mashupList
	 * @return returnMashupOutputMap 
	 * 		key = mashup Ids
	 *      value = outputBC of the corresponding mashups
	 * @throws WCMashupHelper.CannotBuildInputException
	 * @throws XMLExceptionWrapper
	 */
	protected Map<String, Element> prepareAndInvokeMashups(Set<String> mashupList)
	throws WCMashupHelper.CannotBuildInputException, APIManager.XMLExceptionWrapper {
		Map<String, Element> mashupInputs = prepareMashupInputs(mashupList);
		// The subclass hook runs after the inputs are built and before they are invoked. Changes
		// made to the map here are what gets sent.
		manipulateMashupInputs(mashupInputs);

		/*
		 * Invoke the mashups
		 */
		
		invokeMashups(mashupInputs);
		
		// The whole accumulated output map is returned, including outputs from earlier calls on
		// this action, not only this batch.
		return mashupOutputMap;
	}
	
	/**
	 * Allows to make changes to the mashup inputs after they are prepared. This 
	 * changes will have to be done if the just the mashupInputs prepared using the
	 * configuration are not sufficient and if more elements have to be added
	 * to the mashup Input.
	 * 
	 * @param mashupInputs
	 * @throws CannotBuildInputException
	 */
	protected void manipulateMashupInputs(Map<String, Element> mashupInputs) 
	throws WCMashupHelper.CannotBuildInputException {
		
	}
	
	/**
	 * Prepare and invoke a single mashup.
	 * 
	 * @param mashupId 
	 * 		ID of the mashup being invoked
	 * @param mashupOutputNS
	 * 		The namespace that has to be used for the current execution of the mashup
	 * @return the new output
	 * @throws WCMashupHelper.CannotBuildInputException
	 * @throws XMLExceptionWrapper
	 */
	protected Element prepareAndInvokeMashup(String mashupId, 
		String mashupOutputNS) 
	throws WCMashupHelper.CannotBuildInputException, APIManager.XMLExceptionWrapper {
		
		Map<String, String> mashupNSMap = new LinkedHashMap<String, String>();
		mashupNSMap.put(mashupId, mashupOutputNS);
		
		Map<String, Element>  retMap = prepareAndInvokeMashups(mashupNSMap);
		// The result is looked up by namespace, not by id, because the namespace map keys the
		// outputs by namespace.
		return retMap.get(mashupOutputNS);
	}


	/**
	 * Prepare and invoke a set mashups Ids passed as a key in the mashupNSMap
	 * mapping. The key is the mashup Id. The value is the namespace that is used for
	 * outputting the mashups. 
	 * 
	 * @param mashupNSMap
	 * @return retMashupOutputMap Keyed by the namespace 
	 * @throws WCMashupHelper.CannotBuildInputException
	 * @throws XMLExceptionWrapper
	 */
	protected Map<String, Element> prepareAndInvokeMashups(
	Map<String, String> mashupNSMap) 
	throws WCMashupHelper.CannotBuildInputException, APIManager.XMLExceptionWrapper {
		// Only the keys drive preparation. The namespaces are used later, when the outputs are
		// stored.
		Set<String> mashupList = mashupNSMap.keySet();
		Map<String, Element> mashupInputs = prepareMashupInputs(mashupList);
		manipulateMashupInputs(mashupInputs);

		/*
		 * Invoke the mashups
		 */
		invokeMashups(mashupInputs, mashupNSMap);

		return mashupOutputMap;
	}
	
	/**
	 * Convenience method that generates Bindings for single Mashup and 
	 * returns back the binding.
	 * 
	 * @param mashupId
	 * @param mashupInput
	 * @return
	 * @throws CannotBuildInputException
	 */
	protected Map<String, String> evaluateBindingsForMashup(String mashupId, 
		Element mashupInput)  throws WCMashupHelper.CannotBuildInputException {

		Map<String, Element>  mashupInputs = new LinkedHashMap<String, Element>();
		mashupInputs.put(mashupId, mashupInput);
		
		Map<String, Map<String, String>> retMap = evaluateBindingsForMashups(mashupInputs);

		return retMap.get(mashupId);
	}

	/**
	 * Convenience Method that evaluates the bindings for a set of Mashups
	 * and returns back a map of all bindings. 
	 * 
	 * The Map is mapping from String->Map Bindings 
	 *    where String first key is mashuId
	 *    Binding map is contains the bindings for all the xpaths configured in the adapter
	 *    for the current mashup.
	 * 
	 * @param mashupInputs
	 * 		The key to the mashup map is the mashupId. The value is the mashup input 
	 * @return Map<String, Map<String, String>>
	 * @throws WCMashupHelper.CannotBuildInputException
	 */
	protected Map<String, Map<String, String>> evaluateBindingsForMashups(
		Map<String, Element> mashupInputs) throws WCMashupHelper.CannotBuildInputException {
		
		return WCMashupHelper.evaluateMashupBindings(getBindingCacheKey(),
			mashupInputs, bsStack, getWCContext());
	}

	/**
	 * Convenience method that populates the mashup input with values.
	 * 
	 * It is used to populate single input with value. The value map
	 * is populate in the below format
	 * 	key - Xpath. Xpath has to match the name and id of the attribute
	 *  value - value of the attribute
	 * 
	 * @param mashupId
	 * @param valueMap
	 * @param mashupInput
	 * @throws CannotBuildInputException
	 */
	protected void populateMashupInput(String mashupId, 
		Map<String, String> valueMap,Element mashupInput) 
	throws WCMashupHelper.CannotBuildInputException {
		
		Map<String, Map<String, String>> valueMaps = new LinkedHashMap<String, Map<String, String>>();
		valueMaps.put(mashupId, valueMap);
		
		Map<String, Element> mashupInputs = new LinkedHashMap<String, Element>();
		mashupInputs.put(mashupId, mashupInput);
		
		populateMashupInputs(valueMaps, mashupInputs);
	}


	/**
	 * Populate Multiple Mashup Inputs Values 
	 * @param valueMaps
	 * 	Two Dimensional Map. 
	 * 		key = mashupId
	 * 		value = map of values that needs to be populated for as specified
	 * 			key = Xpath. Xpath has to match the name and id of the attribute
	 *  		value = value of the attribute
	 * @param mashupInputs
	 * 	key = mashupId
	 * 	value = Input for the current mashups
	 */
	protected void populateMashupInputs(
		Map<String, Map<String, String>> valueMaps, 
		Map<String, Element> mashupInputs) throws WCMashupHelper.CannotBuildInputException {
		WCMashupHelper.populateMashupInputs(valueMaps, mashupInputs, getWCContext());
	}
	
	/**
	 * Convenience method that invokes a single mashup. The method returns
	 * back the output of the mashup once execution is over.
	 * 
	 * @param mashupId
	 * @param populatedMashupInput 
	 * 		Is the mashup Input with all the values populated in the xpath
	 * @return Element returns back the output of the mashup
	 * @throws CannotBuildInputException
	 * @throws XMLExceptionWrapper
	 */
	protected Element invokeMashup(String mashupId, Element populatedMashupInput)
	throws WCMashupHelper.CannotBuildInputException, APIManager.XMLExceptionWrapper {

		Map<String, Element> populatedMashupInputs = new LinkedHashMap<String, Element>();
		populatedMashupInputs.put(mashupId, populatedMashupInput);
		
		Map<String, Element> retMap = invokeMashups(populatedMashupInputs);
		
		return retMap.get(mashupId);
	}


	/**
	 * Convenience method that invokes a single mashup. The method returns
	 * back the output of the mashup once execution is over.
	 * 
	 * @param mashupId
	 * @param populatedMashupInput
	 * @param mashupOutputNS
	 * 		The output namespace that will be used for the particualar execution instance
	 * 		of the mashup
	 * @return
	 * @throws CannotBuildInputException
	 * @throws XMLExceptionWrapper
	 */
	protected Element invokeMashup(String mashupId, Element populatedMashupInput,
		String mashupOutputNS) 
	throws WCMashupHelper.CannotBuildInputException, APIManager.XMLExceptionWrapper {
		Map<String, Element> populatedMashupInputs = new LinkedHashMap<String, Element>();
		populatedMashupInputs.put(mashupId, populatedMashupInput);

		Map<String, String> mashupNSMap = new LinkedHashMap<String, String>();
		mashupNSMap.put(mashupId, mashupOutputNS);
		
		Map<String, Element> retMap = invokeMashups(populatedMashupInputs, mashupNSMap);
		
		return retMap.get(mashupOutputNS);
	}
	
	/**
	 * Invokes the given mashups and adds their outputs to the mashup output map.
	 * 
	 * @param populatedMashupInputs
	 * 	This is a map. The key of this map is the mashupID.
	 *  value of this map is the populated mashup input.
	 * 
	 * @return Map<String, Element>
	 * 		key mashupId
	 *      value is the output of the mashup
	 *      
	 * @throws CannotBuildInputException
	 * @throws XMLExceptionWrapper
	 */
	protected Map<String, Element>  invokeMashups(Map<String, Element> populatedMashupInputs)
	throws WCMashupHelper.CannotBuildInputException, APIManager.XMLExceptionWrapper {
		// putAll overwrites an earlier output under the same key, so running a mashup id again
		// replaces its previous result.
		mashupOutputMap.putAll(WCMashupHelper.invokeMashups(populatedMashupInputs, getWCContext()));	
		return mashupOutputMap;
	}


	/**
	 * 
	 * @param populatedMashupInputs
	 * 	This is a map. The key of this map is the mashupID.
	 *  value of this map is the populated mashup input.
	 * 
	 * @param mashupNSMap
	 * 	Params that contains the mapping between the mashupId and the NS that has to be used for 
	 *  the current execution of the mashup
	 *   key = Mashup Id
	 *   value = outputNS that has to be used, for the particular execution instance of the mashup 
	 * 
	 * @return Map<String, Element> retMashupOutputMap
	 * 		keyed by the outputNS
	 *      value is is the output of the mashup
	 * 
	 * @throws CannotBuildInputException
	 * @throws XMLExceptionWrapper
	 */
	protected Map<String, Element>  invokeMashups(Map<String, Element> populatedMashupInputs,
	Map<String, String> mashupNSMap)
	throws WCMashupHelper.CannotBuildInputException, APIManager.XMLExceptionWrapper {
		// These outputs are keyed by output namespace, so different namespaces let the same mashup
		// run more than once without losing results.
		mashupOutputMap.putAll(WCMashupHelper.invokeMashups(populatedMashupInputs, mashupNSMap, getWCContext()));	
		
		return mashupOutputMap;
	}
	
	/**
	 * Populates and invokes a single mashup.
	 * 
	 * @param mashupId
	 * @param valueMap
	 * @param mashupInput
	 * @return
	 * @throws CannotBuildInputException
	 * @throws XMLExceptionWrapper
	 */
	protected Element  populateAndInvokeMashup(String mashupId, 
	Map<String, String> valueMap,Element mashupInput) 
	throws WCMashupHelper.CannotBuildInputException, APIManager.XMLExceptionWrapper {

		populateMashupInput(mashupId, valueMap, mashupInput);
		
		// The same Element is populated in place and then invoked. The caller's input object is
		// changed.
		return invokeMashup(mashupId, mashupInput);
	}


	/**
	 * Populates and invokes a single mashup.
	 * 
	 * @param mashupId
	 * @param valueMap
	 * @param mashupInput
	 * @param mashupOutputNS
	 * @return
	 * @throws CannotBuildInputException
	 * @throws XMLExceptionWrapper
	 */
	protected Element  populateAndInvokeMashup(String mashupId, 
	Map<String, String> valueMap,Element mashupInput, 
	String mashupOutputNS ) 
	throws WCMashupHelper.CannotBuildInputException, APIManager.XMLExceptionWrapper {

		populateMashupInput(mashupId, valueMap, mashupInput);
		
		return invokeMashup(mashupId, mashupInput, mashupOutputNS);
	}
	
	/**
	 * Populates and invokes a set of mashups.
	 * 
	 * @param valueMaps
	 * @param mashupInputs
	 * @return
	 * @throws CannotBuildInputException
	 * @throws XMLExceptionWrapper
	 */
	protected Map<String, Element>  populateAndInvokeMashups(Map<String, Map<String, String>> valueMaps,
	Map<String, Element> mashupInputs) 
	throws WCMashupHelper.CannotBuildInputException, APIManager.XMLExceptionWrapper {

		populateMashupInputs(valueMaps, mashupInputs);
		
		return invokeMashups(mashupInputs);
	}

	/**
	 * Populates and invokes a set of mashups.
	 * 
	 * @param valueMaps
	 * @param mashupInputs
	 * @param mashupNSMap
	 * @return
	 * @throws CannotBuildInputException
	 * @throws XMLExceptionWrapper
	 */
	protected Map<String, Element>  populateAndInvokeMashups(Map<String, Map<String, String>> valueMaps,
	Map<String, Element> mashupInputs, Map<String, String> mashupNSMap) 
	throws WCMashupHelper.CannotBuildInputException, APIManager.XMLExceptionWrapper {

		populateMashupInputs(valueMaps, mashupInputs);
		
		return invokeMashups(mashupInputs, mashupNSMap);
	}
	
	/**
	 * Prepare input for all the Mashups specified by their mashupsIds
	 * 
	 * This method returns a map containing the mashupId and the corresponding input
	 * for the mashup. 
	 *   key = mashupId
	 *   value is the input
	 * @param mashupList 
	 * 	List of the mashup ID for which the method should create input 
	 * 
	 * @return Map<String,Element> inputs
	 * 
	 * @throws WCMashupHelper.CannotBuildInputException
	 * @throws XMLExceptionWrapper 
	 */
	protected Map<String, Element> prepareMashupInputs(
	Set<String> mashupList)
	throws WCMashupHelper.CannotBuildInputException, APIManager.XMLExceptionWrapper {
		return WCMashupHelper.prepareMashupInputs(getBindingCacheKey(),mashupList,
				bsStack, getWCContext());
	}
	
	/**
	 * Every Throwable, including errors, is caught and logged. It is then kept for
	 * getExecuteException and getExecuteErrorXML, and the result is ERROR instead of an exception.
	 */
	public String execute() {
		try {
			this.prepareAndInvokeMashups();
			return "success";
		} catch (Throwable t) {
			log.error("Error in prepareAndInvokeMashups invocation", t);
			executeException = t;
			return ERROR;
		}
	}
	
	public Throwable getExecuteException() {
		return executeException;
	}
	
	public YFCElement getExecuteErrorXML() {
		YFCElement returnValue = null;
		// The value is non-null only when execute failed with an XML exception wrapper. Other
		// failures give null.
		if ((executeException != null) && (executeException instanceof APIManager.XMLExceptionWrapper)) {
			returnValue = ((APIManager.XMLExceptionWrapper)executeException).getXML();
		}
		return returnValue;
	}

	/**
	 * Use this method to get a UtilBean instance associated with this action.
	 * @return this action's UtilBean.
	 */
	public UtilBean getUtilBean() {
		// The bean is created lazily and reused for the life of this action instance.
		if (utilBean == null) {
			this.utilBean = new UtilBean();
		}
		return this.utilBean;
	}
	
}
