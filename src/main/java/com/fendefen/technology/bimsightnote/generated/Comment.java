/*
 * Maps one Comment XML element to and from Java through Simple XML annotations. It holds five
 * child elements and an optional Guid attribute, all kept as strings, except the Topic child.
 */
package com.fendefen.technology.bimsightnote.generated;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Order;

/**
 * Fixes the sequence in which Simple writes the child elements of a Comment.
 */
@Order(elements = { "VerbalStatus", "Status", "Date", "Author", "Comment",
        "Topic" })
public class Comment {

    @Element(name = "VerbalStatus", required = false)
    private String verbalStatus;

    // Status, Date, Author and Comment are required, so Simple fails to read a Comment element
    // that lacks any of them.
    @Element(name = "Status", required = true)
    private String status;

    @Element(name = "Date", required = true)
    private String date;

    @Element(name = "Author", required = true)
    private String author;

    @Element(name = "Comment", required = true)
    private String comment;

    // This Topic is the class in the comment subpackage, not the Topic that Markup holds.
    @Element(name = "Topic", required = false)
    private com.fendefen.technology.bimsightnote.generated.comment.Topic topic;

    @Attribute(name="Guid", required = false)
    private String guid;

    public String getVerbalStatus() {
        return verbalStatus;
    }

    public void setVerbalStatus(String verbalStatus) {
        this.verbalStatus = verbalStatus;
    }

    // Stored as text but returned as an enum through valueOf, so the text must match a constant
    // name exactly, case included: "Warning" gives Warning, "warning" throws
    // IllegalArgumentException, and a null status throws NullPointerException.
    public CommentStatus getStatus() {
        return CommentStatus.valueOf(status);
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public com.fendefen.technology.bimsightnote.generated.comment.Topic getTopic() {
        return topic;
    }

    public void setTopic(
            com.fendefen.technology.bimsightnote.generated.comment.Topic topic) {
        this.topic = topic;
    }

    public String getGuid() {
        return guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }
}
