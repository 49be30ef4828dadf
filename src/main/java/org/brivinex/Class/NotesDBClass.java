package org.brivinex.Class;

/**
 * One row of the local notes table: its id and text.
 */
public class NotesDBClass {
    String ID, notes;

    public String getID() {
        return ID;
    }

    public void setID(String ID) {
        this.ID = ID;
    }

    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }
}
