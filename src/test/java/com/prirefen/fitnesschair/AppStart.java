/*
 * Before each test, this starts a host server, turns on the default Bluetooth adapter, attaches
 * the chair and the media store. The start test then builds LoginActivity under Robolectric and
 * draws its window to a PNG file. Native graphics mode makes that drawing hold real pixels, which
 * AppStartTest reads back. Teardown stops the app's console session, then the chair, then the
 * server. Subclasses reuse the same setup by overriding registerChair or start.
 */
package com.prirefen.fitnesschair;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.prirefen.fitnesschair.activity.loginflow.LoginActivity;
import com.prirefen.fitnesschair.application.MyApplication;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import standin.Chair;
import standin.HostServer;
import standin.MediaStoreOfFiles;

/**
 * The start: the stand-in servers, Bluetooth on with the chair (registerChair), the media store, then LoginActivity
 * under Robolectric, with a screenshot of what shows in target/screens/login.png. Left out of the
 * plain test run; {@code mvn test -Dtest=AppStart}.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
	/**
	 * This path is relative to the working directory, and screenshot creates the folder the first
	 * time it is called.
	 */
	public static final File SCREENS = new File("target", "screens");
	protected HostServer server;
	protected Chair chair;
	protected LoginActivity login;

	@Before
	public void startOutsideWorld() throws Exception {
		// The returned server is kept so that teardown can stop it.
		server = HostServer.start();
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		// The adapter is switched on through its shadow before registerChair runs, so the chair is
		// attached while Bluetooth is already enabled.
		shadowOf(adapter).setEnabled(true);
		registerChair(adapter);
		MediaStoreOfFiles.attach();
	}

	/** The chair stand-in, bonded to the phone: a person can connect to it from the scan screen. */
	protected void registerChair(BluetoothAdapter adapter) throws Exception {
		// The adapter parameter is not used here; it is passed so that an override can work with
		// it.
		chair = Chair.attach();
	}

	@After
	public void stopOutsideWorld() throws Exception {
		((MyApplication) RuntimeEnvironment.getApplication()).getConsole().stopSession();
		// Teardown runs in the reverse order of setup: the console session first, then the chair,
		// then the server.
		chair.stop();
		server.stop();
	}

	@Test
	public void start() throws Exception {
		login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// This runs whatever the activity setup posted to the main looper, so the window is laid
		// out before it is drawn.
		ShadowLooper.idleMainLooper();
		screenshot(login, "login");
	}

	/** Draws the activity's window into target/screens/name.png. */
	public static File screenshot(Activity activity, String name) throws Exception {
		View decor = activity.getWindow().getDecorView();
		// The decor view must already have a non-zero width and height, because
		// Bitmap.createBitmap rejects zero sizes.
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		SCREENS.mkdirs();
		File file = new File(SCREENS, name + ".png");
		FileOutputStream out = new FileOutputStream(file);
		// PNG compression is lossless, so the quality value of 100 has no effect on the output.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return file;
	}
}
