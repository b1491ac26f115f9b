package stubserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.UnaryOperator;

/**
 * A small JSON reader and writer for the content server stand-in, so that it needs nothing but the
 * JDK. Objects become LinkedHashMap (key order kept), arrays ArrayList, whole numbers Long, other
 * numbers Double, and JSON null becomes null.
 */
public final class Json {
	private final String s;
	private int p;

	private Json(String s) {
		this.s = s;
	}

	public static Object parse(String text) {
		Json j = new Json(text);
		j.ws();
		Object v = j.value();
		j.ws();
		if (j.p != j.s.length()) {
			throw j.err("trailing text");
		}
		return v;
	}

	@SuppressWarnings("unchecked")
	public static Map<String, Object> parseObject(String text) {
		return (Map<String, Object>) parse(text);
	}

	private IllegalArgumentException err(String what) {
		return new IllegalArgumentException("JSON: " + what + " at " + p);
	}

	private void ws() {
		while (p < s.length() && Character.isWhitespace(s.charAt(p))) {
			p++;
		}
	}

	private Object value() {
		if (p >= s.length()) {
			throw err("unexpected end");
		}
		char c = s.charAt(p);
		switch (c) {
		case '{': {
			p++;
			Map<String, Object> m = new LinkedHashMap<>();
			ws();
			if (s.charAt(p) == '}') {
				p++;
				return m;
			}
			while (true) {
				ws();
				if (s.charAt(p) != '"') {
					throw err("key expected");
				}
				String k = string();
				ws();
				if (s.charAt(p++) != ':') {
					throw err("':' expected");
				}
				ws();
				m.put(k, value());
				ws();
				char d = s.charAt(p++);
				if (d == '}') {
					return m;
				}
				if (d != ',') {
					throw err("',' or '}' expected");
				}
			}
		}
		case '[': {
			p++;
			List<Object> l = new ArrayList<>();
			ws();
			if (s.charAt(p) == ']') {
				p++;
				return l;
			}
			while (true) {
				ws();
				l.add(value());
				ws();
				char d = s.charAt(p++);
				if (d == ']') {
					return l;
				}
				if (d != ',') {
					throw err("',' or ']' expected");
				}
			}
		}
		case '"':
			return string();
		default:
			if (s.startsWith("true", p)) {
				p += 4;
				return Boolean.TRUE;
			}
			if (s.startsWith("false", p)) {
				p += 5;
				return Boolean.FALSE;
			}
			if (s.startsWith("null", p)) {
				p += 4;
				return null;
			}
			int st = p;
			while (p < s.length() && "+-0123456789.eE".indexOf(s.charAt(p)) >= 0) {
				p++;
			}
			String n = s.substring(st, p);
			if (n.isEmpty()) {
				throw err("value expected");
			}
			if (n.indexOf('.') < 0 && n.indexOf('e') < 0 && n.indexOf('E') < 0) {
				return Long.parseLong(n);
			}
			return Double.parseDouble(n);
		}
	}

	private String string() {
		p++;
		StringBuilder b = new StringBuilder();
		while (true) {
			char c = s.charAt(p++);
			if (c == '"') {
				return b.toString();
			}
			if (c != '\\') {
				b.append(c);
				continue;
			}
			char e = s.charAt(p++);
			switch (e) {
			case 'n': b.append('\n'); break;
			case 't': b.append('\t'); break;
			case 'r': b.append('\r'); break;
			case 'b': b.append('\b'); break;
			case 'f': b.append('\f'); break;
			case 'u':
				b.append((char) Integer.parseInt(s.substring(p, p + 4), 16));
				p += 4;
				break;
			default: b.append(e);
			}
		}
	}

	public static String write(Object v) {
		return write(v, UnaryOperator.identity());
	}

	/** Writes v; every string value (not key) passes through strings first. */
	public static String write(Object v, UnaryOperator<String> strings) {
		StringBuilder b = new StringBuilder();
		write(b, v, strings);
		return b.toString();
	}

	private static void write(StringBuilder b, Object v, UnaryOperator<String> f) {
		if (v == null) {
			b.append("null");
		} else if (v instanceof String) {
			quote(b, f.apply((String) v));
		} else if (v instanceof Double || v instanceof Float) {
			double d = ((Number) v).doubleValue();
			if (d == Math.rint(d) && Math.abs(d) < 1e15) {
				b.append((long) d).append(".0");
			} else {
				b.append(d);
			}
		} else if (v instanceof Number || v instanceof Boolean) {
			b.append(v);
		} else if (v instanceof Map) {
			b.append('{');
			boolean first = true;
			for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
				if (!first) {
					b.append(',');
				}
				first = false;
				quote(b, String.valueOf(e.getKey()));
				b.append(':');
				write(b, e.getValue(), f);
			}
			b.append('}');
		} else if (v instanceof Iterable) {
			b.append('[');
			boolean first = true;
			for (Object o : (Iterable<?>) v) {
				if (!first) {
					b.append(',');
				}
				first = false;
				write(b, o, f);
			}
			b.append(']');
		} else {
			quote(b, f.apply(v.toString()));
		}
	}

	private static void quote(StringBuilder b, String s) {
		b.append('"');
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '"': b.append("\\\""); break;
			case '\\': b.append("\\\\"); break;
			case '\n': b.append("\\n"); break;
			case '\r': b.append("\\r"); break;
			case '\t': b.append("\\t"); break;
			default:
				if (c < 0x20) {
					b.append(String.format("\\u%04x", (int) c));
				} else {
					b.append(c);
				}
			}
		}
		b.append('"');
	}
}
