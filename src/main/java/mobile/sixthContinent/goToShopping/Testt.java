/*
 * SCREEN THAT SETS THE XXX LAYOUT, THEN PASSES A FIXED WEB ADDRESS AND TRUE TO
 * UTILITY.PARSEXMLDEFAULT.
 */
package mobile.sixthContinent.goToShopping;

import android.app.Activity;
import android.os.Bundle;

import mobile.sixthContinent.R;
import mobile.sixthContinent.common.Utility;

public class Testt extends Activity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xxx);
		
		// RUNS AGAIN EACH TIME THE SCREEN IS CREATED ANEW.
		Utility.parseXmlDefault("http://203.0.113.10/site/ws/default/default2.txt", true);
	}
	
}
