/*
 * Shows a company's card: the intent's "data" address is loaded into a WebView, with the name in
 * the action bar. The right button opens Finder in competitor mode for the same id and category,
 * titled with the company's name. The left button just closes the screen.
 */
package mobile.sixthContinent.goToShopping;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import mobile.sixthContinent.R;

/**
 * The company card: "data" is the address of the card page that mobile_CI_azienda made. The
 * right button lists the company's competitors in the finder.
 */
public class CI extends Activity {
	private String _id;
	private String _name;
	private int _category;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.brand_info);

		// The id is read and passed on as a String; a missing category reads as 0.
		_id = getIntent().getStringExtra("id");
		_name = getIntent().getStringExtra("name");
		_category = getIntent().getIntExtra("category", 0);

		((Button) findViewById(R.id.action_bar_back)).setText(getResources().getString(R.string.Back));
		((TextView) findViewById(R.id.action_bar_name)).setText(_name);
		((Button) findViewById(R.id.action_bar_btn)).setText(getResources().getString(R.string.ShowCompetitors));

		((WebView) findViewById(R.id.brand_info_web)).loadUrl(getIntent().getStringExtra("data"));
	}

	public void top_btn_sx(View v) {
		finish();
	}

	public void top_btn_dx(View v) {
		Intent intent = new Intent(this, Finder.class);
		// Finder receives the same "id" and "category" keys this screen was started with, plus the
		// flag that switches it to competitors.
		intent.putExtra("showCompetitors", true);
		intent.putExtra("id", _id);
		intent.putExtra("category", _category);
		intent.putExtra("sectionName", getResources().getString(R.string.CompetitorOf) + " " + _name);
		startActivity(intent);
	}
}
