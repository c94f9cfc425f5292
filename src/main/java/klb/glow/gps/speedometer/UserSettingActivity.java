/*
 * Shows the preference screen built from R.xml.preferences; PreferenceActivity itself saves each
 * change as the user makes it.
 */
package klb.glow.gps.speedometer;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * The settings screen: stores the keys that MainActivity reads in the default shared preferences.
 */
public class UserSettingActivity extends PreferenceActivity {

	/**
	 * The suppression covers addPreferencesFromResource, which PreferenceActivity marks
	 * deprecated.
	 */
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Has to follow super.onCreate, which sets up the preference manager and list that this
		// call fills.
		addPreferencesFromResource(R.xml.preferences);
	}
}
