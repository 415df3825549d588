/*
 * Plays runs through Phone: each test starts with fresh or play, sends keys and touches through
 * the phone's queue, and reads the canvas's private fields by name. State 2 is a run and 10 the
 * menu. frameCounter and timer show whether the loop is stepping, and waitFor polls for what
 * happens on the loop's own time.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** A run from START to its end, paused and resumed on the way. */
public class GameTest {

	@Test
	public void startBuildsLevelOneBehindItsIntroTextAndTheTimerDrivesIt() throws Exception {
		RunnerCanvas canvas = Phone.fresh();
		Phone.press(Phone.FIRE);
		assertEquals(2, Phone.intOf("state"));
		assertEquals(1, canvas.level);
		assertEquals(1, Phone.intOf("displayedLevel"));
		assertEquals(7, Phone.intOf("lives"));
		assertTrue(Phone.is("textShown"));
		// The intro text keeps the run paused, so frameCounter holds still over 300 ms; ZERO
		// dismisses the text and the frames move again.
		Phone.waitFor(() -> Phone.is("paused"));
		int frames = Phone.intOf("frameCounter");
		Thread.sleep(300);
		assertEquals(frames, Phone.intOf("frameCounter"));
		Phone.press(Phone.ZERO);
		assertFalse(Phone.is("textShown"));
		Phone.waitFor(() -> Phone.intOf("frameCounter") > frames + 3);
	}

	@Test
	public void aFinishedLevelLeadsOnAndLevelEightCompletesTheGame() throws Exception {
		RunnerCanvas canvas = Phone.play(1);
		// With distance lowered to 16 the level finishes within waitFor's limit, and the run then
		// stands at level 3, showing 2.
		Phone.set(canvas, "distance", 16);
		Phone.waitFor(() -> canvas.level == 3);
		assertEquals(2, Phone.intOf("displayedLevel"));
		Phone.touch(180, 320);
		Phone.set(canvas, "distance", 16);
		Phone.waitFor(() -> canvas.level == 5);
		assertEquals(3, Phone.intOf("displayedLevel"));
		Phone.touch(180, 320);
		// Finishing level 8 ends the game: the run returns to the menu with level and
		// displayedLevel both at 1.
		canvas.level = 8;
		Phone.set(canvas, "distance", 16);
		Phone.waitFor(() -> Phone.intOf("state") == 10);
		assertEquals(1, canvas.level);
		assertEquals(1, Phone.intOf("displayedLevel"));
	}

	@Test
	public void noLivesLeftEndsTheGameOnTheMenuWithoutContinue() throws Exception {
		Phone.play(1);
		Phone.set(Phone.canvas, "lives", 0);
		Phone.waitFor(() -> Phone.intOf("state") == 10);
		Phone.settle();
		// No lives left means no CONTINUE: the menu selects 2, and UP wraps past 1 to 6.
		assertEquals(2, Phone.intOf("menuIndex"));
		Phone.press(Phone.UP);
		assertEquals(6, Phone.intOf("menuIndex"));
	}

	@Test
	public void starOrThePauseIconStopsTheTimerAndResumesIt() throws Exception {
		RunnerCanvas canvas = Phone.play(1);
		Phone.press(Phone.STAR);
		assertTrue(Phone.is("isPaused"));
		// Pausing drops the timer, so frameCounter stands still until STAR resumes the run.
		assertNull(Phone.get(canvas, "timer"));
		int frames = Phone.intOf("frameCounter");
		Thread.sleep(300);
		assertEquals(frames, Phone.intOf("frameCounter"));
		Phone.press(Phone.STAR);
		assertFalse(Phone.is("paused"));
		assertNotNull(Phone.get(canvas, "timer"));
		// The icon at (10, 630) pauses and resumes the run as STAR does.
		Phone.touch(10, 630);
		assertTrue(Phone.is("isPaused"));
		Phone.touch(10, 630);
		assertFalse(Phone.is("isPaused"));
		Phone.waitFor(() -> Phone.intOf("frameCounter") > frames + 3);
	}

	@Test
	public void poundOpensTheMenuAndContinueResumesTheSameRun() throws Exception {
		RunnerCanvas canvas = Phone.play(3);
		Object man = canvas.manSprite;
		Phone.press(Phone.POUND);
		assertEquals(10, Phone.intOf("state"));
		assertNull(Phone.get(canvas, "timer"));
		Phone.press(Phone.UP);
		assertEquals(1, Phone.intOf("menuIndex"));
		Phone.press(Phone.FIRE);
		assertEquals(2, Phone.intOf("state"));
		assertFalse(Phone.is("paused"));
		// The same manSprite and level show that CONTINUE resumed the run rather than building a
		// new one.
		assertSame(man, canvas.manSprite);
		assertEquals(3, canvas.level);
		assertNotNull(Phone.get(canvas, "timer"));
	}
}
