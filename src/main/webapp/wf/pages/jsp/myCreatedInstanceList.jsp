<%@ include file="header.jspf" %>
<html><head><title>我发起的流程</title></head><body>
<h3>我发起的流程</h3>
<table border="1">
<tr><th>流程实例</th><th>流程定义</th><th>状态</th><th>开始</th><th>结束</th><th>结束节点</th></tr>
<c:forEach var="h" items="${wf_list}">
<tr><td>${h.processInstanceId}</td><td>${h.processDefinitionId}</td><td>${h.state}</td><td>${h.startTime}</td><td>${h.endTime}</td><td>${h.endActivityName}</td></tr>
</c:forEach>
</table>
<c:set var="listMethod" value="myCreatedInstance"/><%@ include file="paging.jspf" %>
</body></html>
