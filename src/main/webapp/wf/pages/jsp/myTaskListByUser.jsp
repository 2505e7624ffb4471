<%@ include file="header.jspf" %>
<html><head><title>我的待办</title></head><body>
<h3>我的待办</h3>
<%@ include file="taskTable.jspf" %>
<c:if test="${not empty TotalPage}"><c:set var="listMethod" value="mytaskListByUser"/><%@ include file="paging.jspf" %></c:if>
</body></html>
