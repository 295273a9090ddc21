/*
 * Shows the add-card form with a header title, a back button that closes the screen, and a commit
 * button that sends its clicks to the same onClick handler.
 */
package com.calrenor.goldlib.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.calrenor.goldlib.R;

public class AddCardInfoActivity extends BaseActivity implements View.OnClickListener{

	private Button mCommitButton;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_addcardinfo);
		initViews();
	}

	private void initViews(){
		findViewById(R.id.header_left).setOnClickListener(this);
		((TextView) findViewById(R.id.header_title)).setText(R.string.addcard_header_title);
		
		mCommitButton = (Button)findViewById(R.id.addcard_commit);
		mCommitButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Clicks are told apart by view id because one listener serves both the header button and
		// the commit button.
		int id = v.getId();
		if(id == R.id.header_left){
			finish();
		}else if(id == R.id.addcard_commit){
			
		}
	}	
}
