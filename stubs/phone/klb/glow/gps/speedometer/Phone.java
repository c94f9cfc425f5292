/*
 * Stand-in for the phone: runs the app under Robolectric as a phone would. It starts MainActivity,
 * lets the start animation run, feeds the GPS provider the fixes of the CSV file -Dfixes=FILE
 * (a line a fix: seconds, latitude, longitude, altitude m, speed m/s, accuracy m), prints what the
 * screen shows after each, and saves the screen to target/phone.png. -Dgps=off starts with GPS off.
 * Run: mvn test -Dtest=Phone -Dfixes=stubs/phone/sample.csv
 */
package klb.glow.gps.speedometer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w533dp-h320dp-land-hdpi")
public class Phone {

	@Test
	public void run() throws IOException {
		LocationManager gps = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(gps).setProviderEnabled(LocationManager.GPS_PROVIDER, !"off".equals(System.getProperty("gps")));
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		ShadowLooper main = shadowOf(Looper.getMainLooper());
		main.idleFor(Duration.ofSeconds(2));
		show(activity);
		String fixes = System.getProperty("fixes");
		for (String line : fixes == null ? new String[0] : Files.readAllLines(Paths.get(fixes)).toArray(new String[0])) {
			String[] f = line.split(",");
			Location loc = new Location(LocationManager.GPS_PROVIDER);
			loc.setTime(Math.round(Double.parseDouble(f[0]) * 1000));
			loc.setLatitude(Double.parseDouble(f[1]));
			loc.setLongitude(Double.parseDouble(f[2]));
			loc.setAltitude(Double.parseDouble(f[3]));
			loc.setSpeed(Float.parseFloat(f[4]));
			loc.setAccuracy(Float.parseFloat(f[5]));
			shadowOf(gps).simulateLocation(loc);
			main.idleFor(Duration.ofSeconds(1));
			show(activity);
		}
		View screen = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		// The first draw starts the needle's last animation; the second, a second on, shows its end.
		screen.draw(new Canvas(bitmap));
		main.idleFor(Duration.ofSeconds(1));
		screen.draw(new Canvas(bitmap));
		try (OutputStream out = new FileOutputStream("target/phone.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	private static void show(MainActivity activity) {
		System.out.println(activity.speed.getText() + " " + activity.units.getText() + " | "
				+ activity.info.getText().toString().replace('\n', ' ') + " | " + activity.accy.getText());
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog.isShowing()) {
				System.out.println("  dialog: " + shadowOf(dialog).getTitle());
			}
		}
	}
}
