// Stand-in for the repository server's API: makes property values, UUIDs and artifact data.
package com.hp.systinet.repository.sdm;

import com.hp.systinet.repository.sdm.properties.SinglePropertyValue;
import com.hp.systinet.repository.sdm.properties.Uuid;
import com.hp.systinet.repository.sdm.propertytypes.PrimitiveProperty;
import com.hp.systinet.repository.sdm.propertytypes.StringProperty;
import com.hp.systinet.repository.structures.ArtifactData;

import java.io.IOException;
import java.io.InputStream;

public class ValuesFactory {

    /** Throws IllegalArgumentException when the text is not a UUID. */
    public Uuid toUuid(String text) {
        return new Uuid(text);
    }

    public SinglePropertyValue asSinglePropertyValue(Object value) {
        if (value instanceof SinglePropertyValue) {
            return (SinglePropertyValue) value;
        }
        return value instanceof String ? new StringProperty((String) value) : new PrimitiveProperty(value);
    }

    public ArtifactData newArtifactData(InputStream body, String contentType) throws IOException {
        return new ArtifactData(body.readAllBytes(), contentType);
    }
}
