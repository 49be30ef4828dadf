package org.brivinex.Class;

/**
 * One row of the local books table: its id and text.
 */
public class BooksDBClass {
    String ID, books;

    public String getID() {
        return ID;
    }

    public void setID(String ID) {
        this.ID = ID;
    }

    public String getBooks() {
        return books;
    }

    public void setBooks(String books) {
        this.books = books;
    }
}
