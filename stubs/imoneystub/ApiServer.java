/*
 * Requests run one at a time because handle and the public accessors synchronize on the class, and
 * state() hands out the live object, so a test's edits show in the next reply. start() must run
 * before the app calls the server, and every call to it reloads the state and drops pending
 * activations. handle splits the raw query into decoded parameters, answers list-card without a
 * token, and routes login to login(). Every other act goes to serve() once the token's uid matches
 * an account. A missing parameter, unknown act or failed lookup raises an exception that becomes a
 * 403 carrying its message.
 */
package imoneystub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.nimbusds.jose.JOSEException;
import com.nimbusds.jose.JWSAlgorithm;
import com.nimbusds.jose.JWSHeader;
import com.nimbusds.jose.JWSObject;
import com.nimbusds.jose.Payload;
import com.nimbusds.jose.crypto.MACSigner;
import com.nimbusds.jose.crypto.MACVerifier;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

/**
 * Stand-in of the app's API server (paths /imonkey/api?act=...), run on this machine for tests and
 * the start command. It serves only the acts the app calls, on its own state: the accounts, apps,
 * install records, card stock and exchanged cards of api-data.json, changed by the requests.
 * Every request but list-card must carry a data token that verifies with the key sent beside it,
 * or it is refused with 403.
 */
public class ApiServer {
	private static final String STORE_LINK = "https://play.google.com/store/apps/details?id=";
	private static HttpServer server;
	private static JsonObject state;
	/** Phones waiting for activation, by IMEI: registration code and activation code. */
	private static final Map<String, String[]> pending = new HashMap<>();
	private static final Random random = new Random();

	/**
	 * Starts the server once on a free loopback port, loads its state and points the app at it.
	 */
	public static synchronized void start() throws IOException {
		if (server == null) {
			server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
			server.createContext("/imonkey/api", ApiServer::handle);
			server.start();
			System.setProperty("imoney.endpoint", "http://127.0.0.1:" + server.getAddress().getPort());
		}
		reset();
	}

	/** Reloads the state from api-data.json and forgets the phones waiting for activation. */
	public static synchronized void reset() {
		state = JsonParser.parseReader(new InputStreamReader(
				ApiServer.class.getResourceAsStream("/api-data.json"), StandardCharsets.UTF_8)).getAsJsonObject();
		pending.clear();
	}

	public static synchronized JsonObject state() {
		return state;
	}

	/** The activation code the gateway sends back for a registration code, or null. */
	public static synchronized String activationCode(String registrationCode) {
		for (String[] codes : pending.values()) {
			if (codes[0].equals(registrationCode)) {
				return codes[1];
			}
		}
		return null;
	}

	private static synchronized void handle(HttpExchange exchange) throws IOException {
		Map<String, String> query = new HashMap<>();
		for (String pair : exchange.getRequestURI().getRawQuery().split("&")) {
			int eq = pair.indexOf('=');
			query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
		}
		int status = 200;
		JsonObject reply;
		try {
			String act = query.get("act");
			if (act.equals("list-card")) {
				reply = listCard();
			} else {
				JsonObject data = verify(query.get("key"), query.get("data"));
				if (act.equals("login")) {
					reply = login(data);
				} else {
					JsonObject user = find("accounts", "user_id", data.get("uid").getAsString());
					if (user == null) {
						throw new JOSEException("Unknown user");
					}
					reply = serve(act, user, data, query);
				}
			}
		} catch (JOSEException | ParseException | RuntimeException e) {
			status = 403;
			reply = new JsonObject();
			reply.addProperty("msg", "Refused: " + e.getMessage());
		}
		byte[] body = reply.toString().getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	private static JsonObject serve(String act, JsonObject user, JsonObject data, Map<String, String> query) {
		String uid = user.get("user_id").getAsString();
		switch (act) {
		case "lists-app":
			return listApps(uid);
		case "check_count":
			return checkCount(uid, data.get("id").getAsString());
		case "his_app":
			return page(installRecords(uid), query);
		case "lists-his-card":
			JsonArray cards = new JsonArray();
			for (JsonElement e : state.getAsJsonArray("exchanged")) {
				JsonObject c = e.getAsJsonObject();
				if (c.get("user_id").getAsString().equals(uid)) {
					JsonObject row = new JsonObject();
					row.add("card_type", c.get("type"));
					row.add("card_number", c.get("number"));
					row.add("card_serial", c.get("serial"));
					row.add("menhgia", c.get("value"));
					row.add("date_create", c.get("date"));
					cards.add(row);
				}
			}
			return page(cards, query);
		case "pay-card":
			return payCard(user, data.get("type").getAsString(), data.get("menhgia").getAsInt());
		default:
			throw new IllegalArgumentException("Unknown act " + act);
		}
	}

	/**
	 * An active phone gets code "0" with its user; a phone it does not know gets a registration
	 * code; an activation (data holds code) with the right code creates the account, else "-1".
	 */
	private static JsonObject login(JsonObject data) {
		String imei = data.get("d").getAsString();
		JsonObject payload = new JsonObject();
		JsonObject account = find("accounts", "imei", imei);
		if (data.has("code")) {
			String[] codes = pending.get(imei);
			if (codes != null && codes[1].equals(data.get("code").getAsString())) {
				pending.remove(imei);
				account = new JsonObject();
				account.addProperty("user_id", String.valueOf(state.getAsJsonArray("accounts").size() + 1));
				account.add("username", data.get("username"));
				account.addProperty("imei", imei);
				account.addProperty("coin", 0);
				account.addProperty("pcoin", 0);
				state.getAsJsonArray("accounts").add(account);
			} else {
				account = null;
				payload.addProperty("code", "-1");
			}
		} else if (account == null) {
			String[] codes = pending.get(imei);
			if (codes == null) {
				codes = new String[] { String.valueOf(100000 + random.nextInt(900000)),
						String.valueOf(100000 + random.nextInt(900000)) };
				pending.put(imei, codes);
			}
			payload.addProperty("code", codes[0]);
		}
		if (account != null) {
			payload.addProperty("code", "0");
			payload.add("user_id", account.get("user_id"));
			payload.add("coin", account.get("coin"));
			payload.add("pcoin", account.get("pcoin"));
		}
		String key = String.valueOf(System.currentTimeMillis());
		JsonObject reply = new JsonObject();
		reply.addProperty("key", key);
		reply.addProperty("token", sign(key, payload));
		return reply;
	}

	/** lists: the apps the user has no install record of; appsinstall: the user's records. */
	private static JsonObject listApps(String uid) {
		JsonArray records = installRecords(uid);
		JsonArray lists = new JsonArray();
		for (JsonElement e : state.getAsJsonArray("apps")) {
			JsonObject app = e.getAsJsonObject();
			if (findIn(records, "imk_app_id", app.get("app_id").getAsString()) == null) {
				JsonObject row = new JsonObject();
				row.add("app_id", app.get("app_id"));
				row.add("app_hold_day", app.get("hold_day"));
				row.add("app_coin", app.get("coin"));
				row.add("app_thumbnail", app.get("thumbnail"));
				row.add("app_title", app.get("title"));
				row.addProperty("app_link", STORE_LINK + app.get("package").getAsString());
				row.add("app_content", app.get("content"));
				row.add("app_time_open", app.get("time_open"));
				row.add("app_package_name", app.get("package"));
				row.add("app_large_image", app.get("large_image"));
				lists.add(row);
			}
		}
		JsonObject reply = new JsonObject();
		reply.add("lists", lists);
		reply.add("appsinstall", records);
		return reply;
	}

	private static JsonArray installRecords(String uid) {
		JsonArray records = new JsonArray();
		for (JsonElement e : state.getAsJsonArray("installs")) {
			JsonObject install = e.getAsJsonObject();
			if (install.get("user_id").getAsString().equals(uid)) {
				JsonObject app = find("apps", "app_id", install.get("app_id").getAsString());
				JsonObject row = new JsonObject();
				row.add("imk_app_id", app.get("app_id"));
				row.add("usr_install_status", install.get("status"));
				row.add("imk_app_day", app.get("hold_day"));
				row.add("usr_install_coin", install.get("coin"));
				row.add("app_thumbnail", app.get("thumbnail"));
				row.add("app_title", app.get("title"));
				row.add("app_package_name", app.get("package"));
				row.addProperty("app_link", STORE_LINK + app.get("package").getAsString());
				row.add("usr_install_created", install.get("created"));
				records.add(row);
			}
		}
		return records;
	}

	/** Status 1 with a fresh step code for a listed app with installs left, 0 without, -1 unknown. */
	private static JsonObject checkCount(String uid, String appId) {
		JsonObject app = find("apps", "app_id", appId);
		JsonObject reply = new JsonObject();
		if (app == null) {
			reply.addProperty("status", -1);
		} else if (app.get("installs_left").getAsInt() <= 0) {
			reply.addProperty("status", 0);
		} else {
			String key = String.valueOf(System.currentTimeMillis());
			JsonObject step = new JsonObject();
			step.addProperty("uid", uid);
			step.addProperty("appid", appId);
			JsonObject stepCode = new JsonObject();
			stepCode.addProperty("key", key);
			stepCode.addProperty("token", sign(key, step));
			reply.addProperty("status", 1);
			reply.add("step_code", stepCode);
		}
		return reply;
	}

	/** The cards on offer by type and value, with how many are in stock. */
	private static JsonObject listCard() {
		JsonArray data = new JsonArray();
		for (JsonElement e : state.getAsJsonArray("cards")) {
			JsonObject kind = e.getAsJsonObject();
			JsonObject row = new JsonObject();
			row.add("type", kind.get("type"));
			row.add("value", kind.get("value"));
			row.addProperty("count", kind.getAsJsonArray("stock").size());
			data.add(row);
		}
		JsonObject reply = new JsonObject();
		reply.add("data", data);
		return reply;
	}

	/**
	 * Takes the card's value in coin, hands out the first card in stock and records it: status 1.
	 * Too few coin: status 0. No such card or none left: -1.
	 */
	private static JsonObject payCard(JsonObject user, String type, int value) {
		JsonObject reply = new JsonObject();
		JsonArray stock = null;
		for (JsonElement e : state.getAsJsonArray("cards")) {
			JsonObject kind = e.getAsJsonObject();
			if (kind.get("type").getAsString().equals(type) && kind.get("value").getAsInt() == value) {
				stock = kind.getAsJsonArray("stock");
			}
		}
		int price = value * state.get("coin_per_thousand_vnd").getAsInt();
		int coin = user.get("coin").getAsInt();
		if (stock == null || stock.size() == 0) {
			reply.addProperty("status", -1);
		} else if (coin < price) {
			reply.addProperty("status", 0);
			reply.addProperty("msg", "Not enough coins: this card costs " + price + " coins.");
		} else {
			JsonObject card = stock.remove(0).getAsJsonObject();
			user.addProperty("coin", coin - price);
			JsonObject record = new JsonObject();
			record.add("user_id", user.get("user_id"));
			record.addProperty("type", type);
			record.addProperty("value", value);
			record.add("number", card.get("number"));
			record.add("serial", card.get("serial"));
			record.addProperty("date", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()));
			state.getAsJsonArray("exchanged").add(record);
			JsonObject given = new JsonObject();
			given.addProperty("card_type", type);
			given.add("card_number", card.get("number"));
			given.add("card_serial", card.get("serial"));
			given.addProperty("card_denomination", value);
			reply.addProperty("status", 1);
			reply.addProperty("coin", coin - price);
			reply.addProperty("msg", "Card exchanged");
			reply.add("card", given);
		}
		return reply;
	}

	/** One page of rows (page counts from 1) with paginator.numPages. */
	private static JsonObject page(JsonArray rows, Map<String, String> query) {
		int page = Integer.parseInt(query.get("page"));
		int size = Integer.parseInt(query.get("itempage"));
		JsonArray lists = new JsonArray();
		for (int i = (page - 1) * size; i < Math.min(rows.size(), page * size); i++) {
			lists.add(rows.get(i));
		}
		JsonObject paginator = new JsonObject();
		paginator.addProperty("numPages", (rows.size() + size - 1) / size);
		JsonObject reply = new JsonObject();
		reply.add("lists", lists);
		reply.add("paginator", paginator);
		return reply;
	}

	private static JsonObject verify(String key, String token) throws JOSEException, ParseException {
		JWSObject jws = JWSObject.parse(token);
		if (!jws.verify(new MACVerifier(key))) {
			throw new JOSEException("Invalid signature");
		}
		return JsonParser.parseString(jws.getPayload().toString()).getAsJsonObject();
	}

	public static String sign(String key, JsonObject payload) {
		JWSObject jws = new JWSObject(new JWSHeader(JWSAlgorithm.HS256), new Payload(payload.toString()));
		try {
			jws.sign(new MACSigner(key));
		} catch (JOSEException e) {
			throw new IllegalStateException(e);
		}
		return jws.serialize();
	}

	private static JsonObject find(String table, String field, String value) {
		return findIn(state.getAsJsonArray(table), field, value);
	}

	private static JsonObject findIn(JsonArray rows, String field, String value) {
		for (JsonElement e : rows) {
			if (e.getAsJsonObject().get(field).getAsString().equals(value)) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}
}
