/*
 * Starts the clip server as a separate java process on a free port, points the JVM's HTTP proxy at
 * it, and starts the program once per JVM. fx and run hand work to the FX thread and block for the
 * result, and waitFor polls a condition until it holds.
 */
package cont;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javafx.application.Platform;
import javafx.scene.Scene;
import javafx.stage.Window;

/**
 * Starts the clip server stand-in with the proxy settings pointed at it, and the program through
 * Main as a user starts it, once in a test JVM.
 */
public class TestSupport {
	static final File SERVER_LOG = new File("target/clipserver.log");
	private static Scene scene;

	public static void startClipServer() throws Exception {
		int port;
		// Port 0 lets the system choose a free port; the socket is closed again so the server
		// process can bind it.
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		final Process server = new ProcessBuilder("java", "stubs/ClipServer.java", String.valueOf(port), "stubs/clips")
				.redirectErrorStream(true).redirectOutput(SERVER_LOG).start();
		Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
		waitFor(() -> serverLog().size() > 0);
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(port));
	}

	public static List<String> serverLog() {
		try {
			return Files.readAllLines(SERVER_LOG.toPath());
		} catch (Exception e) {
			return List.of();
		}
	}

	/**
	 * Only the first call starts the program, so only its args pick the view; later calls return
	 * that first scene and ignore theirs.
	 */
	public static synchronized Scene launch(final String... args) throws Exception {
		if (scene == null) {
			// Main.main blocks inside launch until the app exits, so it runs on a daemon thread
			// that does not keep the JVM alive.
			Thread app = new Thread(() -> Main.main(args));
			app.setDaemon(true);
			app.start();
			waitFor(() -> fx(() -> !Window.getWindows().isEmpty() && Window.getWindows().get(0).isShowing()));
			scene = fx(() -> Window.getWindows().get(0).getScene());
		}
		return scene;
	}

	/**
	 * Calling this on the FX thread would block that thread until the 10 s timeout; an exception
	 * thrown by c comes back wrapped in an ExecutionException.
	 */
	public static <T> T fx(Callable<T> c) throws Exception {
		CompletableFuture<T> result = new CompletableFuture<>();
		Platform.runLater(() -> {
			try {
				result.complete(c.call());
			} catch (Throwable t) {
				result.completeExceptionally(t);
			}
		});
		return result.get(10, TimeUnit.SECONDS);
	}

	public static void run(Runnable r) throws Exception {
		fx(() -> {
			r.run();
			return null;
		});
	}

	/**
	 * Waits until the condition holds; a condition that throws does not hold yet.
	 */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (!holds(condition)) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			Thread.sleep(50);
		}
	}

	private static boolean holds(Callable<Boolean> condition) {
		try {
			return condition.call();
		} catch (Exception e) {
			return false;
		}
	}
}
