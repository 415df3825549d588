import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public final class EMidlet extends MIDlet {

	private RunnerCanvas canvas;

	protected void startApp() {
		// startApp runs again on every resume, so the canvas is built only once.
		if (this.canvas == null) {
			this.canvas = new RunnerCanvas(this);
		}
		Display.getDisplay(this).setCurrent(this.canvas);
	}

	protected void pauseApp() {
	}

	protected void destroyApp(boolean unconditional) {
	}
}
