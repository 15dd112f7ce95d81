package com.hp.systinet.platform.rest.naming.impl;

import com.hp.systinet.platform.rest.l10n.Messages;
import com.hp.systinet.platform.rest.naming.RestNamingStrategy;
import com.hp.systinet.repository.sdm.SdmUiLabelResolver;

/**
 * Default implementation of {@link RestNamingStrategy}.
 *  
 */
public class RestNamingStrategyImpl implements RestNamingStrategy {

    /** UI label resolver which does actual resolving of values */
    private SdmUiLabelResolver uiLabelResolver;

    /**
     * Sets a new ui resolver.
     * 
     * @param uiLabelResolver A resolver to use.
     */
    public void setUiLabelResolver(SdmUiLabelResolver uiLabelResolver) {
        this.uiLabelResolver = uiLabelResolver;
    }

    /**
     * Returns a ui resolver.
     * 
     * @return The ui resolver
     */
    public SdmUiLabelResolver getUiLabelResolver() {
        return uiLabelResolver;
    }

    /**
     * @see com.hp.systinet.platform.rest.naming.RestNamingStrategy#getNameForRestFeed(String)
     */
    public String getNameForRestFeed(String artifactSdmName) {
        // The localized prefix comes first and the plural UI label follows, with no separator
        // added between them. The label resolver must be set before this is called, or a
        // NullPointerException results.
        return Messages.getString("RestNamingStrategyImpl.collectionTitlePrefix") + getUiLabelResolver().getArtifactMultipleLabel(artifactSdmName);
    }
   
}
