package updates;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * Stand-in for the game's update server (not rebuilt). It answers the three paths that
 * SoftUpdateUtils asks, AutoUpdate, GetBattleHall and PushMsg, on 127.0.0.1, with the XML that the
 * game reads, from its data file (stubs/updates.properties) and the request's appid and
 * versionindex: an update exists when the index asked about is below the newest it holds; an appid
 * it doesn't hold gets 404. The game asks http://updates.example/: a hosts file given to the JVM
 * (-Djdk.net.hosts.file=stubs/hosts) points that name here, and the URL names no port, so the
 * server listens on 80. Start it with: java -cp target/classes updates.UpdateServer [port] [data]
 */
public final class UpdateServer {
	private final HttpServer server;
	private final Properties data = new Properties();

	private UpdateServer(int port, String dataFile) throws IOException {
		try (InputStreamReader in = new InputStreamReader(new FileInputStream(dataFile), StandardCharsets.UTF_8)) {
			data.load(in);
		}
		server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
		server.createContext("/", this::answer);
	}

	public static UpdateServer start(int port, String dataFile) throws IOException {
		UpdateServer s = new UpdateServer(port, dataFile);
		s.server.start();
		return s;
	}

	public void stop() {
		server.stop(0);
	}

	public static void main(String[] args) throws IOException {
		start(args.length > 0 ? Integer.parseInt(args[0]) : 80, args.length > 1 ? args[1] : "stubs/updates.properties");
	}

	private void answer(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		String kind = path.substring(path.lastIndexOf('/') + 1);
		Map<String, String> query = new HashMap<String, String>();
		String raw = exchange.getRequestURI().getRawQuery();
		for (String pair : raw == null ? new String[0] : raw.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		String app = query.get("appid");
		String newest = data.getProperty(app + ".newest");
		int status = 404;
		String xml = "";
		if (newest != null && (kind.equals("AutoUpdate") || kind.equals("GetBattleHall") || kind.equals("PushMsg"))) {
			status = 200;
			StringBuilder b = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><Answer>");
			element(b, "AppId", app);
			if (kind.equals("AutoUpdate")) {
				int asked;
				try {
					asked = Integer.parseInt(query.get("versionindex"));
				} catch (NumberFormatException e) {
					asked = 0;
				}
				element(b, "NeedUpdate", String.valueOf(asked < Integer.parseInt(newest)));
			} else if (kind.equals("GetBattleHall")) {
				element(b, "HaveRelease", data.getProperty(app + ".GetBattleHall.release", "false"));
			}
			element(b, "PackName", data.getProperty(app + ".packname"));
			element(b, "Title", data.getProperty(app + "." + kind + ".title"));
			element(b, "Content", data.getProperty(app + "." + kind + ".content"));
			String buttons = data.getProperty(app + "." + kind + ".buttons");
			for (String button : buttons == null ? new String[0] : buttons.split(",")) {
				String[] part = button.split("\\|", -1);
				b.append("<Button type=\"").append(escape(part[0])).append("\" url=\"").append(escape(part[1])).append("\">")
						.append(escape(part[2])).append("</Button>");
			}
			xml = b.append("</Answer>").toString();
		}
		byte[] body = xml.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	private static void element(StringBuilder b, String name, String text) {
		if (text != null) {
			b.append('<').append(name).append('>').append(escape(text)).append("</").append(name).append('>');
		}
	}

	private static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
