/*
 * A bean that holds one table cell's name, value, column index, row number, source row object and
 * a map of extra properties. execute only logs the current state at debug level and returns
 * "success". getXMLUtils hands the shared SCXmlUtils instance to whatever renders the cell.
 */
package com.obbenor.webchannel.common;

import com.obbenor.framework.utils.SCXmlUtils;

import java.util.Map;

import org.apache.log4j.Logger;

public class SimpleCellBuilderAction {

	private static final Logger LOGGER = Logger.getLogger(SimpleTableBuilderAction.class);

    private String m_name = "";
    private String m_value = "";
    /**
     * A null column index or row number means it was never set, and toString prints it as "null".
     */
    private Integer m_columnIndex = null;
    private Integer m_rowNumber = null;
    private Object m_row = null;
    private Map<String,String> m_properties;


    // CONSTRUCTORS

    public SimpleCellBuilderAction() {
    }

    // ACTION CLASS

    public String execute() {
        LOGGER.debug("SimpleCellBuilderAction: " + toString());
        return "success";
    }

    // PROPERTIES

    public String getName() {
        return m_name;
    }

    public void setName(String name) {
        m_name = name;
    }

    public String getValue() {
        return m_value;
    }

    public void setValue(String value) {
        m_value = value;
    }

    public Integer getColumnIndex() {
        return m_columnIndex;
    }

    public void setColumnIndex(Integer columnIndex) {
        m_columnIndex = columnIndex;
    }

    public Integer getRowNumber() {
        return m_rowNumber;
    }

    public void setRowNumber(Integer rowNumber) {
        m_rowNumber = rowNumber;
    }

    public void setRow(Object row) {
        m_row = row;
    }

    public Object getRow() {
        return m_row;
    }

    public Map<String, String> getProperties() {
        return m_properties;
    }

    public void setProperties(Map<String, String> properties) {
        m_properties = properties;
    }

    /**
     * Exceptions from SCXmlUtils.getInstance propagate through the declared InstantiationException
     * and IllegalAccessException.
     */
    public SCXmlUtils getXMLUtils() throws InstantiationException, IllegalAccessException {
        return SCXmlUtils.getInstance();
    }

    @Override
    public String toString() {
        return "SimpleCellBuilderAction{" +
            "m_name='" + m_name + '\'' +
            ", m_value='" + m_value + '\'' +
            ", m_columnIndex=" + m_columnIndex +
            ", m_rowNumber=" + m_rowNumber +
            ", m_row=" + m_row +
            ", m_properties=" + m_properties +
            '}';
    }
}
