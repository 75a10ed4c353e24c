package objects;

import static cont.TestSupport.fx;
import static cont.TestSupport.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import audioPlayer.AudioPlayer;

import cont.TestSupport;
import cont.UIController;

import drawables.Drawable;
import drawables.DrawableManager;
import drawables.Type;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javafx.event.Event;
import javafx.event.EventType;
import javafx.geometry.Point2D;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.canvas.Canvas;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.GridPane;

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
	static final File SOUND = new File("target/sound.raw");

	@BeforeAll
	static void start() throws Exception {
		TestSupport.startClipServer();
		scene = TestSupport.launch();
		canvas = fx(() -> (Canvas) ((AnchorPane) scene.lookup("#trackHolder")).getChildren().get(0));
		results = fx(() -> (GridPane) scene.lookup("#searchResults"));
	}

	static void mouse(EventType<MouseEvent> type, MouseButton button, int x, int y) throws Exception {
		fx(() -> {
			Point2D p = canvas.localToScene(x, y);
			Event.fireEvent(canvas, new MouseEvent(type, p.getX(), p.getY(), 0, 0, button, 1, false, false, false,
					false, button == MouseButton.PRIMARY, false, button == MouseButton.SECONDARY, false, false,
					false, null));
			return null;
		});
	}

	static void click(MouseButton button, int x, int y) throws Exception {
		mouse(MouseEvent.MOUSE_PRESSED, button, x, y);
		mouse(MouseEvent.MOUSE_RELEASED, button, x, y);
	}

	static void fire(Button button) throws Exception {
		fx(() -> {
			button.fire();
			return null;
		});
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
		click(MouseButton.PRIMARY, 5, 45 + track * 30);
		click(MouseButton.PRIMARY, playheadX, 10);
		fire((Button) cell(row, 3));
		int y = 45 + track * 30;
		waitFor(() -> {
			try {
				return drawableAt(playheadX / 10 * 10 + 1, y) instanceof MP3Clip;
			} catch (Exception e) {
				return false;
			}
		});
		MP3Clip clip = (MP3Clip) drawableAt(playheadX / 10 * 10 + 1, y);
		waitFor(() -> clip.getDuration() > 0);
		return clip;
	}

	@Test
	void opensEightTracksWithTheFirstSelected() throws Exception {
		assertEquals(Type.TIMESELECTOR, drawableAt(10, 15).getType());
		for (int i = 0; i < 8; i++) {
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
		assertEquals(List.of("Bassline", "Chords", "Drums", "Tone"), names);
		assertEquals("anna, bass, funk, 120 BPM, C", ((Label) cell(0, 1)).getText());
		assertEquals(null, cell(4, 0));
	}

	@Test
	void previewPlaysTheClipFromTheAudioHost() throws Exception {
		long before = SOUND.length();
		fire((Button) cell(2, 2));
		waitFor(() -> TestSupport.serverLog().contains("GET http://audio-host.example/serve?blob-key=drums.mp3"));
		waitFor(() -> SOUND.length() > before);
	}

	@Test
	void addPutsACopyOnTheCurrentTrackAtThePlayhead() throws Exception {
		ImageView loading = (ImageView) cell(1, 4);
		MP3Clip clip = addFromResults(1, 1, 95);
		assertSame(fx(() -> DrawableManager.get().getTrack(5, 75)), clip.getCurrentTrack());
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
}
