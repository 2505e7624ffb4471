<%@ include file="header.jspf" %>
<html><head><title>我发送的任务</title></head><body>
<h3>我发送的任务</h3>
<%@ include file="taskTable.jspf" %>
<c:if test="${not empty TotalPage}"><c:set var="listMethod" value="mySendedTask"/><%@ include file="paging.jspf" %></c:if>
</body></html>
