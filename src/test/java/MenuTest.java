/*
 * Drives the menu, the sound screen, help, about and both music players through Phone. An entered
 * menuIndex becomes the state of the same number: 2 a run, 3 sound, 4 help, 5 about, while 10 is
 * the menu itself. Volume and player states are read back from the players themselves.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

import org.junit.Test;

/** The menu, its screens and the music. */
public class MenuTest {

	// Touch rows of the menu: row k starts at a quarter of the height plus (k - 1) * 65.
	private static final int HELP_ROW = 380;
	/**
	 * 450 lies in row 5, from 160 + 4 * 65 = 420 to 485; HELP_ROW's 380 lies in row 4, from 355 to
	 * 420.
	 */
	private static final int ABOUT_ROW = 450;

	@Test
	public void upAndDownWrapPastTheHiddenContinueAndFireOrATouchEnters() throws Exception {
		Phone.fresh();
		assertEquals(2, Phone.intOf("menuIndex"));
		// UP from 2 wraps to 6 and DOWN goes back to 2, skipping row 1.
		Phone.press(Phone.UP);
		assertEquals(6, Phone.intOf("menuIndex"));
		Phone.press(Phone.DOWN);
		assertEquals(2, Phone.intOf("menuIndex"));
		Phone.press(Phone.DOWN);
		Phone.press(Phone.FIRE);
		assertEquals(3, Phone.intOf("state"));
		Phone.press(Phone.FIRE);
		assertEquals(10, Phone.intOf("state"));
		Phone.touch(180, HELP_ROW);
		assertEquals(4, Phone.intOf("state"));
	}

	@Test
	public void theSoundScreenStepsTheVolumeOfBothPlayers() throws Exception {
		RunnerCanvas canvas = Phone.fresh();
		Phone.press(Phone.DOWN);
		Phone.press(Phone.FIRE);
		// Volume steps by 20 of the players' 0..100 level: RIGHT leaves 5, and one LEFT gives 4 *
		// 20 = 80 on both players.
		Phone.press(Phone.RIGHT);
		assertEquals(5, Phone.intOf("volume"));
		Phone.press(Phone.LEFT);
		assertEquals(80, level(canvas, "bgMusicPlayer"));
		assertEquals(80, level(canvas, "menuMusicPlayer"));
		// A touch at x 10 steps down like LEFT and one at x 340 steps up like RIGHT; at 0 the
		// sound turns off.
		Phone.touch(10, 300);
		assertEquals(60, level(canvas, "bgMusicPlayer"));
		for (int i = 0; i < 3; i++) {
			Phone.press(Phone.LEFT);
		}
		assertEquals(0, level(canvas, "menuMusicPlayer"));
		assertFalse(Phone.is("soundOn"));
		Phone.touch(340, 300);
		assertEquals(20, level(canvas, "bgMusicPlayer"));
		assertEquals(20, level(canvas, "menuMusicPlayer"));
		assertTrue(Phone.is("soundOn"));
		// The bottom-right corner returns to the menu.
		Phone.touch(350, 630);
		assertEquals(10, Phone.intOf("state"));
	}

	@Test
	public void helpAndAboutOpenFromTheMenuAndComeBack() throws Exception {
		Phone.fresh();
		Phone.touch(180, HELP_ROW);
		assertEquals(4, Phone.intOf("state"));
		Phone.press(Phone.FIRE);
		assertEquals(10, Phone.intOf("state"));
		Phone.touch(180, ABOUT_ROW);
		assertEquals(5, Phone.intOf("state"));
		Phone.press(Phone.POUND);
		assertEquals(10, Phone.intOf("state"));
		Phone.touch(180, HELP_ROW);
		Phone.touch(350, 630);
		assertEquals(10, Phone.intOf("state"));
	}

	@Test
	public void menuMusicPlaysOnTheMenuAndGameMusicInPlayUntilPaused() throws Exception {
		RunnerCanvas canvas = Phone.fresh();
		// The menu music (three seconds) starts again once it has come to its end.
		Thread.sleep(3500);
		Phone.waitFor(() -> state(canvas, "menuMusicPlayer") == Player.STARTED);
		Phone.press(Phone.FIRE);
		// Entering play stops the menu music, which leaves that player PREFETCHED, and starts the
		// game's.
		assertEquals(Player.STARTED, state(canvas, "bgMusicPlayer"));
		assertEquals(Player.PREFETCHED, state(canvas, "menuMusicPlayer"));
		// ZERO dismisses the intro text before STAR pauses and resumes the game music.
		Phone.press(Phone.ZERO);
		Phone.press(Phone.STAR);
		assertEquals(Player.PREFETCHED, state(canvas, "bgMusicPlayer"));
		Phone.press(Phone.STAR);
		assertEquals(Player.STARTED, state(canvas, "bgMusicPlayer"));
		Phone.press(Phone.POUND);
		assertEquals(Player.PREFETCHED, state(canvas, "bgMusicPlayer"));
		Phone.waitFor(() -> state(canvas, "menuMusicPlayer") == Player.STARTED);
	}

	@Test
	public void theMenuDrawsItsRowsWhenThePlayersCouldNotBeMade() throws Exception {
		RunnerCanvas canvas = Phone.fresh();
		// A phone that fails to make the players again after a call leaves them null, sound off.
		Phone.set(canvas, "menuMusicPlayer", null);
		Phone.set(canvas, "bgMusicPlayer", null);
		Phone.set(canvas, "soundOn", false);
		Image screen = Image.createImage(360, 640);
		Phone.serially(() -> canvas.paint(screen.getGraphics()));
		// y 225 is where row 2 starts (160 + 65), so matching a1.png's top-left pixel shows a row
		// was drawn with no players.
		assertEquals(pixel(Image.createImage("/menu/a1.png"), 0, 0), pixel(screen, 180, 225));
	}

	private static int state(RunnerCanvas canvas, String player) {
		return ((Player) Phone.get(canvas, player)).getState();
	}

	private static int level(RunnerCanvas canvas, String player) {
		// getControl answers with the player itself, whose level is held within 0..100.
		return ((VolumeControl) ((Player) Phone.get(canvas, player)).getControl("VolumeControl")).getLevel();
	}

	private static int pixel(Image image, int x, int y) {
		int[] rgb = new int[1];
		// Offset 0 and scan length 1 read the single ARGB pixel at (x, y).
		image.getRGB(rgb, 0, 1, x, y, 1, 1);
		return rgb[0];
	}
}
