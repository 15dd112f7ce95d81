// Stand-in for the REST framework's Atom metadata common to entries and feeds (id, title, author, updated, links, categories, xml:base).
package org.hp.symphony.rest.resource.meta;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import org.hp.symphony.rest.resource.meta.model.CategoryBean;
import org.hp.symphony.rest.resource.meta.model.LinkBean;

public class ResourceMetadata {

    private String id;
    private String title;
    private String owner;
    private Date updated;
    private String xmlBase;
    private final List<LinkBean> links = new ArrayList<LinkBean>();
    private final List<CategoryBean> categories = new ArrayList<CategoryBean>();

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getOwner() {
        return owner;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public Date getUpdated() {
        return updated;
    }

    public void setUpdatedOnDate(Date updated) {
        this.updated = updated;
    }

    public void setUpdated(long millis) {
        this.updated = new Date(millis);
    }

    public String getXmlBase() {
        return xmlBase;
    }

    public void setXmlBase(String xmlBase) {
        this.xmlBase = xmlBase;
    }

    /** The live list, in insertion order. */
    public List<LinkBean> getLinks() {
        return links;
    }

    public void addLink(LinkBean link) {
        links.add(link);
    }

    public void setLinks(LinkBean[] newLinks) {
        links.clear();
        links.addAll(Arrays.asList(newLinks));
    }

    public void setLinksAsSet(Set<LinkBean> newLinks) {
        links.clear();
        links.addAll(newLinks);
    }

    public void removeLink(LinkBean link) {
        links.remove(link);
    }

    public LinkBean getLink(String rel, String type) {
        for (LinkBean link : links) {
            if (Objects.equals(rel, link.getRel()) && Objects.equals(type, link.getType())) {
                return link;
            }
        }
        return null;
    }

    public String getSelfUrl() {
        for (LinkBean link : links) {
            if ("self".equals(link.getRel())) {
                return link.getHref();
            }
        }
        return null;
    }

    public List<CategoryBean> getCategories() {
        return categories;
    }

    public void addCategory(CategoryBean category) {
        categories.add(category);
    }
}
