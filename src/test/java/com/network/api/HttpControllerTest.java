/*
 * Runs HttpController's request methods against an in-process HttpServer on a free loopback port.
 * The handler writes back the request line, the Content-Type header and the raw body, so each test
 * compares exactly what was sent. /login always answers 400 with a JSON error and /empty answers
 * 404 with no body. A new server starts before each test and stops after it.
 */
package com.network.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** HttpController against a small local server that echoes "METHOD URI", the Content-Type and the body. */
public class HttpControllerTest {
	private HttpServer server;
	private String url;

	@Before
	public void start() throws IOException {
		// Port 0 lets the system choose a free port; the real port is read back from getAddress.
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				ByteArrayOutputStream echo = new ByteArrayOutputStream();
				// getFirst gives null when there is no Content-Type, and concatenation writes it
				// as "null", which the GET case expects.
				echo.write((ex.getRequestMethod() + " " + ex.getRequestURI().getRawPath()
						+ (ex.getRequestURI().getRawQuery() == null ? "" : "?" + ex.getRequestURI().getRawQuery())
						+ "\n" + ex.getRequestHeaders().getFirst("Content-Type") + "\n").getBytes("UTF-8"));
				InputStream in = ex.getRequestBody();
				for (int b; (b = in.read()) != -1;)
					echo.write(b);
				String path = ex.getRequestURI().getPath();
				if (path.equals("/empty")) {
					// Length -1 sends no body at all.
					ex.sendResponseHeaders(404, -1);
				} else {
					byte[] body = path.equals("/login") ? "{\"error_code\":\"9020\"}".getBytes("UTF-8") : echo.toByteArray();
					ex.sendResponseHeaders(path.equals("/login") ? 400 : 200, body.length);
					ex.getResponseBody().write(body);
				}
				ex.close();
			}
		});
		server.start();
		url = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	@After
	public void stop() {
		server.stop(0);
	}

	@Test
	public void formJsonAndGetRequests() throws Exception {
		HttpParameters params = new HttpParameters();
		params.add("name", "小明 A&B");
		params.add("height", 170);
		assertEquals("POST /add\napplication/x-www-form-urlencoded; charset=UTF-8\n"
				+ "name=%E5%B0%8F%E6%98%8E+A%26B&height=170",
				HttpController.requestUrl(url + "/add", "POST", params));
		assertEquals("GET /weather?location=%E6%9D%AD%E5%B7%9E&name=%E5%B0%8F%E6%98%8E+A%26B&height=170\nnull\n",
				HttpController.requestUrl(url + "/weather?location=杭州", "GET", params));
		assertEquals("POST /json\napplication/json; charset=UTF-8\n{\"name\":\"小明\"}",
				HttpController.requestString(url + "/json", "{\"name\":\"小明\"}", "POST"));
	}

	@Test
	public void multipartUploadCarriesTheFile() throws Exception {
		File file = File.createTempFile("photo", ".jpg");
		Files.write(file.toPath(), "jpeg bytes".getBytes("UTF-8"));
		// A limit of 3 keeps the multipart body whole even though it contains line breaks.
		String[] echo = HttpController.uploadFile(null, url + "/file/upload", file).split("\n", 3);
		file.delete();
		assertEquals("POST /file/upload", echo[0]);
		assertTrue(echo[1], echo[1].startsWith("multipart/form-data; boundary="));
		// The boundary is everything after the first '=' in the header.
		String boundary = echo[1].substring(echo[1].indexOf('=') + 1);
		assertEquals("--" + boundary + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"" + file.getName()
				+ "\"\r\nContent-Type: application/octet-stream\r\n\r\njpeg bytes\r\n--" + boundary + "--\r\n", echo[2]);
	}

	@Test
	public void errorAnswersGiveTheirBodyAndNoConnectionThrows() throws Exception {
		assertEquals("{\"error_code\":\"9020\"}", HttpController.requestUrl(url + "/login", "POST", new HttpParameters()));
		// A 404 without a body comes back as an empty string, not an exception.
		assertEquals("", HttpController.requestUrl(url + "/empty", "GET", new HttpParameters()));
		// Binding and then closing a socket leaves a loopback port with nothing listening, so the
		// request cannot connect and must throw HttpException.
		ServerSocket closed = new ServerSocket(0, 0, InetAddress.getLoopbackAddress());
		int port = closed.getLocalPort();
		closed.close();
		try {
			HttpController.requestString("http://127.0.0.1:" + port + "/", "{}", "POST");
			fail("no HttpException");
		} catch (HttpException expected) {
		}
	}
}
