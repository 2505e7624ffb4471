<%@ include file="header.jspf" %>
<html><head><title>流程定义</title></head><body>
<h3>流程定义</h3>
<table border="1">
<tr><th>编号</th><th>key</th><th>名称</th><th>版本</th><th>机构</th><th>状态</th><th>操作</th></tr>
<c:forEach var="pd" items="${wf_list}">
<tr><td>${pd.id}</td><td>${pd.key}</td><td>${pd.name}</td><td>${pd.version}</td><td>${pd.branchName}</td><td>${pd.state}</td>
<td><c:forEach var="m" items="activate,suspend,del"><a href="${wf}/processDefinition?method=${m}&amp;processDeploymentId=${pd.deploymentId}">${m}</a> </c:forEach></td></tr>
</c:forEach>
</table>
<c:set var="listMethod" value="list"/><%@ include file="paging.jspf" %>
<form action="${wf}/upload?FileName=upload.wfdl.xml" method="post" enctype="multipart/form-data">上传流程定义 <input type="file" name="file"/> <input type="submit" value="上传"/></form>
</body></html>
