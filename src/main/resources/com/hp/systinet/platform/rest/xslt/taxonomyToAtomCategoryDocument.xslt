<?xml version="1.0" encoding="UTF-8"?>
<!-- Turns a taxonomy document (<taxonomy key uri name> with nested <category value name> elements) into an
     AtomPub category document for one property: scheme is the taxonomy URI qualified by the property name (as
     entry categories carry it), each category gives an atom:category, with rest:parent naming its parent's term. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform"
                xmlns:app="http://www.w3.org/2007/app" xmlns:atom="http://www.w3.org/2005/Atom"
                xmlns:rest="urn:platform:rest">
    <xsl:output method="xml" encoding="UTF-8" indent="yes"/>

    <xsl:param name="PROPERTY_NAME"/>
    <xsl:param name="FIXED" select="'no'"/>
    <xsl:param name="UUID"/>

    <xsl:template match="/taxonomy">
        <app:categories fixed="{$FIXED}" scheme="{@uri}:{$PROPERTY_NAME}" rest:taxonomy="{$UUID}">
            <xsl:apply-templates select=".//category"/>
        </app:categories>
    </xsl:template>

    <xsl:template match="category">
        <atom:category term="{@value}" label="{@name}">
            <xsl:if test="parent::category">
                <xsl:attribute name="rest:parent">
                    <xsl:value-of select="../@value"/>
                </xsl:attribute>
            </xsl:if>
        </atom:category>
    </xsl:template>

    <xsl:template match="text()"/>
</xsl:stylesheet>
