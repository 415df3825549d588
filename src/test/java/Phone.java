import java.lang.reflect.Field;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * The phone for the tests: EMidlet started in MicroEmulator as the start does, with the profile
 * of stubs/, and the canvas driven through the phone's own key, pointer and event queue.
 */
final class Phone {

	// Key codes of the phone profile: the keypad's 2, 8, 4, 6 and 5 carry the game actions.
	static final int UP = Canvas.KEY_NUM2;
	static final int DOWN = Canvas.KEY_NUM8;
	static final int LEFT = Canvas.KEY_NUM4;
	static final int RIGHT = Canvas.KEY_NUM6;
	static final int FIRE = Canvas.KEY_NUM5;
	static final int STAR = Canvas.KEY_STAR;
	static final int POUND = Canvas.KEY_POUND;
	static final int ZERO = Canvas.KEY_NUM0;

	static MIDlet midlet;
	static RunnerCanvas canvas;

	private Phone() {
	}

	/** Starts EMidlet once for this JVM and returns the canvas that it shows. */
	static synchronized RunnerCanvas start() throws Exception {
		if (midlet == null) {
			Headless.main(new String[] { "--device", "phone/device.xml", "--rms", "memory", "--appclassloader",
					"system", "EMidlet" });
			midlet = MIDletBridge.getCurrentMIDlet();
			waitFor(() -> Display.getDisplay(midlet).getCurrent() != null);
			canvas = (RunnerCanvas) Display.getDisplay(midlet).getCurrent();
		}
		return canvas;
	}

	/** A new canvas for EMidlet, as startApp builds it, shown once it reaches the menu. */
	static RunnerCanvas fresh() throws Exception {
		start();
		// The canvas it replaces stops its loop and, being hidden at level 1 off the menu and the
		// game, leaves the store alone.
		set(canvas, "running", false);
		set(canvas, "state", 0);
		canvas.level = 1;
		canvas = new RunnerCanvas((EMidlet) midlet);
		Display.getDisplay(midlet).setCurrent(canvas);
		waitFor(() -> intOf("state") == 10);
		settle();
		return canvas;
	}

	/** A run at the given level with 7 lives, reached the game's way: CONTINUE of a saved game. */
	static RunnerCanvas play(int level) throws Exception {
		save(String.valueOf(level), "7");
		fresh();
		press(FIRE);
		touch(180, 320);
		return canvas;
	}

	/** Writes a saved game in place of any other, the way the game does: a record a value. */
	static void save(String... values) throws Exception {
		start();
		SaveStore.clear("dec2012");
		SaveStore store = new SaveStore();
		store.open("dec2012");
		for (String value : values) {
			store.writeRecord(value);
		}
		store.close();
	}

	/** The records of the saved game, in the order the game reads them. */
	static Vector stored() throws Exception {
		SaveStore store = new SaveStore();
		store.open("dec2012");
		Vector records = store.readRecords();
		store.close();
		return records;
	}

	static DisplayAccess display() {
		return MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
	}

	static void press(int key) throws Exception {
		display().keyPressed(key);
		settle();
	}

	static void release(int key) throws Exception {
		display().keyReleased(key);
		settle();
	}

	static void touch(int x, int y) throws Exception {
		display().pointerPressed(x, y);
		display().pointerReleased(x, y);
		settle();
	}

	/** Runs on the phone's event thread, after what is queued there. */
	static void serially(Runnable runnable) throws Exception {
		CountDownLatch done = new CountDownLatch(1);
		Display.getDisplay(midlet).callSerially(() -> {
			runnable.run();
			done.countDown();
		});
		if (!done.await(20, TimeUnit.SECONDS)) {
			throw new AssertionError("the event thread did not answer");
		}
	}

	/** Waits until the events queued so far are handled, and then the paint that they asked for. */
	static void settle() throws Exception {
		for (int i = 0; i < 2; i++) {
			serially(() -> {
			});
		}
	}

	static void waitFor(BooleanSupplier condition) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			Thread.sleep(10);
		}
	}

	static Object get(Object target, String name) {
		try {
			Field field = target.getClass().getDeclaredField(name);
			field.setAccessible(true);
			return field.get(target);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	static void set(Object target, String name, Object value) {
		try {
			Field field = target.getClass().getDeclaredField(name);
			field.setAccessible(true);
			field.set(target, value);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	static int intOf(String name) {
		return ((Integer) get(canvas, name)).intValue();
	}

	static boolean is(String name) {
		return ((Boolean) get(canvas, name)).booleanValue();
	}
}
