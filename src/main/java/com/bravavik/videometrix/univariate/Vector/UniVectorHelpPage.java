package com.bravavik.videometrix.univariate.Vector;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Help screen; onCreate sets no layout or state of its own.
 */
public class UniVectorHelpPage extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
}
