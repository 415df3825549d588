/*
 * Checks the saved game: Phone.save writes records, hideNotify on the event thread acts as an
 * incoming call, and Phone.stored reads back what the canvas left.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

/** The saved game, through the interruption and CONTINUE. */
public class SaveTest {

	@Test
	public void aSavedGameIsReadOnceAndContinueRestoresItsLevelAndLives() throws Exception {
		Phone.save("5", "3");
		RunnerCanvas canvas = Phone.fresh();
		// CONTINUE is selected and the store is already empty, so the save is read once and
		// cleared.
		assertEquals(1, Phone.intOf("menuIndex"));
		assertEquals(0, Phone.stored().size());
		Phone.press(Phone.FIRE);
		assertEquals(2, Phone.intOf("state"));
		assertEquals(5, canvas.level);
		assertEquals(3, Phone.intOf("lives"));
		assertEquals(3, Phone.intOf("displayedLevel"));
		assertNotNull(Phone.get(canvas, "treeSprite"));
	}

	@Test
	public void aCallDuringPlayShowsTheExitDialogAndSavesTheRun() throws Exception {
		RunnerCanvas canvas = Phone.play(3);
		Phone.serially(canvas::hideNotify);
		// A call mid-run stops the timer, shows the exit dialog and stores the level, then the
		// lives.
		assertTrue(Phone.is("exitDialogShown"));
		assertNull(Phone.get(canvas, "timer"));
		assertEquals(Arrays.asList("3", "7"), Phone.stored());
		Phone.press(Phone.STAR);
		assertFalse(Phone.is("exitDialogShown"));
		assertNotNull(Phone.get(canvas, "timer"));
		// Resuming by STAR or by the icon at (10, 630) empties the store again.
		assertEquals(0, Phone.stored().size());
		Phone.serially(canvas::hideNotify);
		Phone.touch(10, 630);
		assertFalse(Phone.is("paused"));
		assertEquals(0, Phone.stored().size());
	}

	@Test
	public void aCallOnTheMenuClearsTheOpenStoreBeforeSavingInOrder() throws Exception {
		RunnerCanvas canvas = Phone.play(4);
		Phone.press(Phone.POUND);
		Phone.save("8", "1");
		Phone.set(canvas, "lives", 2);
		Phone.serially(canvas::hideNotify);
		// The records written in the meantime give way to the run's level and new lives, in that
		// order.
		assertEquals(Arrays.asList("4", "2"), Phone.stored());
	}
}
