package com.hp.systinet.platform.rest.parsing;

import com.hp.systinet.repository.sdm.desc.PropertyTypeDescriptor;
import com.hp.systinet.repository.sdm.properties.SinglePropertyValue;

/**
 * An interface to parse a string value and create a primitive value.
 * 
 * 
 */
public interface PrimitiveValuesParser {
    /**
     * Parses a single property primitive value wrapper and creates it. For
     * simple property subtype {@link Uuid} a reference will be created.
     * 
     * @param strValue an string value to parse
     * @param propertyTypeDescriptor a property type descriptor specifying new
     *            property's type. See {@link SinglePropertyValue#getType()}
     * @return A parsed single property wrapper representing succesfully parsed
     *         string.
     */
    SinglePropertyValue parseSinglePropertyValuePrimitiveWrapper(
            String strValue, PropertyTypeDescriptor propertyTypeDescriptor);

    /**
     * Parses a specific string value and returns requested value.
     * 
     * @param strValue an string value to parse
     * @param simplePropertyClass a simple property class specifying new
     *            property's type
     * @return an object of type specified by given simple property class
     */
    Object parsePrimitiveSubPropertyValue(String strValue,
            Class<?> simplePropertyClass);
}
