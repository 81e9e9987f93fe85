/*
 * Looks up a preference value in two stages: first the user's UI state through the
 * getUserPreference mashup, then an organization rule through the getOrgPreference mashup. Before
 * either stage runs, the XML binding file is loaded once under a cache key. In each stage the
 * mashup input is built from the bindings evaluated against the context stack, some of its values
 * are overridden, the mashup is called and its output element is read. An exception in a stage is
 * logged and the lookup goes on, ending with an empty string when neither stage returns.
 */
package com.obbenor.webchannel.utilities;

import com.obbenor.webchannel.core.IWCContext;
import com.obbenor.webchannel.core.binding.IWCXmlBindingSource;
import com.obbenor.webchannel.core.binding.WCXmlBindingFactory;
import com.obbenor.webchannel.core.binding.WCXmlBindingHelper;
import com.yantra.yfc.core.YFCObject;

import java.util.HashSet;
import java.util.Map;
import java.util.Stack;

import org.apache.log4j.Logger;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * User Preference Util class. This class is used to retrieve user preferences
 * through mashups
 */
public class UserPreferenceUtil {
   // Logger
   private static final Logger log = Logger.getLogger(UserPreferenceUtil.class);
   private static final String XML_BINDING_FILE = "UserPreference_binding.xml";
   private static final String CACHE_KEY = "UserPreferenceUtil";
   private static final String EMPTY_STRING = "";
   private static final String GET_USER_PREFERENCE_MASHUP_ID = "getUserPreference";
   private static final String GET_ORG_PREFERENCE_MASHUP_ID = "getOrgPreference";

   /**
    * These path-like keys name values in the mashup input; putting a value under one of them
    * replaces whatever the bindings worked out for it.
    */
   private static final String GRD_RULE_SET_FIELD_NAME = "/Rules/@RuleSetFieldName";
   private static final String USR_UI_STATE_COMPONENT_NAME = "/UserUiState/@ComponentName";
   private static final String USR_UI_STATE_LOGINID = "/UserUiState/@Loginid";
   private static final String USR_UI_STATE_SCREEN_NAME = "/UserUiState/@ScreenName";
   private static final String USR_UI_STATE_APPLICATION_NAME = "/UserUiState/@ApplicationName";
   
   
   /**
    * Method to get the user preference 
    *
    * @param a_strPrefName String
    * @param a_wcContext IWCContext
    * @return String - the value of the user preference defined
    */
    public static String getUserPreference(String a_strPrefName,
                                           IWCContext a_wcContext )
    {   
       // Looks up the preference for the user who is logged in to this context.
       return getUserPreference(a_strPrefName, a_wcContext, a_wcContext.getLoggedInUserId()); 
    }
   
    public static String getUserPreference(String a_strPrefName,
                                           IWCContext a_wcContext, String a_loginid, String defaultValue)
    {   
       String retValue = getUserPreference(a_strPrefName, a_wcContext, a_loginid);
       // A not-found lookup comes back empty, so that case and any other void value are swapped
       // for defaultValue.
       if (YFCObject.isVoid(retValue)) {
           retValue = defaultValue;
       }
       return retValue; 
    }
   
    public static String getUserPreference(String a_strPrefName,
                                           IWCContext a_wcContext, String a_loginId)
    {
       // Stays empty and is returned when neither stage produces a value.
       String result  = EMPTY_STRING;
       
       if (log.isDebugEnabled()) {
           log.debug("Attempting to find value for preference" + a_strPrefName);
       }
       
       // The binding file is loaded only when the cache key has nothing yet; if loading fails, the
       // method returns empty at once and calls no mashup.
       if (!WCXmlBindingHelper.INSTANCE.isBindingInformationLoaded(CACHE_KEY )) {
           boolean isFileLoaded = WCXmlBindingHelper.INSTANCE.loadBindingInformation(CACHE_KEY , 
                                                                                     XML_BINDING_FILE, 
                                                                                     BusinessRuleUtil.class);
           if (!isFileLoaded) {
               StringBuffer sb = new StringBuffer();
               sb.append("Failed to load Xml binding file: ")
                 .append( XML_BINDING_FILE )
                 .append(" for cache key: ")
                 .append( CACHE_KEY );
              log.error(sb.toString());
              return EMPTY_STRING;
           }
       }

       // Prepare the binding context stacks
       Stack<IWCXmlBindingSource> ctxStack = WCXmlBindingFactory.getWCContextStack(a_wcContext);

       try
       {
           if (log.isDebugEnabled()) {
               log.debug("Trying to get from user ui state list");
           }
           Map<String, Element> inputMap = null;
           Map<String, Element> outputMap = null;
           // Get all the mashup inputs
           HashSet<String> mashupIds = new HashSet<String>();
           mashupIds.add(GET_USER_PREFERENCE_MASHUP_ID);
           inputMap = WCMashupHelper.getMashupInputs(mashupIds, a_wcContext);
   
           Map<String, Map<String, String>> valueMapinput = WCMashupHelper.evaluateMashupBindings(CACHE_KEY, 
                                                       inputMap, ctxStack,
                                                       a_wcContext);
           
           //Get element needed 
           Map<String, String> valuemapForPrefName = valueMapinput.get(GET_USER_PREFERENCE_MASHUP_ID);
           
           // Puts the preference name in as the component name and the given login, and fixes the
           // screen and application names, so the query matches this user's state for this
           // preference.
           valuemapForPrefName.put(USR_UI_STATE_COMPONENT_NAME, a_strPrefName);
           valuemapForPrefName.put(USR_UI_STATE_LOGINID, a_loginId);
           valuemapForPrefName.put(USR_UI_STATE_SCREEN_NAME, "Webchannel");
           valuemapForPrefName.put(USR_UI_STATE_APPLICATION_NAME, "swc");
           
           // Must come after the puts above, because this step writes the value map into the input
           // elements and the overrides only reach the mashup through it.
           WCMashupHelper.populateMashupInputs(valueMapinput, inputMap, a_wcContext);
           // Invoke the mashups        
           outputMap = WCMashupHelper.invokeMashups(inputMap,a_wcContext);
           
           Element output = outputMap.get(GET_USER_PREFERENCE_MASHUP_ID);
           if(output != null)
           {
               // Reads the Definition attribute of the UserUiState that the path finds in the
               // list.
               Node prefAttribute = XMLUtilities.evaluatePath(output, "//UserUiStateList/UserUiState/@Definition");
               if (prefAttribute != null) {
                   result = prefAttribute.getNodeValue();
               }
               // An empty value or "DEFAULT" does not count as a user setting, so the lookup falls
               // through to the organization rules.
               if (!YFCObject.isVoid(result) && !YFCObject.equals(result, "DEFAULT")) {
                   if (log.isDebugEnabled()) {
                       log.debug("Found in user ui state list. " + "Value = " + result);
                   }
                   return result;
               }
           }
           if (log.isDebugEnabled()) {
               log.debug("Not Found in user ui state list.");
           }           
       } 
       catch (Exception ex)
       {
           // A failure here is logged, and the organization stage still runs.
           log.error(ex.getMessage(), ex);
       }
       
       try 
       {
           if (log.isDebugEnabled()) {
               log.debug("Trying to get in rule detail list.");
           }
           Map<String, Element> inputMap = null;
           Map<String, Element> outputMap = null;
         
           // Get all the mashup inputs
           HashSet<String> mashupIds = new HashSet<String>();
           mashupIds.add(GET_ORG_PREFERENCE_MASHUP_ID);
           inputMap = WCMashupHelper.getMashupInputs(mashupIds, a_wcContext);
   
           Map<String, Map<String, String>> valueMapinput = WCMashupHelper.evaluateMashupBindings(CACHE_KEY, 
                                                       inputMap, ctxStack,
                                                       a_wcContext);                   
           //Get element needed 
           Map<String, String> valuemapForRuleName = valueMapinput.get(GET_ORG_PREFERENCE_MASHUP_ID);
           // The preference name becomes the rule set field name to look up.
           valuemapForRuleName.put(GRD_RULE_SET_FIELD_NAME, a_strPrefName);
           WCMashupHelper.populateMashupInputs(valueMapinput, inputMap, a_wcContext);
           // Invoke the mashups        
           outputMap = WCMashupHelper.invokeMashups(inputMap,a_wcContext);
           
           Element output = outputMap.get(GET_ORG_PREFERENCE_MASHUP_ID);
           
           if(output != null)
           {
               // Returned as is, even when empty; by the DOM standard, a missing attribute reads
               // as an empty string.
               result = output.getAttribute("RuleSetValue");
               if (log.isDebugEnabled()) {
                   log.debug("Found in rule detail list." + " value = " + result);
               }
               return result;
           }
       } 
       catch (Exception ex)
       {
           log.error(ex.getMessage(), ex);
       }
       if (log.isDebugEnabled()) {
           log.debug("Couldn't find value for user preference. Returning default value.");
       }
       // Usually empty here, but if the second stage throws after the first has read a value such
       // as "DEFAULT", that value is what gets returned.
       return result;
    }
 }
