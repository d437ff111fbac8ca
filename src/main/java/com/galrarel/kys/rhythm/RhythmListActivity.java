/*
 * Shows the activity_rhythm_list layout and adds no behavior of its own.
 */
package com.galrarel.kys.rhythm;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.galrarel.kys.R;

public class RhythmListActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rhythm_list);

    }
}
