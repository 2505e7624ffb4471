<?xml version="1.0" encoding="UTF-8"?>
<!-- 流程图: SVGHelper 备好的 node (type, name, x, y, width, height, state) 与 transition
     (point 子元素, selected) 画成 SVG; state="0" 的节点为当前节点, selected="0" 的连线为走过的连线 -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform" xmlns="http://www.w3.org/2000/svg">
	<xsl:output method="xml" encoding="UTF-8" indent="yes"/>

	<xsl:template match="/">
		<svg version="1.1" width="1000" height="800">
			<xsl:apply-templates select="//transition"/>
			<xsl:apply-templates select="//node"/>
		</svg>
	</xsl:template>

	<xsl:template match="node">
		<g id="{@name}">
			<xsl:attribute name="class"><xsl:choose><xsl:when test="@state = '0'">node current</xsl:when><xsl:otherwise>node</xsl:otherwise></xsl:choose></xsl:attribute>
			<xsl:variable name="fill"><xsl:choose><xsl:when test="@state = '0'">#ffd700</xsl:when><xsl:otherwise>white</xsl:otherwise></xsl:choose></xsl:variable>
			<xsl:choose>
				<xsl:when test="@type = 'start' or @type = 'end'">
					<circle cx="{@x + @width div 2}" cy="{@y + @height div 2}" r="{@width div 2}" fill="{$fill}" stroke="black"/>
				</xsl:when>
				<xsl:otherwise>
					<rect x="{@x}" y="{@y}" width="{@width}" height="{@height}" rx="4" fill="{$fill}" stroke="black"/>
				</xsl:otherwise>
			</xsl:choose>
			<text x="{@x}" y="{@y - 4}" font-size="12"><xsl:value-of select="@name"/></text>
		</g>
	</xsl:template>

	<xsl:template match="transition">
		<xsl:variable name="from" select="ancestor::node[1]"/>
		<xsl:variable name="to" select="//node[@name = current()/@to]"/>
		<polyline fill="none">
			<xsl:attribute name="class"><xsl:choose><xsl:when test="@selected = '0'">transition taken</xsl:when><xsl:otherwise>transition</xsl:otherwise></xsl:choose></xsl:attribute>
			<xsl:attribute name="stroke"><xsl:choose><xsl:when test="@selected = '0'">red</xsl:when><xsl:otherwise>black</xsl:otherwise></xsl:choose></xsl:attribute>
			<xsl:attribute name="points">
				<xsl:value-of select="concat($from/@x + $from/@width div 2, ',', $from/@y + $from/@height div 2, ' ')"/>
				<xsl:for-each select="point"><xsl:value-of select="concat(@x, ',', @y, ' ')"/></xsl:for-each>
				<xsl:value-of select="concat($to/@x + $to/@width div 2, ',', $to/@y + $to/@height div 2)"/>
			</xsl:attribute>
		</polyline>
	</xsl:template>
</xsl:stylesheet>
