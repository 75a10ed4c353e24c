/*
 * Stand-in for the clip server (http://clipserver.example) and the audio host
 * (http://audio-host.example), which can't be had here. Run: java stubs/ClipServer.java PORT FOLDER
 * and point the program at it with -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=PORT.
 *
 * GET /getClips: a JSON array with one record for each audio file in FOLDER (by name), built from
 * the details in NAME.properties beside it and the id clipRecord("FILE").
 * GET or HEAD /serve?blob-key=FILE: that file's bytes, with its Content-Type; 404 for an unknown key.
 * One line is printed for each request.
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Properties;

public class ClipServer {
	static File folder;

	public static void main(String[] args) throws IOException {
		folder = new File(args[1]);
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
		// Requests that come through the proxy setting carry absolute URIs; the contexts match their
		// path alone.
		server.createContext("/getClips", ClipServer::getClips);
		server.createContext("/serve", ClipServer::serve);
		server.start();
		System.out.println("ClipServer on port " + args[0] + " serving " + folder);
	}

	static File[] audioFiles() {
		File[] files = folder.listFiles((dir, name) -> name.endsWith(".mp3") || name.endsWith(".wav"));
		Arrays.sort(files);
		return files;
	}

	static void getClips(HttpExchange ex) throws IOException {
		log(ex);
		StringBuilder json = new StringBuilder("[");
		for (File f : audioFiles()) {
			Properties details = new Properties();
			String base = f.getName().substring(0, f.getName().lastIndexOf('.'));
			try (Reader r = new FileReader(new File(folder, base + ".properties"), StandardCharsets.UTF_8)) {
				details.load(r);
			}
			details.setProperty("id", "clipRecord(\"" + f.getName() + "\")");
			json.append(json.length() > 1 ? "," : "").append("{");
			String sep = "";
			for (String name : details.stringPropertyNames()) {
				json.append(sep).append(quote(name)).append(":").append(quote(details.getProperty(name)));
				sep = ",";
			}
			json.append("}");
		}
		json.append("]");
		send(ex, 200, "application/json", json.toString().getBytes(StandardCharsets.UTF_8));
	}

	static void serve(HttpExchange ex) throws IOException {
		log(ex);
		String query = ex.getRequestURI().getRawQuery();
		String key = query != null && query.startsWith("blob-key=") ? query.substring(9) : "";
		for (File f : audioFiles()) {
			if (f.getName().equals(key)) {
				send(ex, 200, key.endsWith(".wav") ? "audio/x-wav" : "audio/mpeg", Files.readAllBytes(f.toPath()));
				return;
			}
		}
		send(ex, 404, "text/plain", "unknown blob-key\n".getBytes(StandardCharsets.UTF_8));
	}

	static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		boolean head = ex.getRequestMethod().equals("HEAD");
		if (head) {
			ex.getResponseHeaders().set("Content-Length", String.valueOf(body.length));
		}
		ex.sendResponseHeaders(status, head ? -1 : body.length);
		try (OutputStream out = ex.getResponseBody()) {
			if (!head) {
				out.write(body);
			}
		}
	}

	static String quote(String s) {
		return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
	}

	static void log(HttpExchange ex) {
		System.out.println(ex.getRequestMethod() + " " + ex.getRequestURI());
	}
}
