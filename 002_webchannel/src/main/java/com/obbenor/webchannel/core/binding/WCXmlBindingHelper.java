/*
 * Keeps a process-wide cache of XML binding entries, keyed first by a caller-chosen cache key and
 * then by mashup id. Each loadBindingInformation overload reads an XML properties file once per
 * cache key. It turns every key=value pair into WCXmlBindingEntry objects grouped by mashup id,
 * then stores the finished map. getBindingEntries then returns the lists for a set of mashup ids.
 * Loading must happen before getBindingEntries is called for the same key, because that method
 * inserts empty maps that make the key count as loaded.
 */
package com.obbenor.webchannel.core.binding;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.InvalidPropertiesFormatException;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import org.apache.log4j.Logger;

public enum WCXmlBindingHelper {
	INSTANCE; 
	
	private final static Logger log = Logger.getLogger(WCXmlBindingHelper.class);
	
	/**
	 * Static and shared by every caller. A key's inner map is either a complete loaded map or an
	 * empty one created by getBindingEntries.
	 */
	private static ConcurrentMap<String, ConcurrentMap<String, List<WCXmlBindingEntry>>> bindingCache = 
		new ConcurrentHashMap<String, ConcurrentMap<String, List<WCXmlBindingEntry>>>();
	
	/**
	 * Returns the live map rather than a copy, so callers can change or clear cached bindings
	 * directly.
	 */
	public static ConcurrentMap<String, ConcurrentMap<String, List<WCXmlBindingEntry>>> getBindingCache() {
		return bindingCache;
	}

	/**
	 * The result is a new HashMap whose values are the cached lists themselves. An id with no
	 * bindings gets an empty list that is also stored in the cache, so no requested id maps to
	 * null. An empty mashupIds set returns an empty map and leaves the cache untouched.
	 */
	public Map<String, List<WCXmlBindingEntry>> getBindingEntries(String cacheKey, Set<String> mashupIds) {
		Map<String, List<WCXmlBindingEntry>> retMap = new HashMap<String, List<WCXmlBindingEntry>>();
		for(String mashupId : mashupIds) {
			ConcurrentMap<String, List<WCXmlBindingEntry>> classBindings 
				= this.bindingCache.get(cacheKey);
			// Calling putIfAbsent and then get lets two racing threads still end up with the same
			// inner map.
			if(null == classBindings) {
				this.bindingCache.putIfAbsent(cacheKey, new ConcurrentHashMap<String, List<WCXmlBindingEntry>>());
				classBindings = this.bindingCache.get(cacheKey);
			}
			List<WCXmlBindingEntry> entries = classBindings.get(mashupId);
			if(null == entries) {
				classBindings.putIfAbsent(mashupId, new ArrayList<WCXmlBindingEntry>());
				entries = classBindings.get(mashupId);
				this.bindingCache.replace(cacheKey, classBindings);
			}
			retMap.put(mashupId, entries);
		}
		return retMap;
	}
	
	public boolean isBindingInformationLoaded(String cacheKey) {
		return bindingCache.containsKey(cacheKey);
	}
	
	@SuppressWarnings("rawtypes")
	public synchronized boolean loadBindingInformation(String cacheKey, String bindingFileName, Class bindingConsumer) {
		try {
			// This check runs inside the synchronized method, so only one thread loads a given
			// key, and later callers return true once the key is cached.
			if(this.isBindingInformationLoaded(cacheKey)) {
				return true;
			}
			
			log.debug("loadBindingInformation(String,String,Class) is called--" +
					"Loading for the first time: for cacheKey: " + cacheKey 
					+ " action " + bindingConsumer.getName()
					+ " bindingFilename:" + bindingFileName);

			// Entries are collected here and published to the cache only once complete.
			ConcurrentMap<String, List<WCXmlBindingEntry>> loaded = new ConcurrentHashMap<String, List<WCXmlBindingEntry>>();

			//load binding file as properties file
			InputStream is = null;
			Properties bProps = null;
			// Class.getResourceAsStream resolves a name without a leading slash against the
			// consumer's package. If that yields null, loadFromXML fails on it, and the catch
			// retries through the class loader, which reads the name from the classpath root.
			try {
				is = bindingConsumer.getResourceAsStream(bindingFileName);
				bProps = this.loadPropertiesFromXml(is);
			} catch (Throwable e1) {
				try {
					is = bindingConsumer.getClassLoader().getResourceAsStream(bindingFileName);
					bProps = this.loadPropertiesFromXml(is);
				} catch (Throwable e2) {
					log.error("Cannot load binding file: " + bindingFileName + " for specified cache key: " + cacheKey, e2);
					return false;
				}
			}finally{
				if (is!=null) {is.close();}
			}
			
			//populate WCXmlBindingEntry objects; then store them in the bindingCache map
			Enumeration<String> propKeys = (Enumeration<String>)bProps.propertyNames();
			while(propKeys.hasMoreElements()){
				String bExpr = propKeys.nextElement();
				String bValue = bProps.getProperty(bExpr);
				//split with comma 
				String[] valArr = bValue.split(",");
				for(String oneEntry : valArr){
					//split by colon into mashupId : xpath
					String[] xpathEntry = oneEntry.split(":", 2);
					String mashupId = xpathEntry[0].trim();
					String xpathExpr = xpathEntry[1].trim();
					boolean isReptSyntax = WCXmlBindingEntry.isExprOfRepeatingElementSyntax(xpathExpr);
					WCXmlBindingEntry bEntry = new WCXmlBindingEntry(bExpr, xpathExpr, isReptSyntax);

					List<WCXmlBindingEntry> bEntries = loaded.get(mashupId);
					if(null == bEntries) {
						loaded.putIfAbsent(mashupId, new ArrayList<WCXmlBindingEntry>());
						bEntries = loaded.get(mashupId);
					}
					// Lists are plain ArrayLists; they are filled before the map is published to
					// the cache.
					bEntries.add(bEntry);
					loaded.replace(mashupId, bEntries);
				}
			}
			// A file with no entries stores nothing, so the key stays unloaded and the next call
			// reads the file again, yet this call still returns true.
			if(!loaded.isEmpty()) {
				this.bindingCache.put(cacheKey, loaded);
			}
			return true;
		} catch (Throwable t) {
			log.error("Exception while loading binding file: " + bindingFileName + " for cache key: " + cacheKey, t);
			return false;
		}
	}

	
	public synchronized boolean loadBindingInformation(String cacheKey, String bindingFileName, String actionClassName) {
		try {
			if(this.isBindingInformationLoaded(cacheKey)) {
				return true;
			}
			
			log.debug("loadBindingInformation(String,String,String) is called--" +
					"Loading for the first time: for cacheKey: " + cacheKey 
					+ " action " + actionClassName
					+ " bindingFilename:" + bindingFileName);

			// Entries are collected here and published to the cache only once complete.
			ConcurrentMap<String, List<WCXmlBindingEntry>> loaded = new ConcurrentHashMap<String, List<WCXmlBindingEntry>>();

			//load binding file as properties file
			InputStream is = null;
			Properties bProps = null;
			try {
				/* Resolve the binding file relative to the action's package through
				 * the context class loader, falling back to the bare file name.
				 */					
				if (log.isDebugEnabled()) {
					log.debug("className=" + actionClassName);
				}
				if (actionClassName != null) {
					// For "com.x.MyAction" the lookup path is "com/x/" + bindingFileName. A name
					// with no dot is used whole, giving "MyAction/" + bindingFileName.
					int index = actionClassName.lastIndexOf('.');
					String packageName = actionClassName;
					if (index != -1) {
						packageName = actionClassName.substring(0, index);					
					}
					packageName = packageName.replace('.', '/');
					InputStream stream = Thread.currentThread().getContextClassLoader().getResourceAsStream(packageName + "/" + bindingFileName);
					if (stream == null) {
						stream = Thread.currentThread().getContextClassLoader().getResourceAsStream(bindingFileName);
					}
					is = stream;
					
					if (stream != null) {
						try {
							bProps = this.loadPropertiesFromXml(stream);
						} catch (InvalidPropertiesFormatException e) {
							// Parse failures are only logged, and bProps stays null. The same
							// happens when no stream is found or actionClassName is null. The
							// propertyNames call below then throws into the outer catch, which
							// returns false.
							log.warn(e);
						} catch (IOException e) {
							log.warn(e);
						}
					}
				}
			} catch (Throwable e1) {
			}finally{
				if (is!=null) {is.close();}
			}
			
			//populate WCXmlBindingEntry objects; then store them in the bindingCache map
			Enumeration<String> propKeys = (Enumeration<String>)bProps.propertyNames();
			while(propKeys.hasMoreElements()){
				String bExpr = propKeys.nextElement();
				String bValue = bProps.getProperty(bExpr);
				//split with comma 
				String[] valArr = bValue.split(",");
				for(String oneEntry : valArr){
					//split by colon into mashupId : xpath
					String[] xpathEntry = oneEntry.split(":", 2);
					String mashupId = xpathEntry[0].trim();
					String xpathExpr = xpathEntry[1].trim();
					boolean isReptSyntax = WCXmlBindingEntry.isExprOfRepeatingElementSyntax(xpathExpr);
					WCXmlBindingEntry bEntry = new WCXmlBindingEntry(bExpr, xpathExpr, isReptSyntax);

					List<WCXmlBindingEntry> bEntries = loaded.get(mashupId);
					if(null == bEntries) {
						loaded.putIfAbsent(mashupId, new ArrayList<WCXmlBindingEntry>());
						bEntries = loaded.get(mashupId);
					}
					bEntries.add(bEntry);
					loaded.replace(mashupId, bEntries);
				}
			}
			if(!loaded.isEmpty()) {
				this.bindingCache.put(cacheKey, loaded);
			}
			return true;
		} catch (Throwable t) {
			log.error("Exception while loading binding file: " + bindingFileName + " for cache key: " + cacheKey, t);
			return false;
		}
	}
	
	
	private Properties loadPropertiesFromXml(InputStream is) throws Exception{
		Properties props = new Properties();
		props.loadFromXML(is);
		return props;
	}
	
}
