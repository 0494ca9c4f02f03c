// Stand-in for the app's own backend (its SOAP web service, gallery XML, uploaded files and route service), which can't be had.
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.Normalizer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.helpers.DefaultHandler;

/**
 * A small HTTP server on port 18089 (JDK's com.sun.net.httpserver) answering what the app asks
 * its backend for, computed from the seed file (stubs/backend/seed.json, or the system property
 * backend.seed) and from what users do while it runs:
 * <ul>
 * <li>POST /webservice/server.php: the SOAP operations, named by the SOAPAction header
 * (urn:concesionarios#OPERATION); the request element's children are the parameters.</li>
 * <li>GET or POST /galeria/galeria.xml: one imagen element (telefono, tablet) per promo image.</li>
 * <li>GET /maps/api/directions/json?origin=LAT,LNG&amp;destination=LAT,LNG: a route as JSON.</li>
 * <li>GET of any other path: the file under stubs/backend/files (or the property backend.files).</li>
 * </ul>
 * Accounts and coupons live in memory; start() after stop() reloads the seed.
 */
public final class BackendServer {

	public static final int PORT = 18089;
	private static final String NS = "urn:concesionarios";
	private static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";
	private static final String ENC = "http://schemas.xmlsoap.org/soap/encoding/";
	private static final String XSI = "http://www.w3.org/2001/XMLSchema-instance";
	private static final String XSD = "http://www.w3.org/2001/XMLSchema";

	private static final Object DATA_LOCK = new Object();
	private static HttpServer server;
	private static ExecutorService pool;
	private static File seedFile;
	private static JSONObject data;

	private BackendServer() {
	}

	public static void main(String[] args) throws InterruptedException {
		start();
		System.out.println("backend: listening on http://localhost:" + PORT);
		Thread.currentThread().join();
	}

	/** Starts the server once; a second call while it runs does nothing. */
	public static synchronized void start() {
		if (server != null) {
			return;
		}
		try {
			File seed = new File(System.getProperty("backend.seed", "stubs/backend/seed.json"));
			JSONObject loaded = new JSONObject(new String(Files.readAllBytes(seed.toPath()), StandardCharsets.UTF_8));
			synchronized (DATA_LOCK) {
				seedFile = seed;
				data = loaded;
			}
			HttpServer s = HttpServer.create(new InetSocketAddress(PORT), 0);
			s.createContext("/", BackendServer::handle);
			pool = Executors.newFixedThreadPool(4, r -> {
				Thread t = new Thread(r, "backend");
				t.setDaemon(true);
				return t;
			});
			s.setExecutor(pool);
			s.start();
			server = s;
		} catch (IOException | JSONException e) {
			throw new IllegalStateException("backend: cannot start: " + e, e);
		}
	}

	public static synchronized void stop() {
		if (server != null) {
			server.stop(0);
			pool.shutdownNow();
			server = null;
			pool = null;
		}
	}

	private static void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			if (path.equals("/webservice/server.php")) {
				soap(ex);
			} else if (path.equals("/galeria/galeria.xml")) {
				gallery(ex);
			} else if (path.equals("/maps/api/directions/json")) {
				route(ex);
			} else {
				file(ex, path);
			}
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, "text/plain; charset=utf-8", ("backend: " + e).getBytes(StandardCharsets.UTF_8));
		} finally {
			ex.close();
		}
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		boolean none = body.length == 0 || ex.getRequestMethod().equals("HEAD");
		ex.sendResponseHeaders(status, none ? -1 : body.length);
		if (!none) {
			ex.getResponseBody().write(body);
		}
	}

	// ---------------------------------------------------------------- SOAP

	private static void soap(HttpExchange ex) throws Exception {
		if (!ex.getRequestMethod().equals("POST")) {
			send(ex, 405, "text/plain; charset=utf-8", "POST a SOAP envelope".getBytes(StandardCharsets.UTF_8));
			return;
		}
		String action = String.valueOf(ex.getRequestHeaders().getFirst("SOAPAction")).replace("\"", "").trim();
		String op = action.startsWith(NS + "#") ? action.substring(NS.length() + 1) : action;
		Map<String, String> p;
		try {
			p = parameters(ex.getRequestBody());
		} catch (Exception e) {
			send(ex, 500, "text/xml; charset=utf-8", fault("Client", "Petición ilegible: " + e.getMessage()));
			return;
		}
		Object result;
		synchronized (DATA_LOCK) {
			result = operation(op, p);
		}
		if (result == null) {
			send(ex, 500, "text/xml; charset=utf-8", fault("Client", "Operación desconocida: " + action));
			return;
		}
		StringBuilder body = new StringBuilder("<ns1:").append(op).append("Response xmlns:ns1=\"").append(NS).append("\">");
		xml(body, "return", result);
		body.append("</ns1:").append(op).append("Response>");
		send(ex, 200, "text/xml; charset=utf-8", envelope(body.toString()));
	}

	/** The request element's children by local name; an xsi:nil child is null. */
	private static Map<String, String> parameters(InputStream in) throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(true);
		DocumentBuilder builder = factory.newDocumentBuilder();
		builder.setErrorHandler(new DefaultHandler()); // throws, without printing to stderr
		Element root = builder.parse(in).getDocumentElement();
		Element body = children(root).stream().filter(e -> e.getLocalName().equals("Body")).findFirst()
				.orElseThrow(() -> new IOException("sin SOAP Body"));
		List<Element> request = children(body);
		if (request.isEmpty()) {
			throw new IOException("sin elemento de petición");
		}
		Map<String, String> p = new HashMap<>();
		for (Element e : children(request.get(0))) {
			p.put(e.getLocalName(), "true".equals(e.getAttributeNS(XSI, "nil")) ? null : e.getTextContent().trim());
		}
		return p;
	}

	/** The operation's answer (the reply's "return" value), or null for an unknown operation. */
	private static Object operation(String op, Map<String, String> p) throws Exception {
		switch (op) {
		case "getFechaModificacion": {
			String fecha = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(seedFile.lastModified()));
			return List.of(map("fecha_modificacion", fecha));
		}
		case "getConcesionarios": {
			String texto = plain(p.get("texto"));
			List<Object> items = new ArrayList<>();
			for (JSONObject d : objects(data.getJSONArray("concesionarios"))) {
				String all = plain(d.getString("nombre") + " " + d.getString("empresa") + " " + d.getString("direccion")
						+ " " + d.getString("comuna") + " " + d.getString("ciudad") + " " + d.getString("region"));
				if (all.contains(texto)) {
					items.add(map("Concesionario", dealer(d)));
				}
			}
			return items;
		}
		case "getConcesionariosDetalle": {
			List<Object> items = new ArrayList<>();
			for (JSONObject d : objects(data.getJSONArray("concesionarios"))) {
				if (String.valueOf(d.getInt("id")).equals(p.get("id")) || slug(d.getString("nombre")).equals(p.get("slug"))) {
					items.add(map("Concesionario", dealer(d)));
				}
			}
			return items;
		}
		case "getServicios": {
			List<Object> items = new ArrayList<>();
			for (JSONObject s : objects(data.getJSONArray("servicios"))) {
				items.add(map("id_servicio", s.getInt("id"), "nombre_servicio", s.getString("nombre"), "servicio_logo", s.getString("logo")));
			}
			return items;
		}
		case "setUsuarioWeb":
			return setUsuarioWeb(p);
		case "login": {
			JSONObject u = account(p.get("user"));
			if (u == null || !u.getString("pass").equals(p.get("pass"))) {
				return estado("0", "10");
			}
			return estado("1", "Bienvenido", "rut", u.getLong("rut"), "dv", u.getString("dv"), "nombre", u.getString("nombre"),
					"sexo", u.getString("sexo"), "email", u.getString("email"));
		}
		case "recuperarPass": {
			JSONObject u = account(p.get("rut"));
			if (u == null) {
				return estado("0", "13");
			}
			System.out.println("backend: correo a " + u.getString("email") + " (" + u.getString("nombre")
					+ "): su contraseña es \"" + u.getString("pass") + "\"");
			return estado("1", "17");
		}
		case "changePassword":
			return changePassword(p);
		case "setCupon":
			return setCupon(p);
		case "getCupones": {
			JSONObject u = account(p.get("rut"));
			if (u == null) {
				return List.of(map("resultado", "0", "mensaje", "13"));
			}
			List<Object> list = new ArrayList<>();
			for (JSONObject c : objects(data.getJSONArray("cupones"))) {
				if (c.getLong("usuario") == u.getLong("rut")) {
					list.add(coupon(c));
				}
			}
			return list.isEmpty() ? List.of(map("resultado", "0", "mensaje", "El usuario no tiene cupones"))
					: List.of(map("resultado", "1", "mensaje", list));
		}
		default:
			return null;
		}
	}

	private static Map<String, Object> dealer(JSONObject d) throws JSONException {
		List<Object> servicios = new ArrayList<>();
		JSONArray ids = d.getJSONArray("servicios");
		for (int i = 0; i < ids.length(); i++) {
			servicios.add(map("id_servicio", ids.getInt(i)));
		}
		List<Object> galeria = new ArrayList<>();
		JSONArray fotos = d.getJSONArray("galeria");
		for (int i = 0; i < fotos.length(); i++) {
			galeria.add(map("imagen", fotos.getString(i)));
		}
		return map("concesionario_id", d.getInt("id"), "concesionario_nombre", d.getString("nombre"),
				"concesionario_direccion", d.getString("direccion"), "concesionario_foto", d.getString("foto"),
				"concesionario_fecha_ingreso", d.getString("fecha_ingreso"),
				"concesionario_vigente", d.getBoolean("vigente") ? "1" : "0",
				"concesionario_coordenadas", d.has("lat") ? "(" + d.getDouble("lat") + ", " + d.getDouble("lng") + ")" : "",
				"concesionario_empresa", d.getString("empresa"), "concesionario_empresa_id", d.getInt("empresa_id"),
				"concesionario_web", d.opt("web"),
				"concesionario_comuna_id", d.getInt("comuna_id"), "concesionario_comuna", d.getString("comuna"),
				"concesionario_ciudad_id", d.getInt("ciudad_id"), "concesionario_ciudad", d.getString("ciudad"),
				"concesionario_region_id", d.getInt("region_id"), "concesionario_region", d.getString("region"),
				"servicios", servicios, "emails", pairs(d.getJSONArray("emails")), "fonos", pairs(d.getJSONArray("fonos")),
				"galeria", galeria);
	}

	private static List<Object> pairs(JSONArray array) throws JSONException {
		List<Object> list = new ArrayList<>();
		for (JSONObject o : objects(array)) {
			list.add(map("tipo", o.getString("tipo"), "valor", o.getString("valor")));
		}
		return list;
	}

	// ---------------------------------------------------------------- accounts

	private static Object setUsuarioWeb(Map<String, String> p) throws JSONException {
		String invalid = invalidProfile(p, "nombre");
		if (invalid != null) {
			return estado("0", invalid);
		}
		long rut = Long.parseLong(p.get("rut").trim());
		if (!p.get("dv").trim().toUpperCase(Locale.ROOT).equals(checkDigit(rut))) {
			return estado("0", "8");
		}
		if (accountByEmail(p.get("email")) != null) {
			return estado("0", "12");
		}
		if (account(String.valueOf(rut)) != null) {
			return estado("0", "11");
		}
		data.getJSONArray("usuarios").put(new JSONObject().put("rut", rut).put("dv", checkDigit(rut))
				.put("nombre", p.get("nombre").trim()).put("sexo", p.get("sexo").trim()).put("email", p.get("email").trim())
				.put("pass", p.get("pass")));
		return estado("1", "Usuario registrado");
	}

	private static Object changePassword(Map<String, String> p) throws JSONException {
		JSONObject u = account(p.get("rut"));
		if (u == null) {
			return estado("0", "13");
		}
		if (!u.getString("pass").equals(p.get("claveActual"))) {
			return estado("0", "19");
		}
		String invalid = invalidProfile(p, "name");
		if (invalid != null) {
			return estado("0", invalid);
		}
		JSONObject other = accountByEmail(p.get("email"));
		if (other != null && other != u) {
			return estado("0", "12");
		}
		u.put("nombre", p.get("name").trim()).put("sexo", p.get("sexo").trim()).put("email", p.get("email").trim())
				.put("pass", p.get("pass"));
		return estado("1", "Datos actualizados");
	}

	/** The code of the first thing wrong in a profile (see the service classes' setMensaje), or null. */
	private static String invalidProfile(Map<String, String> p, String nameKey) {
		String rut = p.get("rut"), dv = p.get("dv"), pass = p.get("pass"), email = p.get("email"), name = p.get(nameKey);
		if (rut == null || !rut.trim().matches("[1-9][0-9]{0,8}") || dv == null || pass == null || email == null
				|| name == null || !("M".equals(p.get("sexo")) || "F".equals(p.get("sexo")))) {
			return "9";
		}
		dv = dv.trim();
		email = email.trim();
		name = name.trim();
		return dv.length() > 1 ? "1" : pass.length() > 50 ? "2" : pass.length() < 4 ? "3" : email.length() > 255 ? "4"
				: email.length() < 5 ? "5" : name.length() > 100 ? "6" : name.length() < 2 ? "7" : null;
	}

	/** The check digit of a rut, by the same modulo-11 rule as the app's Common.validarRut. */
	static String checkDigit(long rut) {
		int m = 0;
		long s = 1;
		for (; rut != 0; rut /= 10) {
			s = (s + rut % 10 * (9 - m++ % 6)) % 11;
		}
		return s != 0 ? String.valueOf((char) (s + 47)) : "K";
	}

	/** The account of a rut given without check digit (dots and spaces ignored), or null. */
	private static JSONObject account(String rut) throws JSONException {
		String digits = rut == null ? "" : rut.replaceAll("[.\\s]", "");
		if (!digits.matches("[0-9]{1,10}")) {
			return null;
		}
		for (JSONObject u : objects(data.getJSONArray("usuarios"))) {
			if (u.getLong("rut") == Long.parseLong(digits)) {
				return u;
			}
		}
		return null;
	}

	private static JSONObject accountByEmail(String email) throws JSONException {
		for (JSONObject u : objects(data.getJSONArray("usuarios"))) {
			if (email != null && u.getString("email").equalsIgnoreCase(email.trim())) {
				return u;
			}
		}
		return null;
	}

	private static List<Object> estado(String resultado, String mensaje, Object... more) {
		Map<String, Object> estado = map("resultado", resultado, "mensaje", mensaje);
		estado.putAll(map(more));
		return List.of(map("estado", estado));
	}

	// ---------------------------------------------------------------- coupons

	private static Object setCupon(Map<String, String> p) throws JSONException {
		JSONObject oferta = byId("ofertas", p.get("oferta"));
		if (oferta == null) {
			return List.of(map("resultado", "0", "mensaje", "14"));
		}
		String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		if (today.compareTo(oferta.getString("fecha_inicio")) < 0 || today.compareTo(oferta.getString("fecha_termino")) > 0) {
			return List.of(map("resultado", "0", "mensaje", "16"));
		}
		JSONObject u = account(p.get("usuario"));
		if (u == null) {
			return List.of(map("resultado", "0", "mensaje", "13"));
		}
		int id = 1;
		JSONArray cupones = data.getJSONArray("cupones");
		for (JSONObject c : objects(cupones)) {
			if (c.getLong("usuario") == u.getLong("rut") && c.getInt("oferta") == oferta.getInt("id")) {
				return List.of(map("resultado", "0", "mensaje", "15"));
			}
			id = Math.max(id, c.getInt("id") + 1);
		}
		JSONObject c = new JSONObject().put("id", id).put("oferta", oferta.getInt("id")).put("usuario", u.getLong("rut"))
				.put("estado", "1").put("fecha_peticion", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()))
				.put("fecha_utilizado", "");
		cupones.put(c);
		return List.of(map("resultado", "1", "mensaje", List.of(coupon(c))));
	}

	/** A coupon as the services read it; its texts and dates come from its offer. */
	private static Map<String, Object> coupon(JSONObject c) throws JSONException {
		JSONObject oferta = byId("ofertas", String.valueOf(c.getInt("oferta")));
		JSONObject dealer = byId("concesionarios", String.valueOf(c.optInt("concesionario", oferta.getInt("concesionario"))));
		return map("idcupon", c.getInt("id"), "idoferta", oferta.getInt("id"), "estado", c.getString("estado"),
				"fechapeticion", c.getString("fecha_peticion"), "imagen", oferta.getString("imagen"),
				"fechainicio", oferta.getString("fecha_inicio"), "fechatermino", oferta.getString("fecha_termino"),
				"descripcion", oferta.getString("descripcion"), "concesionario", dealer == null ? "" : dealer.getString("nombre"),
				"fechautilizado", c.optString("fecha_utilizado", ""));
	}

	private static JSONObject byId(String list, String id) throws JSONException {
		for (JSONObject o : objects(data.getJSONArray(list))) {
			if (String.valueOf(o.getInt("id")).equals(id == null ? null : id.trim())) {
				return o;
			}
		}
		return null;
	}

	// ---------------------------------------------------------------- gallery, files

	private static void gallery(HttpExchange ex) throws Exception {
		ex.getRequestBody().readAllBytes();
		String host = ex.getRequestHeaders().getFirst("Host");
		String base = "http://" + (host == null ? "localhost:" + PORT : host);
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<galeria>\n");
		synchronized (DATA_LOCK) {
			for (JSONObject promo : objects(data.getJSONArray("promociones"))) {
				xml.append("  <imagen><telefono>").append(escape(base + promo.getString("telefono")))
						.append("</telefono>").append(promo.has("tablet") ? "<tablet>" + escape(base + promo.getString("tablet")) + "</tablet>" : "")
						.append("</imagen>\n");
			}
		}
		send(ex, 200, "text/xml; charset=utf-8", xml.append("</galeria>\n").toString().getBytes(StandardCharsets.UTF_8));
	}

	private static void file(HttpExchange ex, String path) throws IOException {
		File root = new File(System.getProperty("backend.files", "stubs/backend/files")).getCanonicalFile();
		File f = new File(root, path).getCanonicalFile();
		if (!f.toPath().startsWith(root.toPath()) || !f.isFile()) {
			send(ex, 404, "text/plain; charset=utf-8", ("No existe: " + path).getBytes(StandardCharsets.UTF_8));
			return;
		}
		String name = f.getName().toLowerCase(Locale.ROOT);
		String type = name.endsWith(".png") ? "image/png"
				: name.endsWith(".jpg") || name.endsWith(".jpeg") ? "image/jpeg" : "application/octet-stream";
		send(ex, 200, type, Files.readAllBytes(f.toPath()));
	}

	// ---------------------------------------------------------------- route

	private static void route(HttpExchange ex) throws Exception {
		Map<String, String> q = new HashMap<>();
		String raw = ex.getRequestURI().getRawQuery();
		for (String pair : raw == null ? new String[0] : raw.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				q.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		// Only origin and destination are read, and only as LAT,LNG. Google's Directions service
		// also honours mode, language and other parameters and geocodes an address, whereas here
		// an address gives INVALID_REQUEST.
		long[] o = e5(q.get("origin")), d = e5(q.get("destination"));
		JSONObject out = new JSONObject().put("routes", new JSONArray());
		if (o == null || d == null) {
			out.put("status", "INVALID_REQUEST");
		} else if (Arrays.equals(o, d)) {
			out.put("status", "ZERO_RESULTS");
		} else {
			out.put("status", "OK").put("routes", new JSONArray().put(path(o, d)));
		}
		send(ex, 200, "application/json; charset=utf-8", out.toString().getBytes(StandardCharsets.UTF_8));
	}

	/** "LAT,LNG" in units of 1e-5 degrees, or null when it is not a position. */
	private static long[] e5(String latLng) {
		try {
			String[] parts = latLng.split(",");
			double lat = Double.parseDouble(parts[0].trim()), lng = Double.parseDouble(parts[1].trim());
			return parts.length == 2 && Math.abs(lat) <= 90 && Math.abs(lng) <= 180
					? new long[] { Math.round(lat * 1e5), Math.round(lng * 1e5) } : null;
		} catch (RuntimeException e) {
			return null;
		}
	}

	/** An L-shaped drive: along the origin's parallel to the destination's meridian, then along that meridian. */
	private static JSONObject path(long[] o, long[] d) throws JSONException {
		// Google's service follows roads; here the route comes from the two points alone. It is an
		// L through the corner at the origin's latitude and the destination's longitude, with
		// repeated points dropped. With equal latitudes the corner is the destination, which
		// leaves origin, midpoint and destination.
		long[] corner = { o[0], d[1] };
		List<long[]> points = new ArrayList<>();
		for (long[] p : new long[][] { o, { o[0], (o[1] + d[1]) / 2 }, corner, { (o[0] + d[0]) / 2, d[1] }, d }) {
			if (points.isEmpty() || !Arrays.equals(points.get(points.size() - 1), p)) {
				points.add(p);
			}
		}
		StringBuilder polyline = new StringBuilder();
		long[] previous = { 0, 0 };
		for (long[] p : points) {
			encode(polyline, p[0] - previous[0]);
			encode(polyline, p[1] - previous[1]);
			previous = p;
		}
		boolean east = d[1] > o[1], north = d[0] > o[0];
		String arrive = " hasta llegar a <b>destino</b>";
		JSONArray steps = new JSONArray();
		if (o[1] != d[1]) {
			steps.put(step(o, corner, "Diríjase al <b>" + (east ? "este" : "oeste") + "</b>" + (o[0] == d[0] ? arrive : "")));
		}
		if (o[0] != d[0]) {
			String way = "<b>" + (north ? "norte" : "sur") + "</b>";
			steps.put(step(corner, d, (o[1] == d[1] ? "Diríjase al " + way
					: "Gire a la <b>" + (east == north ? "izquierda" : "derecha") + "</b> hacia el " + way) + arrive));
		}
		// Legs and steps give a distance but no duration, and steps have no polyline of their own,
		// though Google's responses include these fields. Every step is DRIVING whatever was
		// asked.
		JSONObject leg = new JSONObject().put("distance", distance(metres(o, corner) + metres(corner, d)))
				.put("start_location", location(o)).put("end_location", location(d)).put("steps", steps);
		return new JSONObject().put("legs", new JSONArray().put(leg))
				.put("overview_polyline", new JSONObject().put("points", polyline.toString()));
	}

	private static JSONObject step(long[] from, long[] to, String instructions) throws JSONException {
		return new JSONObject().put("distance", distance(metres(from, to))).put("html_instructions", instructions)
				.put("start_location", location(from)).put("end_location", location(to)).put("travel_mode", "DRIVING");
	}

	/** One value of the encoded polyline format (the inverse of MapasActivity.decodePoly). */
	private static void encode(StringBuilder sb, long value) {
		long v = value < 0 ? ~(value << 1) : value << 1;
		while (v >= 0x20) {
			sb.append((char) ((0x20 | (v & 0x1f)) + 63));
			v >>= 5;
		}
		sb.append((char) (v + 63));
	}

	private static double metres(long[] a, long[] b) {
		double lat1 = Math.toRadians(a[0] / 1e5), lat2 = Math.toRadians(b[0] / 1e5);
		double dLat = lat2 - lat1, dLng = Math.toRadians((b[1] - a[1]) / 1e5);
		double h = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(lat1) * Math.cos(lat2) * Math.pow(Math.sin(dLng / 2), 2);
		return 2 * 6371000 * Math.asin(Math.sqrt(h));
	}

	/** "350 m" or "1,2 km". */
	private static JSONObject distance(double metres) throws JSONException {
		// The text ignores any language or units request. Below 1000 m it is rounded to tens of
		// metres, so 111.3 m gives 110 m; otherwise it is kilometres with a comma, so 1234 m gives
		// 1,2 km.
		long rounded = Math.round(metres / 10) * 10;
		String text = rounded < 1000 ? rounded + " m" : String.format(Locale.ROOT, "%.1f km", metres / 1000).replace('.', ',');
		return new JSONObject().put("text", text).put("value", Math.round(metres));
	}

	private static JSONObject location(long[] p) throws JSONException {
		return new JSONObject().put("lat", p[0] / 1e5).put("lng", p[1] / 1e5);
	}

	// ---------------------------------------------------------------- helpers

	/** A value as SOAP-encoded XML: a List is an array of "item"s, a Map a struct, anything else text. */
	/** An absent (null) value writes no element. */
	private static void xml(StringBuilder sb, String tag, Object value) {
		if (value == null) {
			return;
		}
		sb.append('<').append(tag);
		if (value instanceof List) {
			List<?> items = (List<?>) value;
			sb.append(" xsi:type=\"SOAP-ENC:Array\" SOAP-ENC:arrayType=\"xsd:anyType[").append(items.size()).append("]\">");
			for (Object item : items) {
				xml(sb, "item", item);
			}
		} else if (value instanceof Map) {
			sb.append('>');
			for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
				xml(sb, (String) e.getKey(), e.getValue());
			}
		} else {
			sb.append(" xsi:type=\"xsd:string\">").append(escape(String.valueOf(value)));
		}
		sb.append("</").append(tag).append('>');
	}

	private static byte[] envelope(String body) {
		return ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<SOAP-ENV:Envelope xmlns:SOAP-ENV=\"" + ENV
				+ "\" xmlns:SOAP-ENC=\"" + ENC + "\" xmlns:xsd=\"" + XSD + "\" xmlns:xsi=\"" + XSI
				+ "\" SOAP-ENV:encodingStyle=\"" + ENC + "\"><SOAP-ENV:Body>" + body + "</SOAP-ENV:Body></SOAP-ENV:Envelope>\n")
				.getBytes(StandardCharsets.UTF_8);
	}

	private static byte[] fault(String code, String text) {
		return envelope("<SOAP-ENV:Fault><faultcode>SOAP-ENV:" + code + "</faultcode><faultstring>" + escape(text)
				+ "</faultstring></SOAP-ENV:Fault>");
	}

	private static Map<String, Object> map(Object... keysAndValues) {
		Map<String, Object> m = new LinkedHashMap<>();
		for (int i = 0; i < keysAndValues.length; i += 2) {
			m.put((String) keysAndValues[i], keysAndValues[i + 1]);
		}
		return m;
	}

	private static List<JSONObject> objects(JSONArray array) throws JSONException {
		List<JSONObject> list = new ArrayList<>();
		for (int i = 0; i < array.length(); i++) {
			list.add(array.getJSONObject(i));
		}
		return list;
	}

	private static List<Element> children(Element parent) {
		List<Element> list = new ArrayList<>();
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n.getNodeType() == Node.ELEMENT_NODE) {
				list.add((Element) n);
			}
		}
		return list;
	}

	/** Lower case without accents, for searching. */
	private static String plain(String text) {
		return text == null ? "" : Normalizer.normalize(text, Normalizer.Form.NFD).replaceAll("\\p{M}", "").toLowerCase(Locale.ROOT).trim();
	}

	private static String slug(String text) {
		return plain(text).replaceAll("[^a-z0-9]+", "-");
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
