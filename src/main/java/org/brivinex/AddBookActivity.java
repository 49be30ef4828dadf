package org.brivinex;

import org.brivinex.NavigationFragments.BooksFragment;
import org.brivinex.Server.ServerUtils;
import org.json.JSONObject;

/**
 * The note screen for a book: posts it as a book and refreshes the books list.
 */
public class AddBookActivity extends AddNoteActivity {

    @Override
    int getHintId() {
        return R.string.bookHint;
    }

    @Override
    JSONObject post(String coupon, long timeMillis, String message) {
        return ServerUtils.sentBooks(getApplicationContext(), coupon, timeMillis, message);
    }

    @Override
    void refreshList() {
        BooksFragment.getBooks();
    }
}
