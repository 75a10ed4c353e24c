package cont;

import static cont.TestSupport.fx;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import drawables.DrawableManager;
import drawables.Type;

import javafx.scene.Scene;
import javafx.scene.canvas.Canvas;
import javafx.scene.layout.AnchorPane;

import objects.Track;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The main window, started through Main with the clip server stand-in running.
 */
class MainWindowTest {
	static Scene scene;
	static Canvas canvas;

	@BeforeAll
	static void start() throws Exception {
		TestSupport.startClipServer();
		scene = TestSupport.launch();
		canvas = fx(() -> (Canvas) ((AnchorPane) scene.lookup("#trackHolder")).getChildren().get(0));
	}

	@Test
	void opensEightTracksWithTheFirstSelected() throws Exception {
		assertEquals(Type.TIMESELECTOR, fx(() -> DrawableManager.get().getDrawable(10, 15).getType()));
		for (int i = 0; i < 8; i++) {
			final int y = 30 + i * 30 + 15;
			Track t = fx(() -> DrawableManager.get().getTrack(10, y));
			assertEquals(i, t.getId());
			assertEquals(i == 0, t.isTrackSelected());
		}
		assertSame(fx(() -> DrawableManager.get().getTrack(10, 45)), UIController.getCurrentTrack());
		assertTrue(fx(() -> canvas.getScene() == scene && scene.getWindow().isShowing()));
	}
}
