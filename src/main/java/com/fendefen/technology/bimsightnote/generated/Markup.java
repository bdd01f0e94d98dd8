/*
 * Root of a markup document: Simple XML reads or writes a Markup element that holds one required
 * Header, one required Topic and any number of Comment elements.
 */
package com.fendefen.technology.bimsightnote.generated;

import java.util.List;

import org.simpleframework.xml.Default;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Order;
import org.simpleframework.xml.Root;

/**
 * strict=false lets Simple skip input elements and attributes that no field maps.
 */
@Root(name="Markup", strict=false)
@Order(elements = { "Header", "Topic", "Comment" })
@Default
public class Markup {

    @Element(name = "Header", required = true)
    private Header header;

    @Element(name = "Topic", required = true)
    private Topic topic;

    // Inline means each Comment element sits directly under Markup with no wrapper element; when
    // none appear, this field stays null.
    @ElementList(entry = "Comment", inline = true, required = false)
    private List<Comment> comment;

    public Header getHeader() {
        return header;
    }

    public void setHeader(Header header) {
        this.header = header;
    }

    public Topic getTopic() {
        return topic;
    }

    public void setTopic(Topic topic) {
        this.topic = topic;
    }

    public List<Comment> getComment() {
        return comment;
    }

    public void setComment(List<Comment> comment) {
        this.comment = comment;
    }
}
