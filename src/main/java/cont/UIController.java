/*
 * Sets up the editor window and routes user input to the tracks and clips drawn on one large
 * canvas. initialize loads the button images, creates the tracks and search results and fills the
 * results from the server. It then passes canvas mouse events to the Drawable under the pointer
 * through DrawableManager and repaints the canvas on a 40 ms timeline. The selected Drawable and
 * Track live in static fields shared with other classes. The last pointer position is kept for the
 * tooltip. Play and stop hand the track list to AudioPlayer.
 */
package cont;

import audioPlayer.AudioPlayer;

import communication.HostCommunication;

import drawables.Drawable;
import drawables.DrawableManager;

import java.net.URL;
import java.util.ArrayList;
import java.util.ResourceBundle;

import javafx.animation.Animation;
import javafx.animation.KeyFrame;
import javafx.animation.Timeline;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.canvas.Canvas;
import javafx.scene.control.Button;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.Slider;
import javafx.scene.control.TextField;
import javafx.scene.control.Tooltip;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.GridPane;
import javafx.scene.text.TextAlignment;
import javafx.stage.WindowEvent;
import javafx.util.Duration;

import objects.AudioClip;
import objects.TimeSelector;
import objects.Track;

import search.SearchResultFactory;

public class UIController implements Initializable {

	/**
	 * This is null when nothing is selected; a press on an empty area sets it back to null, so
	 * Delete and drag then do nothing.
	 */
	private static Drawable currentDrawable = null;
	/**
	 * The volume and pan listeners dereference this without a check, so it must be set before
	 * either slider changes.
	 */
	private static Track currentTrack = null;
	private ArrayList<Track> tracks = new ArrayList<>();
	private TimeSelector timeSelector = new TimeSelector();
	private final String serverUrl = "http://clipserver.example";

	/**
	 * Pointer position in canvas pixels, updated on each mouse move; package-private so
	 * TrackToolTipHandler can read it.
	 */
	int mouseX, mouseY;

	

	/**
	 * The repaint clears exactly this canvas area, so the two sizes must stay in step with the
	 * canvas.
	 */
	private static final int CANVAS_X = 3000;
	private static final int CANVAS_Y = 282;
	@FXML
	private TextField artistNameSearch;
	@FXML
	private AnchorPane trackHolder;

	@FXML
	private Button playBtn;
	@FXML
	private Button stopBtn;
	@FXML
	private Button pauseBtn;
	@FXML
	private Button shareBtn;
	@FXML
	private Button saveBtn;
	@FXML
	private GridPane searchResults;
	@FXML
	private TextField bpm;
	@FXML
	private Slider trackVolumeSelector;
	@FXML
	private Slider trackPanSelector;
	@FXML
	private ScrollPane trackScrollPane;
	@FXML
	Tooltip trackToolTip;

	/**
	 * Track i sits at y = i * TRACK_HEIGHT + 30, so track 0 starts 30 px down. List index equals
	 * vertical order, which addAudioClip depends on.
	 */
	public void addTracks() {
		for (int i = 0; i < Track.TRACK_NUM; i++) {
			Track t = new Track(0, i * Track.TRACK_HEIGHT + 30, null, this);
			tracks.add(t);
		}
	}

	/**
	 * The canvas is built as a field, before initialize runs, and initialize then adds it to
	 * trackHolder.
	 */
	final Canvas canvas = new Canvas(CANVAS_X, CANVAS_Y);
	
	static int x = 0;


	@Override
	public void initialize(URL url, ResourceBundle rb) {
		Image playImage = new Image(
				getClass().getResourceAsStream("/resources/imgs/playBtn.png"));
		Image stopImage = new Image(
				getClass().getResourceAsStream("/resources/imgs/stopBtn.png"));
		Image pauseImage = new Image(
				getClass().getResourceAsStream("/resources/imgs/pauseBtn.png"));
		Image shareImage = new Image(
				getClass().getResourceAsStream("/resources/imgs/shareBtn.png"));
		Image saveImage = new Image(
				getClass().getResourceAsStream("/resources/imgs/saveBtn.png"));

		playBtn.setGraphic(new ImageView(playImage));
		stopBtn.setGraphic(new ImageView(stopImage));
		pauseBtn.setGraphic(new ImageView(pauseImage));
		shareBtn.setGraphic(new ImageView(shareImage));
		saveBtn.setGraphic(new ImageView(saveImage));
		playBtn.setTextAlignment(TextAlignment.LEFT);
		// srf must exist before addSearchResultsFromHost, which adds each result through it.
		srf = new SearchResultFactory(searchResults, this);
		addTracks();
		// The fetch is synchronous, so initialize waits here for the server's answer or failure.
		addSearchResultsFromHost();

		playBtn.setOnAction(new EventHandler<ActionEvent>() {

			@Override
			public void handle(ActionEvent event) {
				// The same list goes to play and stop, so AudioPlayer can stop and restart every
				// track.
				AudioPlayer.get().play(tracks);
			}
		});

		stopBtn.setOnAction(new EventHandler<ActionEvent>() {

			@Override
			public void handle(ActionEvent event) {
				AudioPlayer.get().stop(tracks);
			}
		});

		canvas.setOnMouseMoved(new EventHandler<MouseEvent>() {
			@Override
			public void handle(MouseEvent event) {
				mouseX = (int) event.getX();
				mouseY = (int) event.getY();
			}
		});

		canvas.setOnMousePressed(new EventHandler<MouseEvent>() {

			@Override
			public void handle(MouseEvent e) {
				int X = (int) e.getX();
				int Y = (int) e.getY();
				// The previous item is deselected before the lookup, so this handler leaves at
				// most one Drawable selected.
				if (UIController.currentDrawable != null) {
					UIController.currentDrawable.setSelected(false);
				}
				UIController.currentDrawable = DrawableManager.get().getDrawable(X, Y);
				if (UIController.currentDrawable != null) {
					UIController.currentDrawable.setSelected(true);
					// Any other button only selects the item and runs no click handler.
					if (e.getButton().equals(MouseButton.SECONDARY)) {
						UIController.currentDrawable.onRightClick(X, Y);
					} else if (e.getButton().equals(MouseButton.PRIMARY)) {
						UIController.currentDrawable.onLeftClick(X, Y);
					}
				}
			}
		});
		// A press on the canvas gives the focus to the scroll pane around it, so keys arrive there.
		trackScrollPane.setOnKeyPressed(new EventHandler<KeyEvent>() {

			@Override
			public void handle(KeyEvent e) {
				if (e.getCode() == KeyCode.DELETE && UIController.currentDrawable != null) {
					UIController.currentDrawable.onDelete();
				}
			}
		});
		canvas.setOnMouseDragged(new EventHandler<MouseEvent>() {

			@Override
			public void handle(MouseEvent e) {
				int X = (int) e.getX();
				int Y = (int) e.getY();
				if (UIController.currentDrawable != null) {
					UIController.currentDrawable.onDrag(X, Y);
				}
			}
		});
		canvas.setOnMouseReleased(new EventHandler<MouseEvent>() {

			@Override
			public void handle(MouseEvent e) {
				int X = (int) e.getX();
				int Y = (int) e.getY();
				// getTrack, not getDrawable, finds the target, so a dragged item released over a
				// track goes to that track. The target is told first, then the dragged item. A
				// release outside any track does nothing.
				Drawable dropTarget = DrawableManager.get().getTrack(X, Y);
				if (dropTarget != null && UIController.currentDrawable != null) {
					dropTarget.onDropReceived(UIController.currentDrawable);
					UIController.currentDrawable.onDrop(dropTarget);
				}

			}
		});

		trackVolumeSelector.valueProperty().addListener(new ChangeListener<Number>() {
			
			@Override
			public void changed(final ObservableValue<? extends Number> observable, final Number oldValue,
					final Number newValue) {
				// This reads the slider itself rather than newValue; the two are equal here.
				currentTrack.setVolume(trackVolumeSelector.getValue());
			}
		});
		trackPanSelector.valueProperty().addListener(new ChangeListener<Number>() {
			
			@Override
			public void changed(final ObservableValue<? extends Number> observable, final Number oldValue,
					final Number newValue) {
				currentTrack.setBalance(trackPanSelector.getValue());
			}
		});

		trackHolder.getChildren().add(canvas);

		// A 40 ms frame gives 25 repaints a second on the FX thread. Each clears the whole canvas
		// and repaints every drawable, including the track line that AudioPlayer's timer thread
		// moves.
		Timeline animation = new Timeline(new KeyFrame(Duration.millis(40), new EventHandler<ActionEvent>() {
			@Override
			public void handle(final ActionEvent actionEvent) {
				canvas.getGraphicsContext2D().clearRect(0, 0, CANVAS_X, CANVAS_Y);
				DrawableManager.get().paint(canvas.getGraphicsContext2D());
			}
		}));

		bpm.setOnAction(new EventHandler<ActionEvent>() {

			@Override
			public void handle(ActionEvent event) {
				// Text that is not an integer makes Integer.valueOf throw NumberFormatException,
				// and setBPM ignores values below 1; in both cases the BPM stays as it was.
				AudioPlayer.get().setBPM(Integer.valueOf(bpm.getText()));
			}
		});

		// When no AudioClip is under the pointer, the cast or the null dereference throws. The
		// catch empties the text, sets opacity to 0 and consumes the event, so no empty box is
		// seen.
		this.trackToolTip.setOnShowing(new EventHandler<WindowEvent>() {
			@Override
			public void handle(WindowEvent event) {
				try {
					trackToolTip.setAutoHide(false);
					trackToolTip.setAutoFix(false);
					AudioClip ac = (AudioClip) DrawableManager.get().getDrawable(mouseX, mouseY);
					StringBuilder contents = new StringBuilder();
					contents.append("Clip name: " + ac.getTitle() + "\n");
					contents.append("Uploader: " + ac.getUplaoder() + "\n");
					contents.append("Instrument: " + ac.getInstrument() + "\n");
					contents.append("Genre: " + ac.getGenre() + "\n");
					contents.append("BPM: " + ac.getBpm() + "\n");
					contents.append("Key: " + ac.getKey() + "\n");
					contents.append("Rating: " + ac.getRating() + "\n");
					trackToolTip.setText(contents.toString());
					trackToolTip.setOpacity(1);
				} catch (Exception e) {
					trackToolTip.setText("");
					trackToolTip.setOpacity(0);
					event.consume();
				}
			}
		});

		// INDEFINITE repeats the frame until the application ends.
		animation.setCycleCount(Animation.INDEFINITE);
		animation.play();

		// Runs the first track's left-click handling once, after every handler and listener above
		// is attached.
		tracks.get(0).onLeftClick(0, 0);
	}

	private SearchResultFactory srf;

	/**
	 * A failed fetch returns an empty list, which leaves the results grid as it was.
	 */
	private void addSearchResultsFromHost() {
		for (AudioClip mp3Clip : HostCommunication.get().getClips()) {
			srf.addSearchResult(mp3Clip);
		}
	}

	/**
	 * trackIndex counts tracks from the top, as addTracks created them; an index outside the list
	 * throws IndexOutOfBoundsException.
	 */
	public void addAudioClip(final int trackIndex, final double time, final AudioClip audioClip) {
		tracks.get(trackIndex).addAudioClip(audioClip, time);
	}

	/**
	 * Converts the track line's x from pixels to milliseconds: x / measurement * beat length. For
	 * example, x = 30 with measurement 10 at 120 BPM (a 500 ms beat) gives 3 beats, or 1500 ms.
	 * This matches play, where the line moves one pixel per beat/measurement ms.
	 */
	public double getSelectedTime() {
		double res = 0;
		long qTime = AudioPlayer.get().getQuantizedTime();
		long qMesur = AudioPlayer.get().getQuantizedMesurment();
		int x = DrawableManager.get().getTrackLine().getX();
		res = x / (double) qMesur;
		res *= qTime;
		return res;
	}
	
	public static Drawable getCurrentDrawable() {
		return currentDrawable;
	}
	
	public static void setCurrentDrawable(Drawable currentDrawable) {
		UIController.currentDrawable = currentDrawable;
	}
	
	public static Track getCurrentTrack() {
		return currentTrack;
	}
	
	public static void setCurrentTrack(Track currentTrack) {
		UIController.currentTrack = currentTrack;
	}
	
	/**
	 * A changed value fires the volume listener above, which applies it to currentTrack.
	 */
	public void setTrackVolumeSelector(double volume) {
		trackVolumeSelector.setValue(volume);
	}
	
	/**
	 * A changed value fires the pan listener above, which sets currentTrack's balance.
	 */
	public void setTrackPanSelector(double balance) {
		trackPanSelector.setValue(balance);
	}

}
