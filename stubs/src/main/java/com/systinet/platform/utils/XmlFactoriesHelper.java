// Stand-in for the platform's XML factory helper: hands out JAXP factories.
package com.systinet.platform.utils;

import javax.xml.transform.TransformerFactory;

public final class XmlFactoriesHelper {

    private XmlFactoriesHelper() {
    }

    public static TransformerFactory newTransformerFactory() {
        return TransformerFactory.newInstance();
    }
}
