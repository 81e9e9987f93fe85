package com.obbenor.webchannel.common.flow;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Provides the list of action names during which the app flow session variables are kept.
 * The action names are read from the wcappflow-actiondef.properties resource, one per line;
 * empty lines and lines starting with '#' are skipped.
 */
public class WCAppFlowSessionHandler {
	
	/**
	 * Lazily created on first getInstance; the action list is loaded once per class, on that first
	 * construction.
	 */
	private static WCAppFlowSessionHandler instance = null;
	/**
	 * Shared static list, filled by the first constructor call and returned directly by
	 * readActionDefinition.
	 */
	private static List appFlowList = new ArrayList();
	private static final Logger log = Logger
			.getLogger(WCAppFlowSessionHandler.class);
	
	protected WCAppFlowSessionHandler() {
		
		// The resource is resolved relative to this class's package; when absent the list stays
		// empty.
		InputStream bundleInputStream = getClass().getResourceAsStream(
				"wcappflow-actiondef.properties");
		
		if (bundleInputStream != null) 
			streamToList(bundleInputStream, appFlowList);
		
	}

	public static WCAppFlowSessionHandler getInstance() {
		if (instance == null) {
			instance = new WCAppFlowSessionHandler();
		}
		return instance;
	}
	
	public List readActionDefinition() {
		return appFlowList;
	}

	private static void streamToList(InputStream in, List list) {
		BufferedReader reader = null;
		try {
			// Uses the platform default charset to decode the file.
			reader = new BufferedReader(new InputStreamReader(in));
			readerToList(reader, list);
		} catch (IOException e) {
			// A read failure is only logged; lines read before it stay in the list.
			log.warn(e);
		} finally {
			if (reader != null)
				try {
					reader.close();
					reader = null;
				} catch (IOException e) {
					log.warn(e);
					reader = null;
				}
		}
	}

	private static void readerToList(BufferedReader reader, List list)
			throws IOException {

		String line = null;

			while ((line = reader.readLine()) != null) {
				line = line.trim();
				// Blank lines and lines whose first non-blank character is '#' are skipped, and
				// surrounding whitespace is trimmed.
				if (line.length() > 0)
					if (line.charAt(0) != '#')
						list.add(line);
		}    
		
	}
	
}
