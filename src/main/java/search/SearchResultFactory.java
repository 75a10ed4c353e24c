package search;

import cont.UIController;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.GridPane;

import objects.AudioClip;

/**
 * Puts one row a clip into the search-results grid: its name, its details, a preview button, an
 * add button and a loading image that shows until the added copy is ready.
 */
public class SearchResultFactory {
	private final GridPane searchResults;
	private final UIController uic;
	private final Image loadingImage = new Image(
			getClass().getResourceAsStream("/resources/imgs/loading.png"));

	public SearchResultFactory(GridPane searchResults, UIController uic) {
		this.searchResults = searchResults;
		this.uic = uic;
	}

	public void addSearchResult(final AudioClip clip) {
		Label name = new Label(clip.getTitle());
		Label details = new Label(clip.getUplaoder() + ", " + clip.getInstrument() + ", " + clip.getGenre() + ", "
				+ clip.getBpm() + " BPM, " + clip.getKey());
		Button preview = new Button("Preview");
		Button add = new Button("Add");
		final ImageView loading = new ImageView(loadingImage);
		loading.setVisible(false);

		preview.setOnAction(new EventHandler<ActionEvent>() {

			@Override
			public void handle(ActionEvent event) {
				clip.previewPlay();
			}
		});

		add.setOnAction(new EventHandler<ActionEvent>() {

			@Override
			public void handle(ActionEvent event) {
				// The copy goes on the current track at the playhead; getSelectedTime gives
				// milliseconds and addAudioClip takes seconds.
				AudioClip copy = clip.clone();
				loading.setVisible(true);
				copy.setLoadingImage(loading);
				uic.addAudioClip(UIController.getCurrentTrack().getId(), uic.getSelectedTime() / 1000, copy);
			}
		});

		searchResults.addRow(searchResults.getRowCount(), name, details, preview, add, loading);
	}
}
