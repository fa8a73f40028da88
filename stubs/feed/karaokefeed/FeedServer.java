/*
 * Stand-in for the bar's feed server behind http://karaoke-bar.example/menu/json.php, which can't
 * be had here. It answers /menu/json.php with
 *   {"menu": {"<folder>": [{"img_preview": URL, "img_big": URL}, ...], ...}}
 * built from the PNG files in the folders under its root (kuh, bar, kal, rol, afisha, skidki), and
 * serves those pictures under /menu/<folder>/<file>. The URLs keep the host that the request named,
 * so an app that reaches this server through the JVM's proxy settings (http.proxyHost,
 * http.proxyPort) loads the pictures the same way.
 *
 * Start: java stubs/feed/karaokefeed/FeedServer.java [port] [root]   (8089 and stubs/feed/menu)
 */
package karaokefeed;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

public class FeedServer {
	private final HttpServer server;
	private final File root;

	public FeedServer(int port, File root) throws IOException {
		this.root = root;
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/menu/", this::handle);
		server.start();
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		byte[] body = null;
		String type = "image/png";
		if (path.equals("/menu/json.php")) {
			body = menuJson("http://" + exchange.getRequestHeaders().getFirst("Host"))
					.getBytes(StandardCharsets.UTF_8);
			type = "application/json; charset=utf-8";
		} else {
			File picture = new File(root, path.substring("/menu/".length()));
			if (picture.isFile()) {
				body = Files.readAllBytes(picture.toPath());
			}
		}
		if (body == null) {
			exchange.sendResponseHeaders(404, -1);
		} else {
			exchange.getResponseHeaders().set("Content-Type", type);
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		}
		exchange.close();
	}

	private String menuJson(String base) {
		StringBuilder json = new StringBuilder("{\"menu\": {");
		File[] folders = root.listFiles(File::isDirectory);
		Arrays.sort(folders);
		for (int f = 0; f < folders.length; f++) {
			json.append(f > 0 ? ", " : "").append('"').append(folders[f].getName()).append("\": [");
			File[] pictures = folders[f].listFiles((dir, name) -> name.endsWith(".png"));
			Arrays.sort(pictures);
			for (int p = 0; p < pictures.length; p++) {
				String url = base + "/menu/" + folders[f].getName() + "/" + pictures[p].getName();
				json.append(p > 0 ? ", " : "").append("{\"img_preview\": \"").append(url)
						.append("?preview\", \"img_big\": \"").append(url).append("\"}");
			}
			json.append(']');
		}
		return json.append("}}").toString();
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
		File root = new File(args.length > 1 ? args[1] : "stubs/feed/menu");
		new FeedServer(port, root);
		System.out.println("Feed stand-in on 127.0.0.1:" + port + ", serving " + root);
	}
}
