// Stand-in for the game's server, which records the shared links that opened the game.
// Run: java stubs/SlotsServer.java [port]  (default 8080)
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SlotsServer {
	/** Every track received, as its query parameters. */
	public static final List<Map<String, String>> TRACKS = new ArrayList<Map<String, String>>();

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/share_track", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				Map<String, String> track = new HashMap<String, String>();
				String query = exchange.getRequestURI().getRawQuery();
				for (String pair : query == null ? new String[0] : query.split("&")) {
					String[] kv = pair.split("=", 2);
					track.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
				}
				boolean complete = true;
				for (String key : new String[] {"share_uri", "target_link", "packagename", "deviceid"}) {
					complete &= track.get(key) != null && !track.get(key).isEmpty();
				}
				synchronized (TRACKS) {
					TRACKS.add(track);
				}
				System.out.println("share_track " + track);
				byte[] body = ("{\"code\":" + (complete ? 0 : 1) + "}").getBytes(StandardCharsets.UTF_8);
				exchange.sendResponseHeaders(200, body.length);
				OutputStream out = exchange.getResponseBody();
				out.write(body);
				out.close();
			}
		});
		server.start();
		System.out.println("slots server on http://127.0.0.1:" + port);
	}
}
