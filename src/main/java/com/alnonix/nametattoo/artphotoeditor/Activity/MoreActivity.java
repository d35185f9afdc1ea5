/*
 * Two buttons: one finishes this screen alone, the other opens a fresh home screen and then
 * finishes this one.
 */
package com.alnonix.nametattoo.artphotoeditor.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.alnonix.nametattoo.artphotoeditor.R;

/**
 * The leaving screen that Back on AlnonixActivity opens: one control leaves the app, the other
 * goes back to the home screen.
 */
public class MoreActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more);
        findViewById(R.id.more_exit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only this activity ends, and the app closes only if nothing else is left on its
                // task.
                finish();
            }
        });
        findViewById(R.id.more_home).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MoreActivity.this, AlnonixActivity.class));
                // Finished after starting home, so Back from the new home screen does not return
                // here.
                finish();
            }
        });
    }
}
