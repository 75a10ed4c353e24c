/*
 * Starts the clip server and the program once for the class, then works the live window: mouse
 * events fired at the track canvas, buttons picked from the search-results grid by row and column,
 * the bpm field and the sliders. State is read back on the FX thread from DrawableManager,
 * AudioPlayer, the tracks and their clips. All tests share one scene and the same singletons, so
 * clips placed by earlier tests stay on the canvas.
 */
package objects;

import static cont.TestSupport.fx;
import static cont.TestSupport.run;
import static cont.TestSupport.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import audioPlayer.AudioPlayer;

import communication.Tester;

import cont.TestSupport;
import cont.UIController;

import drawables.Drawable;
import drawables.DrawableManager;
import drawables.Type;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javafx.event.ActionEvent;
import javafx.event.Event;
import javafx.event.EventType;
import javafx.geometry.Point2D;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.canvas.Canvas;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.Slider;
import javafx.scene.control.TextField;
import javafx.scene.control.Tooltip;
import javafx.scene.image.ImageView;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.GridPane;
import javafx.scene.media.MediaPlayer.Status;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The main window, started through Main with the clip server and sound stand-ins, driven as a user
 * drives it.
 */
class MainWindowTest {
	static Scene scene;
	static Canvas canvas;
	static GridPane results;
	/**
	 * Played audio makes this file grow, so comparing its length before and after shows that sound
	 * came out.
	 */
	static final File SOUND = new File("target/sound.raw");

	@BeforeAll
	static void start() throws Exception {
		// The server and proxy properties come first, since the window fills its results grid from
		// the server when it opens.
		TestSupport.startClipServer();
		scene = TestSupport.launch();
		canvas = fx(() -> (Canvas) ((AnchorPane) scene.lookup("#trackHolder")).getChildren().get(0));
		results = fx(() -> (GridPane) scene.lookup("#searchResults"));
	}

	/**
	 * JavaFX derives the target's local coordinates from the event's scene ones, so converting
	 * first makes handlers see x, y again; only the button-down flag matching button is set, and
	 * NONE sets neither.
	 */
	static void mouse(EventType<MouseEvent> type, MouseButton button, int x, int y) throws Exception {
		run(() -> {
			Point2D p = canvas.localToScene(x, y);
			Event.fireEvent(canvas, new MouseEvent(type, p.getX(), p.getY(), 0, 0, button, 1, false, false, false,
					false, button == MouseButton.PRIMARY, false, button == MouseButton.SECONDARY, false, false,
					false, null));
		});
	}

	static void click(MouseButton button, int x, int y) throws Exception {
		mouse(MouseEvent.MOUSE_PRESSED, button, x, y);
		mouse(MouseEvent.MOUSE_RELEASED, button, x, y);
	}

	static void fire(Button button) throws Exception {
		run(button::fire);
	}

	static Node cell(int row, int column) throws Exception {
		return fx(() -> {
			for (Node n : results.getChildren()) {
				if (GridPane.getRowIndex(n) == row && GridPane.getColumnIndex(n) == column) {
					return n;
				}
			}
			return null;
		});
	}

	static Drawable drawableAt(int x, int y) throws Exception {
		return fx(() -> DrawableManager.get().getDrawable(x, y));
	}

	/**
	 * Selects the track, clicks the time strip at playheadX and presses Add on the result row, as a
	 * user places a clip; returns the copy once its duration is known.
	 */
	static MP3Clip addFromResults(int row, int track, int playheadX) throws Exception {
		// Track rows are 30 px tall below the 30 px time strip, so 45 + track * 30 is the middle
		// of the track's row.
		click(MouseButton.PRIMARY, 5, 45 + track * 30);
		click(MouseButton.PRIMARY, playheadX, 10);
		// Column 3 of a row is its Add button, after name, details and Preview.
		fire((Button) cell(row, 3));
		int y = 45 + track * 30;
		// The playhead snaps down to 10 px steps, so the box starts at playheadX / 10 * 10 (95
		// gives 90); the clip appears only after a paint, hence the wait.
		waitFor(() -> drawableAt(playheadX / 10 * 10 + 1, y) instanceof MP3Clip);
		MP3Clip clip = (MP3Clip) drawableAt(playheadX / 10 * 10 + 1, y);
		waitFor(() -> clip.getDuration() > 0);
		return clip;
	}

	@Test
	void opensEightTracksWithTheFirstSelected() throws Exception {
		assertEquals(Type.TIMESELECTOR, drawableAt(10, 15).getType());
		for (int i = 0; i < 8; i++) {
			// Track i covers y 30 + 30i to 60 + 30i, so the loop probes each row's middle and
			// expects ids 0 to 7 from top to bottom.
			final int y = 30 + i * 30 + 15;
			Track t = fx(() -> DrawableManager.get().getTrack(10, y));
			assertEquals(i, t.getId());
		}
		assertTrue(fx(() -> canvas.getScene() == scene && scene.getWindow().isShowing()));
	}

	@Test
	void listsTheServersClipsInResponseOrder() throws Exception {
		List<String> names = new ArrayList<>();
		for (int row = 0; row < 4; row++) {
			names.add(((Label) cell(row, 0)).getText());
		}
		// The server lists its files sorted by name, and the rows keep that order; row 4 being
		// empty shows there are exactly four.
		assertEquals(List.of("Bassline", "Chords", "Drums", "Tone"), names);
		assertEquals("anna, bass, funk, 120 BPM, C", ((Label) cell(0, 1)).getText());
		assertEquals(null, cell(4, 0));
	}

	@Test
	void previewPlaysTheClipFromTheAudioHost() throws Exception {
		long before = SOUND.length();
		fire((Button) cell(2, 2));
		// Through the proxy the request reaches the local server, which logs it with its absolute
		// URI.
		waitFor(() -> TestSupport.serverLog().contains("GET http://audio-host.example/serve?blob-key=drums.mp3"));
		waitFor(() -> SOUND.length() > before);
	}

	@Test
	void addPutsACopyOnTheCurrentTrackAtThePlayhead() throws Exception {
		// Row 1's loading image, shown when Add is pressed, must hide once the copy is ready.
		ImageView loading = (ImageView) cell(1, 4);
		MP3Clip clip = addFromResults(1, 1, 95);
		assertSame(fx(() -> DrawableManager.get().getTrack(5, 75)), clip.getCurrentTrack());
		// 95 snaps to 90; y is track 1's top, 60, plus 5; at 120 BPM a pixel is 50 ms, so 90 px
		// start at 4500 ms.
		assertEquals(90, clip.getX());
		assertEquals(65, clip.getY());
		assertEquals(4500, clip.getStartTime());
		assertEquals("Chords", clip.getTitle());
		waitFor(() -> !loading.isVisible());
		// The box, 20 px wide until then, follows the 2 s duration: 40 px at 120 BPM.
		int end = 90 + AudioPlayer.get().timeToMesurment(clip.getDuration());
		assertEquals(130, end);
		assertSame(clip, drawableAt(end - 1, 70));
		assertSame(clip.getCurrentTrack(), drawableAt(end + 1, 70));
	}

	@Test
	void clickingATrackSelectsItAndShowsItsVolumeAndPan() throws Exception {
		Slider volume = (Slider) scene.lookup("#trackVolumeSelector");
		Slider pan = (Slider) scene.lookup("#trackPanSelector");
		Track first = fx(() -> DrawableManager.get().getTrack(5, 45));
		Track third = fx(() -> DrawableManager.get().getTrack(5, 105));
		// The first track is selected first so that the next click is a change of selection,
		// whatever earlier tests left selected.
		click(MouseButton.PRIMARY, 5, 45);
		third.setVolume(0.3);
		third.setBalance(-0.5);
		click(MouseButton.PRIMARY, 300, 105);
		assertSame(third, UIController.getCurrentTrack());
		assertTrue(third.isTrackSelected());
		assertFalse(first.isTrackSelected());
		assertEquals(0.3, volume.getValue());
		assertEquals(-0.5, pan.getValue());
		click(MouseButton.PRIMARY, 5, 45);
		assertFalse(third.isTrackSelected());
		assertEquals(first.getVolume(), volume.getValue());
	}

	@Test
	void clickingTheTimeStripSetsThePlayheadOnTheGrid() throws Exception {
		click(MouseButton.PRIMARY, 137, 20);
		assertEquals(130, DrawableManager.get().getTrackLine().getX());
	}

	@Test
	void aClipDraggedToAnotherTrackLandsThereSnapped() throws Exception {
		// Track 2 starts at y 90, so the clip's box starts at x 200, y 95.
		MP3Clip clip = addFromResults(0, 2, 200);
		Track from = clip.getCurrentTrack();
		Track to = fx(() -> DrawableManager.get().getTrack(5, 165));
		to.setVolume(0.4);
		to.setBalance(0.6);
		mouse(MouseEvent.MOUSE_PRESSED, MouseButton.PRIMARY, 205, 105);
		mouse(MouseEvent.MOUSE_DRAGGED, MouseButton.PRIMARY, 230, 140);
		// While dragged it is skipped by hit tests and painted last, over the other drawables.
		assertSame(from, drawableAt(206, 105));
		mouse(MouseEvent.MOUSE_DRAGGED, MouseButton.PRIMARY, 248, 165);
		mouse(MouseEvent.MOUSE_RELEASED, MouseButton.PRIMARY, 248, 165);
		assertSame(to, clip.getCurrentTrack());
		assertFalse(from.audioClips.contains(clip));
		assertEquals(List.of(clip), to.audioClips);
		// 248 snaps down to 240 and y is track 4's top, 150, plus 5; 240 px at 50 ms each is 12000
		// ms.
		assertEquals(240, clip.getX());
		assertEquals(155, clip.getY());
		assertEquals(12000, clip.getStartTime());
		// The clip's player takes the volume and balance of the track it lands on.
		assertEquals(0.4, clip.mediaPlayer.getVolume(), 1e-6);
		assertEquals(0.6, clip.mediaPlayer.getBalance(), 1e-6);
		assertSame(clip, drawableAt(245, 165));
	}

	@Test
	void rightClickCopiesAClipAndDeleteRemovesTheSelectedOne() throws Exception {
		MP3Clip clip = addFromResults(2, 3, 300);
		Track track = clip.getCurrentTrack();
		// Right-clicking the clip copies it onto its own track at the click's x snapped down, 327
		// to 320, which is 16000 ms.
		click(MouseButton.SECONDARY, 327, 135);
		assertEquals(2, track.audioClips.size());
		AudioClip copy = track.audioClips.get(1);
		assertEquals(320, copy.getX());
		assertEquals(16000, copy.getStartTime());
		waitFor(() -> drawableAt(345, 135) == copy);
		click(MouseButton.PRIMARY, 345, 135);
		// A paint applies the queued move to the front, as one does between a user's click and key.
		Thread.sleep(200);
		// The click leaves focus on the track scroll pane, so the key event is fired there.
		assertSame(scene.lookup("#trackScrollPane"), scene.getFocusOwner());
		run(() -> {
			Event.fireEvent(scene.getFocusOwner(), new KeyEvent(KeyEvent.KEY_PRESSED, "", "", KeyCode.DELETE, false,
					false, false, false));
		});
		assertEquals(List.of(clip), track.audioClips);
		waitFor(() -> drawableAt(345, 135) == track);
	}

	@Test
	void playStartsEveryClipAtItsStartTimeAndStopResets() throws Exception {
		MP3Clip first = addFromResults(0, 4, 0);
		// Track 4 at x 0 starts at 0 ms and track 5 at x 20 starts at 1000 ms, so the later clip
		// is not yet playing when the first one is.
		MP3Clip later = addFromResults(1, 5, 20);
		long sound = SOUND.length();
		fire((Button) scene.lookup("#playBtn"));
		waitFor(() -> first.mediaPlayer.getStatus() == Status.PLAYING);
		assertNotEquals(Status.PLAYING, later.mediaPlayer.getStatus());
		waitFor(() -> later.mediaPlayer.getStatus() == Status.PLAYING);
		// The timers keep no program alive once its window is closed.
		assertTrue(Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().startsWith("Timer-"))
				.allMatch(Thread::isDaemon));
		// The later clip plays only from 20 px on, so by now the playhead has passed 10.
		assertTrue(DrawableManager.get().getTrackLine().getX() >= 10);
		waitFor(() -> SOUND.length() > sound);
		fire((Button) scene.lookup("#stopBtn"));
		waitFor(() -> first.mediaPlayer.getStatus() == Status.STOPPED && later.mediaPlayer.getStatus() == Status.STOPPED);
		Thread.sleep(200);
		assertEquals(0, DrawableManager.get().getTrackLine().getX());
	}

	@Test
	void aTypedBpmSetsThePlayheadSpeedOfTheNextPlay() throws Exception {
		TextField bpm = (TextField) scene.lookup("#bpm");
		run(() -> {
			// Setting the text and firing an ActionEvent is what pressing Enter in the field does.
			bpm.setText("60");
			bpm.fireEvent(new ActionEvent());
		});
		assertEquals(60, AudioPlayer.get().getBPM());
		long start = System.currentTimeMillis();
		fire((Button) scene.lookup("#playBtn"));
		Thread.sleep(1000);
		int x = DrawableManager.get().getTrackLine().getX();
		long elapsed = System.currentTimeMillis() - start;
		fire((Button) scene.lookup("#stopBtn"));
		run(() -> {
			// Back to 120 BPM, which the pixel-to-millisecond numbers of the other tests assume.
			bpm.setText("120");
			bpm.fireEvent(new ActionEvent());
		});
		// One pixel a tick: 100 ms at 60 BPM, where 120 BPM takes 50 ms.
		assertTrue(x > 0 && x <= elapsed / 100 + 1, x + " px in " + elapsed + " ms");
	}

	@Test
	void theSlidersSetTheCurrentTracksClips() throws Exception {
		// addFromResults leaves track 6 as the current track, so the sliders act on it and on its
		// clip.
		MP3Clip clip = addFromResults(3, 6, 100);
		run(() -> {
			((Slider) scene.lookup("#trackVolumeSelector")).setValue(0.25);
			((Slider) scene.lookup("#trackPanSelector")).setValue(-0.75);
		});
		assertEquals(0.25, clip.getCurrentTrack().getVolume());
		assertEquals(-0.75, clip.getCurrentTrack().getBalance());
		assertEquals(0.25, clip.mediaPlayer.getVolume(), 1e-6);
		assertEquals(-0.75, clip.mediaPlayer.getBalance(), 1e-6);
	}

	@Test
	void theTooltipShowsTheClipUnderThePointerAndNothingElsewhere() throws Exception {
		addFromResults(0, 7, 500);
		Tooltip tip = ((ScrollPane) scene.lookup("#trackScrollPane")).getTooltip();
		// Track 7's row is y 240 to 270, so 505, 255 lies inside the Bassline clip placed at x
		// 500.
		mouse(MouseEvent.MOUSE_MOVED, MouseButton.NONE, 505, 255);
		run(() -> tip.show(scene.getWindow()));
		assertEquals("Clip name: Bassline\nUploader: anna\nInstrument: bass\nGenre: funk\nBPM: 120\nKey: C\n"
				+ "Rating: 5.0\n", tip.getText());
		assertEquals(1, tip.getOpacity());
		mouse(MouseEvent.MOUSE_MOVED, MouseButton.NONE, 700, 255);
		run(() -> {
			tip.hide();
			tip.show(scene.getWindow());
		});
		// Off every clip the tip is emptied and made fully transparent rather than hidden.
		assertEquals("", tip.getText());
		assertEquals(0, tip.getOpacity());
		run(tip::hide);
	}

	@Test
	void testerFetchesFromTheClipServer() {
		// The program's own fetch at startup is counted too, so only the increase matters; the
		// server logs a request before answering, so the new line is in the log once Tester.main
		// returns.
		long fetches = TestSupport.serverLog().stream().filter(l -> l.equals("GET http://clipserver.example/getClips")).count();
		Tester.main(new String[0]);
		assertEquals(fetches + 1, TestSupport.serverLog().stream().filter(l -> l.equals("GET http://clipserver.example/getClips")).count());
	}
}
