/*
 * Plain holder for one note's text and its id, both strings, read and written through accessors.
 */
package org.brivinex;

public class NotesClass {
    String notes, notesid;

    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public String getNotesid() {
        return notesid;
    }

    public void setNotesid(String notesid) {
        this.notesid = notesid;
    }

}
