/*
 * Fills the track tooltip, when it is about to show, with details of the clip under the last mouse
 * position that UIController recorded. It reads the controller's package-private trackToolTip,
 * mouseX and mouseY. If nothing is at that point, the lookup gives null; if something other than
 * an AudioClip is there, the cast fails. Either way the catch clears the text and consumes the
 * event.
 */
package cont;

import drawables.DrawableManager;

import javafx.event.EventHandler;
import javafx.stage.WindowEvent;

import objects.AudioClip;

class TrackToolTipHandler implements EventHandler<WindowEvent> {
	final UIController controller;
	TrackToolTipHandler(UIController controller) {
		this.controller = controller;
	}

	
	public void handle(WindowEvent event) {
		try {
			// Unlike the inline handler in UIController, this one sets autoFix to true and leaves
			// opacity unchanged.
			controller.trackToolTip.setAutoHide(false);
			controller.trackToolTip.setAutoFix(true);
			AudioClip ac = (AudioClip)DrawableManager.get().getDrawable(controller.mouseX, controller.mouseY);
			StringBuilder contents = new StringBuilder();
			contents.append("Clip name: " + ac.getTitle() + "\n");
			contents.append("Uploader: " + ac.getUplaoder() + "\n");
			contents.append("Instrument: " + ac.getInstrument() + "\n");
			contents.append("Genre: " + ac.getGenre() + "\n");
			contents.append("BPM: " + ac.getBpm() + "\n");
			contents.append("Key: " + ac.getKey() + "\n");
			contents.append("Rating: " + ac.getRating() + "\n");
			controller.trackToolTip.setText(contents.toString());
		} catch (Exception e) {
		    controller.trackToolTip.setText("");
		    event.consume();
		}
	}
}
