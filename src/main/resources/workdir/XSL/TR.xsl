<?xml version="1.0" encoding="UTF-8"?>
<!-- Транспортное описание документа (TR_*.xml): элементы, их реквизиты и текст таблицей. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
	<xsl:output method="html" encoding="UTF-8" indent="yes"/>
	<xsl:template match="/">
		<html>
			<head><meta http-equiv="Content-Type" content="text/html; charset=UTF-8"/><title>Транспортное описание</title></head>
			<body>
				<h3>Транспортное описание</h3>
				<table border="1" cellspacing="0" cellpadding="3">
					<xsl:for-each select="//*[@* or text()[normalize-space()]]">
						<xsl:for-each select="@*">
							<tr><td><xsl:value-of select="name(..)"/></td><td><xsl:value-of select="name()"/></td><td><xsl:value-of select="."/></td></tr>
						</xsl:for-each>
						<xsl:if test="text()[normalize-space()]">
							<tr><td><xsl:value-of select="name()"/></td><td/><td><xsl:value-of select="normalize-space(text()[normalize-space()])"/></td></tr>
						</xsl:if>
					</xsl:for-each>
				</table>
			</body>
		</html>
	</xsl:template>
</xsl:stylesheet>
