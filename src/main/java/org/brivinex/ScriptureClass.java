/*
 * Plain holder for one scripture: its text, a unique id and its Bible verse reference, each a
 * string read and written through accessors.
 */
package org.brivinex;

public class ScriptureClass {
    String scripture, Scriptureuniqueid, BibleVerse;

    public String getScripture() {
        return scripture;
    }

    public void setScripture(String scripture) {
        this.scripture = scripture;
    }

    public String getScriptureuniqueid() {
        return Scriptureuniqueid;
    }

    public void setScriptureuniqueid(String scriptureuniqueid) {
        Scriptureuniqueid = scriptureuniqueid;
    }

    public String getBibleVerse() {
        return BibleVerse;
    }

    public void setBibleVerse(String bibleVerse) {
        BibleVerse = bibleVerse;
    }
}
