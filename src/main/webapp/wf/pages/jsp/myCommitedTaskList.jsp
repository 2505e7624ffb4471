<%@ include file="header.jspf" %>
<html><head><title>我已办理的任务</title></head><body>
<h3>我已办理的任务</h3>
<table border="1">
<tr><th>编号</th><th>节点</th><th>办理人</th><th>结果</th><th>意见</th><th>状态</th><th>业务号</th><th>结束时间</th></tr>
<c:forEach var="t" items="${wf_list}">
<tr><td>${t.id}</td><td>${t.activityName}</td><td>${t.assignee}</td><td>${t.result}</td><td>${t.approveIdea}</td><td>${t.state}</td><td>${t.appId}</td><td>${t.endTime}</td></tr>
</c:forEach>
</table>
<c:set var="listMethod" value="myCommitedTask"/><%@ include file="paging.jspf" %>
</body></html>
