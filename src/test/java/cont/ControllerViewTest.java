/*
 * Opens the Controller view by passing its file name to Main through TestSupport.launch, then
 * checks what its text field shows at start, after the button fires and after a drag starts on the
 * button.
 */
package cont;

import static cont.TestSupport.fx;
import static cont.TestSupport.run;
import static org.junit.jupiter.api.Assertions.assertEquals;

import javafx.event.Event;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.TextField;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;

import org.junit.jupiter.api.Test;

/**
 * The Controller screen, opened through Main with its view's name.
 */
class ControllerViewTest {

	@Test
	void startsWithBaaaaAndWritesGggOnClickAndDragOnDrag() throws Exception {
		Scene scene = TestSupport.launch("Controller.fxml");
		TextField text = (TextField) scene.lookup("#textField");
		Button button = (Button) scene.lookup("#button");
		assertEquals("BAAAA", fx(text::getText));
		run(button::fire);
		assertEquals("GGG", fx(text::getText));
		run(() -> {
			// The drag is one DRAG_DETECTED event sent straight to the button with the primary
			// button down; no press or move comes before it.
			Event.fireEvent(button, new MouseEvent(MouseEvent.DRAG_DETECTED, 5, 5, 0, 0, MouseButton.PRIMARY, 1,
					false, false, false, false, true, false, false, false, false, false, null));
		});
		assertEquals("DRAG", fx(text::getText));
	}
}
