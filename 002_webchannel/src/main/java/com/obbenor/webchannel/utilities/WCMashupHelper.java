package com.obbenor.webchannel.utilities;

import com.obbenor.framework.utils.SCXmlUtils;
import com.obbenor.ui.web.framework.context.SCUIContext;
import com.obbenor.ui.web.framework.helpers.SCUIMashupHelper;
import com.obbenor.ui.web.framework.mashup.SCUIMashupMetaData;
import com.obbenor.ui.web.framework.mashup.SCUIMashupRegistry;
import com.obbenor.ui.web.platform.handlers.SCUIXAPIMashupLeaf;
import com.obbenor.ui.web.platform.handlers.SCUIXAPIMashupLeafMetaData;
import com.obbenor.ui.web.platform.utils.SCUIXAPIMashupUtils;
import com.obbenor.webchannel.core.IWCContext;
import com.obbenor.webchannel.core.binding.IWCXmlBindingSource;
import com.obbenor.webchannel.core.binding.WCXmlBindingEntry;
import com.obbenor.webchannel.core.binding.WCXmlBindingEntryEvaluator;
import com.obbenor.webchannel.core.binding.WCXmlBindingHelper;
import com.yantra.yfc.ui.backend.util.APIManager.XMLExceptionWrapper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.Stack;

import javax.xml.xpath.XPathConstants;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class WCMashupHelper {

	private static final Logger log = Logger.getLogger(WCMashupHelper.class);	
	
	/**
	 * Adding a dedicated logger for the mashups invocation, it serves to troubleshoot
	 * the aggregated mashup call. Change to Debug to see the input and output of all
	 * mashup invocations, including all child mashups.
	 */
	private static final Logger mashupWrapperLog = Logger.getLogger("com.obbenor.webchannel.utilities.MashupWrapper");
	
	private static final String XPATH_FOR_MASHUP_INPUT = "API/Input/*[1]";
	private static final String XPATH_FOR_MASHUP_REF = "mashupRef";
	private static final String XPATH_FOR_MASHUP_API = "API";
	
	// if set to true we use a single XML doc containing all the mashup calls at the 
	// execution time.
	// if set to false we will loop all calls and just execute them one by one
	private static final boolean AGGREGATE_MASHUP_INVOCATION = true;
	
	/**
	 * Mashups will throw this exception if for some reason mashup input
	 * cannot be populated.
	 * 
	 */
	public static class CannotBuildInputException extends Exception {

		public CannotBuildInputException() {
			super();
		}
		
		/**
		 * @param msg
		 * @param cause
		 */
		public CannotBuildInputException(String msg, Throwable cause) {
			super(msg, cause);
		}
		
		/**
		 * @param msg
		 */
		public CannotBuildInputException(String msg) {
			super(msg);
		}
		
		/**
		 * @param cause
		 */
		public CannotBuildInputException(Throwable cause) {
			super(cause);
		}
	}
	/**
	 * Get the "API" element from the Mashup definition
	 * @param mashupid
	 * @param wcCtx
	 * @return
	 */
	@Deprecated
	public static Element getMashupAPI(String mashupid, IWCContext wcCtx) throws CannotBuildInputException {
		return getMashupAPI(mashupid, wcCtx.getSCUIContext());
	}	
	/**
	 * @Deprecated Not accurate and should be replaced by {@link #getMashupInput(String, IWCContext)}
	 * @param mashupid
	 * @param scuiCtx
	 * @return
	 */
	@Deprecated
	public static Element getMashupAPI(String mashupid, SCUIContext scuiCtx) throws CannotBuildInputException {
		try {
			SCUIMashupRegistry reg = SCUIMashupHelper.getMashupRegistry(scuiCtx);
			SCUIMashupMetaData metaData = reg.getMashupMetaData(mashupid);
			Element mashup = metaData.getMashupElement();
			// Returns the API element of the live registry definition with no copy, so changes
			// made by callers are written into the shared mashup metadata.
			Element api = (Element) XMLUtilities.evaluateXPath(XPATH_FOR_MASHUP_API, mashup, XPathConstants.NODE);
			return api;
		} catch (Throwable ex) {
			String errMsg = "Exception while trying to build input xml for mashup: " + mashupid;
			log.error(errMsg);
			throw new CannotBuildInputException(errMsg, ex);
		}
	}
	/**
	 * 
	 * @Deprecated Not Accurate and required to be replaced by {@link #getMashupInput(String, IWCContext)}
	 * @param mashupid
	 * @param valueMap
	 * @param wcCtx
	 * @return
	 * @throws CannotBuildInputException
	 */
	@Deprecated
	public static Element getMashupAPI(String mashupid, Map<String, String> valueMap, IWCContext wcCtx) throws CannotBuildInputException {		
		return getMashupAPI(mashupid, valueMap, wcCtx.getSCUIContext());
	}
	/**
	 * Get the instance of Mashup input and set the text values of the elements using the passed in map with 
	 * key as XPATH and value as the actual value
	 * @Deprecated Not Accurate. Should be replaced by {@link #getMashupInput(String, IWCContext)}
	 * @param mashupid
	 * @param valueMap
	 * @param scuiCtx
	 * @return
	 */
	@Deprecated
	public static Element getMashupAPI(String mashupid, Map<String, String> valueMap, SCUIContext scuiCtx) throws CannotBuildInputException {
		try {
			Element input = SCXmlUtils.getCopy(getMashupAPI(mashupid, scuiCtx));

			Set<Entry<String, String>> entrySet = valueMap.entrySet();
			for(Entry<String, String> e : entrySet) {
				String xpath = e.getKey();
				String value = e.getValue();
				// No null check is done here, so an XPath that matches nothing throws
				// NullPointerException and is reported as CannotBuildInputException.
				Node node = (Node) XMLUtilities.evaluateXPath(xpath, input, XPathConstants.NODE);
				node.setTextContent(value);
			}
			return input;
		} catch (CannotBuildInputException cbie) {
			throw cbie;
		} catch (Throwable ex) {
			String errMsg = "Exception while trying to build and populate xml for mahsup: " + mashupid;
			log.error(errMsg);
			throw new CannotBuildInputException(errMsg, ex);
		}
	}
	/**
	 * Helper to get the mashup input document from the Mashup regqistry. The logic figures out the input document based on the mashup api template.
	 * If the input is missing and a mashupref node is present, a lookup is done against the referenced mashup id.
	 * @param mashupid
	 * @param wcCtx
	 * @return
	 * @throws CannotBuildInputException
	 */
	public static Element getMashupInput(String mashupid, IWCContext wcCtx) throws CannotBuildInputException {
		return getMashupInput(mashupid, wcCtx.getSCUIContext());
	}
	/**
	 * Helper to get the mashup input document from the Mashup regqistry. The logic figures out the input document based on the mashup api template.
	 * If the input is missing and a mashupref node is present, a lookup is done against the referenced mashup id.
	 * @param mashupid
	 * @param scuiCtx
	 * @return
	 * @throws CannotBuildInputException
	 */
	public static Element getMashupInput(String mashupid, SCUIContext scuiCtx) throws CannotBuildInputException {
		try {
			SCUIMashupRegistry reg = SCUIMashupHelper.getMashupRegistry(scuiCtx);
			SCUIMashupMetaData metaData = reg.getMashupMetaData(mashupid);
			Element mashup = metaData.getMashupElement();
			Element input = (Element) XMLUtilities.evaluateXPath(XPATH_FOR_MASHUP_INPUT, mashup, XPathConstants.NODE);
			Element newInput = null;
			// A mashup whose definition has no API/Input child falls back to the first input child
			// of the mashup named by its mashupRef id; only one level of reference is followed.
			if(input == null) {
				// Is null, so check mashupref id
				if(log.isDebugEnabled()) {
					log.debug("getMashupInput - input is null checking mashupref...");
				}
				Element mashupRef = (Element) XMLUtilities.evaluateXPath(XPATH_FOR_MASHUP_REF, mashup, XPathConstants.NODE);
				if(mashupRef != null) {
					String mashupRefID = mashupRef.getAttribute("id");
					if(log.isDebugEnabled()) {
						log.debug("getMashupInput - input is null and mashupRef id=" + mashupRefID);
					}
					// getAttribute returns an empty string, not null, for a missing attribute, so
					// an absent id still reaches the registry lookup.
					if(mashupRefID != null) {
						SCUIMashupMetaData metaDataRef = reg.getMashupMetaData(mashupRefID);
						Element mashupForRef = metaDataRef.getMashupElement();
						// A null metaDataRef would throw before this check and end up in the
						// generic catch below as CannotBuildInputException.
						if(mashupForRef != null) {
							input = (Element) XMLUtilities.evaluateXPath(XPATH_FOR_MASHUP_INPUT, mashupForRef, XPathConstants.NODE);
						} else {
							log.error("mashup definition for mashupRef " + mashupRefID + " not found");
						}
					}
				} else {
					if(log.isDebugEnabled()) {
						// Logged at info level but guarded by the debug check, so it appears only
						// when debug is enabled.
						log.info("getMashupInput - input is null and no mashupRef!");
					}
				}
			}
			// Always return a new input so that the original mashup metadata cache
			//       cannot be tampered with.
			newInput = SCXmlUtils.getCopy(input);
			return newInput;
		} catch (Throwable ex) {
			String errMsg = "Exception while trying to build input xml for mashup: " + mashupid;
			log.warn(errMsg, ex);
			throw new CannotBuildInputException(errMsg, ex);
		}
	}
	/**
	 * Get the map of key = mashupid and the value being the mashup input element
	 * @param mashupIds
	 * @param wcCtx
	 * @return
	 * @throws CannotBuildInputException
	 */
	public static Map<String,Element> getMashupInputs(Set<String> mashupIds, IWCContext wcCtx) throws CannotBuildInputException {
		return getMashupInputs(mashupIds, wcCtx.getSCUIContext());
	}
	/**
	 * Get the map of key = mashupid and the value being the mashup input element
	 * @param mashupIds
	 * @param scuiCtx
	 * @return
	 * @throws CannotBuildInputException
	 */
	public static Map<String,Element> getMashupInputs(Set<String> mashupIds, SCUIContext scuiCtx) throws CannotBuildInputException {
		// LinkedHashMap keeps the iteration order of the given set, which later fixes the order in
		// which inputs are evaluated, populated and invoked.
		Map<String,Element> retMap = new LinkedHashMap<String,Element>();
		for (Iterator<String> iterator = mashupIds.iterator(); iterator.hasNext();) {
			String mashupId = (String) iterator.next();
			// The first id that fails stops the loop, and the exception carries no partial map.
			Element mashupInput = getMashupInput(mashupId, scuiCtx);
			retMap.put(mashupId, mashupInput);
		}
		return retMap;
	}
	/**
	 * 
	 * Utility to get the mashup input element set with xpath and values.
	 * 
	 * @param mashupid The mashup id
	 * @param valueMap A String map of XPATH and value. shipment/@shipmentNo='1' is the right way to mention the section/subsection 
	 * @param wcCtx The IWCContext instance
	 * @return The mashup input element that is populated with values as passed in
	 * @throws CannotBuildInputException Exception if the mashup input cannot be built with values
	 */
	public static Element getMashupInput(String mashupid, Map<String, String> valueMap, IWCContext wcCtx) throws CannotBuildInputException {
		return getMashupInput(mashupid, valueMap, wcCtx.getSCUIContext());
	}

	/**
	 * 
	 * Utility to get the mashup input element set with xpath and values.
	 * 
	 * @param mashupid The mashup id
	 * @param valueMap A String map of XPATH and value. shipment/@shipmentNo='1' is the right way to mention the section/subsection
	 * @param scuiCtx The SCUIContext instance
	 * @return The mashup input element that is populated with values as passed in
	 * @throws CannotBuildInputException Exception if the mashup input cannot be built with values
	 */
	public static Element getMashupInput(String mashupid, Map<String, String> valueMap, SCUIContext scuiCtx) throws CannotBuildInputException {
		try {
			Element input = getMashupInput(mashupid, scuiCtx);
			populateMashupInput(input, valueMap, scuiCtx);
			return input;
		} catch (CannotBuildInputException cbie) {
			throw cbie;
		} catch (Throwable ex) {
			String errMsg = "Exception while trying to build and populate xml for mahsup: " + mashupid;
			log.warn(errMsg, ex);
			throw new CannotBuildInputException(errMsg, ex);
		} 
	}
	/**
	 * 
	 * Populate the mashup input element with xpath and values. If the XPATH refers to an
	 * xpath with a predicate like [@shipmentNo='1'], the node may not be created, e.g. for
	 *   - <Shipment shipmentNo="1" distrubutionId="DS" />
	 *   - <ShipmentNo>1</ShipmentNo>
	 *   as compile xpath cannot resolve the predicate, the right choice for elements is to use the shipment/ShipmentNo
	 * @param mashupInput The mashup input element
	 * @param valueMap The map of XPATH to its value to be populated to the element
	 * @param ctx The SCUIContext
	 * @throws CannotBuildInputException Exception if the elemnt cannot be populated
	 */
	public static void populateMashupInput(Element mashupInput, Map<String, String> valueMap, SCUIContext ctx) 
		throws CannotBuildInputException 
	{
		try {
			Set<Entry<String, String>> entrySet = valueMap.entrySet();
			for(Entry<String, String> e : entrySet) {
				String xpath = e.getKey();
				String value = e.getValue();
				// Null values are skipped rather than set, which leaves the template's default in
				// place instead of clearing it.
				if(value == null) {
					if(log.isDebugEnabled()) {
						log.debug("Xpath value is null. Not populating xpath : " + xpath);
					}
					// Skipping also means no node is created for this XPath, so a null value never
					// causes the "Can't evaluate" failure.
					continue;
				}
				if(log.isDebugEnabled()) {
					log.debug("Setting value : " + value + " for XPATH expr: " + xpath);
				}
				Node node = (Node) XMLUtilities.evaluateXPath(xpath, mashupInput, XPathConstants.NODE);
				if(node == null) {
					// Plan B
					// The node was still not found, so try to conform to the XPATH and the try to get the node
					if(log.isDebugEnabled()) {
						log.debug("*** EXPANDING to XPATH expr: " + xpath);
					}
					// A predicate such as [@shipmentNo='1'] cannot be built by conforming, so
					// failure is only logged here and the re-evaluation below decides whether the
					// entry is fatal.
					if(!XMLUtilities.conformToXPATH(mashupInput, xpath)) {
						log.warn("Cannot conform element: " + mashupInput + " to XPATH: " + xpath);
					}
					// This second lookup uses XMLUtilities.evaluate rather than evaluateXPath,
					// which was used for the first attempt.
					node = (Node) XMLUtilities.evaluate(xpath, mashupInput, XPathConstants.NODE);
				}
				// Any XPath that resolves to no node, even after conforming, aborts the whole
				// population with CannotBuildInputException; entries already set on the element
				// stay set.
				if(node == null) {
					String msg = "Can't evaluate XPath expr: " + xpath;
					log.warn(msg);
					throw new CannotBuildInputException(msg);
				} else {
					// The value is deformatted by node name before setting, so locale-formatted
					// input is turned back into the stored form; the text content is set, so keys
					// may point at elements, attributes or text nodes.
					String deformattedString = WCDataDeFormatHelper.getDeformattedString(node.getNodeName(), value, ctx);
					node.setTextContent(deformattedString);
				}
			}
		} catch (CannotBuildInputException cbie) {
			throw cbie;
		} catch (Throwable ex) {
			String errMsg = "Exception while trying to populate the mashup xml";
			log.warn(errMsg, ex);
			throw new CannotBuildInputException(errMsg, ex);
		}
	}
	/**
	 * Given a mashup id and the value set, prepare and invoke the mashupId
	 * @param mashupId
	 * @param valueMap
	 * @param scuiCtx
	 * @return
	 * @throws CannotBuildInputException
	 * @throws XMLExceptionWrapper
	 */
	protected Element prepareAndInvokeMashup(String mashupId, Map<String, String> valueMap, SCUIContext scuiCtx) throws CannotBuildInputException, XMLExceptionWrapper {
		// Input building errors surface as CannotBuildInputException before any call is made.
		Element input = WCMashupHelper.getMashupInput(mashupId, valueMap, scuiCtx);
		return (Element) invokeMashup(mashupId, input, scuiCtx);				
	}
	
	/**
	 * Given a mashup id and the value set, prepare and invoke the mashupId
	 * @param mashupId
	 * @param valueMap
	 * @param wcCtx
	 * @return
	 * @throws CannotBuildInputException
	 * @throws XMLExceptionWrapper
	 */
	protected Element prepareAndInvokeMashup(String mashupId, Map<String, String> valueMap, IWCContext wcCtx) throws CannotBuildInputException, XMLExceptionWrapper {
		return prepareAndInvokeMashup(mashupId, valueMap, wcCtx.getSCUIContext());
	}
	/**
	 * Wrapper method to log the actual invocation of the mashup. Can be used to take performance hits
	 * at a mashup level.
	 * 
	 * @param mashupId
	 * @param input
	 * @param uiContext
	 * @return
	 */
	public static Object invokeMashup(String mashupId, Object input, SCUIContext uiContext) {
		Object returnValue=null;
		StopWatch stopWatch = new StopWatch();
		try {
			if (log.isDebugEnabled()) log.debug("> invokeMashup, mashupId=" + mashupId);
			//  turn ON "com.obbenor.webchannel.utilities.MashupWrapper" logger for enhanced logging 
			if (mashupWrapperLog.isDebugEnabled()) {
				mashupWrapperLog.debug("> invokeMashup, mashupId=" + mashupId);
				mashupWrapperLog.debug("invokeMashup, input=" + mashupInputToString(input));				
			}
			// Timing starts after the debug logging so that serializing the input is not counted
			// in the measured duration.
			stopWatch.startClick();
			returnValue = SCUIMashupHelper.invokeMashup(mashupId, input, uiContext);
		}
		finally {
			// Runs even when the call throws, so failed invocations are also timed and logged; if
			// startClick was never reached the delta comes from an unstarted watch.
			long delta = stopWatch.stopClick();
			if (log.isInfoEnabled()) log.info("< invokeMashup, mashupId=" + mashupId + ", " + delta + "ms" );
			//  turn ON "com.obbenor.webchannel.utilities.MashupWrapper" logger for enhanced logging 
			if (mashupWrapperLog.isDebugEnabled()) mashupWrapperLog.debug("< invokeMashup, mashupId=" + mashupId);
		}
		return returnValue;
	}

	/**
	 * Helper method that runs the mashup w/ the application id
	 * 
	 * @param mashupId
	 * @param applicationId
	 * @param input
	 * @param uiContext
	 * @return
	 */
	public static Object invokeMashup(String mashupId, String applicationId, Object input, SCUIContext uiContext) {
		Object returnValue = null;
		StopWatch stopWatch = new StopWatch();
		try {
			if (log.isDebugEnabled()) log.debug("> invokeMashup, mashupId=" + mashupId);
			// turn ON "com.obbenor.webchannel.utilities.MashupWrapper" logger for enhanced logging 
			if (mashupWrapperLog.isDebugEnabled()) {
				mashupWrapperLog.debug("> invokeMashup, mashupId=" + mashupId);
				mashupWrapperLog.debug("invokeMashup, input=" + mashupInputToString(input));
			}
			stopWatch.startClick();
			returnValue = SCUIMashupHelper.invokeMashup(mashupId, applicationId, input, uiContext);
		} finally {
			long delta = stopWatch.stopClick();
			if (log.isInfoEnabled()) log.info("< invokeMashup, mashupId=" + mashupId + ", " + delta + "ms");
			// turn ON "com.obbenor.webchannel.utilities.MashupWrapper" logger for enhanced logging 
			if (mashupWrapperLog.isDebugEnabled()) {
				mashupWrapperLog.debug("< invokeMashup, mashupId=" + mashupId);
			}
		}
		return returnValue;
	}
	
	/**
	 * The logger for mashup calls calls this method to format the input 
	 * to be logged correctly 
	 * 
	 * @param input
	 * @return
	 */
	private static String mashupInputToString(Object input) {
		String msg = null;
		if (input == null){
			msg = "mashupInputToString: input object is null";
			log.warn(msg);
			return msg;
		}
		
		// Non-element inputs are still logged through toString but with a warning, since only
		// elements can be serialized as a document.
		if (! (input instanceof Element) ) {
			log.warn("mashupInputToString: input NOT instanceof Element");
			return input.toString();
		}
		
		Document document = ((Element)input).getOwnerDocument();
		if (document == null) {
			msg = "mashupInputToString: getOwnerDocument is null"; 
			log.warn(msg);
			return msg;
		}

		// The whole owner document is serialized, so for an element inside a larger document the
		// log shows more than the mashup input.
		String str = XMLUtilities.getXMLDocString(document);
		
		return str;
	}
		
	/**
	 * This will prepare all the mashup input elements
	 * @param cacheKey The key that will help to localize the cached XML bindings for the mashup
	 * @param mashupIds The set of mashup ids that will be prepared
	 * @param bStack The stack containing all the XML binding sources
	 * @param wcCtx The IWCContext
	 * @return The mashup id->Element map of all the mashup ids and the Element
	 * @throws CannotBuildInputException
	 * @throws XMLExceptionWrapper
	 */
	public static Map<String,Element> prepareMashupInputs(String cacheKey, Set<String> mashupIds, Stack<IWCXmlBindingSource> bStack, IWCContext wcCtx) throws CannotBuildInputException, XMLExceptionWrapper {
		if(log.isDebugEnabled()) {
			log.debug(" > prepareMashupInputs");
		}
		// Create the mashup input elements
		Map<String,Element> mashupInputs = WCMashupHelper.getMashupInputs(mashupIds, wcCtx);
		// Evaluate the xml document mappings
		Map<String,Map<String,String>> valueMaps = evaluateMashupBindings(cacheKey, mashupInputs, bStack, wcCtx);
		// Populate the input documents with the value
		populateMashupInputs(valueMaps, mashupInputs, wcCtx);
		// This exit message uses the same ">" marker as the entry message, so entry and exit lines
		// look alike in the log.
		if(log.isDebugEnabled()) {
			log.debug(" > prepareMashupInputs");
		}
		return mashupInputs;
	}
	
	/**
	 * Given all the parameters, this api will prepare the input elements and invoke the mashups. The return value is a map
	 * of the mashup id to the output element
	 * @param cacheKey The key to be used to store/lookup the XML bindings from the cache
	 * @param mashupIds The mashup ids that are to be executed. The output element can be looked up based on the keys. The logic uses the actual mashup id as the key.
	 * @param bStack The stack of all possible xml document binding sources
	 * @param wcCtx The IWCContext instance
	 * @return The mashup id->Element map
	 * @throws CannotBuildInputException
	 * @throws XMLExceptionWrapper
	 */
	public static Map<String,Element> prepareAndInvokeMashups(String cacheKey, Set<String> mashupIds, Stack<IWCXmlBindingSource> bStack, IWCContext wcCtx) throws CannotBuildInputException, XMLExceptionWrapper {
		// Inputs are fully built and populated before any mashup runs, so a binding failure means
		// no mashup is invoked.
		Map<String,Element> mashupInputs = prepareMashupInputs(cacheKey, mashupIds, bStack, wcCtx);
		// Execute all mashups
		return invokeMashups(mashupInputs, wcCtx);
	}
	
	/**
	 * Given all the parameters, this api will prepare the input elements and invoke the mashups. The return value is a map
	 * of the output key to the output element
	 * @param cacheKey The key to be used to store/lookup the XML bindings from the cache
	 * @param mashupNSMap The map of mashup ids that are to be executed to the key under which their output is returned. If no key is given, the mashup id is used as the key.
	 * @param bStack The stack of all possible xml document binding sources
	 * @param wcCtx The IWCContext instance
	 * @return The output key->Element map
	 * @throws CannotBuildInputException
	 * @throws XMLExceptionWrapper
	 */
	public static Map<String,Element> prepareAndInvokeMashups(String cacheKey, Map<String,String> mashupNSMap, Stack<IWCXmlBindingSource> bStack, IWCContext wcCtx) throws CannotBuildInputException, XMLExceptionWrapper {
		// Get all the mashup ids
		Set<String> mashupIds = mashupNSMap.keySet();
		// Create the mashup input elements
		Map<String,Element> mashupInputs = WCMashupHelper.getMashupInputs(mashupIds, wcCtx);
		// Evaluate the xml document mappings
		Map<String,Map<String,String>> valueMaps = evaluateMashupBindings(cacheKey, mashupInputs, bStack, wcCtx);
		// Populate the input documents with the value
		populateMashupInputs(valueMaps, mashupInputs, wcCtx);

		// Unlike the set-based variant, outputs here are keyed by the values in mashupNSMap,
		// falling back to the mashup id when a value is null.
		return invokeMashups(mashupInputs, mashupNSMap, wcCtx);
	}
	
	/**
	 * Given all the mashup ids and the stack of source binding documents, look up the mashupId using the cacheKey and the mashupId. The return value will be
	 * a map where the mashup id is the key and the value is a String Map will all the XPATH as key and the actual values as computed with the xml document
	 * binding sources as value
	 * @param cacheKey The key to be associated with the instance so that the cached instances can be looked up
	 * @param mashupInputs The map of mashup id to corresponding mashup input element
	 * @param bStack The Binding source stack
	 * @param wcCtx IWCContext instance
	 * @return The mashup id to map of xpath and its coresponding value
	 * @throws CannotBuildInputException
	 */
	public static Map<String, Map<String,String>> evaluateMashupBindings(String cacheKey, Map<String,Element> mashupInputs, Stack<IWCXmlBindingSource> bStack, IWCContext wcCtx) throws CannotBuildInputException {
		Set<String> mashupIds = mashupInputs.keySet();
		// Get all the binding entries for all the mashups
		Map<String, List<WCXmlBindingEntry>> beMap = WCXmlBindingHelper.INSTANCE.getBindingEntries(cacheKey, mashupIds);
		
		return evaluateXmlBindingEntries(beMap, mashupInputs, bStack);
	}
	
	/**
	 * Populates all the mashup input elements with their corresponding values as in the valueMaps
	 * @param valueMaps The mapping of the mashup's xpath and value as map with mashup id as key
	 * @param mashupInputs The map of mashup id to Element map
	 * @param wcCtx The IWCContext instance
	 * @throws CannotBuildInputException
	 */
	public static void populateMashupInputs(Map<String,Map<String,String>> valueMaps, Map<String,Element> mashupInputs, IWCContext wcCtx) throws CannotBuildInputException {
		if(log.isDebugEnabled()) {
			log.debug(" > populateMashupInputs");
		}
		// Only ids that have binding values are populated; an input missing from mashupInputs
		// reaches populateMashupInput as null and fails inside it, surfacing as
		// CannotBuildInputException.
		Set<String> mashupIds = valueMaps.keySet();
		for (Iterator<String> iterator = mashupIds.iterator(); iterator.hasNext();) {
			String _mashupId = iterator.next();
			Element mashupInput = mashupInputs.get(_mashupId);
			Map<String,String> valueMap = valueMaps.get(_mashupId);
			// Populate the mashup input from the value map	
			populateMashupInput(mashupInput, valueMap, wcCtx.getSCUIContext());
		}
		if(log.isDebugEnabled()) {
			log.debug(" < populateMashupInputs");
		}
	}
	
	/**
	 * Invoke all the mashups in the inputs map. The logic internally uses the SCUIXAPIMashupUtils to invoke multiple 
	 * mashups in one shot so that it is done as an aggregated mashup call.
	 * @param mashupInputs The map of mashup id to Element map
	 * @param wcCtx The IWCContext instance
	 * @return The map of mashup id to the obtained output element
	 * @throws CannotBuildInputException 
	 * @throws XMLExceptionWrapper
	 */
	public static Map<String,Element> invokeMashups(Map<String,Element> mashupInputs, IWCContext wcCtx) 
		throws CannotBuildInputException, XMLExceptionWrapper 
	{
		// An empty key map makes every output keyed by its own mashup id.
		return invokeMashups(mashupInputs, new LinkedHashMap<String,String>(), wcCtx);
	}
	/**
	 * Invoke all the mashups in the inputs map. The logic internally uses the SCUIXAPIMashupUtils to invoke multiple 
	 * mashups in one shot so that it is done as an aggregated mashup call.
	 * @param mashupInputs The map of mashup id to Element map
	 * @param mashupIdToOutputKeyMap The map of mashupId->key so that the mashup output can be keyed on the key instead of the constant mashup id
	 * @param wcCtx The IWCContext instance
	 * @return The map of mashup id to the obtained output element
	 * @throws CannotBuildInputException 
	 * @throws XMLExceptionWrapper
	 */
	public static Map<String,Element> invokeMashups(Map<String,Element> mashupInputs, Map<String,String> mashupIdToOutputKeyMap, IWCContext wcCtx) 
		throws CannotBuildInputException, XMLExceptionWrapper 
	{
		if(log.isDebugEnabled()) {
			log.debug(" > invokeMashups");
		}
		Map<String,Element> retMap = new LinkedHashMap<String,Element>();
		
		Set<String> mashupIds = mashupInputs.keySet();
		// Multi-call aggregation applies only when the id count is not exactly one, so an empty
		// set also goes through invokeMultiXAPICall with an empty leaf list and yields an empty
		// map; a single mashup takes the one-by-one branch, which logs and times it through
		// invokeMashup.
		if(AGGREGATE_MASHUP_INVOCATION && mashupIds.size() != 1 /* We can actually handle this scenario by invoking the single API */) {
			ArrayList<SCUIXAPIMashupLeaf> mashupList = new ArrayList<SCUIXAPIMashupLeaf>();
			// if we're configured to aggregate more than one mashup call
			// create a list of SCUIXAPIMashupLeaf objects to pass to 
			// SCUIXAPIMashupUtils.invokeMultiXAPICall()
			for (Iterator<String> iterator = mashupIds.iterator(); iterator.hasNext();) {
				String _mashupId = iterator.next();
				Element mashupInput = mashupInputs.get(_mashupId);
				SCUIXAPIMashupLeaf leafMashup = createMashupLeaf(_mashupId, mashupInput, wcCtx);
				mashupList.add(leafMashup);
			}
			// invoke multiple mashups at a time
			if(log.isDebugEnabled()) {
				log.debug(" > calling SCUIXAPIMashupUtils.invokeMultiXAPICall");
			}
			StopWatch stopWatch = new StopWatch();
			stopWatch.startClick();
			// The null argument is passed through unchanged; outputs come back on each leaf rather
			// than as a return value, which is why the leaf list is read afterwards.
			SCUIXAPIMashupUtils.invokeMultiXAPICall(wcCtx.getSCUIContext(), null, mashupList);
			long duration = stopWatch.stopClick();
			if(log.isDebugEnabled()) {
				log.debug(" < SCUIXAPIMashupUtils.invokeMultiXAPICall, " + duration + " ms");
			}
			// Outputs are read in the same order as the input map, so retMap keeps the callers'
			// ordering.
			for (Iterator<SCUIXAPIMashupLeaf> iterator = mashupList.iterator(); iterator.hasNext();) {
				SCUIXAPIMashupLeaf mashup = iterator.next();
				// Output keys default to the mashup id, so two ids mapped to the same key in
				// mashupIdToOutputKeyMap leave only the later output in the returned map.
				String outputKey = mashupIdToOutputKeyMap.get(mashup.getMashupId());
				if(outputKey == null) {
					outputKey = mashup.getMashupId();
				}
				Element out = mashup.getOutputElement();
				// strip the <Output> node
				if (out != null && out.getTagName().equalsIgnoreCase("Output"))
					out = (Element) out.getFirstChild();
				retMap.put(outputKey, out);
			}
		} else {
			// invoke each mashup at a time
			for (Iterator<String> iterator = mashupIds.iterator(); iterator.hasNext();) {
				String _mashupId = iterator.next();
				Element mashupInput = mashupInputs.get(_mashupId);
				String outputKey = mashupIdToOutputKeyMap.get(_mashupId);
				if(outputKey == null) {
					outputKey = _mashupId;
				}
				// Each call goes through invokeMashup so it is timed and logged separately; a
				// failure in one stops the rest and returns nothing.
				retMap.put(outputKey, (Element) invokeMashup(_mashupId, mashupInput, wcCtx.getSCUIContext()));				
			}
		}
		if(log.isDebugEnabled()) {
			log.debug(" < invokeMashups");
		}
		return retMap;
	}
	/**
	 * Create a mashup leaf instance
	 * @param mashupId
	 * @param mashupInput
	 * @param wcCtx
	 * @return
	 */
	private static SCUIXAPIMashupLeaf createMashupLeaf(String mashupId, Element mashupInput, IWCContext wcCtx) {
		SCUIXAPIMashupLeaf mashupLeaf = new SCUIXAPIMashupLeaf();
		// Namespaces and endpoint come from the mashup's registry metadata, so only the input
		// element is taken from the caller.
		SCUIMashupMetaData mashupMetaData = SCUIXAPIMashupUtils.getMashupMetadata(wcCtx.getSCUIContext(), mashupId);
		String inputNS = SCUIXAPIMashupUtils.getInPutNS(mashupMetaData);
		String outputNS = SCUIXAPIMashupUtils.getOutPutNS(mashupMetaData);
		String endPoint = SCUIXAPIMashupUtils.getEndpoint(mashupMetaData);
		
		// Create the leaf meta data
		SCUIXAPIMashupLeafMetaData leafMashupMetaData = new SCUIXAPIMashupLeafMetaData(mashupId, inputNS, outputNS, endPoint, mashupMetaData);
		
		// Every leaf shares the caller's UI context, matching the context passed to
		// invokeMultiXAPICall.
		mashupLeaf.setUiContext(wcCtx.getSCUIContext());
		mashupLeaf.setInputElement(mashupInput);
		mashupLeaf.setLeafMetaData(leafMashupMetaData);
		
		return mashupLeaf;
	}
	
	/**
	 * Given the mashup xml binding entries and their corresponding mashup input elements, compute the
	 * document binding for the mashup against the corresponding mashup
	 * @param beMap The mashup id->binding entry map
	 * @param mashupInputs The mashupid->org.w3c.dom.Element mashup input map
	 * @param bStack The xml binding source stack
	 * @return The mashupid->String value Map with all keys as xpath
	 */
	private static Map<String, Map<String,String>> evaluateXmlBindingEntries(Map<String, List<WCXmlBindingEntry>> beMap, Map<String,Element> mashupInputs, Stack<IWCXmlBindingSource> bStack) {
		Map<String, Map<String,String>> retMap = new LinkedHashMap<String, Map<String,String>>();
		
		// Only mashups that have binding entries get a value map; a mashup without any keeps its
		// unpopulated template input.
		Set<String> mashupIdList = beMap.keySet();
		// One evaluator over the whole binding stack is shared by every mashup in this call.
		WCXmlBindingEntryEvaluator evaluator = new WCXmlBindingEntryEvaluator(bStack);
		for (Iterator<String> iterator = mashupIdList.iterator(); iterator.hasNext();) {
			String _mashupId = iterator.next();
			List<WCXmlBindingEntry> bEntries = beMap.get(_mashupId);
			Element _mashupInput = mashupInputs.get(_mashupId);
			retMap.put(_mashupId, evaluator.evaluate(bEntries, _mashupInput));
		}
		
		return retMap;
	}
}
