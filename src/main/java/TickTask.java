/*
 * On each timer tick, lowers the canvas speedLimit by one and counts one more repaint request.
 */
import java.util.TimerTask;

final class TickTask extends TimerTask {
    private final RunnerCanvas view;

    TickTask(RunnerCanvas view) {
        this.view = view;
    }

    public final void run() {
        this.view.speedLimit--;
        this.view.repaintRequest++;
    }
}
