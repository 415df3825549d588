/*
 * Stand-in for the handset's MIDI player, for the start and the tests only: a phone brings its
 * own, so it never goes into the MIDlet jar. MicroEmulator 2.0.4's Manager makes one of these for
 * "audio/midi". The emulator's own closes itself when music that does not loop comes to its end,
 * so the next start throws IllegalStateException "sequencer not open" (the menu starts its music
 * on every paint, and then loses its rows), and its VolumeControl takes no level. This one plays
 * the music through Java Sound's sequencer and synthesizer; at its end the music loops or stops,
 * and starts again from the beginning, as on a handset; its VolumeControl sets the volume of the
 * synthesizer's channels. It holds what Manager and the game call, and answers the rest of Player
 * plainly: it sends no player events. It sits ahead of the emulator's jars on the classpath.
 */
package javax.microedition.media;

import java.io.InputStream;

import javax.microedition.media.control.VolumeControl;
import javax.sound.midi.MidiChannel;
import javax.sound.midi.MidiSystem;
import javax.sound.midi.Sequencer;
import javax.sound.midi.Synthesizer;

import org.microemu.MIDletBridge;

class MidiAudioPlayer implements Player, VolumeControl {

	private Sequencer sequencer;
	private Synthesizer synthesizer;
	private int state = UNREALIZED;
	private int level = 100;
	private boolean muted;

	public boolean open(InputStream stream, String type) {
		try {
			this.sequencer = MidiSystem.getSequencer(false);
			this.sequencer.open();
			this.sequencer.setSequence(stream);
			this.synthesizer = MidiSystem.getSynthesizer();
			this.synthesizer.open();
			this.sequencer.getTransmitter().setReceiver(this.synthesizer.getReceiver());
			return true;
		} catch (Exception e) {
			// With no sound card the sequencer still runs the music, mute.
			e.printStackTrace();
			return false;
		}
	}

	public void realize() {
		if (this.state == UNREALIZED) {
			this.state = REALIZED;
		}
	}

	public void prefetch() {
		this.state = PREFETCHED;
	}

	public void start() {
		if (this.sequencer.getTickPosition() >= this.sequencer.getTickLength()) {
			this.sequencer.setTickPosition(0);
		}
		this.sequencer.start();
		this.state = STARTED;
	}

	public void stop() {
		this.sequencer.stop();
		this.state = PREFETCHED;
	}

	public void deallocate() {
		this.sequencer.stop();
		this.state = REALIZED;
	}

	public void close() {
		// The emulator holds each player that Manager makes until it is closed.
		MIDletBridge.removeMediaPlayer(this);
		this.sequencer.close();
		this.synthesizer.close();
		this.state = CLOSED;
	}

	public int getState() {
		// Music that came to its end has stopped.
		if (this.state == STARTED && !this.sequencer.isRunning()) {
			this.state = PREFETCHED;
		}
		return this.state;
	}

	public void setLoopCount(int count) {
		// A player's count is how often the music plays, -1 for ever; the sequencer's, how often it repeats.
		this.sequencer.setLoopCount(count == -1 ? Sequencer.LOOP_CONTINUOUSLY : count - 1);
	}

	public long setMediaTime(long now) {
		this.sequencer.setMicrosecondPosition(now);
		return now;
	}

	public long getMediaTime() {
		return this.sequencer.getMicrosecondPosition();
	}

	public long getDuration() {
		return this.sequencer.getMicrosecondLength();
	}

	public String getContentType() {
		return "audio/midi";
	}

	public void addPlayerListener(PlayerListener playerListener) {
	}

	public void removePlayerListener(PlayerListener playerListener) {
	}

	public Control getControl(String controlType) {
		return "VolumeControl".equals(controlType) ? this : null;
	}

	public Control[] getControls() {
		return new Control[] { this };
	}

	public int setLevel(int level) {
		this.level = Math.max(0, Math.min(100, level));
		applyVolume();
		return this.level;
	}

	public int getLevel() {
		return this.level;
	}

	public void setMute(boolean mute) {
		this.muted = mute;
		applyVolume();
	}

	public boolean isMuted() {
		return this.muted;
	}

	private void applyVolume() {
		if (this.synthesizer.isOpen()) {
			MidiChannel[] channels = this.synthesizer.getChannels();
			for (int i = 0; i < channels.length; i++) {
				if (channels[i] != null) {
					// Controller 7 is a channel's main volume, 0..127.
					channels[i].controlChange(7, this.muted ? 0 : this.level * 127 / 100);
				}
			}
		}
	}
}
