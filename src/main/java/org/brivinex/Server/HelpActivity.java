/*
 * Shows the first-run help layout; its continue button starts the login screen when the launching
 * intent marks the user as subscribed, otherwise the subscription screen, and then finishes this
 * activity.
 */
package org.brivinex.Server;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import org.brivinex.GlobalVariable;
import org.brivinex.LoginActivity;
import org.brivinex.R;
import org.brivinex.SubscriptionActivity;

/**
 * Shown on the first run: the help text, then on to login when subscribed, else to the
 * subscription screen.
 */
public class HelpActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);
        // The extra defaults to false, so an intent without it leads to the subscription screen.
        final boolean isSubscribed = getIntent().getBooleanExtra(GlobalVariable.IS_SUBSCRIBED, false);
        findViewById(R.id.continueButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(HelpActivity.this, isSubscribed ? LoginActivity.class : SubscriptionActivity.class));
                // Finishing removes help from the back stack, so Back from the next screen does
                // not return here.
                finish();
            }
        });
    }
}
