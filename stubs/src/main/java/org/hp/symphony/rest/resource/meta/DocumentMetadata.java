// Stand-in for the REST framework's Atom entry metadata (summary, published, and how <content> is given).
package org.hp.symphony.rest.resource.meta;

import java.util.Date;

import org.hp.symphony.rest.mime.MediaType;
import org.hp.symphony.rest.resource.meta.model.LinkedContentBean;
import org.hp.symphony.rest.resource.meta.model.TextBean;

public class DocumentMetadata extends ResourceMetadata {

    private TextBean summary;
    private Date published;
    private MediaType contentInlinedOther;
    private LinkedContentBean contentLinked;

    public TextBean getSummary() {
        return summary;
    }

    public void setSummary(TextBean summary) {
        this.summary = summary;
    }

    public Date getPublished() {
        return published;
    }

    public void setPublishedOnDate(Date published) {
        this.published = published;
    }

    /** The entry's content is the resource's own representation of this type, written inline. */
    public MediaType getContentInlinedOther() {
        return contentInlinedOther;
    }

    public void setContentInlinedOther(MediaType mediaType) {
        this.contentInlinedOther = mediaType;
        this.contentLinked = null;
    }

    public LinkedContentBean getContentLinked() {
        return contentLinked;
    }

    public void setContentLinked(LinkedContentBean content) {
        this.contentLinked = content;
        this.contentInlinedOther = null;
    }
}
