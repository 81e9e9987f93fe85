/*
 * Mutable bean describing one table column: its position, header label, identifier, the data field
 * it shows, CSS classes for label and cells, a cell builder name with its properties, and whether
 * it is sortable. Label and CSS classes start as empty strings, sortable starts as FALSE, and the
 * other fields start as null.
 */
package com.obbenor.webchannel.common;

import java.util.Map;

public class ColumnSpec {

   private Integer m_columnIndex = null;

   private String m_label = "";

   private String m_columnId = null;

   private String m_dataField;

   private String m_labelCssClass="";

   private String m_fieldCssClass="";

   private String m_dataCellBuilder = null;

   /**
    * The setter stores the caller's map itself, so later changes to that map show through the
    * getter.
    */
   private Map<String,String> m_dataCellBuilderProperties = null;

   /**
    * Because this is a Boolean, setSortable(null) makes getSortable return null rather than false.
    */
   private Boolean m_isSortable = Boolean.FALSE;

   public Integer getColumnIndex() {
      return m_columnIndex;
   }

   public void setColumnIndex(Integer columnIndex) {
      m_columnIndex = columnIndex;
   }

   public String getLabel() {
      return m_label;
   }

   public void setLabel(String label) {
      m_label = label;
   }

   public String getDataField() {
      return m_dataField;
   }

   public void setDataField(String dataField) {
      m_dataField = dataField;
   }

   public Boolean getSortable() {
      return m_isSortable;
   }

   public void setSortable(Boolean sortable) {
      m_isSortable = sortable;
   }

   public String getColumnId() {
      return m_columnId;
   }

   public void setColumnId(String columnId) {
      m_columnId = columnId;
   }

   public String getLabelCssClass() {
      return m_labelCssClass;
   }

   public String getFieldCssClass() {
      return m_fieldCssClass;
   }

   public void setFieldCssClass(String fieldCssClass) {
      m_fieldCssClass = fieldCssClass;
   }

   public void setLabelCssClass(String labelCssClass) {
      m_labelCssClass = labelCssClass;
   }

   public String getDataCellBuilder() {
      return m_dataCellBuilder;
   }

   public void setDataCellBuilder(String dataCellBuilder) {
      m_dataCellBuilder = dataCellBuilder;
   }

   public Map<String, String> getDataCellBuilderProperties() {
      return m_dataCellBuilderProperties;
   }

   public void setDataCellBuilderProperties(Map<String, String> dataCellBuilderProperties) {
      m_dataCellBuilderProperties = dataCellBuilderProperties;
   }

   /**
    * Lists every field except the column index.
    */
   @Override
   public String toString() {
      return "ColumnSpec{" +
            "m_label='" + m_label + '\'' +
            ", m_columnId='" + m_columnId + '\'' +
            ", m_dataField='" + m_dataField + '\'' +
            ", m_labelCssClass='" + m_labelCssClass + '\'' +
            ", m_fieldCssClass='" + m_fieldCssClass + '\'' +
            ", m_dataCellBuilder='" + m_dataCellBuilder + '\'' +
            ", m_dataCellBuilderProperties=" + m_dataCellBuilderProperties +
            ", m_isSortable=" + m_isSortable +
            '}';
   }
}
