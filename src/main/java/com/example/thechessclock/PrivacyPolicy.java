/*
 * Shows the privacy policy text in a screen with a toolbar whose back arrow leaves through the
 * same back handling as the system back key. That handling plays a slide-right exit transition.
 */
package com.example.thechessclock;

import androidx.appcompat.app.AppCompatActivity;

import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.amansingh.thechessclock.R;

public class PrivacyPolicy extends AppCompatActivity {

    public Toolbar toolbar;
    public TextView privacyText;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_policy);
        privacyText = findViewById(R.id.textView17);
        toolbar = findViewById(R.id.privacyToolbar);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back);
        setSupportActionBar(toolbar);


        // The toolbar arrow routes through onBackPressed so it gets the same exit transition as
        // the system back key.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // LinkMovementMethod makes links inside the text respond to taps.
        privacyText.setMovementMethod(LinkMovementMethod.getInstance());

    }

    @Override
    public void onBackPressed() {
        getOnBackPressedDispatcher().onBackPressed();
        // Set right after the dispatcher finishes the activity, so the exit animates with no enter
        // animation and a slide to the right.
        overridePendingTransition(R.anim.no_animation,R.anim.privacy_move_right);
    }
}
