package com.norrolix.common.report;

import java.io.IOException;
import java.io.InputStream;
import java.io.Writer;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringEscapeUtils;

/**
 * Writes a report as one HTML page from a page template and the report's data object.
 * <p>
 * The template is the resource com/norrolix/common/report/template/&lt;id&gt;.html of the given
 * class loader. It holds the placeholders ${lang}, ${title} and ${content}; the part between
 * &lt;!--errorDatas--&gt; and &lt;!--/errorDatas--&gt; is kept only when the data's
 * showErrorDatas property is true.
 * <p>
 * The data object is read through its getters: reportTitle is the page title, language the page
 * language (0 English, 1 simplified, 2 traditional, 3 Hong Kong Chinese) and moduleList the
 * modules of the page. Each module is written as a section with its title and subTitle, then its
 * other properties in declaration order: a list of column beans (xxxColumns, each with a title)
 * and the matching rows (xxxDatas, lists or arrays) as a table, other lists of rows or beans as
 * tables (a numeric value property of a bean also as a bar), maps as tables, xxxTitle texts as
 * captions; then the sections of its subModuleList. xxxFilters lists are left out.
 */
public class HtmlReport {

	private static final String TEMPLATE_PATH = "com/norrolix/common/report/template/";

	private static final String ERROR_DATAS_BEGIN = "<!--errorDatas-->";

	private static final String ERROR_DATAS_END = "<!--/errorDatas-->";

	private static final Set<String> MODULE_FRAME = new HashSet<String>();

	static {
		MODULE_FRAME.add("id");
		MODULE_FRAME.add("type");
		MODULE_FRAME.add("title");
		MODULE_FRAME.add("subTitle");
		MODULE_FRAME.add("subModuleList");
	}

	private static final Map<String, HtmlReport> reports = new LinkedHashMap<String, HtmlReport>();

	private final String template;

	private HtmlReport(String template) {
		this.template = template;
	}

	/**
	 * The report of a template.
	 *
	 * @throws IOException
	 *             when the class loader has no such template
	 */
	public static HtmlReport getInstance(ClassLoader loader, int templateId) throws IOException {
		String path = TEMPLATE_PATH + templateId + ".html";
		String key = System.identityHashCode(loader) + ":" + path;
		synchronized (reports) {
			HtmlReport report = reports.get(key);
			if (report == null) {
				InputStream in = loader == null ? ClassLoader.getSystemResourceAsStream(path)
						: loader.getResourceAsStream(path);
				if (in == null) {
					throw new IOException("Report template not found: " + path);
				}
				try {
					report = new HtmlReport(new String(in.readAllBytes(), StandardCharsets.UTF_8));
				} finally {
					in.close();
				}
				reports.put(key, report);
			}
			return report;
		}
	}

	/**
	 * Writes the page of the data to the writer, which is flushed but not closed.
	 */
	public void process(Object data, Writer writer) throws IOException {
		StringBuilder content = new StringBuilder();
		Object modules = getProperty(data, "moduleList");
		if (modules instanceof Collection) {
			for (Object module : (Collection<?>) modules) {
				writeModule(content, module, 2);
			}
		}
		String page = template;
		int begin = page.indexOf(ERROR_DATAS_BEGIN);
		int end = page.indexOf(ERROR_DATAS_END);
		if (begin != -1 && end > begin) {
			String errorPart = Boolean.TRUE.equals(getProperty(data, "showErrorDatas"))
					? page.substring(begin + ERROR_DATAS_BEGIN.length(), end)
					: "";
			page = page.substring(0, begin) + errorPart + page.substring(end + ERROR_DATAS_END.length());
		}
		page = page.replace("${lang}", language(getProperty(data, "language")));
		page = page.replace("${title}", escape(getProperty(data, "reportTitle")));
		// content last: it may itself contain text looking like a placeholder
		int contentAt = page.indexOf("${content}");
		if (contentAt != -1) {
			page = page.substring(0, contentAt) + content + page.substring(contentAt + "${content}".length());
		}
		writer.write(page);
		writer.flush();
	}

	private static String language(Object language) {
		if (language instanceof Number) {
			switch (((Number) language).intValue()) {
			case 0:
				return "en";
			case 2:
				return "zh-TW";
			case 3:
				return "zh-HK";
			default:
				return "zh-CN";
			}
		}
		return "zh-CN";
	}

	private void writeModule(StringBuilder out, Object module, int level) {
		if (module == null) {
			return;
		}
		int h = Math.min(level, 6);
		out.append("<section class=\"module\"");
		Object id = getProperty(module, "id");
		if (id != null) {
			out.append(" id=\"").append(escape(id)).append('"');
		}
		out.append(">\n");
		Object title = getProperty(module, "title");
		if (title != null) {
			out.append("<h").append(h).append('>').append(escape(title)).append("</h").append(h).append(">\n");
		}
		Object subTitle = getProperty(module, "subTitle");
		if (subTitle != null) {
			out.append("<p class=\"subtitle\">").append(escape(subTitle)).append("</p>\n");
		}
		Map<String, Object> properties = getProperties(module);
		Set<String> used = new HashSet<String>(MODULE_FRAME);
		for (Map.Entry<String, Object> entry : properties.entrySet()) {
			String name = entry.getKey();
			Object value = entry.getValue();
			if (used.contains(name) || value == null || name.endsWith("Filters")
					|| name.endsWith("Datas") && properties.get(
							name.substring(0, name.length() - "Datas".length()) + "Columns") instanceof Collection) {
				continue;
			}
			used.add(name);
			// the caption of a chart or table comes before it: pieChartTitle before pieChartDatas
			String prefix = name.endsWith("Datas") ? name.substring(0, name.length() - "Datas".length())
					: name.endsWith("Columns") ? name.substring(0, name.length() - "Columns".length()) : null;
			if (prefix != null && properties.get(prefix + "Title") instanceof CharSequence
					&& used.add(prefix + "Title")) {
				out.append("<p class=\"caption\">").append(escape(properties.get(prefix + "Title"))).append("</p>\n");
			}
			if (name.endsWith("Columns") && value instanceof Collection) {
				String rowsName = name.substring(0, name.length() - "Columns".length()) + "Datas";
				used.add(rowsName);
				writeTable(out, (Collection<?>) value, properties.get(rowsName));
			} else if (value instanceof Collection || value.getClass().isArray()) {
				writeRows(out, toList(value));
			} else if (value instanceof Map) {
				writeMap(out, (Map<?, ?>) value);
			} else if (name.endsWith("Title") && value instanceof CharSequence) {
				out.append("<p class=\"caption\">").append(escape(value)).append("</p>\n");
			}
		}
		Object subModules = getProperty(module, "subModuleList");
		if (subModules instanceof Collection) {
			for (Object subModule : (Collection<?>) subModules) {
				writeModule(out, subModule, level + 1);
			}
		}
		out.append("</section>\n");
	}

	/**
	 * A table whose header comes from column beans and whose rows are lists or arrays.
	 */
	private void writeTable(StringBuilder out, Collection<?> columns, Object rows) {
		out.append("<table>\n<thead><tr>");
		for (Object column : columns) {
			out.append("<th>").append(escape(getProperty(column, "title"))).append("</th>");
		}
		out.append("</tr></thead>\n<tbody>\n");
		for (Object row : toList(rows)) {
			out.append("<tr>");
			for (Object cell : toList(row)) {
				out.append("<td>").append(escape(cellText(cell))).append("</td>");
			}
			out.append("</tr>\n");
		}
		out.append("</tbody>\n</table>\n");
	}

	/**
	 * A cell that holds a bean or a list of beans (e.g. the findings of a code estimate, the
	 * compared properties of an object) shows each bean's property values, one bean a line; a
	 * bean within a bean shows its displayValue when it has one (a compared property), else its
	 * own values. Texts come escaped for a script string, as ReportGenerator.escape writes them,
	 * and are shown as they read.
	 */
	private static Object cellText(Object cell) {
		if (cell == null || isSimple(cell)) {
			return unescapeScript(cell);
		}
		StringBuilder text = new StringBuilder();
		for (Object item : cell instanceof Collection ? (Collection<?>) cell : toList(cell)) {
			if (text.length() > 0) {
				text.append('\n');
			}
			if (item == null || isSimple(item)) {
				text.append(item == null ? "" : unescapeScript(item));
				continue;
			}
			for (Object value : getProperties(item).values()) {
				if (value != null) {
					text.append(!isSimple(value) && getter(value.getClass(), "displayValue") != null ? displayed(value)
							: cellText(value)).append(' ');
				}
			}
		}
		return text.toString().trim();
	}

	/**
	 * A compared property: its displayValue, else its value; nested properties as name and text.
	 */
	private static Object displayed(Object property) {
		Object display = getProperty(property, "displayValue");
		if (display != null && !"".equals(display)) {
			return unescapeScript(display);
		}
		Object value = getProperty(property, "value");
		if (!(value instanceof Collection)) {
			return cellText(value);
		}
		StringBuilder text = new StringBuilder();
		for (Object nested : (Collection<?>) value) {
			text.append(text.length() > 0 ? ", " : "").append(unescapeScript(getProperty(nested, "name"))).append(' ')
					.append(displayed(nested));
		}
		return text.toString();
	}

	/**
	 * Reads back the escapes of a script string, as ReportGenerator.escape writes them.
	 */
	@SuppressWarnings("deprecation")
	private static Object unescapeScript(Object value) {
		return value instanceof String ? StringEscapeUtils.unescapeJava((String) value) : value;
	}

	/**
	 * A table of rows (lists or arrays) without header, or of beans with their properties as
	 * columns.
	 */
	private void writeRows(StringBuilder out, List<Object> rows) {
		if (rows.isEmpty()) {
			return;
		}
		Object first = rows.get(0);
		if (first == null || first instanceof Collection || first.getClass().isArray() || isSimple(first)) {
			out.append("<table>\n<tbody>\n");
			for (Object row : rows) {
				out.append("<tr>");
				for (Object cell : toList(row)) {
					out.append("<td>").append(escape(cellText(cell))).append("</td>");
				}
				out.append("</tr>\n");
			}
			out.append("</tbody>\n</table>\n");
			return;
		}
		Set<String> names = new LinkedHashSet<String>();
		double max = 0;
		for (Object row : rows) {
			Map<String, Object> properties = getProperties(row);
			for (Map.Entry<String, Object> entry : properties.entrySet()) {
				if (isSimple(entry.getValue()) || entry.getValue() == null) {
					names.add(entry.getKey());
				}
			}
			Object value = properties.get("value");
			if (value instanceof Number) {
				max = Math.max(max, Math.abs(((Number) value).doubleValue()));
			}
		}
		names.remove("color");
		boolean bars = max > 0;
		out.append("<table>\n<thead><tr>");
		for (String name : names) {
			out.append("<th>").append(escape(name)).append("</th>");
		}
		if (bars) {
			out.append("<th></th>");
		}
		out.append("</tr></thead>\n<tbody>\n");
		for (Object row : rows) {
			Map<String, Object> properties = getProperties(row);
			out.append("<tr>");
			for (String name : names) {
				out.append("<td>").append(escape(cellText(properties.get(name)))).append("</td>");
			}
			if (bars) {
				Object value = properties.get("value");
				double width = value instanceof Number ? Math.abs(((Number) value).doubleValue()) * 100 / max : 0;
				Object color = properties.get("color");
				out.append("<td class=\"bar\"><span style=\"width:")
						.append(String.format(Locale.ENGLISH, "%.1f", width)).append('%');
				if (color instanceof String && ((String) color).matches("#?[0-9A-Za-z]+")) {
					out.append(";background:").append(color);
				}
				out.append("\"></span></td>");
			}
			out.append("</tr>\n");
		}
		out.append("</tbody>\n</table>\n");
	}

	/**
	 * A map as a two-column table, or, when its values are maps, as a table with a row per key
	 * and a column per inner key.
	 */
	private void writeMap(StringBuilder out, Map<?, ?> map) {
		if (map.isEmpty()) {
			return;
		}
		boolean nested = map.values().iterator().next() instanceof Map;
		out.append("<table>\n");
		if (nested) {
			Set<Object> keys = new LinkedHashSet<Object>();
			for (Object inner : map.values()) {
				if (inner instanceof Map) {
					keys.addAll(((Map<?, ?>) inner).keySet());
				}
			}
			out.append("<thead><tr><th></th>");
			for (Object key : keys) {
				out.append("<th>").append(escape(key)).append("</th>");
			}
			out.append("</tr></thead>\n<tbody>\n");
			for (Map.Entry<?, ?> entry : map.entrySet()) {
				out.append("<tr><th>").append(escape(entry.getKey())).append("</th>");
				Map<?, ?> inner = entry.getValue() instanceof Map ? (Map<?, ?>) entry.getValue() : null;
				for (Object key : keys) {
					out.append("<td>").append(escape(inner == null ? null : inner.get(key))).append("</td>");
				}
				out.append("</tr>\n");
			}
		} else {
			out.append("<tbody>\n");
			for (Map.Entry<?, ?> entry : map.entrySet()) {
				out.append("<tr><th>").append(escape(entry.getKey())).append("</th><td>")
						.append(escape(entry.getValue())).append("</td></tr>\n");
			}
		}
		out.append("</tbody>\n</table>\n");
	}

	private static boolean isSimple(Object value) {
		return value instanceof CharSequence || value instanceof Number || value instanceof Boolean
				|| value instanceof Character || value instanceof Enum || value instanceof java.util.Date;
	}

	private static List<Object> toList(Object value) {
		List<Object> list = new ArrayList<Object>();
		if (value instanceof Collection) {
			list.addAll((Collection<?>) value);
		} else if (value != null && value.getClass().isArray()) {
			int length = java.lang.reflect.Array.getLength(value);
			for (int i = 0; i < length; i++) {
				list.add(java.lang.reflect.Array.get(value, i));
			}
		} else if (value != null) {
			list.add(value);
		}
		return list;
	}

	/**
	 * The readable properties of a bean in field declaration order, super classes first.
	 */
	private static Map<String, Object> getProperties(Object bean) {
		Map<String, Object> properties = new LinkedHashMap<String, Object>();
		List<Class<?>> classes = new ArrayList<Class<?>>();
		for (Class<?> c = bean.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
			classes.add(0, c);
		}
		for (Class<?> c : classes) {
			for (Field field : c.getDeclaredFields()) {
				if (Modifier.isStatic(field.getModifiers()) || properties.containsKey(field.getName())) {
					continue;
				}
				Method getter = getter(bean.getClass(), field.getName());
				if (getter != null) {
					properties.put(field.getName(), invoke(getter, bean));
				}
			}
		}
		return properties;
	}

	private static Object getProperty(Object bean, String name) {
		if (bean == null) {
			return null;
		}
		Method getter = getter(bean.getClass(), name);
		return getter == null ? null : invoke(getter, bean);
	}

	private static Method getter(Class<?> type, String name) {
		String suffix = Character.toUpperCase(name.charAt(0)) + name.substring(1);
		for (String prefix : new String[] { "get", "is" }) {
			try {
				Method method = type.getMethod(prefix + suffix);
				if (method.getParameterCount() == 0 && method.getReturnType() != void.class) {
					return method;
				}
			} catch (NoSuchMethodException e) {
				// try the next prefix
			}
		}
		return null;
	}

	private static Object invoke(Method getter, Object bean) {
		try {
			return getter.invoke(bean);
		} catch (Exception e) {
			return null;
		}
	}

	private static String escape(Object value) {
		if (value == null) {
			return "";
		}
		String text = String.valueOf(value);
		StringBuilder sb = new StringBuilder(text.length() + 16);
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			switch (c) {
			case '<':
				sb.append("&lt;");
				break;
			case '>':
				sb.append("&gt;");
				break;
			case '&':
				sb.append("&amp;");
				break;
			case '"':
				sb.append("&quot;");
				break;
			case '\'':
				sb.append("&#39;");
				break;
			default:
				sb.append(c);
			}
		}
		return sb.toString();
	}

}
