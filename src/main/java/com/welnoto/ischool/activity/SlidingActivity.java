package com.welnoto.ischool.activity;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base type of every screen; the scheme page registry (ISchoolPage) maps page names to its subclasses.
 */
public class SlidingActivity extends AppCompatActivity {
}
