/*
 * Models one navigation step as a namespace plus action, with a flattened copy of request
 * parameters and display and link data alongside. The constructor and setParams both pass input
 * through cloneParams, which builds a new String-to-String map, drops excluded keys and keeps only
 * the first entry of array values. Comparison starts from pathEquals on namespace and action, and
 * isEquivalent then requires every parameter value to match. The shared NULL instance is
 * recognised by its group flag rather than by its path.
 */
package com.obbenor.webchannel.common;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 *
 * Breadcrumb Class
 */
public class Breadcrumb {
    /**
     * Group value that marks the sentinel breadcrumb; both comparison methods treat any two
     * breadcrumbs carrying it as equal.
     */
    public static final String NULL_BREADCRUMB_FLAG = "_nb_";
    /**
     * Shared sentinel with an empty namespace and action, which cloneParams gives an empty map. It
     * is mutable, so setters called on it affect every holder.
     */
    public static final Breadcrumb NULL = new Breadcrumb("", "", null);
    static {
        // The flag is applied after construction because the constructor takes no group argument.
        NULL.setGroup(NULL_BREADCRUMB_FLAG);
    }

    /**
     * Checks for the sentinel first, then requires the same namespace and action before it looks
     * at parameters.
     */
    public boolean equals(Object obj) {
        boolean toReturn = false;

        Breadcrumb target = (Breadcrumb)obj;

        if (NULL_BREADCRUMB_FLAG.equals(getGroup()) && NULL_BREADCRUMB_FLAG.equals(target.getGroup())) {
            return true;
        }

        if (pathEquals(target)) {
            Map mmap = this.getParams();
            Map tmap = target.getParams();
            if (mmap != null && tmap != null && mmap.size() == tmap.size()) {
                if (mmap.size() == 0) {
                    return true;
                }
                for (Iterator it = mmap.keySet().iterator(); it.hasNext();) {
                    String key = (String)it.next();
                    if (mmap.get(key).equals(tmap.get(key))) {
                        return true;
                    }
                }
            } else if ((mmap == null) && (tmap == null)) {
                return true;
            }
        }

        return toReturn;
    }

    /**
     * Full comparison: the paths must match, both maps must have the same size, and each key of
     * this map must map to an equal value in the target. For example, {id=7} against {id=8}
     * returns false at the first mismatch. Two null maps also count as equivalent.
     */
    public boolean isEquivalent(Object obj) {
        boolean toReturn = false;

        Breadcrumb target = (Breadcrumb)obj;

        if (NULL_BREADCRUMB_FLAG.equals(getGroup()) && NULL_BREADCRUMB_FLAG.equals(target.getGroup())) {
            return true;
        }

        if (pathEquals(target)) {
            Map mmap = this.getParams();
            Map tmap = target.getParams();
            if (mmap != null && tmap != null && mmap.size() == tmap.size()) {
                if (mmap.size() == 0) {
                    return true;
                }
                for (Iterator it = mmap.keySet().iterator(); it.hasNext();) {
                    String key = (String)it.next();
                    if (!(mmap.get(key).equals(tmap.get(key)))) {
                        return false;
                    }
                }

                return true;
            } else if ((mmap == null) && (tmap == null)) {
                return true;
            }
        }

        return toReturn;
    }

    /**
     * Ignores parameters, display data, group and url, so ("shop","view") matches ("shop","view")
     * whatever their params.
     */
    public boolean pathEquals(Breadcrumb target) {
        boolean toReturn = false;
        if (getNameSpace().equals(target.getNameSpace()) 
            && getAction().equals(target.getAction())
            ) {
            return true;
        }
        return toReturn;
    }

    public String getDisplayName() {
        return displayName;
    }


    public void setDisplayName( String displayName ) {
        this.displayName = displayName;
    }

    /**
     * The caller's map is copied rather than kept, so later changes to it do not reach this
     * breadcrumb.
     */
    public Breadcrumb( String nameSpace, String action, Map<String,String> params ) {
        this.nameSpace = nameSpace;
        this.action = action;
        cloneParams(params);
    }

    public String getNameSpace() {
        return nameSpace;
    }


    public void setNameSpace( String nameSpace ) {
        this.nameSpace = nameSpace;
    }


    public String getAction() {
        return action;
    }


    public void setAction( String action ) {
        this.action = action;
    }


    public Map<String, String> getParams() {
        return params;
    }

    /**
     * Replaces rather than merges: the previous map is discarded and the input is filtered as in
     * the constructor.
     */
    public void setParams( Map<String, String> params) {
        cloneParams(params);
    }

    /**
     * Creates the map if it is null, then overwrites any existing value for the key. Unlike
     * setParams, the key is not checked against the exclusion list.
     */
    public void addParam( String key, String value ) {
        if (getParams() == null) {
            setParams(new HashMap<String, String>());
        }
        getParams().put( key, value );
    }

    /**
     * Returns the removed value, or null when the key was absent or no map exists.
     */
    public String removeParam( String key ) {
        if( getParams() != null ) {
            return getParams().remove( key );
        }
        return null;
    }

    public String getGroup() {
        return group;
    }

    public void setGroup( String group ) {
        this.group = group;
    }

    public String getDisplayGroup() {
		return displayGroup;
	}

	public void setDisplayGroup(String displayGroup) {
		this.displayGroup = displayGroup;
	}

	public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public boolean isRoot() {
        return isRoot;
    }

    public void setRoot(boolean isRoot) {
        this.isRoot = isRoot;
    }
    

    /**
     * Always allocates a new map first, so null or empty input leaves an empty map rather than
     * null.
     */
    protected void cloneParams(Map inputs) {
        params = new HashMap<String, String>();
        if (inputs != null && inputs.size() > 0) {
            for (Iterator it = inputs.keySet().iterator(); it.hasNext();) {
                String key = (String)it.next();
                // Keys in the helper's exclusion list never enter the copy.
                if (BreadcrumbHelper.paramExclusionList.contains(key)) {
                    continue;
                }
                String value = null;
                Object v = inputs.get(key);
                // Request-style multi-value entries keep only their first value, so {"a","b"}
                // becomes "a".
                if (v instanceof String[]) {
                    value = ((String[])v)[0];
                } else {
                    // Any other non-null value must be a String, or the cast throws
                    // ClassCastException.
                    value = (String)v;
                }
                params.put(key, value);
            }
        }
    }


    protected String nameSpace = null;
    protected String action = null;
    /**
     * Holds single String values, filled through cloneParams or addParam.
     */
    protected Map<String, String> params = null;
    protected String group = null;
    protected String displayGroup = null;
    protected String displayName = null;
    protected String url = null;
    protected boolean isRoot = false;
}
