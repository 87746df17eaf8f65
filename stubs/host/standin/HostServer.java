package standin;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.ToNumberPolicy;

/**
 * Stands in for the network that the app reaches by fixed host names: one local server, used as
 * the JVM's HTTP and HTTPS proxy, that dispatches by host to ChairWeb (api.chairserver.example and
 * the file hosts), SignIn (https api.gizwits.com, TLS inside the CONNECT tunnel with the self-signed
 * key store made by keytool at build time) and MapWeather (api.map.baidu.com). One request per
 * connection; state lives in the instance.
 * <p>
 * System properties: {@code http.proxyPort} (the port, as the pom sets it), {@code stub.keystore}
 * (default target/stub-server.jks, password {@link #PASSWORD}), {@code stub.city} (see MapWeather).
 */
public class HostServer {
	public static final String PASSWORD = "changeit";
	/** JSON in and out: objects are Maps, arrays Lists, whole numbers Long. */
	static final Gson GSON = new GsonBuilder().serializeNulls().setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE).create();

	private final ChairWeb chairWeb = new ChairWeb();
	private final SignIn signIn = new SignIn();
	private final MapWeather mapWeather = new MapWeather();
	private final ServerSocket server = new ServerSocket();
	private final Set<String> brokenOff = ConcurrentHashMap.newKeySet();
	private final SSLContext tls;
	private final Thread acceptor;

	/** Starts on {@code http.proxyPort}, the proxy that the pom gives every run. */
	public static HostServer start() throws Exception {
		return new HostServer(Integer.getInteger("http.proxyPort"));
	}

	private HostServer(int port) throws Exception {
		KeyStore ks = KeyStore.getInstance(keyStore(), PASSWORD.toCharArray());
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, PASSWORD.toCharArray());
		tls = SSLContext.getInstance("TLS");
		tls.init(kmf.getKeyManagers(), null, null);
		server.setReuseAddress(true);
		server.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
		acceptor = new Thread("stand-in server") {
			public void run() {
				while (!server.isClosed()) {
					try {
						final Socket s = server.accept();
						Thread request = new Thread("stand-in request") {
							public void run() {
								serve(s);
							}
						};
						request.setDaemon(true);
						request.start();
					} catch (IOException e) {
						// closed by stop()
					}
				}
			}
		};
		acceptor.setDaemon(true);
		acceptor.start();
	}

	/**
	 * Closes the port. The socket is released only once the accepting thread has left accept(), so
	 * this waits for it: a server started right after could not bind the port otherwise.
	 */
	public void stop() throws IOException {
		server.close();
		try {
			acceptor.join();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	/** Builds a JSON object from name/value pairs. */
	static Map<String, Object> obj(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		for (int k = 0; k < kv.length; k += 2)
			m.put((String) kv[k], kv[k + 1]);
		return m;
	}

	/** ChairWeb's catalogue gains a program: a line as in catalogue.txt. */
	public void publish(String line) {
		chairWeb.publish(line.split("\\|"));
	}

	/** Each download of this path (as "/file/g/prog105.bin") sends half its body, then the link drops (a reset). */
	public void breakOff(String path) {
		brokenOff.add(path);
	}

	/** Runs the action while ChairWeb answers no request, as over a slow network. */
	public void whileChairWebWaits(Runnable action) {
		synchronized (chairWeb) {
			action.run();
		}
	}

	/** The last SMS code that the sign-in stand-in made for this phone (it also logs it). */
	public String smsCode(String phone) {
		return signIn.code(phone);
	}

	private static File keyStore() {
		return new File(System.getProperty("stub.keystore", "target/stub-server.jks"));
	}

	/** Rows of a '|'-separated data file beside this class; '#' lines are comments. */
	static List<String[]> data(String name) {
		List<String[]> rows = new ArrayList<String[]>();
		try {
			File f = new File(System.getProperty("basedir", "."), "stubs/host/standin/" + name);
			for (String line : Files.readAllLines(f.toPath(), StandardCharsets.UTF_8))
				if (!line.isEmpty() && !line.startsWith("#"))
					rows.add(line.split("\\|"));
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return rows;
	}

	private void serve(Socket socket) {
		try {
			InputStream in = socket.getInputStream();
			List<String> head = head(in);
			String[] line = head.get(0).split(" ");
			if (line[0].equals("CONNECT")) {
				socket.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
				String host = line[1].split(":")[0];
				SSLSocket tunnel = (SSLSocket) tls.getSocketFactory().createSocket(socket, host, 443, true);
				tunnel.setUseClientMode(false);
				in = tunnel.getInputStream();
				answer(tunnel.getOutputStream(), request(in, head(in), host));
				tunnel.close();
			} else {
				Request r = request(in, head, null);
				answer(socket.getOutputStream(), r);
				if (brokenOff.contains(r.path)) { // once the app has read the first half
					Thread.sleep(300);
					// A zero linger makes the close in finally send a reset rather than a normal
					// end of stream, so the app sees a dropped link, not just a short body.
					socket.setSoLinger(true, 0);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				socket.close();
			} catch (IOException e) {
				// already closed
			}
		}
	}

	private void answer(OutputStream out, Request r) throws IOException {
		Reply reply;
		try {
			reply = route(r);
			if (reply == null)
				reply = Reply.json(404, obj("error", "no such resource: " + r.host + r.path));
		} catch (Exception e) {
			reply = Reply.json(500, obj("error", e.toString()));
		}
		// The reason phrase is OK below 400 and Error from 400 up, where a real server sends the
		// standard phrase for each status, such as Not Found for 404.
		String head = "HTTP/1.1 " + reply.status + (reply.status < 400 ? " OK" : " Error") + "\r\nContent-Type: "
				+ reply.type + "\r\nContent-Length: " + reply.body.length + "\r\nConnection: close\r\n\r\n";
		out.write(head.getBytes(StandardCharsets.ISO_8859_1));
		out.write(reply.body, 0, brokenOff.contains(r.path) ? reply.body.length / 2 : reply.body.length);
		out.flush();
	}

	private Reply route(Request r) throws Exception {
		if (r.host.equals("api.gizwits.com"))
			return signIn.serve(r);
		if (r.host.equals("api.map.baidu.com"))
			return mapWeather.serve(r);
		if (r.host.equals(ChairWeb.HOST) || r.host.matches("(images|files|media|server)\\.example"))
			return chairWeb.serve(r);
		return null;
	}

	/** The request line and header lines, read byte by byte so nothing past them is consumed. */
	private static List<String> head(InputStream in) throws IOException {
		List<String> lines = new ArrayList<String>();
		ByteArrayOutputStream line = new ByteArrayOutputStream();
		for (int c; (c = in.read()) >= 0;) {
			if (c != '\n') {
				line.write(c);
				continue;
			}
			String s = new String(line.toByteArray(), StandardCharsets.UTF_8).trim();
			if (s.isEmpty())
				return lines;
			lines.add(s);
			line.reset();
		}
		throw new IOException("connection closed in the request head");
	}

	private static Request request(InputStream in, List<String> head, String tunnelHost) throws IOException {
		Request r = new Request();
		String target = head.get(0).split(" ")[1];
		Map<String, String> headers = new HashMap<String, String>();
		for (String h : head.subList(1, head.size()))
			headers.put(h.substring(0, h.indexOf(':')).trim().toLowerCase(), h.substring(h.indexOf(':') + 1).trim());
		String host = tunnelHost != null ? tunnelHost : headers.get("host");
		if (target.contains("://")) {
			int start = target.indexOf("://") + 3, slash = target.indexOf('/', start);
			host = target.substring(start, slash < 0 ? target.length() : slash);
			target = slash < 0 ? "/" : target.substring(slash);
		}
		r.host = host.split(":")[0].toLowerCase();
		r.type = headers.containsKey("content-type") ? headers.get("content-type") : "";
		String length = headers.get("content-length");
		// Only a Content-Length body is read. A chunked request body, which HTTP/1.1 allows, is
		// left unread and taken as empty.
		r.body = in.readNBytes(length == null ? 0 : Integer.parseInt(length));
		int q = target.indexOf('?');
		r.path = q < 0 ? target : target.substring(0, q);
		if (q >= 0)
			form(r.params, target.substring(q + 1));
		if (!r.type.startsWith("multipart") && !r.type.contains("json"))
			form(r.params, r.text());
		return r;
	}

	private static void form(Map<String, String> params, String s) {
		for (String pair : s.split("&"))
			if (!pair.isEmpty()) {
				int eq = pair.indexOf('=');
				params.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8),
						eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
	}

	static final class Request {
		String host, path, type;
		final Map<String, String> params = new HashMap<String, String>();
		byte[] body;

		String text() {
			return new String(body, StandardCharsets.UTF_8);
		}
	}

	static final class Reply {
		final int status;
		final String type;
		final byte[] body;

		Reply(int status, String type, byte[] body) {
			this.status = status;
			this.type = type;
			this.body = body;
		}

		static Reply json(int status, Object value) {
			return new Reply(status, "application/json;charset=UTF-8", GSON.toJson(value).getBytes(StandardCharsets.UTF_8));
		}
	}
}
