// Stand-in for the app's backend (test helper, not the real server): parses a request body,
// either application/x-www-form-urlencoded or multipart/form-data, into text fields and file parts.
package server;

import java.io.ByteArrayOutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Multipart {

	/** One uploaded file part. */
	public static class Part {
		public String fileName;
		public String contentType;
		public byte[] bytes;
	}

	public final Map<String, String> fields = new LinkedHashMap<String, String>();
	public final Map<String, Part> files = new LinkedHashMap<String, Part>();

	public String get(String key) {
		String v = fields.get(key);
		return v == null ? "" : v;
	}

	public boolean has(String key) {
		return fields.containsKey(key);
	}

	public int getInt(String key) {
		String v = get(key).trim();
		if (v.length() == 0) {
			return 0;
		}
		try {
			return (int) Double.parseDouble(v);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** Parses the query string (if any) and the body, choosing the encoding from contentType. */
	public static Multipart parse(String query, String contentType, byte[] body) {
		Multipart m = new Multipart();
		if (query != null) {
			m.parseForm(query);
		}
		String ct = contentType == null ? "" : contentType;
		if (ct.toLowerCase().startsWith("multipart/")) {
			String boundary = param(ct, "boundary");
			if (boundary != null) {
				m.parseMultipart(boundary, body);
			}
		} else if (body.length > 0) {
			m.parseForm(new String(body, StandardCharsets.ISO_8859_1));
		}
		return m;
	}

	private void parseForm(String s) {
		for (String pair : s.split("&")) {
			if (pair.length() == 0) {
				continue;
			}
			int eq = pair.indexOf('=');
			// 没有 "=" 的键（客户端的 null 值）按空字符串处理
			String k = eq < 0 ? pair : pair.substring(0, eq);
			String v = eq < 0 ? "" : pair.substring(eq + 1);
			fields.put(decode(k), decode(v));
		}
	}

	private static String decode(String s) {
		// the body was read as ISO-8859-1, so each char is one byte of the UTF-8 percent-encoded text
		byte[] raw = s.getBytes(StandardCharsets.ISO_8859_1);
		return URLDecoder.decode(new String(raw, StandardCharsets.UTF_8), StandardCharsets.UTF_8);
	}

	private void parseMultipart(String boundary, byte[] body) {
		byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		int pos = indexOf(body, delim, 0);
		while (pos >= 0) {
			int start = pos + delim.length;
			if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
				break; // closing delimiter
			}
			start = skipCrlf(body, start);
			int next = indexOf(body, delim, start);
			if (next < 0) {
				break;
			}
			int end = next;
			// the CRLF before the delimiter belongs to the delimiter
			if (end >= 2 && body[end - 2] == '\r' && body[end - 1] == '\n') {
				end -= 2;
			}
			addPart(Arrays.copyOfRange(body, start, Math.max(start, end)));
			pos = next;
		}
	}

	private void addPart(byte[] part) {
		int sep = indexOf(part, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), 0);
		if (sep < 0) {
			return;
		}
		String headers = new String(part, 0, sep, StandardCharsets.UTF_8);
		byte[] content = Arrays.copyOfRange(part, sep + 4, part.length);
		String name = null;
		String fileName = null;
		String type = "application/octet-stream";
		for (String line : headers.split("\r\n")) {
			int colon = line.indexOf(':');
			if (colon < 0) {
				continue;
			}
			String h = line.substring(0, colon).trim().toLowerCase();
			String v = line.substring(colon + 1).trim();
			if (h.equals("content-disposition")) {
				name = param(v, "name");
				fileName = param(v, "filename");
			} else if (h.equals("content-type")) {
				type = v;
			}
		}
		if (name == null) {
			return;
		}
		if (fileName != null) {
			Part p = new Part();
			p.fileName = fileName;
			p.contentType = type;
			p.bytes = content;
			files.put(name, p);
		} else {
			fields.put(name, new String(content, StandardCharsets.UTF_8));
		}
	}

	/** Value of a header parameter such as boundary=..., name="...", filename="...". */
	private static String param(String header, String key) {
		Matcher m = Pattern.compile("(?i)(?:^|;)\\s*" + Pattern.quote(key) + "\\s*=\\s*(?:\"([^\"]*)\"|([^;]*))")
				.matcher(header);
		if (!m.find()) {
			return null;
		}
		return m.group(1) != null ? m.group(1) : m.group(2).trim();
	}

	private static int skipCrlf(byte[] b, int i) {
		if (i + 1 < b.length && b[i] == '\r' && b[i + 1] == '\n') {
			return i + 2;
		}
		return i;
	}

	private static int indexOf(byte[] data, byte[] pat, int from) {
		outer: for (int i = from; i <= data.length - pat.length; i++) {
			for (int j = 0; j < pat.length; j++) {
				if (data[i + j] != pat[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}

	static byte[] readAll(java.io.InputStream in) throws java.io.IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) > 0) {
			out.write(buf, 0, n);
		}
		return out.toByteArray();
	}
}
