/*
 * Collects a trimmed message and a send time, then posts them through SendTask without blocking
 * the main thread. The send time is one Calendar that both picker dialogs edit and that the
 * buttons display. getHintId, post and refreshList are package-level hooks that a subclass
 * overrides to reuse the same form. onCreate calls getHintId once, SendTask calls post in the
 * background and calls refreshList only after a success reply. The screen closes only on that
 * success status; a missing or refused reply leaves the form open with a snackbar.
 */
package org.brivinex;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TimePicker;

import java.text.DateFormat;
import java.util.Calendar;

import org.brivinex.NavigationFragments.NotesFragment;
import org.brivinex.Server.ServerUtils;
import org.json.JSONObject;

/**
 * Writes a note and the date and time it is sent to the followers, posts it and refreshes the
 * notes list. AddBookActivity does the same for a book.
 */
public class AddNoteActivity extends AppCompatActivity {
    EditText messageEditText;
    Button dateButton, timeButton, sendButton;
    ScrollView scrollView;
    /**
     * Starts at the moment the activity is created. The date listener, the time listener,
     * showSendTime and the send button all read or change this same instance.
     */
    final Calendar sendTime = Calendar.getInstance();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_note);
        scrollView = (ScrollView) findViewById(R.id.addScrollView);
        messageEditText = (EditText) findViewById(R.id.messageEditText);
        dateButton = (Button) findViewById(R.id.dateButton);
        timeButton = (Button) findViewById(R.id.timeButton);
        sendButton = (Button) findViewById(R.id.sendButton);
        // Taken from the overridable hook, so a subclass shows its own hint without a separate
        // layout.
        messageEditText.setHint(getHintId());
        // Fills the date and time buttons before either picker has been used.
        showSendTime();

        dateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DatePickerDialog(AddNoteActivity.this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                        // Changes only year, month and day, so the hour and minute already chosen
                        // stay. The month is zero-based, as DatePicker reports it.
                        sendTime.set(year, month, dayOfMonth);
                        showSendTime();
                    }
                }, sendTime.get(Calendar.YEAR), sendTime.get(Calendar.MONTH), sendTime.get(Calendar.DAY_OF_MONTH)).show();
            }
        });
        timeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The final false argument opens the time dialog in 12-hour mode.
                new TimePickerDialog(AddNoteActivity.this, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                        // Only hour and minute are replaced. Seconds and milliseconds keep the
                        // values from when the activity was created.
                        sendTime.set(Calendar.HOUR_OF_DAY, hourOfDay);
                        sendTime.set(Calendar.MINUTE, minute);
                        showSendTime();
                    }
                }, sendTime.get(Calendar.HOUR_OF_DAY), sendTime.get(Calendar.MINUTE), false).show();
            }
        });
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Because of the trim, a message of only spaces counts as empty and is never sent.
                // The trimmed text is what gets posted.
                String message = messageEditText.getText().toString().trim();
                if (message.isEmpty()) {
                    showMessage(getResources().getString(R.string.emptyMessageString));
                } else if (!Common.isInternetAvailable(getApplicationContext())) {
                    showMessage(getResources().getString(R.string.ntwkErrorString));
                } else {
                    // The time is read when the button is tapped, so the last picker choice is
                    // posted as epoch milliseconds.
                    new SendTask(message, sendTime.getTimeInMillis()).execute();
                }
            }
        });
    }

    int getHintId() {
        return R.string.noteHint;
    }

    /**
     * Runs on SendTask's background thread, so an override must not touch views.
     */
    JSONObject post(String coupon, long timeMillis, String message) {
        return ServerUtils.sentNotes(getApplicationContext(), coupon, timeMillis, message);
    }

    void refreshList() {
        NotesFragment.getNotes(getApplicationContext());
    }

    /**
     * MEDIUM date and SHORT time styles follow the device locale.
     */
    private void showSendTime() {
        dateButton.setText(DateFormat.getDateInstance(DateFormat.MEDIUM).format(sendTime.getTime()));
        timeButton.setText(DateFormat.getTimeInstance(DateFormat.SHORT).format(sendTime.getTime()));
    }

    void showMessage(String message) {
        Common.showSnackBarScrollview(getApplicationContext(), scrollView, message);
    }

    /**
     * Each tap builds a new task with its own progress dialog. execute gets no params, because the
     * message and time arrive through the constructor.
     */
    class SendTask extends AsyncTask<String, String, JSONObject> {
        String message;
        long timeMillis;
        ProgressDialog progressDialog = new ProgressDialog(AddNoteActivity.this);

        SendTask(String message, long timeMillis) {
            this.message = message;
            this.timeMillis = timeMillis;
        }

        @Override
        protected void onPreExecute() {
            progressDialog.setMessage(getResources().getString(R.string.wait));
            progressDialog.show();
        }

        @Override
        protected JSONObject doInBackground(String... params) {
            // The coupon is read from preferences at send time and is an empty string when none is
            // stored.
            return post(Common.getCouponCode(getApplicationContext()), timeMillis, message);
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            progressDialog.dismiss();
            // A null reply is reported as a network error and keeps the form open.
            if (json == null) {
                showMessage(getResources().getString(R.string.ntwkErrorString));
            } else if (GlobalVariable.SERVER_STATUS.equals(json.optString(GlobalVariable.SERVER_STATUS_))) {
                refreshList();
                finish();
            } else {
                // On a refused reply the server's "message" text is shown, or an empty string when
                // that key is absent.
                showMessage(json.optString("message"));
            }
        }
    }
}
