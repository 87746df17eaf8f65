/*
 * This reruns the start and reads back the saved login.png. It checks that the image is as wide as
 * the decor view and that each login control is shown, fits inside the image and is not one flat
 * colour.
 */
package com.prirefen.fitnesschair;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

/** The start runs and its login screenshot shows the login screen's fields and buttons. */
public class AppStartTest extends AppStart {

	@Test
	@Override
	public void start() throws Exception {
		// The old file is deleted first, so the read below fails if start did not write a new one.
		new File(SCREENS, "login.png").delete();
		super.start();
		byte[] png = Files.readAllBytes(new File(SCREENS, "login.png").toPath());
		Bitmap shot = BitmapFactory.decodeByteArray(png, 0, png.length);
		View decor = login.getWindow().getDecorView();
		assertEquals(decor.getWidth(), shot.getWidth());
		int[] ids = { R.id.et_number, R.id.et_password, R.id.bt_login, R.id.bt_regist, R.id.btn_forget_password,
				R.id.iv_QQ, R.id.iv_weibo };
		for (int id : ids) {
			View view = login.findViewById(id);
			int[] at = new int[2];
			view.getLocationInWindow(at);
			String name = login.getResources().getResourceEntryName(id);
			assertTrue(name, view.isShown() && view.getWidth() > 0 && view.getHeight() > 0);
			// at[1] is the control's top edge in window coordinates, so the control's bottom edge
			// must lie within the shot's height.
			assertTrue(name, at[1] + view.getHeight() <= shot.getHeight());
			assertTrue(name + " is drawn", drawn(shot, at[0], at[1], view.getWidth(), view.getHeight()));
		}
	}

	/** Whether the area holds more than one colour. */
	private static boolean drawn(Bitmap shot, int left, int top, int width, int height) {
		// Each pixel in the area is compared with the top-left pixel, so a control painted in one
		// solid colour returns false. getPixel throws if x or y falls outside the bitmap.
		for (int y = top; y < top + height; y++)
			for (int x = left; x < left + width; x++)
				if (shot.getPixel(x, y) != shot.getPixel(left, top))
					return true;
		return false;
	}
}
