package com.fendefen.technology.bimsightnote.generated.comment;

import org.simpleframework.xml.Attribute;

/**
 * The topic a comment belongs to, referenced by its Guid only.
 */
public class Topic {

    @Attribute(name = "Guid", required = false)
    private String guid;

    public void setGuid(String guid) {
        this.guid = guid;
    }
}
