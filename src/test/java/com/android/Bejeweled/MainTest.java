/*
 * Runs the game on a simulated device and checks two screens. One test waits for the Logo screen
 * and lets it draw for two more seconds. It then saves a screenshot and reads back one pixel
 * inside the logo and one in a corner. The other test builds a framework activity sized 800x480 by
 * its constructor and checks that it reports free memory.
 */
package com.android.Bejeweled;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.milerix.android.framework.COpenGL2DActivity;

import ngraphics.Screenshot;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class MainTest {
	@Test
	public void startShowsTheLogoFromTheAssets() throws Exception {
		Device device = new Device();
		assertTrue(device.runUntil(Logo.class, 2000));
		device.run(2000);
		File shot = File.createTempFile("logo", ".png");
		assertTrue(Screenshot.save(shot.getPath()));
		BufferedImage image = ImageIO.read(shot);
		// splashlogo.tex (300x150, e0b030) stands at the top of the centred stack.
		assertEquals(0xe0b030, image.getRGB(400, 150) & 0xffffff);
		// Point (10,10) lies outside the centred stack, so it shows the black background. The mask
		// drops the alpha byte that getRGB returns.
		assertEquals(0x000000, image.getRGB(10, 10) & 0xffffff);
	}

	/** A screen of the framework sized by the two-argument constructor. */
	public static class Sized extends COpenGL2DActivity {
		public Sized() {
			super(800, 480);
		}

		@Override
		protected void onMain() {
		}
	}

	@Test
	public void anActivitySizedByItsConstructorTellsTheFreeMemory() {
		// The static instance is cleared so the check cannot rest on an activity left by an
		// earlier test.
		COpenGL2DActivity.inst = null;
		Robolectric.buildActivity(Sized.class).setup();
		assertNotNull(COpenGL2DActivity.getFreeMem());
	}
}
