<%@ include file="header.jspf" %>
<html><head><title>任务管理</title></head><body>
<h3>任务管理</h3>
<form action="${wf}/task" method="post"><input type="hidden" name="method" value="list"/>名称 <input name="taskName" value="${taskName}"/> 办理人 <input name="assignee" value="${assignee}"/> <input type="submit" value="查询"/></form>
<table border="1">
<tr><th>编号</th><th>名称</th><th>办理人</th><th>流程实例</th><th>操作</th></tr>
<c:forEach var="t" items="${wf_list}">
<tr><td>${t.id}</td><td>${t.name}</td><td>${t.assignee}</td><td>${t.executionId}</td>
<td><a href="${wf}/task?method=del&amp;taskId=${t.id}">del</a>
<form action="${wf}/task" method="post"><input type="hidden" name="method" value="reAssign"/><input type="hidden" name="taskId" value="${t.id}"/>
转派给 <input name="UserId" size="6"/> <input type="submit" value="reAssign"/></form></td></tr>
</c:forEach>
</table>
<c:set var="listMethod" value="list&amp;taskName=${taskName}&amp;assignee=${assignee}"/><%@ include file="paging.jspf" %>
</body></html>
