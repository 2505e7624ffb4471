<%@ include file="header.jspf" %>
<html><head><title>选择退回的连线</title></head><body>
<h3>选择退回的连线</h3>
<table border="1">
<tr><th>连线</th><th>去往</th><th>操作</th></tr>
<c:forEach var="tr" items="${wf_list}">
<tr><td>${tr.name}</td><td>${tr.destination.name}</td><td><form action="${wf}/task" method="post"><input type="hidden" name="method" value="rollback"/><input type="hidden" name="taskId" value="${param.taskId}"/><input type="hidden" name="transition" value="${tr.name}"/><input type="submit" value="rollback"/></form></td></tr>
</c:forEach>
</table>
</body></html>
