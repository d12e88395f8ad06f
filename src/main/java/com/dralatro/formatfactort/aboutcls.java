/*
 * Shows the about layout; visithome takes a View so it can serve as a click handler and opens the
 * project homepage through an ACTION_VIEW intent.
 */
package com.dralatro.formatfactort;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

public class aboutcls extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.about);
	  }
	
	public void visithome(View v){
	    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.homepage.example"));
	    startActivity(browserIntent);
	  }
	
	@Override
	  protected void onDestroy() {
	    super.onDestroy();
	   
	  }
}
