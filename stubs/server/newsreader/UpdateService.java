// Stand-in for the app's update service (allapp.php), which can't be had here: a local HTTP service
// that answers /webservices/android/allapp.php?package=P with a JSON array of the entries its data
// file lists for P, [] for none. Each data line is "package versioncode minsdkversion".
// The app's JVM reaches it through its HTTP proxy setting (http.proxyHost/http.proxyPort).
// Run: java stubs/server/newsreader/UpdateService.java stubs/allapp.txt 18089
package newsreader;

import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.StringJoiner;

public class UpdateService {
	public static HttpServer start(Path data, int port) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/webservices/android/allapp.php", exchange -> {
			String query = String.valueOf(exchange.getRequestURI().getQuery());
			StringJoiner entries = new StringJoiner(",", "[", "]");
			for (String line : Files.readAllLines(data)) {
				String[] entry = line.trim().split("\\s+");
				if (entry.length == 3 && ("&" + query + "&").contains("&package=" + entry[0] + "&")) {
					entries.add("{\"versioncode\":\"" + entry[1] + "\",\"minsdkversion\":\"" + entry[2] + "\"}");
				}
			}
			byte[] body = entries.toString().getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().set("Content-Type", "application/json");
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
		return server;
	}

	public static void main(String[] args) throws IOException {
		start(Paths.get(args[0]), Integer.parseInt(args[1]));
		System.out.println("update service on 127.0.0.1:" + args[1]);
	}
}
