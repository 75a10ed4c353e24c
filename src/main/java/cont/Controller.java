/*
 * Drives a test form with one text field and one button, both injected from FXML. At
 * initialization the field gets fixed text, and the button replaces that text on a click or when a
 * drag starts on it. No other state is shared.
 */
package cont;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.event.ActionEvent;
import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Button;
import javafx.scene.control.TextField;

public class Controller implements Initializable {
 
		/**
		 * FXMLLoader injects both fields before it calls initialize, so initialize may use them
		 * directly.
		 */
		@FXML
		private TextField textField;
		
		@FXML
		private Button button;
		
	 @Override
	 public void initialize(URL url, ResourceBundle rb) {
		 
		 textField.setText("BAAAA");
		 
		 button.setOnAction(new EventHandler<ActionEvent>() {

			@Override
			public void handle(ActionEvent event) {
				Controller.this.textField.setText("GGG");
			}
		});
		 
		 button.setOnDragDetected(new EventHandler<Event>(){

			@Override
			public void handle(Event event) {
				
				Controller.this.textField.setText("DRAG");
			}
			 
		 });
	 }
}
