/*
 * An activity that only shows the merge layout; it defines no handlers or state.
 */
package com.dralatro.formatfactort.merge;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.dralatro.formatfactort.R;

public class Merge extends AppCompatActivity{

    @Override
    public void onCreate(Bundle savedInstanceState){

        super.onCreate(savedInstanceState);

        setContentView(R.layout.merge);

    }

}
