// Stand-in for the product's serialization module: reads and writes the ACL XML of an artifact.
package com.hp.systinet.platform.serialization;

import com.hp.systinet.lang.Pair;
import com.hp.systinet.platform.serialization.struct.Acls;
import com.hp.systinet.platform.serialization.struct.ArtifactSecurityHolder;
import com.hp.systinet.security.acl.Action;
import com.hp.systinet.security.acl.PrincipalWithActions;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.xmlbeans.XmlCursor;
import org.apache.xmlbeans.XmlException;
import org.apache.xmlbeans.XmlObject;
import org.w3c.dom.Element;

/**
 * Format (namespace {@link RestSerializationConstants#NAMESPACE}):
 * <pre>
 * &lt;acl>
 *   &lt;owner>alice&lt;/owner>                                      optional
 *   &lt;entries>&lt;entry principal="bob" group="false">&lt;action>read&lt;/action>...&lt;/entry>...&lt;/entries>
 *   &lt;removedEntries>...&lt;/removedEntries>                      PUT only: entries to remove
 *   &lt;defaultEntries>...&lt;/defaultEntries>                      written by GET, rejected on input
 *   &lt;effectiveActions>&lt;action>read&lt;/action>...&lt;/effectiveActions>  written by GET, ignored on input
 * &lt;/acl>
 * </pre>
 * Actions: read, write, delete, grant.
 */
public class AclXmlDeSerializer {

    public ArtifactSecurityHolder deserializeArtifactSecurity(XmlObject xml) throws XmlException {
        Element root = XmlSupport.root(xml, "acl");
        checkChildren(root, false);
        return new ArtifactSecurityHolder(XmlSupport.text(XmlSupport.child(root, "owner")),
            readEntries(XmlSupport.child(root, "entries")), readEntries(XmlSupport.child(root, "defaultEntries")));
    }

    public Pair<ArtifactSecurityHolder, ArtifactSecurityHolder> deserializeArtifactSecurityModificationOps(XmlObject xml) throws XmlException {
        Element root = XmlSupport.root(xml, "acl");
        checkChildren(root, true);
        ArtifactSecurityHolder additions = new ArtifactSecurityHolder(XmlSupport.text(XmlSupport.child(root, "owner")),
            readEntries(XmlSupport.child(root, "entries")), readEntries(XmlSupport.child(root, "defaultEntries")));
        ArtifactSecurityHolder removals = new ArtifactSecurityHolder(null, readEntries(XmlSupport.child(root, "removedEntries")), null);
        return new Pair<ArtifactSecurityHolder, ArtifactSecurityHolder>(additions, removals);
    }

    public XmlObject serializeAcls(Acls acls) {
        XmlObject[] doc = new XmlObject[1];
        XmlCursor c = XmlSupport.newDocument(doc, "acl");
        ArtifactSecurityHolder holder = acls.getHolder();
        XmlSupport.text(c, "owner", holder.getOwner());
        writeEntries(c, "entries", holder.getActions());
        writeEntries(c, "defaultEntries", holder.getDefaultActions());
        c.beginElement(XmlSupport.q("effectiveActions"));
        for (Action action : acls.getEffectiveActions()) {
            XmlSupport.text(c, "action", action.name().toLowerCase(Locale.ROOT));
        }
        c.dispose();
        return doc[0];
    }

    private void checkChildren(Element root, boolean modification) throws XmlException {
        for (Element e : XmlSupport.children(root)) {
            String name = e.getLocalName();
            if (!(name.equals("owner") || name.equals("entries") || name.equals("defaultEntries")
                || name.equals("effectiveActions") || (modification && name.equals("removedEntries")))) {
                throw new XmlException("Unexpected element '" + name + "' in acl");
            }
        }
    }

    private List<PrincipalWithActions> readEntries(Element list) throws XmlException {
        List<PrincipalWithActions> result = new ArrayList<PrincipalWithActions>();
        if (list == null) {
            return result;
        }
        for (Element entry : XmlSupport.children(list)) {
            String principal = XmlSupport.attr(entry, "principal");
            if (!"entry".equals(entry.getLocalName()) || principal == null || principal.isEmpty()) {
                throw new XmlException("Expected <entry principal=\"...\">");
            }
            List<Action> actions = new ArrayList<Action>();
            for (Element action : XmlSupport.children(entry)) {
                actions.add(parseAction(action));
            }
            result.add(new PrincipalWithActions(principal, "true".equals(XmlSupport.attr(entry, "group")), actions));
        }
        return result;
    }

    private Action parseAction(Element action) throws XmlException {
        String name = XmlSupport.text(action);
        if ("action".equals(action.getLocalName())) {
            for (Action a : Action.values()) {
                if (a.name().equalsIgnoreCase(name)) {
                    return a;
                }
            }
        }
        throw new XmlException("Unknown acl action '" + name + "'");
    }

    private void writeEntries(XmlCursor c, String listName, List<PrincipalWithActions> entries) {
        c.beginElement(XmlSupport.q(listName));
        for (PrincipalWithActions entry : entries) {
            c.beginElement(XmlSupport.q("entry"));
            c.insertAttributeWithValue("principal", entry.getPrincipal());
            c.insertAttributeWithValue("group", String.valueOf(entry.isGroup()));
            for (Action action : entry.getActions()) {
                XmlSupport.text(c, "action", action.name().toLowerCase(Locale.ROOT));
            }
            c.toNextToken();
        }
        c.toNextToken();
    }
}
