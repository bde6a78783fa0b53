package org.ralnorix.app.android.digisis.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import org.ralnorix.app.android.digisis.App;

/**
 * First screen of the app: loads the application data and opens LoginActivity.
 */
public class LauncherActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.loadApplicationData(this);
        startActivity(new Intent(this, LoginActivity.class));
        finish();
    }
}
