
<html><head><title>会话超时</title></head><body>
<p>会话已超时或尚未登录, 请<a href="${pageContext.request.contextPath}/login">重新登录</a>.</p>
</body></html>
