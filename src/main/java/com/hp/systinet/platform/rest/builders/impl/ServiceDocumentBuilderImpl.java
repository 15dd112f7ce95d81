/*
 * Assembles the Atom service document as a list of collections in three groups: one collection per
 * artifact type from the registry, then one publishing-locations collection, then one
 * system-information collection. Artifact types whose model id is "sys" are left out. Abstract
 * types are left out too unless some concrete type extends them, directly or through a chain of
 * parents. Titles come from localized messages and the naming strategy, and hrefs come from the
 * href builder. The registry, naming strategy and href builder must therefore all be set before
 * buildServiceDocument is called.
 */
package com.hp.systinet.platform.rest.builders.impl;

import com.hp.systinet.platform.rest.builders.ServiceDocumentBuilder;
import com.hp.systinet.platform.rest.builders.ServiceDocumentHrefBuilder;
import com.hp.systinet.platform.rest.l10n.Messages;
import com.hp.systinet.platform.rest.naming.RestNamingStrategy;
import com.hp.systinet.repository.sdm.ArtifactRegistry;
import com.hp.systinet.repository.sdm.desc.ArtifactDescriptor;
import com.hp.systinet.repository.sdm.desc.PropertyDescriptor;
import com.hp.systinet.repository.sdm.desc.PropertyKind;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.hp.symphony.rest.resource.meta.model.Categories;
import org.hp.symphony.rest.server.ServiceDocumentCollection;

/**
 * Builds Atom service document of artifact collections
 * 
 */
public class ServiceDocumentBuilderImpl implements ServiceDocumentBuilder {
    private ArtifactRegistry artifactRegistry;

    private ServiceDocumentHrefBuilder serviceDocumentHrefBuilder;

    private RestNamingStrategy namingStrategy;

    public void setArtifactRegistry(ArtifactRegistry artifactRegistry) {
        this.artifactRegistry = artifactRegistry;
    }

    public ArtifactRegistry getArtifactRegistry() {
        return artifactRegistry;
    }

    public RestNamingStrategy getNamingStrategy() {
        return namingStrategy;
    }

    public void setNamingStrategy(RestNamingStrategy namingStrategy) {
        this.namingStrategy = namingStrategy;
    }

    public void setHrefBuilder(ServiceDocumentHrefBuilder hrefBuilder) {
        this.serviceDocumentHrefBuilder = hrefBuilder;
    }

    public ServiceDocumentHrefBuilder getServiceDocumentHrefBuilder() {
        return serviceDocumentHrefBuilder;
    }

    /**
     * The order of the returned list follows the call order: artifact collections first, then
     * locations, then system.
     */
    public List<ServiceDocumentCollection> buildServiceDocument() {
        List<ServiceDocumentCollection> services = new ArrayList();
        addArtifactsWorkspace(services);
        addLocationsWorkspace(services);
        addSystemWorkspace(services);
        return services;
    }

    private void addLocationsWorkspace(List<ServiceDocumentCollection> services) {
        String workspace = Messages.getString("ServiceDocumentBuilderImpl.publishingLocationsTitle");
        String title = Messages.getString("ServiceDocumentBuilderImpl.publishingLocationsCollectionTitle");
        // Passing null asks for the root location href, which ServiceDocumentHrefBuilderImpl
        // renders as "location".
        String uri = getServiceDocumentHrefBuilder().buildLocationHref(null);
        services.add(new ServiceDocumentCollection(workspace, title, uri, new ArrayList(0), new ArrayList(0), new HashSet(0)));
    }

    private void addSystemWorkspace(List<ServiceDocumentCollection> services) {
        String workspace = Messages.getString("ServiceDocumentBuilderImpl.systemInformationTitle");
        String title = Messages.getString("ServiceDocumentBuilderImpl.systemInformationCollectionTitle");
        // Unlike the other collections, this href is a fixed relative string and does not go
        // through the href builder.
        String uri = "system";
        services.add(new ServiceDocumentCollection(workspace, title, uri, new ArrayList(0), new ArrayList(0), new HashSet(0)));
    }

    private void addArtifactsWorkspace(List<ServiceDocumentCollection> services) {
        String workspace = Messages.getString("ServiceDocumentBuilderImpl.sdmCollectionsTitle");
        // The registry is enumerated twice, and this first pass only computes the set of names to
        // exclude.
        Set<String> abstractArtifactNamesWithNoImplementation = getAbstractArtifactNamesWithNoImplementation(getArtifactRegistry().enumerateArtifactDescriptors());
        List<ArtifactDescriptor> artifactDescriptors = getArtifactRegistry().enumerateArtifactDescriptors();
        for (ArtifactDescriptor artifactDescriptor : artifactDescriptors) {
            if (artifactDescriptor.getModelId().equals("sys")) {
                continue;
            }
            // Skips abstract types that no concrete type descends from, so they get no collection.
            if (abstractArtifactNamesWithNoImplementation.contains(artifactDescriptor.getSdmName())) {
                continue;
            }

            String uri = getServiceDocumentHrefBuilder().buildArtifactFeedHref(artifactDescriptor);
            String title = getNamingStrategy().getNameForRestFeed(artifactDescriptor.getSdmName());

            //Categories
            List<Categories> categories = generateCategories(artifactDescriptor);

            //MediaTypes
            ArrayList<org.hp.symphony.rest.mime.MediaType> mediaTypes = new ArrayList<org.hp.symphony.rest.mime.MediaType>();

            // Abstract types that are kept get an empty media type list, while concrete types list
            // XML.
            if (!artifactDescriptor.isAbstract()) {
                mediaTypes.add(org.hp.symphony.rest.mime.MediaType.XML);
            }

            //Collections
            services.add(new ServiceDocumentCollection(workspace, title, uri, mediaTypes, categories, new HashSet(0)));

        }
    }

    /**
     * Walks every concrete type up its parent chain and marks each name it passes, then returns
     * the abstract types that were never marked. For example, with concrete C extending abstract
     * B, B extending abstract A, and an unrelated abstract D, the walk from C marks C, B and A, so
     * the result is {D}.
     */
    private Set<String> getAbstractArtifactNamesWithNoImplementation(List<ArtifactDescriptor> artifactDescriptors) {
        //Generate set of artifacts that are not abstract and set of artifacts that are abstract but they are used in 
        // some non abstract artifact
        Set<String> nonAbstractAndAbstractDerivedArtifacts = new HashSet<String>();
        for (ArtifactDescriptor artifactDescriptor : artifactDescriptors) {
            if (!artifactDescriptor.isAbstract()) {
                // The walk ends when getExtendedArtifactDescriptor returns null, which happens at
                // the top of the chain.
                while (artifactDescriptor != null) {
                    nonAbstractAndAbstractDerivedArtifacts.add(artifactDescriptor.getSdmName());
                    artifactDescriptor = artifactDescriptor.getExtendedArtifactDescriptor();
                }
            }
        }
        //Generate list of abstract artifacts with no implementation
        Set<String> retVal = new HashSet<String>();
        for (ArtifactDescriptor artifactDescriptor : artifactDescriptors) {
            String artifactSdmName = artifactDescriptor.getSdmName();
            // Concrete types can never land here, because the first loop marked each of them.
            if (artifactDescriptor.isAbstract() && !nonAbstractAndAbstractDerivedArtifacts.contains(artifactSdmName)) {
                retVal.add(artifactSdmName);
            }

        }
        return retVal;
    }

    /**
     * Yields one Categories entry per property of kind CATEGORY, in enumerateProperties order, and
     * an empty list when there are none.
     */
    private List<Categories> generateCategories(ArtifactDescriptor artifactDescriptor) {
        List<Categories> categoriesList = new ArrayList<Categories>();
        List<PropertyDescriptor> properties = artifactDescriptor.enumerateProperties();
        for (PropertyDescriptor propertyDescriptor : properties) {
            if (propertyDescriptor.getPropertyKind().equals(PropertyKind.CATEGORY)) {
                Categories categories = new Categories();
                // With ServiceDocumentHrefBuilderImpl this gives "category-document/" followed by
                // the taxonomy URI, a colon and the property's SDM name.
                categories.setHref(getServiceDocumentHrefBuilder().buildAtomCategoryHref(propertyDescriptor.getTaxonomyUri(), propertyDescriptor.getSdmName()));
                categoriesList.add(categories);
            }
        }
        return categoriesList;
    }

}
