/*
 * Keeps a navigation trail as one string carried in the _bcs_ request parameter and converts it to
 * and from a list of Breadcrumb objects. extractBreadcrumb URL-decodes the string and splits it
 * into crumbs, and getBreadcrumb and extractParams parse each crumb's fields and parameters;
 * serializeBreadcrumb and serializeParams write the same layout back and URL-encode it.
 * preprocessBreadcrumb appends a crumb for the current Struts action, which getCurrentBreadcrumb
 * builds from the action mapping and the request parameters minus _bcs_. The parameter exclusion
 * list is static state, loaded from SWCProperties on the first getCurrentBreadcrumb call and
 * shared by all requests.
 */
package com.obbenor.webchannel.common;

import com.obbenor.webchannel.utilities.SWCProperties;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts2.ServletActionContext;
import org.apache.struts2.dispatcher.mapper.ActionMapping;

public class BreadcrumbHelper {
	
	public static final String BREADCRUMB_STRING = "_bcs_";
	public static final String BREADCRUMB_LIST = "_bcl_";
	public static final String BREADCRUMB_PARAM_EXCLUSION_LIST = "swc.breadcrumb.param.exclusionList";
	
	public static final String VIEW_ALL = "viewAllAssignedValues";
	
	/**
	 * Single control characters separate crumbs (17), fields within a crumb (18) and parameters
	 * (19), so a value containing one of them is split at that point when read back.
	 */
	public static final String BREADCRUMB_DELIMITER = new String(new char[]{17}); 
	public static final String BREADCRUMB_FIELD_DELIMITER = new String(new char[]{18}); 
	public static final String PARAM_DELIMITER = new String(new char[]{19});
    
    
    /**
     * Stays null until the first getCurrentBreadcrumb call; after that it holds the raw property
     * text, possibly the empty string, so the load is not repeated.
     */
    public static String paramExclusionListStr = null;
    public static List<String> paramExclusionList = new ArrayList<String>();
    
    /**
     * serializeParams writes this in place of the part of a parameter key up to and including the
     * first '#'.
     */
    public static final String HASH_ENCODER = new String(new char[]{20});
	
	
	/**
	 * Returns the trail string of the current request, or null when the parameter is absent;
	 * extractBreadcrumb turns null into an empty list.
	 */
	public static final String getBreadcrumbString(){
		HttpServletRequest req = ServletActionContext.getRequest();
		String bcs = req.getParameter(BREADCRUMB_STRING);
		
		return bcs;
	}
	
	/**
	 * Changes the given list in place and returns that same list. For [A, B, C] where C has the
	 * same path as B, B is removed, giving [A, C]; null or a list of fewer than two crumbs comes
	 * back unchanged.
	 */
	public static final List<Breadcrumb> replaceLastIfSameAction(List<Breadcrumb> breadcrumbList){
		List<Breadcrumb> bcl = breadcrumbList;
		
		//Drop the previous breadcrumb when it has the same path as the last one
		if (bcl != null && bcl.size()>1){
			Breadcrumb last = bcl.get(bcl.size()-1);
			Breadcrumb bc = bcl.get(bcl.size()-2);
			if (last.pathEquals(bc)){
				bcl.remove(bcl.size()-2);
			}			
		}
		
		return bcl;
		
	}
	
	/**
	 * Parses the trail and appends the current crumb with no group, display group or display name.
	 */
	public static final List<Breadcrumb> preprocessBreadcrumb(String bcls){
		String group = null, dispGroup = null;
		List<String> dispParam = null;
		
		List<Breadcrumb> bcl = extractBreadcrumb(bcls);
		return preprocessBreadcrumb(bcl, group, dispGroup, dispParam);
	}
	
	public static final List<Breadcrumb> preprocessBreadcrumb(String bcls, String group, String dispGroup, List dispParam){
		List<Breadcrumb> bcl = extractBreadcrumb(bcls);
		return preprocessBreadcrumb(bcl, group, dispGroup, dispParam);		
	}
	
	
	/**
	 * Sets the current crumb's group, display group and display name and appends it to bcl, unless
	 * the action is viewAllAssignedValues, in which case bcl comes back unchanged; bcl must be
	 * non-null and modifiable.
	 */
	protected static final List<Breadcrumb> preprocessBreadcrumb(List<Breadcrumb> bcl, String group, String dispGroup, List dispParam){
		HttpServletRequest req = ServletActionContext.getRequest();

		Breadcrumb bc = getCurrentBreadcrumb();
		if (!VIEW_ALL.equals(bc.getAction())){
			bc.setGroup(group);
			bc.setDisplayGroup(dispGroup);
			bc.setDisplayName(getDisplayName(dispParam));
			bcl.add(bc);
		}	
		
		return bcl;
	}

	

	
	public static final Breadcrumb getCurrentBreadcrumb(){
		ActionMapping mp = ServletActionContext.getActionMapping();
		Map params = getParamMap();
		
		// The outer test skips the lock once loaded; the inner test keeps a thread that waited on
		// the lock from adding the entries a second time.
		if (paramExclusionListStr == null) {
	            synchronized (BreadcrumbHelper.class) {
	                if (paramExclusionListStr == null) {                               
	                    String tmp = SWCProperties.getProperty(BREADCRUMB_PARAM_EXCLUSION_LIST);
	                    if (null == tmp || tmp.length()==0) {
	                    	tmp = new String();
	                    }
	                    paramExclusionListStr = tmp;
	                    // Entries are comma-separated and trimmed; an empty property gives
	                    // "".split(",") = [""], which the length check skips, leaving the list
	                    // empty.
	                    String[] excParams = tmp.split(",");
	                    for (int i=0; excParams!=null && i<excParams.length; i++){
	                          if (excParams[i].length()>0){
	                                paramExclusionList.add(excParams[i].trim());
	                          }
	                    }                                                        
	                }
	            }
	    }
	
		Breadcrumb bc = new Breadcrumb(mp.getNamespace(), mp.getName(), params);
	
		return bc;
	}
	
	
	/**
	 * Never returns null. Each encoded crumb starts with the crumb delimiter, so the split yields
	 * an empty first element, which getBreadcrumb turns into null and the loop skips. If decoding
	 * fails, the string is parsed as given.
	 */
	public static final List<Breadcrumb> extractBreadcrumb(String bcls){
		List<Breadcrumb> toReturn = new ArrayList<Breadcrumb>();
		
		if (bcls != null){
			try {
				bcls = URLDecoder.decode(bcls, "UTF-8");
			} catch (Exception ex){				
			}
			String[] bcl = bcls.split(BREADCRUMB_DELIMITER);
			for (int i=0; i<bcl.length; i++){
				String bcs = bcl[i];
				Breadcrumb bc = getBreadcrumb(bcs);
				if (bc != null) {
					toReturn.add(bc);
				}
			}
		}		
		
		return toReturn;
	}
	
	public static final Breadcrumb getBreadcrumb(String bcs){
		
		
		Breadcrumb bc = null;
		
		if (bcs != null && bcs.trim().length()>0) {			
			// A segment containing "_nb_" is not parsed; it takes a copy of the NULL crumb and fills
			// it with the current request parameters.
			if (bcs.indexOf("_nb_")<0){//Normal breadcrumb
				String[] bcf = bcs.split(BREADCRUMB_FIELD_DELIMITER);
				if (bcf.length>0){
					// Only the exact text "true" marks a root; serializeBreadcrumb writes an empty
					// field for a non-root crumb.
					String isRoot = bcf[0];
					// split() drops trailing empty fields, so these may be missing
					String namespace = bcf.length>1 ? bcf[1] : null;
					String action = bcf.length>2 ? bcf[2] : null;
					String url = bcf.length>3 ? bcf[3] : null; //Full URL for Non-struts action
					String ps = null;
					String group = null;
					String dgroup = null;
					String dname = null;
					
					if (bcf.length>4){
						ps = bcf[4];
					}
					if (bcf.length>5){
						group = bcf[5];
					}
					if (bcf.length>6){
						dgroup = bcf[6];
					}
					if (bcf.length>7){
						dname = bcf[7];
					}					
					
					bc = new Breadcrumb(namespace, action, extractParams(ps));
					bc.setRoot(Boolean.TRUE.toString().equals(isRoot));
					bc.setUrl(url);
					bc.setGroup(group);
					bc.setDisplayGroup(dgroup);
					bc.setDisplayName(dname);
				}
			} else { // Breadcrumb built from the current request parameters
				HttpServletRequest req = ServletActionContext.getRequest();
				Map pMap=  getParamMap();
				bc = new Breadcrumb(Breadcrumb.NULL.getNameSpace(), Breadcrumb.NULL.getAction(), pMap);
				bc.setRoot(Breadcrumb.NULL.isRoot());
				bc.setUrl(Breadcrumb.NULL.getUrl());
				bc.setGroup(Breadcrumb.NULL.getGroup());
				bc.setDisplayGroup(Breadcrumb.NULL.getDisplayGroup());
				bc.setDisplayName(Breadcrumb.NULL.getDisplayName());
			}
		}
		
		return bc;
	}
	
	/**
	 * Each pair is split on '=' and only the first two parts are used, so "a=b=c" stores a -> b; a
	 * pair without '=' is dropped, and a repeated key keeps its last value.
	 */
	protected static final Map extractParams(String ps){
		Map toReturn = new HashMap();
		if (ps !=null && ps.trim().length()>0){
			String[] p = ps.split(PARAM_DELIMITER);
			for (int i=0; i<p.length; i++){
				String kv = p[i];
				if (kv != null && kv.length()>0){
					String[] kvp = kv.split("=");
					if (kvp.length>=2){
						toReturn.put(kvp[0], kvp[1]);
					}
				}
			}
		}
			
		return toReturn;
	}
	
	public static final String serializeBreadcrumb(List<Breadcrumb> bcl){
		return serializeBreadcrumb(bcl, 0, Integer.MAX_VALUE, -1);
	}
	
	public static final String serializeBreadcrumb(List<Breadcrumb> bcl, int skippedIndex){
		return serializeBreadcrumb(bcl, 0, Integer.MAX_VALUE, skippedIndex);
	}
	
	/**
	 * Writes the crumbs from start to end inclusive, skipping null entries and, when skippedIndex
	 * is not negative, the crumb at that index; with five crumbs, start 0, end 2 and skippedIndex
	 * 1 write crumbs 0 and 2.
	 */
	public static final String serializeBreadcrumb(List<Breadcrumb> bcl, int start, int end, int skippedIndex){

		String toReturn = null;
		
		StringBuffer sb= new StringBuffer();
		
		for (int i=start; i<=end && i<bcl.size(); i++){
			if (i != skippedIndex || skippedIndex < 0){
				Breadcrumb bc = (Breadcrumb)bcl.get(i);
				if (bc != null){
					// Each crumb is the crumb delimiter followed by eight fields in this order:
					// root flag ("true" or empty), namespace, action, url, params, group, display
					// group, display name. These match the indexes getBreadcrumb reads.
					sb.append(BreadcrumbHelper.BREADCRUMB_DELIMITER);
					if (bc.isRoot()){
						sb.append(Boolean.TRUE);
					}
					sb.append(BreadcrumbHelper.BREADCRUMB_FIELD_DELIMITER);
					String namespace = bc.getNameSpace();
					if (namespace  != null && namespace.length()>0){
						sb.append(namespace);
					}
					sb.append(BreadcrumbHelper.BREADCRUMB_FIELD_DELIMITER);
					String action = bc.getAction();
					if (action != null && action.length()>0){
						sb.append(action);
					}
					sb.append(BreadcrumbHelper.BREADCRUMB_FIELD_DELIMITER);
					String url = bc.getUrl();
					if (url != null && url.length()>0){
						sb.append(url);
					}
					
					sb.append(BreadcrumbHelper.BREADCRUMB_FIELD_DELIMITER);
					Map p = bc.getParams();
					String params = serializeParams(p);
					if (params != null && params.length()>0){
						sb.append(params);
					}
					sb.append(BreadcrumbHelper.BREADCRUMB_FIELD_DELIMITER);		
					
					String group = bc.getGroup();
					if (group != null && group.length()>0){
						sb.append(group);
					}
					sb.append(BreadcrumbHelper.BREADCRUMB_FIELD_DELIMITER);		
					
					String dgroup = bc.getDisplayGroup();
					if (dgroup != null && dgroup.length()>0){
						sb.append(dgroup);
					}
					sb.append(BreadcrumbHelper.BREADCRUMB_FIELD_DELIMITER);		
					
					String dname = bc.getDisplayName();
					if (dname != null && dname.length()>0){
						sb.append(dname);
					}
					
					
				} 
			}
		}
		
		
		// A closing delimiter follows the last crumb; an empty or fully skipped list yields the
		// empty string.
		if (sb.length()>0){
			sb.append(BreadcrumbHelper.BREADCRUMB_DELIMITER);
		}
		
		toReturn = sb.toString();
		
		try {
			// If encoding fails, the unencoded string is returned.
			toReturn = URLEncoder.encode(toReturn, "UTF-8");
		}catch (Exception e){			
		}
		
		return toReturn;
	}
	
	
	/**
	 * Leaves out entries whose value is null, blank, or neither a String nor a String[]; for a
	 * String[] only the first element is written.
	 */
	protected static final String serializeParams(Map params){
		
		if (params == null || params.keySet() == null){
			return null;
		}
		
		StringBuffer sb = new StringBuffer();
		
		Iterator it = params.keySet().iterator();
		
		int c=0;
		
		while (it.hasNext()){
			
			String key = (String) it.next();
			String val = null;
			
			Object v = params.get(key);
			if (v instanceof String){
				val = (String) v;
			} else if (v instanceof String[]){
				String[] vs = (String[]) v;
				val = vs[0];
			}
			
			if (key != null && val != null && val.trim().length()>0){
				
				if (c++ != 0){
					sb.append(BreadcrumbHelper.PARAM_DELIMITER);
				}
				
				// For a key containing '#', only the text after the first '#' is written, prefixed
				// with HASH_ENCODER: key "row#id" with value "7" becomes HASH_ENCODER + "id=7".
				if (key.contains("#")) {
					int i = key.indexOf('#');
					String s2 = key.substring(i + 1, key.length());
					if (i != 0) {
						String s1 = (String) key.subSequence(0, i - 1);
						key = s1 + BreadcrumbHelper.HASH_ENCODER +s2;
					}
					sb.append(BreadcrumbHelper.HASH_ENCODER).append(s2).append("=").append(val);
				} else {
					sb.append(key).append("=").append(val);
				}
			}
		}


		return sb.toString();
	}
	
	/**
	 * Copies the action context parameters into a new map without _bcs_, so a crumb does not carry
	 * the trail inside itself; the values are kept in the form the context holds them.
	 */
	public static final Map getParamMap(){
		Map params = ServletActionContext.getContext().getParameters();
		Map toReturn = new HashMap<Object, Object>();
		if (params != null){
			
			Iterator it=params.keySet().iterator();
			
			while (it.hasNext()){
				String key = (String) it.next();
				if (!BREADCRUMB_STRING.equals(key)){
					toReturn.put(key, params.get(key));
				}
			}
		}
		return toReturn;
	}
	
	/**
	 * Returns the value of the first listed request parameter that is present, or null when the
	 * list is null or empty or none of its parameters is present.
	 */
	public static final String getDisplayName(List<String> dispParam){
		String dispName = null;
		if (dispParam != null){
			for (int i=0; i<dispParam.size(); i++){
				HttpServletRequest req = ServletActionContext.getRequest();
				dispName = req.getParameter(dispParam.get(i));
				if (dispName !=null){
					return dispName;
				}
			}
		}		
		
		return dispName;
	}
	
	
}
