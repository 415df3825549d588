/*
 * Enters each kind of level through Phone.play, moves sprites with serially between the event
 * thread's other work, and reads the outcome from the canvas's fields. The standing man is 70 px
 * tall, so expected y values are a ground line minus 70.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import javax.microedition.lcdui.game.Sprite;

import org.junit.Test;

/** The lanes of level 1, the road of level 3, the trees of level 5, the helicopter. */
public class LevelsTest {

	private static Sprite sprite(String name) {
		return (Sprite) Phone.get(Phone.canvas, name);
	}

	/**
	 * The lambda writes through a one-element array because captured locals must be effectively
	 * final.
	 */
	private static int manY() throws Exception {
		int[] y = new int[1];
		Phone.serially(() -> y[0] = Phone.canvas.manSprite.getY());
		return y[0];
	}

	@Test
	public void levelOneLanesRunnersAndTheWave() throws Exception {
		RunnerCanvas canvas = Phone.play(1);
		Phone.press(Phone.UP);
		Phone.press(Phone.UP);
		assertEquals(0, Phone.intOf("lane"));
		// Four DOWNs from lane 0 stop at lane 3.
		for (int i = 0; i < 4; i++) {
			Phone.press(Phone.DOWN);
		}
		assertEquals(3, Phone.intOf("lane"));
		assertEquals(537 - 70, manY());
		Sprite runner = (Sprite) ((Vector) Phone.get(canvas, "runners")).elementAt(0);
		// A runner 20 px ahead in the same lane makes the man stumble and stops the scroll.
		Phone.serially(() -> runner.setPosition(canvas.manSprite.getX() + 20, canvas.manSprite.getY()));
		Phone.waitFor(() -> Phone.is("stumbling") && Phone.intOf("scrollSpeed") == 0);
		Phone.serially(() -> runner.setPosition(-2 * 360, runner.getY()));
		// With the runner two screen widths away, RIGHT ends the stumble and the man's sheet has
		// four frames.
		Phone.press(Phone.RIGHT);
		assertFalse(Phone.is("stumbling"));
		assertEquals(4, canvas.manSprite.getFrameSequenceLength());
		// The wave reaching x -30 costs a life and moves the man to lane 1, still on level 1.
		Phone.serially(() -> sprite("waveSprite").setPosition(-30, sprite("waveSprite").getY()));
		Phone.waitFor(() -> Phone.intOf("lives") == 6 && Phone.intOf("lane") == 1);
		assertEquals(1, canvas.level);
	}

	@Test
	public void levelThreeLanesJumpsCracksAndCars() throws Exception {
		RunnerCanvas canvas = Phone.play(3);
		Sprite car = canvas.carSprite;
		Sprite crack = sprite("roadSprite");
		Phone.serially(() -> {
			car.setPosition(1000, car.getY());
			crack.setPosition(1000, crack.getY());
		});
		Phone.press(Phone.UP);
		assertEquals(468 - 70, manY());
		Phone.press(Phone.DOWN);
		// A car in the top lane at the man's x keeps UP from moving him there, so he stays at 538
		// - 70.
		Phone.serially(() -> car.setPosition(canvas.manSprite.getX(), 468 - 70));
		Phone.press(Phone.UP);
		assertEquals(538 - 70, manY());
		Phone.serially(() -> car.setPosition(1000, car.getY()));
		int ground = manY();
		int top = ground;
		// Sampled every 5 ms, the jump peaks 120 px above the ground and lands on the y it started
		// from.
		Phone.press(Phone.FIRE);
		while (canvas.dodging) {
			top = Math.min(top, canvas.manSprite.getY());
			Thread.sleep(5);
		}
		assertEquals(ground - 120, top);
		assertEquals(ground, manY());
		Phone.waitFor(() -> Phone.intOf("scrollSpeed") > 0);
		Phone.serially(() -> crack.setPosition(canvas.manSprite.getX(), crack.getY()));
		Phone.waitFor(() -> Phone.is("stumbling"));
		Phone.serially(() -> {
			crack.setPosition(1000, crack.getY());
			Phone.set(canvas, "stumbling", false);
			car.setPosition(canvas.manSprite.getX() + 20, canvas.manSprite.getY());
		});
		// With the stumble forced off, a car 20 px ahead holds the man 20 px behind it.
		Phone.waitFor(() -> canvas.manSprite.getX() == car.getX() - 20);
	}

	@Test
	public void levelFiveDucksJumpsAndFallsOverATree() throws Exception {
		RunnerCanvas canvas = Phone.play(5);
		// Ducking makes the man 40 px tall; releasing DOWN restores 70.
		Phone.press(Phone.DOWN);
		assertTrue(Phone.is("ducking"));
		assertEquals(40, canvas.manSprite.getHeight());
		Phone.release(Phone.DOWN);
		assertFalse(Phone.is("ducking"));
		assertEquals(70, canvas.manSprite.getHeight());
		Phone.press(Phone.LEFT);
		assertTrue(canvas.dodging);
		Phone.waitFor(() -> !canvas.dodging);
		Sprite tree = sprite("treeSprite");
		Phone.serially(() -> {
			tree.setFrame(0);
			tree.setPosition(canvas.manSprite.getX(), tree.getY());
		});
		// A tree in frame 0 under the man costs one life, and after the fall he is still on level
		// 5.
		Phone.waitFor(() -> Phone.is("falling"));
		assertEquals(6, Phone.intOf("lives"));
		Phone.waitFor(() -> !Phone.is("falling"));
		assertEquals(5, canvas.level);
		assertEquals(6, Phone.intOf("lives"));
	}

	@Test
	public void theHelicopterClimbsDescendsAndBuildingsDrainItsHealth() throws Exception {
		RunnerCanvas canvas = Phone.play(6);
		Phone.serially(() -> canvas.manSprite.setPosition(50, 600));
		Phone.press(Phone.UP);
		// Holding UP climbs above y 590; once released, the helicopter sinks.
		Phone.waitFor(() -> canvas.manSprite.getY() < 590);
		Phone.release(Phone.UP);
		int y = manY();
		Phone.waitFor(() -> canvas.manSprite.getY() > y);
		Sprite building = sprite("buildingSprite");
		Phone.serially(() -> {
			canvas.manSprite.setPosition(50, 600);
			building.setPosition(40, building.getY());
		});
		Phone.waitFor(() -> Phone.intOf("health") < 80);
		// Starting from 1, health runs out: a life is lost and health refills to 80.
		Phone.set(canvas, "health", 1);
		Phone.waitFor(() -> Phone.intOf("lives") == 6);
		Phone.waitFor(() -> Phone.intOf("health") == 80);
	}

	@Test
	public void levelEightFireballsDrainTheHealthToo() throws Exception {
		RunnerCanvas canvas = Phone.play(8);
		Sprite fireball = sprite("fireballSprite");
		Phone.serially(() -> {
			// With the building off screen, only the fireball can lower health.
			sprite("buildingSprite").setPosition(1000, 0);
			fireball.setPosition(canvas.manSprite.getX(), canvas.manSprite.getY());
		});
		Phone.waitFor(() -> Phone.intOf("health") < 80);
	}
}
