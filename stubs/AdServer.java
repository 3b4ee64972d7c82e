/*
 * A plain stand-in for the ad server, which this project cannot have: JDK only, for tries and tests.
 * Start: java stubs/AdServer.java PORT AD_FILE
 * AD_FILE is a properties file whose keys are the answer's tags (adType, title, adLink, htmlContent,
 * adWidth, adHeight, downloadConfirm, ...); "image" names a picture beside it, served under /ad/.
 * It answers the apply request with that ad (no ad when the request's appId is empty), takes the
 * reports posted to /nusoap/nusoap_agent2.php, and prints each request and report.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

public class AdServer {
	public final Properties ad = new Properties();
	/** Each request and report, as "path body". */
	public final List<String> received = Collections.synchronizedList(new ArrayList<>());
	public final HttpServer http;
	private final Path folder;

	public AdServer(int port, Path adFile) throws IOException {
		try (FileReader reader = new FileReader(adFile.toFile(), StandardCharsets.UTF_8)) {
			ad.load(reader);
		}
		folder = adFile.toAbsolutePath().getParent();
		http = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		http.createContext("/nusoap/", this::answer);
		http.createContext("/ad/", exchange -> send(exchange, "image/png",
				Files.readAllBytes(folder.resolve(ad.getProperty("image")))));
		http.start();
		System.out.println("AdServer on port " + http.getAddress().getPort());
	}

	private static String escape(String value) {
		return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	private void answer(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		System.out.println(path + " " + body);
		received.add(path + " " + body);
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><response>");
		if (path.startsWith("/nusoap/nusoap_agent1") && !body.contains("<appId></appId>")) {
			xml.append("<ad>");
			for (String key : ad.stringPropertyNames()) {
				String value = ad.getProperty(key);
				if (key.equals("image")) {
					key = "imageUrl";
					value = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/ad/" + value;
				}
				xml.append('<').append(key).append('>').append(escape(value)).append("</").append(key).append('>');
			}
			xml.append("</ad>");
		}
		send(exchange, "text/xml; charset=UTF-8", xml.append("</response>").toString().getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange exchange, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	public static void main(String[] args) throws IOException {
		new AdServer(Integer.parseInt(args[0]), Path.of(args[1]));
	}
}
