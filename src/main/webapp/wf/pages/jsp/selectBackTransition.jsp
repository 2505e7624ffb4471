<%@ include file="header.jspf" %>
<html><head><title>选择退回的连线</title></head><body>
<h3>选择退回的连线</h3>
<table border="1">
<tr><th>连线</th><th>去往</th><th>操作</th></tr>
<c:forEach var="tr" items="${wf_list}">
<tr><td>${tr.name}</td><td>${tr.destination.name}</td><td><a href="${wf}/task?method=rollback&amp;taskId=${param.taskId}&amp;transition=${tr.name}">rollback</a></td></tr>
</c:forEach>
</table>
</body></html>
