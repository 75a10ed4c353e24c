package cont;

import java.util.List;

import javafx.application.Application;
import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.stage.Stage;

/**
 * Opens the main view in a window, or the view named by the first argument (Controller.fxml).
 */
public class Main extends Application {

	@Override
	public void start(Stage stage) throws Exception {
		List<String> args = getParameters().getRaw();
		String view = args.isEmpty() ? "UIController.fxml" : args.get(0);
		Parent root = FXMLLoader.load(Main.class.getResource(view));
		stage.setScene(new Scene(root));
		stage.show();
	}

	public static void main(String[] args) {
		launch(args);
	}
}
