package org.brivinex.Class;

/**
 * One row of the local scriptures table: its id, text and verse reference.
 */
public class ScriptureDBClass {
    String ID, SCRIPTURES, verse;

    public String getID() {
        return ID;
    }

    public void setID(String ID) {
        this.ID = ID;
    }

    public String getSCRIPTURES() {
        return SCRIPTURES;
    }

    public void setSCRIPTURES(String SCRIPTURES) {
        this.SCRIPTURES = SCRIPTURES;
    }

    public String getVerse() {
        return verse;
    }

    public void setVerse(String verse) {
        this.verse = verse;
    }
}
