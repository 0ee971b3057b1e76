/*
 * Stand-in for the quiz game's server, which can't be had here: a small HTTP server on the JDK's
 * own com.sun.net.httpserver that answers the app's five requests from datos.txt beside this file.
 * Start it from the project's root with: java stubs/quiz-server/quizserver/QuizServer.java PORT
 * and point the app's "servidor" setting at http://127.0.0.1:PORT/service/.
 */
package quizserver;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

public class QuizServer {

	static final String NONE = "ninguna";

	/** Loads datos.txt and serves it on 127.0.0.1:port (0 takes a free port). */
	public static HttpServer start(int port) throws IOException {
		final Map<String, String[]> users = new HashMap<String, String[]>();
		final Map<String, String> finals = new HashMap<String, String>();
		int max = 0;
		for (String line : Files.readAllLines(Paths.get("stubs/quiz-server/quizserver/datos.txt"), StandardCharsets.UTF_8)) {
			String[] f = line.split("\\|", -1);
			if (f[0].equals("U")) {
				users.put(f[1], f);
			} else if (f[0].equals("F")) {
				finals.put(f[1], f[1] + "@#" + f[2] + "@#" + f[3]);
				max = Math.max(max, Integer.parseInt(f[1]));
			}
		}
		final String maxId = String.valueOf(max);
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/service/", exchange -> {
			String path = exchange.getRequestURI().getPath();
			String query = exchange.getRequestURI().getRawQuery();
			String value = query == null ? "" : URLDecoder.decode(query.substring(query.indexOf('=') + 1), "UTF-8");
			String[] user = users.get(value);
			String body = null;
			switch (path.substring(path.lastIndexOf('/') + 1)) {
			case "getuserstats.php":
				body = user != null ? user[2] : "0/0,0/0,0/0,0/0,0/0,0/0,0/0";
				break;
			case "gettemp.php":
				body = user != null && !user[3].isEmpty() ? user[3] : NONE;
				break;
			case "gettempfinal.php":
				body = user != null && !user[4].isEmpty() ? user[4] : NONE;
				break;
			case "getmaxfinal.php":
				body = maxId;
				break;
			case "getfinal.php":
				body = finals.containsKey(value) ? "ok\n" + finals.get(value) : null;
				break;
			}
			byte[] bytes = body == null ? new byte[0] : (body + "\n").getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(body == null ? 404 : 200, bytes.length == 0 ? -1 : bytes.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(bytes);
			}
		});
		server.start();
		return server;
	}

	public static void main(String[] args) throws IOException {
		start(Integer.parseInt(args[0]));
	}
}
