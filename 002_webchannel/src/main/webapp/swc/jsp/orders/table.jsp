<%@ taglib prefix="s" uri="/struts-tags" %>
<table id="<s:property value="id"/>">
  <tr><s:iterator value="columnSpecs"><th><s:property value="label"/></th></s:iterator></tr>
  <s:iterator value="iterable" id="row" status="r">
    <tr class="<s:property value="#r.odd ? oddLineClass : evenLineClass"/>">
      <s:iterator value="columnSpecs" status="c">
        <td><s:if test="dataCellBuilder == null"><s:property value="getAttributeFromNode(#row, dataField)"/></s:if>
          <s:else><s:action name="%{dataCellBuilder}" executeResult="true">
            <s:param name="name" value="dataField"/>
            <s:param name="value" value="getAttributeFromNode(#row, dataField)"/>
            <s:param name="row" value="#row"/>
            <s:param name="rowNumber" value="#r.index"/>
            <s:param name="columnIndex" value="#c.index"/>
          </s:action></s:else></td>
      </s:iterator>
    </tr>
  </s:iterator>
</table>
