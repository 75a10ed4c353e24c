package communication;

/**
 * One clip as the clip server's /getClips lists it; Gson fills the fields by name.
 */
public class ClipRecord {
	private String id;
	private String info;
	private String uploader;
	private String instrument;
	private String genre;
	private String tempo;
	private String key;

	public String getId() {
		return id;
	}

	public String getInfo() {
		return info;
	}

	public String getUploader() {
		return uploader;
	}

	public String getInstrument() {
		return instrument;
	}

	public String getGenre() {
		return genre;
	}

	public String getTempo() {
		return tempo;
	}

	public String getKey() {
		return key;
	}
}
