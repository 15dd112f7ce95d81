<?xml version="1.0" encoding="UTF-8"?>
<!-- Lists a location collection (its Atom feed) as an HTML page with links to the entries. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform"
                xmlns:atom="http://www.w3.org/2005/Atom" exclude-result-prefixes="atom">
    <xsl:output method="html" encoding="UTF-8" indent="yes"/>

    <xsl:param name="ROOT_LOCATION_MSG" select="'Root location'"/>
    <xsl:param name="LOCATION_MSG" select="'Location'"/>
    <xsl:param name="DOWNLOAD_ARCHIVE_MSG" select="'Download archive'"/>
    <xsl:param name="ADVANCED_VIEW_MSG" select="'Advanced view'"/>
    <xsl:param name="PARENT_MSG" select="'Parent'"/>
    <xsl:param name="NAME_MSG" select="'Name'"/>
    <xsl:param name="TYPE_MSG" select="'Type'"/>
    <xsl:param name="PLATFORM_CONTEXT" select="'/platform'"/>

    <xsl:variable name="TYPE_SCHEME" select="'urn:hp.com:2009:02:systinet:platform:location:type'"/>

    <xsl:template match="/atom:feed">
        <xsl:variable name="self" select="atom:link[@rel='self'][1]"/>
        <html>
            <head>
                <title><xsl:value-of select="concat($LOCATION_MSG, ' ', atom:title)"/></title>
            </head>
            <body>
                <h1><xsl:value-of select="concat($LOCATION_MSG, ' ', atom:title)"/></h1>
                <p><xsl:value-of select="atom:subtitle"/></p>
                <p>
                    <a href="{$PLATFORM_CONTEXT}/rest/location"><xsl:value-of select="$ROOT_LOCATION_MSG"/></a>
                    <xsl:for-each select="atom:link[@rel='urn:hp.com:2009:02:systinet:platform:location:parent'][1]">
                        <xsl:text> | </xsl:text>
                        <a><xsl:attribute name="href"><xsl:apply-templates select="." mode="href"/></xsl:attribute><xsl:value-of select="$PARENT_MSG"/></a>
                    </xsl:for-each>
                    <xsl:text> | </xsl:text>
                    <a>
                        <xsl:attribute name="href">
                            <xsl:choose>
                                <xsl:when test="atom:link[@rel='alternate'][@type='application/zip']">
                                    <xsl:apply-templates select="atom:link[@rel='alternate'][@type='application/zip'][1]" mode="href"/>
                                </xsl:when>
                                <xsl:otherwise><xsl:apply-templates select="$self" mode="href"/>?alt=application%2Fzip</xsl:otherwise>
                            </xsl:choose>
                        </xsl:attribute>
                        <xsl:value-of select="$DOWNLOAD_ARCHIVE_MSG"/>
                    </a>
                    <xsl:text> | </xsl:text>
                    <a><xsl:attribute name="href"><xsl:apply-templates select="$self" mode="href"/>?alt=application%2Fatom%2Bxml</xsl:attribute><xsl:value-of select="$ADVANCED_VIEW_MSG"/></a>
                </p>
                <table border="1" cellpadding="4">
                    <tr><th><xsl:value-of select="$NAME_MSG"/></th><th><xsl:value-of select="$TYPE_MSG"/></th></tr>
                    <xsl:for-each select="atom:entry">
                        <tr>
                            <td>
                                <a><xsl:attribute name="href"><xsl:apply-templates select="atom:link[@rel='self'][1]" mode="href"/></xsl:attribute><xsl:value-of select="atom:title"/></a>
                                <xsl:if test="atom:category[@scheme=$TYPE_SCHEME]/@term = 'collection'">/</xsl:if>
                            </td>
                            <td>
                                <xsl:variable name="type" select="atom:category[@scheme=$TYPE_SCHEME][1]"/>
                                <xsl:choose>
                                    <xsl:when test="$type/@label"><xsl:value-of select="$type/@label"/></xsl:when>
                                    <xsl:otherwise><xsl:value-of select="$type/@term"/></xsl:otherwise>
                                </xsl:choose>
                            </td>
                        </tr>
                    </xsl:for-each>
                </table>
            </body>
        </html>
    </xsl:template>

    <!-- A link's href, resolved against the nearest xml:base when it is relative (no scheme before the first ':'; a
         matrix value such as ;datetime=...T06:02:26Z holds ':' but is no scheme). -->
    <xsl:template match="atom:link" mode="href">
        <xsl:variable name="base" select="(ancestor-or-self::*/@xml:base)[last()]"/>
        <xsl:choose>
            <xsl:when test="(substring-before(@href, ':') != '' and translate(substring-before(@href, ':'), '/;?#', '') = substring-before(@href, ':')) or starts-with(@href, '/') or not($base)">
                <xsl:value-of select="@href"/>
            </xsl:when>
            <xsl:when test="substring($base, string-length($base)) = '/'"><xsl:value-of select="concat($base, @href)"/></xsl:when>
            <xsl:otherwise><xsl:value-of select="concat($base, '/', @href)"/></xsl:otherwise>
        </xsl:choose>
    </xsl:template>
</xsl:stylesheet>
