// Stand-in for the app's ASMX web service and download site, for tests and the start: keeps users and cards in memory on 127.0.0.1:80.
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WebServiceStandIn {
	static final String API = "/api/Service.asmx/", HOST = "http://www.service.example";
	static final ZoneId ZONE = ZoneId.systemDefault();
	static final String[] PRODUCT_KEYS = { "ProductID", "Manufacturer", "SerialNumber", "ProductCategoryName",
			"ProductModel", "ServiceTel", "Remark" };
	static final String[] CARD_KEYS = { "ProductID", "Manufacturer", "ManufacturerWebsite", "SerialNumber",
			"ProductCategoryName", "ProductModel", "SellerID", "ManufacturerNoticeURL", "MaintainPriceURL",
			"ProductIntroURL", "HandbookURL", "ServiceTel", "Remark" };
	static final String[] USER_TEXT = { "UserName", "Password", "RealName", "EmployeeNo", "EMail", "Mobile", "QQ",
			"Country", "Province", "City", "Address", "Remark" };

	static class Card {
		long productId;
		String invoice;
		int buyTime;
		LocalDateTime registered = LocalDateTime.now(ZONE);
	}

	static boolean started;
	static final List<JSONObject> users = new ArrayList<>();
	static final Map<Long, LinkedHashMap<Long, Card>> cards = new HashMap<>();
	static final Map<String, StringBuilder> pending = new HashMap<>();

	public static synchronized void start() {
		if (started)
			return;
		try {
			HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
			server.createContext("/", WebServiceStandIn::handle);
			server.setExecutor(Executors.newCachedThreadPool(r -> {
				Thread t = new Thread(r, "standin-http");
				t.setDaemon(true);
				return t;
			}));
			// The dispatcher thread takes its daemon flag from the thread that starts the server.
			Thread starter = new Thread(server::start);
			starter.setDaemon(true);
			starter.start();
			starter.join();
		} catch (BindException e) {
			// Already bound, by an earlier start in another class loader.
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		started = true;
	}

	static void handle(HttpExchange ex) throws IOException {
		try (ex) {
			String path = ex.getRequestURI().getPath();
			if (path.startsWith(API)) {
				String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).trim();
				String d;
				synchronized (WebServiceStandIn.class) {
					d = call(path.substring(API.length()), new JSONObject(body.isEmpty() ? "{}" : body));
				}
				if (d == null)
					send(ex, 404, "text/plain", "no such function".getBytes(StandardCharsets.UTF_8));
				else
					send(ex, 200, "application/json; charset=utf-8", ("{\"d\":" + d + "}").getBytes(StandardCharsets.UTF_8));
				return;
			}
			byte[] data = null;
			String type = "application/octet-stream";
			String[] p = path.split("/");
			if (path.matches("/api/img/invoice/\\d+/\\d+\\.jpg")) {
				String b64;
				synchronized (WebServiceStandIn.class) {
					Card c = card(Long.parseLong(p[4]), Long.parseLong(p[5].replace(".jpg", "")));
					b64 = c == null ? "" : c.invoice;
				}
				if (!b64.isEmpty())
					data = Base64.getMimeDecoder().decode(b64);
				type = "image/jpeg";
			} else if (path.matches("/api/img/product/\\d+\\.png")) {
				data = Files.readAllBytes(Path.of("stubs/product.png"));
				type = "image/png";
			} else if (path.equals("/zbk/App/vscrm.apk")) {
				data = Files.readAllBytes(Path.of("stubs/vscrm.apk"));
				type = "application/vnd.android.package-archive";
			}
			if (data == null)
				send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
			else
				send(ex, 200, type, data);
		} catch (Exception e) {
			send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	static void send(HttpExchange ex, int status, String type, byte[] data) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(data);
		}
	}

	/** Returns the JSON text of "d", or null for an unknown function. */
	static String call(String fn, JSONObject in) throws Exception {
		long userId = in.optLong("UserID"), productId = in.optLong("ProductID");
		switch (fn) {
		case "GetAppVersion": {
			String[] v = System.getProperty("standin.version", "3.3").split("\\.");
			JSONObject o = new JSONObject().put("MainVersion", Integer.parseInt(v[0].trim()))
					.put("SubVersion", v.length > 1 ? Integer.parseInt(v[1].trim()) : 0);
			return JSONObject.quote(o.toString());
		}
		case "UserRegister": {
			String mobile = in.optString("Mobile"), mail = in.optString("EMail");
			if (findUser("Mobile", mobile, 0) != null)
				return "1";
			if (findUser("EMail", mail, 0) != null)
				return "2";
			JSONObject u = new JSONObject();
			for (String k : USER_TEXT)
				u.put(k, in.optString(k));
			long now = System.currentTimeMillis();
			u.put("ID", users.size() + 1).put("Type", 0).put("RoleID", 0).put("Sex", in.optBoolean("Sex"))
					.put("CreateTime", now).put("UpdateTime", now);
			users.add(u);
			return "0";
		}
		case "Login": {
			String name = in.optString("username"), pw = in.optString("password");
			for (JSONObject u : users)
				if (!name.isEmpty() && (name.equals(u.getString("EMail")) || name.equals(u.getString("Mobile")))
						&& pw.equals(u.getString("Password"))) {
					JSONObject o = new JSONObject(u.toString());
					o.put("CreateTime", "/Date(" + u.getLong("CreateTime") + "+0800)/");
					o.put("UpdateTime", "/Date(" + u.getLong("UpdateTime") + "+0800)/");
					return o.toString();
				}
			return "null";
		}
		case "UserUpdate": {
			long id = in.optLong("ID");
			if (findUser("EMail", in.optString("EMail"), id) != null)
				return "1";
			if (findUser("Mobile", in.optString("Mobile"), id) != null)
				return "2";
			for (JSONObject u : users)
				if (u.getLong("ID") == id) {
					for (String k : new String[] { "UserName", "Mobile", "EMail", "Address", "Country", "Province", "City", "QQ" })
						u.put(k, in.optString(k));
					u.put("Sex", in.optBoolean("Sex")).put("UpdateTime", System.currentTimeMillis());
				}
			return "0";
		}
		case "GetProduct": {
			JSONObject p = products().optJSONObject(in.optString("barcode"));
			if (p == null)
				return "\"\"";
			JSONObject o = new JSONObject();
			for (String k : PRODUCT_KEYS)
				o.put(k, p.opt(k) == null ? "" : p.opt(k));
			String buy = p.optString("InvoiceBuyTime");
			addTimes(o, p, buy.isEmpty() ? null : LocalDate.parse(buy));
			return JSONObject.quote(o.toString());
		}
		case "IsUserProductExist":
			return String.valueOf(card(userId, productId) != null);
		case "AddCard2": {
			String key = userId + "/" + productId, chunk = in.optString("InvoiceImageBase64");
			int count = in.optInt("count"), from = in.optInt("from"), to = in.optInt("to");
			if (count == 0) {
				pending.remove(key);
				storeCard(userId, productId, "", in.optInt("InvoiceBuyTime"));
				return "true";
			}
			if (from == 0)
				pending.put(key, new StringBuilder());
			StringBuilder sb = pending.get(key);
			if (sb == null || sb.length() != from)
				return "false";
			sb.append(chunk);
			if (to == count) {
				pending.remove(key);
				storeCard(userId, productId, sb.toString(), in.optInt("InvoiceBuyTime"));
			}
			return "true";
		}
		case "AddCard":
			storeCard(userId, productId, in.optString("InvoiceImageBase64"), in.optInt("InvoiceBuyTime"));
			return "true";
		case "DelCard": {
			Map<Long, Card> mine = cards.get(userId);
			return String.valueOf(mine != null && mine.remove(productId) != null);
		}
		case "GetMyProducts": {
			JSONArray arr = new JSONArray();
			JSONObject all = products();
			Map<Long, Card> mine = cards.getOrDefault(userId, new LinkedHashMap<>());
			for (Card c : mine.values()) {
				JSONObject p = byId(all, c.productId), o = new JSONObject();
				for (String k : CARD_KEYS)
					o.put(k, p.opt(k) == null ? "" : p.opt(k));
				o.put("ProductID", c.productId);
				LocalDate buy = buyDate(c.buyTime);
				o.put("RegisterTime", c.registered.format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")));
				addTimes(o, p, buy);
				o.put("InvoiceImageURL", c.invoice.isEmpty() ? "" : HOST + "/api/img/invoice/" + userId + "/" + c.productId + ".jpg");
				o.put("ProductModelImageURL", HOST + "/api/img/product/" + c.productId + ".png");
				arr.put(o);
			}
			return JSONObject.quote(arr.toString());
		}
		case "GetInvoiceImageBase64": {
			Card c = card(userId, productId);
			return JSONObject.quote(new JSONObject().put("InvoiceImage", c == null ? "" : c.invoice).toString());
		}
		default:
			return null;
		}
	}

	static JSONObject findUser(String field, String value, long exceptId) throws JSONException {
		if (value.isEmpty())
			return null;
		for (JSONObject u : users)
			if (value.equals(u.getString(field)) && u.getLong("ID") != exceptId)
				return u;
		return null;
	}

	static Card card(long userId, long productId) {
		Map<Long, Card> mine = cards.get(userId);
		return mine == null ? null : mine.get(productId);
	}

	static void storeCard(long userId, long productId, String invoice, int buyTime) {
		Card c = new Card();
		c.productId = productId;
		c.invoice = invoice;
		c.buyTime = buyTime;
		LinkedHashMap<Long, Card> mine = cards.computeIfAbsent(userId, k -> new LinkedHashMap<>());
		mine.remove(productId);
		mine.put(productId, c);
	}

	static JSONObject products() throws IOException, JSONException {
		return new JSONObject(Files.readString(Path.of("stubs/products.json"), StandardCharsets.UTF_8));
	}

	static JSONObject byId(JSONObject all, long productId) throws JSONException {
		for (Iterator<String> it = all.keys(); it.hasNext();) {
			JSONObject p = all.getJSONObject(it.next());
			if (p.optLong("ProductID") == productId)
				return p;
		}
		return new JSONObject();
	}

	static LocalDate buyDate(int yyyymmdd) {
		try {
			return LocalDate.of(yyyymmdd / 10000, yyyymmdd / 100 % 100, yyyymmdd % 100);
		} catch (RuntimeException e) {
			return null;
		}
	}

	/** Writes InvoiceBuyTime, the periods and the "N天" left times counted from buy (null: whole period). */
	static void addTimes(JSONObject o, JSONObject p, LocalDate buy) throws JSONException {
		long since = buy == null ? 0 : ChronoUnit.DAYS.between(buy, LocalDate.now(ZONE));
		int service = p.optInt("ServiceTimeInDays"), discount = p.optInt("DiscountInDays");
		o.put("InvoiceBuyTime", buy == null ? "" : buy.toString());
		o.put("ServiceTimeInDays", service).put("ServiceLeftTime", service == 0 ? "" : (service - since) + "天");
		o.put("DiscountInDays", discount).put("DiscountLeftTime", discount == 0 ? "" : (discount - since) + "天");
	}
}
