import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;

import java.util.Arrays;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** EXIT saves the run past level 1 and ends the MIDlet. */
public class ExitTest {

	@Test
	public void exitSavesLevelAndLivesThenEndsTheMidlet() throws Exception {
		RunnerCanvas canvas = Phone.play(3);
		Phone.press(Phone.POUND);
		Phone.press(Phone.UP);
		Phone.press(Phone.UP);
		assertEquals(6, Phone.intOf("menuIndex"));
		// The MIDlet ends as it handles FIRE, so its event thread is not waited for.
		Phone.display().keyPressed(Phone.FIRE);
		Phone.waitFor(() -> MIDletBridge.getCurrentMIDlet() != Phone.midlet);
		assertFalse(Phone.is("running"));
		// Hidden as it ends, the canvas saves again after the records that the game reads.
		assertEquals(Arrays.asList("3", "7"), Phone.stored().subList(0, 2));
	}
}
