package net.i.akihiro.SimpleFileExplorer.Activity;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;

import net.i.akihiro.SimpleFileExplorer.R;

/**
 * Welcome page that MainActivity opens on the first launch, and again after the setting asks for
 * it. The close button or Back closes it.
 */
public class WelcomePageActivity extends ActionBarActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_welcomepage);

		findViewById(R.id.welcome_close).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
