/*
 * Stand-in for the handset's Sprite, for the start and the tests only: a phone brings its own,
 * so it never goes into the MIDlet jar. MicroEmulator 2.0.4's Sprite finds a frame of a sheet by
 * the row count where the column count belongs, so a pixel-level collidesWith on any frame but
 * the first of a sheet with frames side by side throws "Specified area exceeds bounds of image".
 * This one holds only what the game calls: frames cut from the sheet left to right, row by row,
 * in the default frame sequence; a collision rectangle; pixel-level collisions by alpha; paint.
 * It sits ahead of the emulator's jars on the classpath and extends the emulator's Layer.
 */
package javax.microedition.lcdui.game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Sprite extends Layer {

	private Image image;
	private int columns;
	private int frameCount;
	private int frame;
	private int collisionX;
	private int collisionY;
	private int collisionWidth;
	private int collisionHeight;

	public Sprite(Image image) {
		this(image, image.getWidth(), image.getHeight());
	}

	public Sprite(Image image, int frameWidth, int frameHeight) {
		super(0, 0, frameWidth, frameHeight, true);
		setImage(image, frameWidth, frameHeight);
	}

	public void setImage(Image image, int frameWidth, int frameHeight) {
		this.image = image;
		this.columns = image.getWidth() / frameWidth;
		this.frameCount = this.columns * (image.getHeight() / frameHeight);
		// The current frame stays unless the new sheet has fewer frames.
		if (this.frame >= this.frameCount) {
			this.frame = 0;
		}
		setSize(frameWidth, frameHeight);
		defineCollisionRectangle(0, 0, frameWidth, frameHeight);
	}

	public void defineCollisionRectangle(int x, int y, int width, int height) {
		this.collisionX = x;
		this.collisionY = y;
		this.collisionWidth = width;
		this.collisionHeight = height;
	}

	public void setFrame(int frame) {
		this.frame = frame;
	}

	public final int getFrame() {
		return this.frame;
	}

	public void nextFrame() {
		this.frame = (this.frame + 1) % this.frameCount;
	}

	public int getFrameSequenceLength() {
		return this.frameCount;
	}

	public final boolean collidesWith(Sprite sprite, boolean pixelLevel) {
		if (!isVisible() || !sprite.isVisible()) {
			return false;
		}
		int left = Math.max(getX() + this.collisionX, sprite.getX() + sprite.collisionX);
		int top = Math.max(getY() + this.collisionY, sprite.getY() + sprite.collisionY);
		int right = Math.min(getX() + this.collisionX + this.collisionWidth,
				sprite.getX() + sprite.collisionX + sprite.collisionWidth);
		int bottom = Math.min(getY() + this.collisionY + this.collisionHeight,
				sprite.getY() + sprite.collisionY + sprite.collisionHeight);
		if (left >= right || top >= bottom) {
			return false;
		}
		if (!pixelLevel) {
			return true;
		}
		int[] mine = pixels(left, top, right - left, bottom - top);
		int[] theirs = sprite.pixels(left, top, right - left, bottom - top);
		for (int i = 0; i < mine.length; i++) {
			if ((mine[i] >>> 24) != 0 && (theirs[i] >>> 24) != 0) {
				return true;
			}
		}
		return false;
	}

	// The pixels of the current frame under a screen area that lies within the sprite.
	private int[] pixels(int x, int y, int width, int height) {
		int[] data = new int[width * height];
		this.image.getRGB(data, 0, width, (this.frame % this.columns) * getWidth() + x - getX(),
				(this.frame / this.columns) * getHeight() + y - getY(), width, height);
		return data;
	}

	public final void paint(Graphics g) {
		if (isVisible()) {
			g.drawRegion(this.image, (this.frame % this.columns) * getWidth(), (this.frame / this.columns) * getHeight(),
					getWidth(), getHeight(), 0, getX(), getY(), Graphics.TOP | Graphics.LEFT);
		}
	}
}
