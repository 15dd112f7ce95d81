package com.hp.systinet.platform.rest.parsing.impl;

import com.hp.systinet.platform.rest.exceptions.PlatformRestException;
import com.hp.systinet.platform.rest.l10n.L10nPlatformRestCompat;
import com.hp.systinet.platform.rest.parsing.PrimitiveValuesParser;
import com.hp.systinet.platform.rest.uri.PlatformRestUriParser;
import com.hp.systinet.repository.sdm.ValuesFactory;
import com.hp.systinet.repository.sdm.desc.PropertyTypeDescriptor;
import com.hp.systinet.repository.sdm.properties.SinglePropertyValue;
import com.hp.systinet.repository.sdm.properties.Uuid;

import java.math.BigInteger;
import java.util.Date;

import org.hp.symphony.rest.RestErrorCodes;

/**
 * Implementation of {@link PrimitiveValuesParser}.
 * 
 * 
 */
public class PrimitiveValuesParserImpl implements PrimitiveValuesParser {
    /** A values factory */
    private ValuesFactory valuesFactory;
    
    /** Platform REST URI parser */
    private PlatformRestUriParser platformRestUriParser;

    /**
     * Sets a value factory this parser should delegate most of the work to.
     * 
     * @param valuesFactory A values factory.
     */
    public void setValuesFactory(ValuesFactory valuesFactory) {
        this.valuesFactory = valuesFactory;
    }

    /**
     * Returns a value factory
     * 
     * @return the value factory
     */
    public ValuesFactory getValuesFactory() {
        return valuesFactory;
    }

    /**
     * Sets a new platform REST URI parser.
     * 
     * @param platformRestUriParser A new platform REST URI parser
     */
    public void setPlatformRestUriParser(
            PlatformRestUriParser platformRestUriParser) {
        this.platformRestUriParser = platformRestUriParser;
    }

    /**
     * Returns a platform REST URI parser.
     * 
     * @return the platform REST URI parser
     */
    public PlatformRestUriParser getPlatformRestUriParser() {
        return platformRestUriParser;
    }

    /**
     * @see com.hp.systinet.platform.rest.parsing.PrimitiveValuesParser#parseSinglePropertyValuePrimitiveWrapper(java.lang.String,
     *      PropertyTypeDescriptor)
     */
    public SinglePropertyValue parseSinglePropertyValuePrimitiveWrapper(
            String strValue, PropertyTypeDescriptor propertyTypeDescriptor) {
        // The descriptor must not be null; its simple property class decides which branch below
        // does the parsing.
        Class<?> simplePropertyClass = propertyTypeDescriptor.getSimplePropertyClass();
        // Uuid is accepted here, so reference properties can be created from a string.
        Object primitiveValue = parsePrimitiveValue(strValue,
                simplePropertyClass,true);
        return valuesFactory.asSinglePropertyValue(primitiveValue);
    }

    /**
     * @see com.hp.systinet.platform.rest.parsing.PrimitiveValuesParser#parsePrimitiveSubPropertyValue(java.lang.String,
     *      java.lang.Class)
     */
    public Object parsePrimitiveSubPropertyValue(String strValue,
            Class<?> simplePropertyClass) {
        // Sub-property values never accept Uuid and fall through to the unsupported-type error
        // instead.
        return parsePrimitiveValue(strValue, simplePropertyClass,false);
    }

    /**
     * Parses a strValue and creates and returns value represented by it.
     * 
     * @param strValue a string to parse
     * @param valueClass a value's class requested to parse
     * @param acceptUuid <code>true</code> if Uuid class should be accepted.
     * @return a new parsed value
     */
    public Object parsePrimitiveValue(String strValue, Class<?> valueClass, boolean acceptUuid) {
        try {
            // The checks use exact class equality, so subclasses or primitive class tokens such as
            // int.class are not matched.
            if (valueClass.equals(BigInteger.class)) {
                return new BigInteger(strValue);
            }
            if (valueClass.equals(Integer.class)) {
                return new Integer(strValue);
            }
            if (valueClass.equals(String.class)) {
                return strValue;
            }
            if (valueClass.equals(Date.class)) {
                return getPlatformRestUriParser().getDateTime(strValue);
            }
            // Only "1" and "true" give TRUE, case-sensitively; any other text, including "TRUE" or
            // null, gives FALSE and never raises an error.
            if (valueClass.equals(Boolean.class)) {
                return ("1".equals(strValue) || "true".equals(strValue)) ? Boolean.TRUE
                        : Boolean.FALSE;
            }
            if (valueClass.equals(Double.class)) {
                return new Double(strValue);
            }
            if (acceptUuid && valueClass.equals(Uuid.class)) {
                return getValuesFactory().toUuid(strValue);
            }
            // This exception is not an IllegalArgumentException, so it escapes the catches below
            // as a server-side error instead of a client error.
            throw new RuntimeException("unsupported property type passed: "
                    + valueClass
                    + "; supported types are: BigInteger, Integer, String, Date, Boolean, Double"
                    + (acceptUuid ? ", Uuid" : ""));
        } catch (NumberFormatException numExc) {
            throw new PlatformRestException(new L10nPlatformRestCompat("illegal.number.format").arg(strValue),
                    RestErrorCodes.CLIENT_ERROR, numExc);
        } catch (IllegalArgumentException ilArgExc) {
            throw new PlatformRestException(new L10nPlatformRestCompat("illegal.value.format").arg(strValue),
                    RestErrorCodes.CLIENT_ERROR, ilArgExc);
        }
    }

}
