/*
 * Plays a jump animation on its own thread: each frame moves the man sprite, paints the man and
 * any car onto the canvas graphics, then sleeps.
 */
import javax.microedition.lcdui.Graphics;

final class BounceThread extends Thread {
    private final RunnerCanvas view;
    private final int frameCount;

    BounceThread(RunnerCanvas view, int frameCount) {
        this.view = view;
        this.frameCount = frameCount;
    }

    public final void run() {
        try {
            Graphics graphics = RunnerCanvas.graphicsOf(this.view);

            // With frameCount 6 the sprite rises 120 and falls 120, ending where it began; other
            // counts leave it offset.
            for (int index = 0; index < this.frameCount; index++) {
                // Rise during the first three frames, then drop back down.
                if (index < 3) {
                    this.view.manSprite.move(0, -40);
                } else {
                    this.view.manSprite.move(0, 40);
                }

                this.view.manSprite.paint(graphics);
                if (this.view.carSprite != null) {
                    this.view.carSprite.paint(graphics);
                }

                // Frames on level 5 last 120 ms instead of 100.
                if (this.view.level == 5) {
                    Thread.sleep(120L);
                } else {
                    Thread.sleep(100L);
                }
            }

            // Skipped if painting or sleeping throws, which leaves dodging set.
            this.view.dodging = false;
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }
}
