/*
 * Maps a header File element: optional Filename and Date child elements plus two optional
 * attributes, all kept as raw strings with no parsing or checks.
 */
package com.fendefen.technology.bimsightnote.generated.header;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Order;

/**
 * Lists only child elements; the two attributes sit on the File tag itself and take no part in
 * this order.
 */
@Order(elements = { "Filename", "Date" })
public class File {

    @Element(name = "Filename", required = false)
    private String filename;

    // Kept as text, so any date format in the input passes through unchanged.
    @Element(name = "Date", required = false)
    private String date;

    @Attribute(name = "IfcProject", required = false)
    private String ifcProject;

    @Attribute(name="IfcSpatialStructureElement", required = false)
    private String ifcSpatialStructureElement;

    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getIfcProject() {
        return ifcProject;
    }

    public void setIfcProject(String ifcProject) {
        this.ifcProject = ifcProject;
    }

    public String getIfcSpatialStructureElement() {
        return ifcSpatialStructureElement;
    }

    public void setIfcSpatialStructureElement(String ifcSpatialStructureElement) {
        this.ifcSpatialStructureElement = ifcSpatialStructureElement;
    }
}
