/*
 * Shows the voice help contact layout and has no behavior of its own.
 */
package cneb.app.activity;

import android.app.Activity;
import android.os.Bundle;

import cneb.app.R;

public class VoiceHelpContact extends Activity{


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_voice_help_contact);
	}
}
