<%@ include file="header.jspf" %>
<html><head><title>流程实例</title></head><body>
<h3>流程实例</h3>
<table border="1">
<tr><th>编号</th><th>流程定义</th><th>状态</th><th>当前节点</th><th>操作</th></tr>
<c:forEach var="pi" items="${wf_list}">
<tr><td>${pi.id}</td><td>${pi.processDefinitionId}</td><td>${pi.state}</td><td>${pi.activityName}</td>
<td><c:forEach var="m" items="suspend,resume,cancel,del"><a href="${wf}/processInstance?method=${m}&amp;processInstanceId=${pi.id}">${m}</a> </c:forEach></td></tr>
</c:forEach>
</table>
<c:set var="listMethod" value="list"/><%@ include file="paging.jspf" %>
</body></html>
