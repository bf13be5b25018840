/*
 * Stand-in for the shop's download server (www.shop.example), which can't be had here:
 * a static file server on the JDK's HTTP server that serves a folder's files by the
 * request's path and answers 404 for a missing one. Runs reach it as the JVM's HTTP
 * proxy (http.proxyHost=127.0.0.1, http.proxyPort=its port), so the app's URL stays.
 */
package shopserver;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;

public class StaticFileServer {
	private final HttpServer server;

	public StaticFileServer(final File root) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			File file = new File(root, exchange.getRequestURI().getPath());
			if (file.isFile()) {
				byte[] body = Files.readAllBytes(file.toPath());
				exchange.sendResponseHeaders(200, body.length);
				exchange.getResponseBody().write(body);
			} else {
				exchange.sendResponseHeaders(404, -1);
			}
			exchange.close();
		});
		server.start();
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}
}
