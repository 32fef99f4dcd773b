<%@ page contentType="text/html" import="com.aldavio.tools.support.SupportUtilities" %>
<html>
<head><title>System information</title></head>
<body>
<p><%= SupportUtilities.getSupportToolsVersionInfo() %></p>
<p>Platform version: <%= SupportUtilities.getAldavioVersion() %></p>
<%= SupportUtilities.getHtmlTable(SupportUtilities.getMemoryStats(), "Memory", "Name", "Bytes") %>
</body>
</html>
