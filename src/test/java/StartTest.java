/*
 * Watches EMidlet's first start: the test thread polls state every 5 ms and keeps each change
 * until the menu, state 10, shows. It then checks that order, the time taken and the menu music.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.lcdui.Display;
import javax.microedition.media.Player;

import org.junit.Test;

/** EMidlet shows the canvas, the logo and the splash for a second each, then the menu. */
public class StartTest {

	@Test
	public void startShowsLogoThenSplashThenTheMenuWithItsMusic() throws Exception {
		RunnerCanvas canvas = Phone.start();
		List<Integer> seen = new ArrayList<>();
		long begin = System.currentTimeMillis();
		while (Phone.intOf("state") != 10) {
			int state = Phone.intOf("state");
			if (seen.isEmpty() || seen.get(seen.size() - 1) != state) {
				seen.add(state);
			}
			Thread.sleep(5);
		}
		assertEquals(canvas, Display.getDisplay(Phone.midlet).getCurrent());
		assertEquals(List.of(8, 9), seen);
		// Logo then splash, a second each, put the menu at least 900 ms away.
		assertTrue(System.currentTimeMillis() - begin >= 900);
		Phone.waitFor(() -> ((Player) Phone.get(canvas, "menuMusicPlayer")).getState() == Player.STARTED);
	}
}
