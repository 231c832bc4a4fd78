package com.android.Bejeweled;

import android.view.KeyEvent;

import ngraphics.Screenshot;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

/**
 * The start: runs the game on the device that Device plays, with the commands, one a line, of the
 * file that the system property "play" names (README.md lists them). Without a file it runs a
 * few seconds and ends; -Dmaxscore=N sets the score that wins a LAN game. Surefire's default
 * includes don't pick this class: start it with -Dtest=Start.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
	@Test
	public void play() throws Exception {
		// a lower score to win a LAN game with, to try the game's end
		Fstatic.ALLJONY_MAX_SCORE = Integer.getInteger("maxscore", Fstatic.ALLJONY_MAX_SCORE);
		Device device = new Device();
		String file = System.getProperty("play");
		if (file == null || file.isEmpty()) {
			device.run(5000);
			return;
		}
		List<String> lines = Files.readAllLines(Paths.get(file));
		for (String line : lines) {
			line = line.trim();
			if (line.isEmpty() || line.startsWith("#")) {
				continue;
			}
			System.out.println("> " + line);
			String[] w = line.split("\\s+");
			String rest = line.substring(w[0].length()).trim();
			switch (w[0]) {
			case "wait":
				device.run(Long.parseLong(w[1]));
				break;
			case "tap":
				device.tap(Float.parseFloat(w[1]), Float.parseFloat(w[2]));
				break;
			case "drag":
				device.drag(Float.parseFloat(w[1]), Float.parseFloat(w[2]), Float.parseFloat(w[3]), Float.parseFloat(w[4]));
				break;
			case "key":
				device.key(w[1].equals("back") ? KeyEvent.KEYCODE_BACK : KeyEvent.KEYCODE_MENU);
				break;
			case "dialog":
				if (!device.dialogButton(rest)) {
					System.out.println("no dialog button " + rest);
				}
				break;
			case "type":
				if (!device.type(rest)) {
					System.out.println("no dialog text field");
				}
				break;
			case "wifi":
				device.wifi(w[1].equals("on"));
				break;
			case "pause":
				device.pause();
				break;
			case "resume":
				device.resume();
				break;
			case "shot":
				device.frame();
				System.out.println(Screenshot.save(rest) ? "shot " + rest : "no frame to shoot");
				break;
			default:
				System.out.println("unknown command: " + line);
			}
		}
	}
}
