// Stand-in for the repository server's API: the user-interface labels of the data model.
package com.hp.systinet.repository.sdm;

public interface SdmUiLabelResolver {

    String getArtifactLabel(String sdmName);

    String getArtifactMultipleLabel(String sdmName);

    UiLabel getPropertyLabel(String propertyName);
}
