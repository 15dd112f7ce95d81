// Stand-in for the product's serialization module: writes a relation as XML with the hrefs of both ends.
package com.hp.systinet.platform.serialization;

import com.hp.systinet.repository.sdm.properties.Relation;

import org.apache.xmlbeans.XmlCursor;
import org.apache.xmlbeans.XmlObject;

/**
 * Format: &lt;artifact>&lt;name>relationship property&lt;/name>&lt;source sdm=".." uuid=".." href=".."/>
 * &lt;target sdm=".." uuid=".." href=".." missing="false"/>&lt;/artifact>
 */
public class RelationDeSerializer {

    public XmlObject serializeRelation(Relation relation, SerializationHrefBuilder hrefs) {
        XmlObject[] doc = new XmlObject[1];
        XmlCursor c = XmlSupport.newDocument(doc, "artifact");
        XmlSupport.text(c, "name", relation.getName());
        end(c, "source", relation.getSourceSdmName(), String.valueOf(relation.getSourceId()), hrefs.buildArtifactHref(relation, true), null);
        boolean missing = relation.isTargetMissing();
        end(c, "target", relation.getTargetSdmName(), String.valueOf(relation.getTargetId()),
            missing ? null : hrefs.buildArtifactHref(relation, false), String.valueOf(missing));
        c.dispose();
        return doc[0];
    }

    private void end(XmlCursor c, String name, String sdmName, String uuid, String href, String missing) {
        c.beginElement(XmlSupport.q(name));
        if (sdmName != null) {
            c.insertAttributeWithValue("sdm", sdmName);
        }
        c.insertAttributeWithValue("uuid", uuid);
        if (href != null) {
            c.insertAttributeWithValue("href", href);
        }
        if (missing != null) {
            c.insertAttributeWithValue("missing", missing);
        }
        c.toNextToken();
    }
}
