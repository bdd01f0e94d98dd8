package com.fendefen.technology.bimsightnote.generated;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Order;

/**
 * The Markup-level topic. Its Guid names the topic's folder in the archive and the note's file.
 */
@Order(elements = { "ReferenceLink", "Title" })
public class Topic {

    @Element(name = "ReferenceLink", required = false)
    private String referenceLink;

    @Element(name = "Title", required = true)
    private String title;

    @Attribute(name = "Guid", required = true)
    private String guid;

    public String getReferenceLink() {
        return referenceLink;
    }

    public String getTitle() {
        return title;
    }

    public String getGuid() {
        return guid;
    }
}
