/*
 * Stand-in for the event's two servers, which can't be had here: the audience response server
 * (https://m.eventapp.example/<abbr>/ars_poll, ars_submit, ars_ask_question) and the photo report
 * endpoint (http://api.vendor.example/<abbr>/iphone/flagPhoto). It keeps its state in memory and
 * listens on 127.0.0.1:443 (TLS, stubs/keystore.p12) and 127.0.0.1:80; stubs/hosts maps both names
 * there. Tests and the start example open and close questions and read what was recorded.
 */
package eventserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONObject;

public class EventServer implements HttpHandler {

	/** The open question of each schedule: its id and title. */
	public static final Map<String, String[]> openQuestions = new HashMap<String, String[]>();
	/** "questionId=response" for each answer taken. */
	public static final List<String> responses = new ArrayList<String>();
	/** "scheduleId=question" for each question asked. */
	public static final List<String> questions = new ArrayList<String>();
	/** The ids of the photos reported. */
	public static final List<String> flaggedPhotos = new ArrayList<String>();
	private static HttpServer[] servers;

	public static synchronized void start() throws Exception {
		if (servers != null) {
			return;
		}
		KeyStore keys = KeyStore.getInstance("PKCS12");
		keys.load(new FileInputStream("stubs/keystore.p12"), "changeit".toCharArray());
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(keys, "changeit".toCharArray());
		SSLContext tls = SSLContext.getInstance("TLS");
		tls.init(kmf.getKeyManagers(), null, null);
		HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
		https.setHttpsConfigurator(new HttpsConfigurator(tls));
		HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		servers = new HttpServer[] {https, http};
		for (HttpServer server : servers) {
			server.createContext("/", new EventServer());
			server.start();
		}
	}

	/** Takes the servers off the network, so that the app can't reach them. */
	public static synchronized void stop() {
		for (HttpServer server : servers) {
			server.stop(0);
		}
		servers = null;
	}

	public static synchronized void openQuestion(String scheduleId, String questionId, String title) {
		openQuestions.put(scheduleId, new String[] {questionId, title});
	}

	public static synchronized void closeQuestion(String scheduleId) {
		openQuestions.remove(scheduleId);
	}

	private static boolean isOpen(String questionId) {
		for (String[] question : openQuestions.values()) {
			if (question[0].equals(questionId)) {
				return true;
			}
		}
		return false;
	}

	public void handle(HttpExchange exchange) throws IOException {
		Map<String, String> query = new HashMap<String, String>();
		String raw = exchange.getRequestURI().getRawQuery();
		for (String pair : raw == null ? new String[0] : raw.split("&")) {
			String[] kv = pair.split("=", 2);
			query.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
		}
		String path = exchange.getRequestURI().getPath();
		String endpoint = path.substring(path.indexOf('/', 1) + 1);
		JSONObject reply = new JSONObject();
		try {
			synchronized (EventServer.class) {
				if (endpoint.equals("ars_poll")) {
					String[] question = openQuestions.get(query.get("schedule_id"));
					if (question == null) {
						reply.put("error", "no open questions");
					} else {
						reply.put("status", "OK").put("question_id", question[0]).put("title", question[1]);
					}
				} else if (endpoint.equals("ars_submit")) {
					boolean open = isOpen(query.get("id"));
					if (open) {
						responses.add(query.get("id") + "=" + query.get("response"));
					}
					reply.put("success", open);
				} else if (endpoint.equals("ars_ask_question")) {
					String question = query.get("question");
					boolean asked = question != null && question.trim().length() > 0;
					if (asked) {
						questions.add(query.get("schedule_id") + "=" + question);
					}
					reply.put("success", asked);
				} else if (endpoint.equals("iphone/flagPhoto")) {
					flaggedPhotos.add(query.get("id"));
					reply.put("success", true);
				} else {
					exchange.sendResponseHeaders(404, -1);
					exchange.close();
					return;
				}
			}
		} catch (org.json.JSONException e) {
			throw new IOException(e);
		}
		byte[] body = reply.toString().getBytes("UTF-8");
		exchange.getResponseHeaders().set("Content-Type", "application/json");
		exchange.sendResponseHeaders(200, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}
}
