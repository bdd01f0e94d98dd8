/*
 * Fixed set of comment severities, each paired with its text form.
 */
package com.fendefen.technology.bimsightnote.generated;

public enum CommentStatus {
    
    Error("Error"), Warning("Warning"), Info("Info"), Unknown("Unknown");

    private String value;
    
    private CommentStatus(String v) { value = v; }

    public String value() { return value; }

    /**
     * Case-sensitive linear search by text: "Info" gives Info, while null or "info" throws
     * IllegalArgumentException.
     */
    public static CommentStatus fromValue(String v) {
        if(v != null) {
            for (CommentStatus c: CommentStatus.values()) {
                if (c.value.equals(v)) return c;
            }
        }
        throw new IllegalArgumentException(v);
    }

}
