/*
 * Wraps named server functions in typed Java calls built on Invoke. Each method puts its arguments
 * into a JSONObject, posts it to one function, and reads the "d" field of the JSON reply.
 * Depending on the method, "d" is read as an int, a nested object, the string "true", or a string
 * that holds JSON and is parsed again. The base URL comes from the application's GlobalParas when
 * the object is built. AddCard splits a long invoice image into pieces and sends each through
 * AddCard2, stopping at the first piece the server does not accept.
 */
package net;

import android.text.format.Time;

import model.Product;
import model.Users;
import model.Version;

import org.json.JSONException;
import org.json.JSONObject;

import service.MyApplication;

public class WebServiceEx extends WebService {

	MyApplication app;

	public WebServiceEx(MyApplication app) {
		this.app = app;
		Open(this.app.GlobalParas.WebServiceRootURL);
	}

	/**
	 * Sends an empty JSON object. An empty reply gives null; otherwise "d" is parsed as a JSON
	 * string that holds MainVersion and SubVersion.
	 */
	public Version GetAppVersion() throws Exception {
		String FunctionName = "GetAppVersion";
		Version version = null;
		String params;
		String wsresult;

		JSONObject jsonparam = new JSONObject();
		params = jsonparam.toString();
		wsresult = Invoke(FunctionName, params);
		if (wsresult.length() > 0) {
			JSONObject json = new JSONObject(wsresult);

			JSONObject djson = new JSONObject(json.getString("d"));

			version = new Version();

			version.MainVersion = djson.getInt("MainVersion");
			version.SubVersion = djson.getInt("SubVersion");
		}

		return version;
	}

	public int Register(Users model) throws Exception {

		// This value is returned unchanged when the reply body is empty; otherwise the int in "d"
		// is returned.
		int result = 3;

		JSONObject Params = new JSONObject();
		Params.put("UserName", model.UserName);
		Params.put("Sex", model.Sex);
		Params.put("EMail", model.EMail);
		Params.put("Mobile", model.Mobile);
		Params.put("Password", model.Password);

		String FunctionName = "UserRegister";

		String wsresult = Invoke(FunctionName, Params.toString());
		if (wsresult.length() > 0) {
			JSONObject json = new JSONObject(wsresult);
			result = json.getInt("d");
		}

		return result;
	}

	public int UserUpdate(Users model) throws Exception {
		JSONObject Params = new JSONObject();
		Params.put("ID", model.ID);
		Params.put("UserName", model.UserName);
		Params.put("Sex", model.Sex);
		Params.put("Mobile", model.Mobile);
		Params.put("EMail", model.EMail);
		Params.put("Address", model.Address);
		Params.put("Country", model.Country);
		Params.put("Province", model.Province);
		Params.put("City", model.City);
		Params.put("QQ", model.QQ);

		String FunctionName = "UserUpdate";

		String wsresult = Invoke(FunctionName, Params.toString());
		// Unlike Register, this method has no empty-reply check, so the reply must hold an int
		// "d".
		JSONObject json = new JSONObject(wsresult);
		int result = json.getInt("d");
		return result;
	}

	public Users Login(String user, String password) throws Exception {
		String params;
		String wsresult;
		Users rtnUsers = null;

		JSONObject jsonparam = new JSONObject();
		jsonparam.put("username", user);
		jsonparam.put("password", password);
		params = jsonparam.toString();

		String FunctionName = "Login";
		wsresult = Invoke(FunctionName, params);
		// A reply that is empty or exactly {"d":null} returns null. Any other reply must hold "d"
		// as an object, which Users.Parse reads.
		if (!((wsresult.length() <= 0) || (wsresult.equals("{\"d\":null}")))) {
			rtnUsers = new Users();
			JSONObject json = new JSONObject(wsresult);
			JSONObject resultJSON = json.getJSONObject("d");
			rtnUsers.Parse(resultJSON);
		}

		return rtnUsers;
	}

	public void AddHuaWeiProductForDemo() throws Exception {
		int ProductID = 27814;
		Time time = new Time("GMT+8");
		time.setToNow();
		int year = time.year;
		// Time.month counts from zero, hence the +1.
		int month = time.month + 1;
		int day = time.monthDay;

		// yyyyMMdd
		int InvoiceBuyTime = year * 10000 + month * 100 + day;

		AddCard(app.GlobalParas.LoginUser.ID, ProductID, null, null,
				InvoiceBuyTime);
	}

	/**
	 * With no invoice image, one AddCard2 call is sent with an empty image and count, from and to
	 * all zero. An empty but non-null image sends nothing and returns true.
	 */
	public boolean AddCard(long LoginUserID, int ProductID,
						   String InvoiceImageBase64, String ProductImageBase64, int InvoiceBuyTime)
			throws Exception {
		boolean sendResult = false;

		if (InvoiceImageBase64 == null) {
			sendResult = AddCard2(LoginUserID, ProductID, "", InvoiceBuyTime,
					ProductImageBase64, true, 0, 0, 0);
		} else {
			sendResult = true;
			// For a 45000-character image and pieces of 20480, the calls carry from/to 0/20480,
			// 20480/40960 and 40960/45000, each with count 45000.
			int from, to, count, maxPacketSize = 1024 * 20;
			String pkt;

			int left = InvoiceImageBase64.length();
			count = InvoiceImageBase64.length();

			from = 0;
			to = 0;

			// Stops after the first piece the server rejects and returns false.
			while (left > 0 && sendResult) {
				int sendSize;
				if (left < maxPacketSize) {
					sendSize = left;
				} else {
					sendSize = maxPacketSize;
				}

				to += sendSize;

				// This is the same span as from to from plus sendSize, since count minus left
				// always equals from.
				pkt = InvoiceImageBase64.substring(count - left, count - left
						+ sendSize);
				sendResult = AddCard2(LoginUserID, ProductID, pkt, InvoiceBuyTime,
						ProductImageBase64, true, count, from, to);

				from += sendSize;
				left -= sendSize;
			}
		}
		return sendResult;
	}

	/**
	 * Sends the whole invoice image in one request to the AddCard function, without the piece
	 * fields that AddCard2 adds.
	 */
	public boolean DoAddCard(long LoginUserID, int ProductID,
			String InvoiceImageBase64, String ProductImageBase64,
			int InvoiceBuyTime) throws Exception {
		String wsresult;
		JSONObject Params = new JSONObject();

		Params.put("UserID", LoginUserID);
		Params.put("ProductID", ProductID);
		if (InvoiceImageBase64 != null)
			Params.put("InvoiceImageBase64", InvoiceImageBase64);
		else
			Params.put("InvoiceImageBase64", "");

		if (ProductImageBase64 != null)
			Params.put("ProductImageBase64", ProductImageBase64);
		else
			Params.put("ProductImageBase64", "");

		Params.put("InvoiceBuyTime", InvoiceBuyTime);

		String FunctionName = "AddCard";

		String params = Params.toString();
		wsresult = Invoke(FunctionName, params);
		// True only when the body is non-empty and "d", read as a string, is "true".
		return ((wsresult.length() > 0) && "true".equals(new JSONObject(wsresult)
				.getString("d")));
	}

	protected boolean AddCard2(long UserID, int ProductID,
			String InvoiceImageBase64, int InvoiceBuyTime,
			String ProductImageBase64, boolean InvoiceImage, int count,
			int from, int to) throws Exception {
		String wsresult;
		JSONObject Params = new JSONObject();

		Params.put("UserID", UserID);
		Params.put("ProductID", ProductID);

		if (InvoiceImageBase64 != null)
			Params.put("InvoiceImageBase64", InvoiceImageBase64);
		else
			Params.put("InvoiceImageBase64", "");

		if (ProductImageBase64 != null)
			Params.put("ProductImageBase64", ProductImageBase64);
		else
			Params.put("ProductImageBase64", "");

		Params.put("InvoiceBuyTime", InvoiceBuyTime);

		Params.put("InvoiceImage", InvoiceImage);
		Params.put("count", count);
		Params.put("from", from);
		Params.put("to", to);

		String FunctionName = "AddCard2";

		String params = Params.toString();
		wsresult = Invoke(FunctionName, params);
		return ((wsresult.length() > 0) && "true".equals(new JSONObject(wsresult)
				.getString("d")));
	}

	public boolean DelCard(long LoginUserID, String ProductID)
			throws JSONException, Exception {
		String wsresult;
		JSONObject Params = new JSONObject();

		Params.put("UserID", LoginUserID);
		Params.put("ProductID", ProductID);

		String FunctionName = "DelCard";

		String params = Params.toString();
		wsresult = Invoke(FunctionName, params);
		return ((wsresult.length() > 0) && "true".equals(new JSONObject(wsresult)
				.getString("d")));
	}

	public boolean IsUserProductExist(long UserID, int ProductID)
			throws Exception {
		String wsresult;
		JSONObject Params = new JSONObject();

		Params.put("UserID", UserID);
		Params.put("ProductID", ProductID);

		String FunctionName = "IsUserProductExist";

		String params = Params.toString();
		wsresult = Invoke(FunctionName, params);
		return ((wsresult.length() > 0) && "true".equals(new JSONObject(wsresult)
				.getString("d")));
	}

	/**
	 * Returns the raw reply text without reading "d".
	 */
	public String GetMyProducts(long UserID) throws Exception {
		String wsresult;
		JSONObject Params = new JSONObject();

		Params.put("UserID", UserID);

		String FunctionName = "GetMyProducts";

		String params = Params.toString();
		wsresult = Invoke(FunctionName, params);

		return wsresult;
	}

	public String GetInvoiceImageBase64(String productID) throws Exception {
		String Base64Invoice = null;
		String wsresult;
		JSONObject Params = new JSONObject();

		// Uses the logged-in user's ID, so GlobalParas.LoginUser must be set before this is
		// called.
		Params.put("UserID", app.GlobalParas.LoginUser.ID);
		Params.put("ProductID", productID);

		String FunctionName = "GetInvoiceImageBase64";

		String params = Params.toString();
		wsresult = Invoke(FunctionName, params);
		if (wsresult.length() > 0) {
			final String dValue = new JSONObject(wsresult).getString("d");
			JSONObject d = new JSONObject(dValue);
			Base64Invoice = new JsonParser().ParseString(d, "InvoiceImage");
		}

		return Base64Invoice;
	}

	public Product QueryProduct(String barcode) throws Exception {
		Product rtnProduct = null;

		JSONObject Params = new JSONObject();

		Params.put("barcode", barcode);

		String FunctionName = "GetProduct";

		String params = Params.toString();
		final String wsresult = Invoke(FunctionName, params);

		if (wsresult.length() > 0) {
			final String dValue = new JSONObject(wsresult).getString("d");
			// An empty "d" string means no product was found, and the method returns null.
			if (dValue.length() > 0) {
				JSONObject Parsed = new JSONObject(dValue);
				rtnProduct = new Product();
				rtnProduct.Parse(Parsed);
			}
		}

		return rtnProduct;
	}
}
