/*
 * Shows the univariate vector help screen by inflating its layout and holds no other logic or
 * state.
 */
package com.bravavik.videometrix.univariate.Vector;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.bravavik.videometrix.R;

public class UniVectorHelpPage extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_uni_vector_help_page);
	}
	
}
