/*
 * Stand-in for the jtpl template engine, which no registry serves: only the members the app
 * calls. Variables are written {NAME}; blocks <!-- BEGIN: name --> ... <!-- END: name -->, nested,
 * the outermost named main. parse("main.child") renders a block with the current variables into
 * its parent; out() renders main, parsing it first if nobody did.
 */
package net.sf.jtpl;

import java.io.IOException;
import java.io.Reader;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Template {

	private static final Pattern BLOCK = Pattern.compile("<!-- BEGIN: (\\w+) -->(.*?)<!-- END: \\1 -->", Pattern.DOTALL);
	private static final Pattern FIELD = Pattern.compile("\\{(@?[\\w.]+)\\}");

	/** Each block's text by path, its child blocks replaced by {@path}. */
	private final Map<String, String> blocks = new HashMap<String, String>();
	private final Map<String, StringBuilder> parsed = new HashMap<String, StringBuilder>();
	private final Map<String, String> vars = new HashMap<String, String>();

	public Template(Reader reader) throws IOException {
		StringBuilder text = new StringBuilder();
		char[] buffer = new char[4096];
		for (int n; (n = reader.read(buffer)) > 0; ) {
			text.append(buffer, 0, n);
		}
		String body = split("", text.toString());
		if (!blocks.containsKey("main")) {
			blocks.put("main", body);
		}
	}

	private String split(String parent, String text) {
		Matcher m = BLOCK.matcher(text);
		StringBuffer body = new StringBuffer();
		while (m.find()) {
			String path = parent + m.group(1);
			blocks.put(path, split(path + ".", m.group(2)));
			m.appendReplacement(body, Matcher.quoteReplacement("{@" + path + "}"));
		}
		return m.appendTail(body).toString();
	}

	public void assign(String name, String value) {
		vars.put(name, value);
	}

	public void parse(String path) {
		Matcher m = FIELD.matcher(blocks.get(path));
		StringBuffer out = new StringBuffer();
		while (m.find()) {
			String field = m.group(1);
			String value;
			if (field.startsWith("@")) {
				StringBuilder child = parsed.remove(field.substring(1));
				value = child == null ? "" : child.toString();
			} else {
				value = vars.containsKey(field) ? vars.get(field) : "";
			}
			m.appendReplacement(out, Matcher.quoteReplacement(value));
		}
		if (!parsed.containsKey(path)) {
			parsed.put(path, new StringBuilder());
		}
		parsed.get(path).append(m.appendTail(out));
	}

	public String out() {
		if (!parsed.containsKey("main")) {
			parse("main");
		}
		return parsed.get("main").toString();
	}
}
