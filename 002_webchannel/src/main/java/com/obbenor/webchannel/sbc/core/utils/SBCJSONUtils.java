/*
 * Converts XML produced during a request into JSON text for screens. getJSONFromElementMap
 * hand-assembles an object literal from a map of named elements, converting each value with the
 * request's UI context. The getJSONFromXML and getJSONObjectFromXML overloads resolve that context
 * from the servlet request and response and delegate to SCUIJSONUtils. formatForTree reads a JSON
 * list from the sbctreeloader parameter; for each entry it takes an element stored in the UI
 * context, walks a slash-separated path into its JSON form and collects the result under the
 * path's last segment.
 */
package com.obbenor.webchannel.sbc.core.utils;

import com.obbenor.ui.web.framework.context.SCUIContext;
import com.obbenor.ui.web.framework.utils.SCUIContextHelper;
import com.obbenor.ui.web.framework.utils.SCUIJSONUtils;
import com.obbenor.ui.web.framework.utils.SCUIUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class SBCJSONUtils{

	/**
	 * The result is brace-wrapped with unquoted names, as in { a : {...}, b : {...}}, and names
	 * follow the HashMap's iteration order.
	 */
	public static String getJSONFromElementMap(HashMap map, SCUIContext uiContext) {
		StringBuffer sbuff = new StringBuffer();
		sbuff.append("{");
		convertMapToJSON(map, sbuff, uiContext);
		sbuff.append("}");
		return sbuff.toString();
	}

	private static void convertMapToJSON(HashMap map, StringBuffer sb, SCUIContext uiContext) {

		Set set = map.keySet();
		Iterator itr = set.iterator();
		while (itr.hasNext()) {
			String key = (String)itr.next();
			Element elem = (Element)map.get(key);
			// last is computed before the entry is written so convertMapEntryToJSON can leave off
			// the trailing comma.
			boolean last = !itr.hasNext();
			convertMapEntryToJSON(key, elem, uiContext, sb, last);
		}
	}

	private static void convertMapEntryToJSON(String key, Element data, SCUIContext uiContext, StringBuffer sb, boolean last) {

		// A null element contributes no name or value.
		if (data != null) {
			String jsonValue = SCUIJSONUtils.getJSONFromXML(data, uiContext);
			// The element's ScreenUIID attribute, when SCUIUtils.isVoid does not report it empty,
			// replaces the map key as the JSON name.
			String sciId = data.getAttribute("ScreenUIID");
			if (SCUIUtils.isVoid(sciId)) {
				sciId = key;
			}
			sb.append(" " + sciId + " : " + jsonValue);
		}
		if (!last){
			sb.append(",");
		}
	}
	
	public static String getJSONFromXML(HttpServletRequest request, HttpServletResponse response, Element element) {

		SCUIContext uiContext = SCUIContextHelper.getUIContext(request, response);
		return SCUIJSONUtils.getJSONFromXML(element,uiContext);
	}

	public static String getJSONFromXML(HttpServletRequest request, HttpServletResponse response, Document document) {

		SCUIContext uiContext = SCUIContextHelper.getUIContext(request, response);
		return SCUIJSONUtils.getJSONFromXML(document,uiContext);
	}
	
	public static JSONObject getJSONObjectFromXML(HttpServletRequest request, HttpServletResponse response, Element element) {

		SCUIContext uiContext = SCUIContextHelper.getUIContext(request, response);
		return SCUIJSONUtils.getJSONObjectFromXML(element,uiContext);
	}

	public static JSONObject getJSONObjectFromXML(HttpServletRequest request, HttpServletResponse response, Document document) {

		SCUIContext uiContext = SCUIContextHelper.getUIContext(request, response);
		return SCUIJSONUtils.getJSONObjectFromXML(document,uiContext);
	}

	public static String formatForTree(HttpServletRequest request, HttpServletResponse response) {
		SCUIContext uiContext = SCUIContextHelper.getUIContext(request, response);
		String stringToConvert = uiContext.getRequest().getParameter("sbctreeloader").toString();
		// The parameter is wrapped as the value of an array field for the XML round trip and is
		// read back below under root-name.array.
		Document tempDoc = SCUIJSONUtils.getXmlFromJSON("{'array':"+stringToConvert+"}");
		JSONObject json = SCUIJSONUtils.getJSONObjectFromXML(tempDoc, uiContext);
		Object arrayObj = json.getJSONObject("root-name").get("array");
		JSONArray namespaces = null;
		// When the round trip yields a lone JSONObject rather than a JSONArray, it is wrapped in a
		// new JSONArray so one loop handles both.
		if(arrayObj instanceof JSONArray){
			namespaces = (JSONArray) arrayObj;
		}else if (arrayObj instanceof JSONObject){
			namespaces = new JSONArray();
			namespaces.add((JSONObject) arrayObj);
		}
		JSONObject treedata = new JSONObject();
		for(int i = 0; i < namespaces.size(); i++){
			JSONObject returnData = (JSONObject)namespaces.get(i);
			// Each entry's OutputNS names a UI-context attribute that is cast to an Element.
			Object apiOut = uiContext.getAttribute((String) returnData.get("OutputNS"));
			Element outElem = (Element)apiOut;
			
			String xpath = (String)returnData.get("ElementPath");
			String pathArr[] = xpath.split("/");
			Object currentElem = null;
			// Example: ElementPath "Items/Item" takes the Items object from the element's JSON,
			// then its Item member, stored under key Item; the element is converted again for
			// every entry.
			for(int j = 0; j < pathArr.length; j++){
				if(j == 0){
					currentElem = SBCJSONUtils.getJSONObjectFromXML(request, response, outElem).getJSONObject(pathArr[j]);
				}else{
					currentElem = ((JSONObject)currentElem).get(pathArr[j]);
				}
			}
			// A path whose final target is missing adds no key, so treedata can hold fewer keys
			// than there are entries.
			if (currentElem != null)
				treedata.put(pathArr[pathArr.length -1], currentElem.toString());
		}
		return treedata.toString();
	}
}
