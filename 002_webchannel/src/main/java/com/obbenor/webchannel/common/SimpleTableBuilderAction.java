package com.obbenor.webchannel.common;

import java.beans.BeanInfo;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Properties;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.apache.log4j.Logger;
import org.w3c.dom.Node;

/**
 * Backs table rendering. Column specs are either set directly or loaded from a properties resource
 * on execute.
 */
public class SimpleTableBuilderAction {

	private static final Logger LOGGER = Logger.getLogger(SimpleTableBuilderAction.class);

    private String m_id = null;
    private String m_cssClass = "";
    private String m_summary = "";
    private String m_rowBuilder = "buildRow";
    private String m_oddLineClass = "simpleTableOddRow";
    private String m_evenLineClass = "simpleTableEvenRow";
    private Object m_iterable;
    private ArrayList<ColumnSpec> m_columnSpecs = new ArrayList<ColumnSpec>();
    private String m_columnConfigResource = null;

    // CONSTRUCTORS

    public SimpleTableBuilderAction() {
    }

    // ACTION CLASS

    public String execute() {
        // Specs are loaded before logging, so the column count reflects the loaded ones.
        initializeColumnSpecs();
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug(toString());
            // Only Iterable sources are listed row by row. Any other type is skipped here.
            if (m_iterable instanceof Iterable) {
                Iterable iterable = (Iterable) m_iterable;
                for (Iterator iterator = iterable.iterator(); iterator.hasNext();) {
                    Object o = iterator.next();
                    LOGGER.debug("Row Source:" + o + "(" + o.getClass().getName() + ")");
                }
            }
            LOGGER.debug("Columns: " + m_columnSpecs.size());
        }
        return "success";
    }

    // INTERNAL METHODS

    /**
     * If no column specs are set and a column config resource is specified,
     * read the column specs from it.
     */
    void initializeColumnSpecs() {
        // Loads only when the list is null or empty, so specs that were set explicitly take
        // precedence. A load failure is only logged and leaves the specs as they were.
        if (m_columnSpecs == null || m_columnSpecs.size() == 0) {
            if (m_columnConfigResource != null) {
                try {
                    m_columnSpecs = buildObjectListFromPropertiesResource(ColumnSpec.class, m_columnConfigResource);
                }
                catch (Exception e) {
                    LOGGER.error(e, e);
                }
            }
            else {
                LOGGER.warn("Unknown columnConfigurator for table.");
            }
        }
    }

    /**
     * Initialize objects from a properties resource.
     *
     * @param baseClass class for which to generate objects.
     * @param resourceName the resource file name.
     * @return an array list containing the objects.
     * @throws Exception if the resource cannot be found or another error occurs.
     */
    ArrayList buildObjectListFromPropertiesResource(Class baseClass, String resourceName) throws Exception {

        // Load properties for columns, for this class

        InputStream resourceStream =	getClass().getResourceAsStream(resourceName);
        if (resourceStream == null) {
            throw new WebChannelComponentException("Resource not found: " + resourceName);
        }
        Properties properties = new Properties();
        properties.load(resourceStream);

        return buildObjectListFromProperties(baseClass, properties);
    }

    /**
     * Parse a properties file by looking up object names (the first component of the property name)
     * and generating an array list of object instances of type baseClass.
     *
     * @param baseClass the class of the objects to generate.
     * @param properties the properties to interpret.
     * @return a list of class instances.
     * @throws Exception on error.
     */
	ArrayList buildObjectListFromProperties(Class baseClass, Properties properties) throws Exception {

        // find the object definitions for the class in the resource file
        Properties classProperties = getSubproperties(properties, getShortName(baseClass) + ".");

        ArrayList returnList = new ArrayList();

        // Build the property descriptor array for this class
        BeanInfo info = Introspector.getBeanInfo(baseClass);
        PropertyDescriptor[] descriptors = info.getPropertyDescriptors();

        // Loop through object definitions, parse.
        int objectIndex = 0;
        while (true) {
            // The prefix "1." does not match "10.name", so two-digit indices do not collide with
            // one-digit ones.
            Properties objectProperties = getSubproperties(classProperties, "" + objectIndex + ".");
            if (objectProperties.size() == 0)
                break;

            // baseClass needs an accessible no-argument constructor.
            Object obj = baseClass.newInstance();
            // set properties on obj
            for (int descriptorIx = 0; descriptorIx < descriptors.length; descriptorIx++) {
                PropertyDescriptor descriptor = descriptors[descriptorIx];
                Method writer = descriptor.getWriteMethod();
                Class type = descriptor.getPropertyType();
                String name = descriptor.getName();
                // Only properties with write methods are set;
                // Boolean properties are parsed from the string value.

                if (writer != null) {
                    LOGGER.debug("Class " + baseClass.getName() + " property " + name);
                    // Keys must equal bean property names exactly. Keys with no matching writable
                    // property are ignored.
                    Object value = objectProperties.get(name);
                    if (value != null) {
                        // Only Boolean wrapper properties are parsed. Every other writable
                        // property receives the trimmed String, so its setter must accept a
                        // String.
                        if (type.equals(Boolean.class)) {
                            writer.invoke(obj, Boolean.valueOf(((String) value).trim()));
	                    }
                        else {
                            writer.invoke(obj, ((String) value).trim());
                        }
                    }
                }
            }
            returnList.add(obj);
            ++objectIndex;
        }

        return returnList;
    }

    /**
     * Get short name of a class, i.e., one without the package.
     * @param myClass the class.
     * @return the short name.
     */
    String getShortName(Class myClass) {
        String name = myClass.getName();
        // For example, "com.x.ColumnSpec" gives "ColumnSpec". A class in the default package keeps
        // its full name.
        int ix = name.lastIndexOf('.');
        if (ix >= 0)
            return name.substring(ix + 1);
        else
            return name;
    }

	/**
	 * Return a copy of all the properties whose names begin with the given prefix and remove the prefix.
     *
	 * @param props the properties file.
	 * @param prefix the prefix (object name, etc).
	 * @return the properties whose names are prefixed.
	 */
	Properties getSubproperties(Properties props, String prefix) {
		// For example, prefix "ColumnSpec." turns "ColumnSpec.0.name" into "0.name". Names without
		// the prefix are dropped.
		Properties rtn = new Properties();
		for (Enumeration e = props.propertyNames(); e.hasMoreElements();) {
			String name = (String) e.nextElement();
			if (name.startsWith(prefix)) {
				rtn.put(name.substring(prefix.length()), props.get(name));
			}
		}
		return rtn;
	}

    /**
     * Get an attribute from an XML node, single level.
     *
     * @param node the node to examine.
     * @param attributeOrPath simple attribute name or path.
     * @return the value of the attribute.
     * @throws javax.xml.xpath.XPathExpressionException on error.
     */
    public String getAttributeFromNode(Node node, String attributeOrPath) throws XPathExpressionException {

        // A bare name such as "price" becomes "@price". Any expression containing '@', such as
        // "Item/@price", is used as given. When nothing matches, the result is "".
        XPath xpath = XPathFactory.newInstance().newXPath();
        String expression = attributeOrPath;

        // treat a bare name as an attribute name
        if (!expression.contains("@")) {
            expression = "@" +  expression;
        }
        String attribute = (String) xpath.evaluate(expression, node, XPathConstants.STRING);
        return attribute;
    }

    // PROPERTIES

    public String getColumnConfigResource() {
        return m_columnConfigResource;
    }

    public void setColumnConfigResource(String columnConfigResource) {
        m_columnConfigResource = columnConfigResource;
    }

    public ArrayList<ColumnSpec> getColumnSpecs() {
        return m_columnSpecs;
    }

    public void setColumnSpecs(ArrayList<ColumnSpec> columnSpecs) {
        m_columnSpecs = columnSpecs;
    }

    public String getId() {
        return m_id;
    }

    public void setId(String id) {
        m_id = id;
    }

    public String getSummary() {
        return m_summary;
    }

    public void setSummary(String summary) {
        m_summary = summary;
    }

    public String getCssClass() {
        return m_cssClass;
    }

    public void setCssClass(String cssClass) {
        m_cssClass = cssClass;
    }

    public Object getIterable() {
        return m_iterable;
    }

    public void setIterable(Object iterable) {
        m_iterable = iterable;
    }

    public int getRowCount() {
        int ct = 0;
        // Walks the whole Iterable on every call and logs at info level. A non-Iterable source
        // counts as 0.
        if (m_iterable instanceof Iterable) {
			Iterable myIterable = (Iterable) m_iterable;
			for (Object o : myIterable) {
				++ct;
			}
        }
        LOGGER.info("Row count: " + ct);
		return ct;
    }

    public int getColumnCount() {
        // Assumes the specs list is non-null.
        return m_columnSpecs.size();
    }

    public String getRowBuilder() {
        return m_rowBuilder;
    }

    public void setRowBuilder(String rowBuilder) {
        m_rowBuilder = rowBuilder;
    }

    public String getOddLineClass() {
        return m_oddLineClass;
    }

    public void setOddLineClass(String oddLineClass) {
        m_oddLineClass = oddLineClass;
    }

    public String getEvenLineClass() {
        return m_evenLineClass;
    }

    public void setEvenLineClass(String evenLineClass) {
        m_evenLineClass = evenLineClass;
    }

    @Override
    public String toString() {
        return "SimpleTableBuilderAction{" +
            '}';
    }
}
