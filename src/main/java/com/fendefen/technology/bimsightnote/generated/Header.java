package com.fendefen.technology.bimsightnote.generated;

import java.util.List;

import org.simpleframework.xml.ElementList;

import com.fendefen.technology.bimsightnote.generated.header.File;

/**
 * Holds the File elements, so a rewritten markup keeps them.
 */
public class Header {

    @ElementList(entry = "File", inline = true, required = false)
    private List<File> file;
}
