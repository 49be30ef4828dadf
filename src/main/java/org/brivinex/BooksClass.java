package org.brivinex;

/**
 * Holds one book's text and its id as strings.
 */
public class BooksClass {
    String books, booksid;

    public String getBooks() {
        return books;
    }

    public void setBooks(String books) {
        this.books = books;
    }

    public String getBooksid() {
        return booksid;
    }

    public void setBooksid(String booksid) {
        this.booksid = booksid;
    }

}
