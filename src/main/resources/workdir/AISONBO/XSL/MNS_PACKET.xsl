<?xml version="1.0" encoding="UTF-8"?>
<!-- Служебный документ сервера автоматической обработки (MNS_PACKET): элементы и их реквизиты таблицей. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
	<xsl:output method="html" encoding="UTF-8" indent="yes"/>
	<xsl:template match="/">
		<html>
			<head><meta http-equiv="Content-Type" content="text/html; charset=UTF-8"/><title>Служебный документ</title></head>
			<body>
				<h3>Служебный документ</h3>
				<table border="1" cellspacing="0" cellpadding="3">
					<xsl:for-each select="//*[@*]">
						<xsl:for-each select="@*">
							<tr><td><xsl:value-of select="name(..)"/></td><td><xsl:value-of select="name()"/></td><td><xsl:value-of select="."/></td></tr>
						</xsl:for-each>
					</xsl:for-each>
				</table>
			</body>
		</html>
	</xsl:template>
</xsl:stylesheet>
