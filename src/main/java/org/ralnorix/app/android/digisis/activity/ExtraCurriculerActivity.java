/*
 * Shows the extra-curricular screen by inflating its layout, with no state, listeners or data
 * loading.
 */
package org.ralnorix.app.android.digisis.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import org.ralnorix.app.android.digisis.R;

public class ExtraCurriculerActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_extra_curriculer);

    }
}
