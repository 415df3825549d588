/*
 * Stand-in for the handset's GameCanvas, for the start and the tests only: a phone brings its own,
 * so it never goes into the MIDlet jar. On a handset flushGraphics puts the off-screen buffer on
 * the screen and never calls paint. MicroEmulator 2.0.4's flushGraphics repaints through paint
 * instead, which the game overrides: what it draws off-screen (the pause and exit dialogs, the
 * level banners) never shows, and on the event thread paint runs at once, inside the game step
 * that flushed, so that step runs again (a finished game then returns to the menu at level 3).
 * This one holds what the game calls (the constructor, getGraphics, flushGraphics) and what the
 * emulator asks of a GameCanvas; flushGraphics draws the buffer onto the emulator's screen image.
 * It sits ahead of the emulator's jars on the classpath.
 */
package javax.microedition.lcdui.game;

import java.awt.Component;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.microemu.DisplayComponent;
import org.microemu.GameCanvasKeyAccess;
import org.microemu.MIDletBridge;
import org.microemu.device.impl.DeviceImpl;
import org.microemu.device.j2se.J2SEMutableImage;

public abstract class GameCanvas extends Canvas {

	private Image buffer;

	protected GameCanvas(final boolean suppressKeyEvents) {
		// The emulator's Display and Canvas find a GameCanvas's keys and buffer through this.
		MIDletBridge.registerGameCanvasKeyAccess(this, new GameCanvasKeyAccess() {
			public boolean suppressedKeyEvents(GameCanvas canvas) {
				return suppressKeyEvents;
			}

			public void recordKeyPressed(GameCanvas canvas, int gameCode) {
			}

			public void recordKeyReleased(GameCanvas canvas, int gameCode) {
			}

			public void setActualKeyState(GameCanvas canvas, int keyState) {
			}

			public void initBuffer() {
				GameCanvas.this.buffer = Image.createImage(getWidth(), getHeight());
			}
		});
		this.buffer = Image.createImage(getWidth(), getHeight());
	}

	protected Graphics getGraphics() {
		return this.buffer.getGraphics();
	}

	public void flushGraphics() {
		DisplayComponent screen = DeviceImpl.getEmulatorContext().getDisplayComponent();
		J2SEMutableImage image = (J2SEMutableImage) screen.getDisplayImage();
		if (!isShown() || image == null) {
			return;
		}
		synchronized (image) {
			image.getImage().getGraphics().drawImage(((J2SEMutableImage) this.buffer).getImage(), 0, 0, null);
		}
		if (screen instanceof Component) {
			((Component) screen).repaint();
		}
	}
}
