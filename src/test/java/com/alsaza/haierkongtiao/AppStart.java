package com.alsaza.haierkongtiao;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import stubs.UnlockModule;

/**
 * The app's start here, where Robolectric stands for Android (not a test; README runs it by name):
 * launches the manifest's launcher activity against the stand-ins of stubs/, writes what it shows to
 * target/start-login.png, and with -Dstart.user and -Dstart.pass logs in and writes target/start-main.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart extends AppTestCase {

	@Test
	public void start() throws Exception {
		UnlockModule module = UnlockModule.start(com.alsaza.haierkongtiao.util.Constants.UNLOCK_SERVER_PORT);
		try {
			Intent launch = context().getPackageManager().getLaunchIntentForPackage(context().getPackageName());
			Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
			Activity first = Robolectric.buildActivity(launcher, launch).setup().get();
			snap(first, "target/start-login.png");
			String user = System.getProperty("start.user");
			if (user != null) {
				logIn(user, System.getProperty("start.pass", ""));
				Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
				Thread.sleep(500);
				idle();
				snap(main, "target/start-main.png");
			}
		} finally {
			module.stop();
		}
	}

	private void snap(Activity activity, String path) throws Exception {
		View root = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		FileOutputStream out = new FileOutputStream(new File(path));
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("wrote " + path);
	}
}
