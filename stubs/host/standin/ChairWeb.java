/*
 * Serves as a test double for the app's HTTP backend and file hosts: serve() routes each request
 * by path, keeps each user's members, favourites, custom programs, plans and usage records in
 * insertion-ordered maps keyed by kind and uid, and answers null for any path it does not handle.
 * Ids come from one counter shared by all tables, and publish() stores each catalogue entry's
 * picture and .bin in the same file map that uploads fill.
 */
package standin;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import static standin.HostServer.obj;

import standin.HostServer.Reply;
import standin.HostServer.Request;

/**
 * Stands in for the app's backend "ChairWeb" (http://api.chairserver.example/ChairWeb/*, /file/upload)
 * and for the file hosts (images/files/media/server.example and ChairWeb's own, /file/g/&lt;key&gt;).
 * Every call works per uid on in-memory tables and answers {"responseCode":200,"result":...}.
 * The downloadable programs come from catalogue.txt; the server makes each one's picture (a PNG)
 * and its .bin: {@link #BIN_SIZE} bytes, the first two being the commandId (big-endian u16).
 */
class ChairWeb {
	static final String HOST = "api.chairserver.example";
	static final int BIN_SIZE = 3 * 128 + 64;
	private static final String[] MEMBER = { "name", "sex", "height", "heightUnit", "imageUrl", "birthday" };
	private static final String[] CUSTOM = { "name", "useTime", "useAim", "keyPart", "messageType", "messagePerfrence",
			"speed", "pressure", "power", "width" };
	private static final String[] PLAN = { "massageName", "massageProgramId", "ptime", "isOpen", "days" };

	private final List<Map<String, Object>> catalogue = new ArrayList<Map<String, Object>>();
	private final Map<String, byte[]> files = new HashMap<String, byte[]>();
	/** "kind:uid" to rows by id. */
	private final Map<String, Map<String, Map<String, Object>>> tables = new HashMap<String, Map<String, Map<String, Object>>>();
	private int nextId = 1;

	ChairWeb() {
		for (String[] f : HostServer.data("catalogue.txt"))
			publish(f);
	}

	/** Adds a program to the catalogue (fields as in catalogue.txt), with its picture and .bin. */
	synchronized void publish(String[] f) {
		catalogue.add(obj("description", f[2], "name", f[1], "pressure", value(f[3]), "speed", value(f[4]),
				"power", value(f[5]), "width", value(f[6]), "imageUrl", f[7], "commandId", f[0], "binUrl", f[8]));
		int id = Integer.parseInt(f[0]);
		files.put(f[7], png(0x3070b0 ^ (id * 0x2f1b35 & 0x7f7f7f)));
		byte[] bin = new byte[BIN_SIZE];
		bin[0] = (byte) (id >> 8);
		bin[1] = (byte) id;
		for (int k = 2; k < BIN_SIZE; k++)
			bin[k] = (byte) (k * 31 + id);
		files.put(f[8], bin);
	}

	synchronized Reply serve(Request r) throws Exception {
		if (r.path.startsWith("/file/g/")) {
			byte[] file = files.get(r.path.substring(8));
			return file == null ? null : new Reply(200, "application/octet-stream", file);
		}
		if (!r.host.equals(HOST))
			return null;
		if (r.path.equals("/file/upload")) {
			String key = UUID.randomUUID().toString().replace("-", "").substring(0, 16);
			files.put(key, filePart(r));
			return Reply.json(200, obj("urlKey", key));
		}
		if (!r.path.startsWith("/ChairWeb/"))
			return null;
		Map<String, String> p = r.params;
		String uid = p.get("uid");
		Object result;
		switch (r.path.substring(10)) {
		case "addMember":
		case "updateMember":
			result = save(rows("member", uid), "memberId", p, MEMBER);
			break;
		case "loadMember":
			result = page(rows("member", uid).values(), p);
			break;
		case "deleteMember":
			result = rows("member", uid).remove(p.get("memberId"));
			break;
		case "loadMassage":
			result = page(catalogue, p);
			break;
		case "loadFavoriteMassage":
			result = page(rows("favorite", uid).values(), p);
			break;
		case "addFavorite":
			for (String id : p.get("massageIds").split(","))
				if (!id.isEmpty())
					rows("favorite", uid).put(id, obj("massageId", id));
			result = rows("favorite", uid).size();
			break;
		case "loadCustomProgram":
			result = page(rows("custom", uid).values(), p);
			break;
		case "addCustomProgram":
		case "updateCustomProgram":
			result = save(rows("custom", uid), "programId", p, CUSTOM);
			break;
		case "deleteCustomProgram":
			result = rows("custom", uid).remove(p.get("programId"));
			break;
		case "loadPlan":
			result = rows("plan", uid).values();
			break;
		case "addPlan":
		case "updatePlan":
			result = save(rows("plan", uid), "planId", p, PLAN);
			break;
		case "deletePlan":
			result = rows("plan", uid).remove(p.get("planId"));
			break;
		case "loadUserData":
			result = rows("count", uid).values();
			break;
		case "addUserData": // the counts per program replace the stored ones
			result = records(p, "count", uid);
			break;
		case "addProgramUseDuration": // one use-time record each
			result = records(p, "use", uid);
			break;
		case "useDuration":
			List<Object> inRange = new ArrayList<Object>();
			for (Map<String, Object> use : rows("use", uid).values()) {
				String date = (String) use.get("useDate");
				if (date.compareTo(pad(p.get("startDate"))) >= 0 && date.compareTo(pad(p.get("endDate"))) <= 0)
					inRange.add(use);
			}
			result = inRange;
			break;
		default:
			return null;
		}
		return Reply.json(200, obj("responseCode", 200, "result", result));
	}

	private Map<String, Map<String, Object>> rows(String kind, String uid) {
		Map<String, Map<String, Object>> rows = tables.get(kind + ":" + uid);
		if (rows == null)
			tables.put(kind + ":" + uid, rows = new LinkedHashMap<String, Map<String, Object>>());
		return rows;
	}

	/** Adds a row under a new id, or replaces the row with the id sent; answers the row (null if unknown). */
	private Map<String, Object> save(Map<String, Map<String, Object>> rows, String idKey, Map<String, String> p, String[] keys) {
		String id = p.containsKey(idKey) ? p.get(idKey) : String.valueOf(nextId++);
		if (p.containsKey(idKey) && !rows.containsKey(id))
			return null;
		Map<String, Object> row = new LinkedHashMap<String, Object>();
		for (String k : keys)
			row.put(k, value(p.get(k)));
		row.put(idKey, value(id));
		rows.put(id, row);
		return row;
	}

	/** Stores the records of the JSON array in the "result" parameter; answers how many. */
	private int records(Map<String, String> p, String kind, String uid) {
		List<?> list = HostServer.GSON.fromJson(p.get("result"), List.class);
		for (Object o : list) {
			@SuppressWarnings("unchecked")
			Map<String, Object> m = (Map<String, Object>) o;
			if (kind.equals("use"))
				m.put("useDate", pad(String.valueOf(m.get("useDate"))));
			rows(kind, uid).put(kind.equals("use") ? String.valueOf(nextId++) : String.valueOf(m.get("programId")), m);
		}
		return list.size();
	}

	private static List<Object> page(Collection<?> all, Map<String, String> p) {
		List<Object> list = new ArrayList<Object>(all);
		if (!p.containsKey("size"))
			return list;
		int size = Integer.parseInt(p.get("size"));
		int from = Math.min(list.size(), Integer.parseInt(p.get("index")) * size);
		return list.subList(from, Math.min(list.size(), from + size));
	}

	/** Form values that are whole numbers go back as JSON numbers. */
	private static Object value(String s) {
		return s != null && s.matches("-?(0|[1-9]\\d{0,8})") ? (Object) Integer.valueOf(s) : s;
	}

	/** "2015-3-7" to "2015-03-07". */
	private static String pad(String date) {
		String[] d = date.split("-");
		return String.format("%s-%02d-%02d", d[0], Integer.parseInt(d[1]), Integer.parseInt(d[2]));
	}

	/** The first part of a multipart body (the whole body otherwise). */
	private static byte[] filePart(Request r) {
		int b = r.type.indexOf("boundary=");
		if (b < 0)
			return r.body;
		String boundary = "--" + r.type.substring(b + 9).split(";")[0].replace("\"", "");
		String body = new String(r.body, StandardCharsets.ISO_8859_1);
		int start = body.indexOf("\r\n\r\n", body.indexOf(boundary)) + 4;
		return Arrays.copyOfRange(r.body, start, body.indexOf("\r\n" + boundary, start));
	}

	/** A 48x48 PNG of one colour. */
	private static byte[] png(int rgb) {
		try {
			ByteArrayOutputStream pixels = new ByteArrayOutputStream();
			DeflaterOutputStream z = new DeflaterOutputStream(pixels);
			for (int y = 0; y < 48; y++) {
				z.write(0);
				for (int x = 0; x < 48; x++)
					z.write(new byte[] { (byte) (rgb >> 16), (byte) (rgb >> 8), (byte) rgb });
			}
			z.close();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			out.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n' });
			chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(48).putInt(48).put(new byte[] { 8, 2, 0, 0, 0 }).array());
			chunk(out, "IDAT", pixels.toByteArray());
			chunk(out, "IEND", new byte[0]);
			return out.toByteArray();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
		CRC32 crc = new CRC32();
		crc.update(type.getBytes(StandardCharsets.US_ASCII));
		crc.update(data);
		out.write(ByteBuffer.allocate(4).putInt(data.length).array());
		out.write(type.getBytes(StandardCharsets.US_ASCII));
		out.write(data);
		out.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
	}
}
