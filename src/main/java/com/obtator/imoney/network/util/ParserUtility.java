/*
 * Reads fields out of raw JSON reply text into ints, strings and model objects. Every public
 * method parses the whole string again with org.json, so malformed text throws JSONException, and
 * reading several fields parses the text several times. Field reads go through two private helpers
 * that turn a missing or mistyped field into -1 or null instead of throwing. A missing object or
 * array that a method navigates into still throws. The list parsers walk a JSON array in order and
 * build one model per element.
 */
package com.obtator.imoney.network.util;

import com.obtator.imoney.model.Card;
import com.obtator.imoney.model.CardInfor;
import com.obtator.imoney.model.MessageModel;
import com.obtator.imoney.model.Product;
import com.obtator.imoney.model.StepCode;
import com.obtator.imoney.model.UserInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static Class ParseUtility
 * 
 */
public final class ParserUtility {

	/**
	 * True only when the top-level code reads as 200; a missing or non-numeric code gives -1 and
	 * so false. A code of "200" written as a string also passes, since getInt converts numeric
	 * text.
	 */
	public static boolean parseSucess(String data) throws JSONException{
		JSONObject jsonObject = new JSONObject(data);
		return parserIntField(jsonObject, "code") == 200;
	}

    public static int parseStatus(String data) throws JSONException{
        JSONObject jsonObject = new JSONObject(data);
        return parserIntField(jsonObject, "status");
    }


    public static int parserCode(String data) throws JSONException{
        JSONObject jsonObject = new JSONObject(data);
        return parserIntField(jsonObject, "code");
    }

    /**
     * Reads numPages inside the paginator object. A reply with no paginator throws JSONException,
     * while a paginator lacking numPages returns -1.
     */
    public static int parserTotalPage(String data) throws JSONException{
        JSONObject jsonObject = new JSONObject(data);
        return parserIntField(jsonObject.getJSONObject("paginator"), "numPages");
    }

    /**
     * Unlike parserCode, this returns code as text, so a numeric 200 comes back as "200" and a
     * missing code as null.
     */
    public static String parserCodeString(String data) throws JSONException{
        JSONObject jsonObject = new JSONObject(data);
        return parserStringField(jsonObject, "code");
    }

	public static int parserPCoin(String data) throws JSONException{
		JSONObject jsonObject = new JSONObject(data);
		return parserIntField(jsonObject, "pcoin");
	}
	public static int parserCoin(String data) throws JSONException{
		JSONObject jsonObject = new JSONObject(data);
		return parserIntField(jsonObject, "coin");
	}

    /**
     * Both coin fields fall back to -1 when absent, so a gold of -1 means the reply lacked coin,
     * not a zero balance. A missing user_id leaves the id null.
     */
    public static UserInfo parserUserInfo(String data) throws JSONException, NullPointerException{
        JSONObject jsonObject = new JSONObject(data);
        UserInfo userInfo = new UserInfo();
        userInfo.setUserId(parserStringField(jsonObject, "user_id"));
        userInfo.setGold(parserIntField(jsonObject, "coin"));
        userInfo.setpGold(parserIntField(jsonObject, "pcoin"));
        return userInfo;
    }

    /**
     * Here lists must be a single object; if the reply holds an array under lists, getJSONObject
     * throws JSONException.
     */
    public static String parserContent(String data) throws JSONException{
        JSONObject jsonObject = new JSONObject(data);
        return parserStringField(jsonObject.getJSONObject("lists"), "app_content");
    }

    public static String parserGPLink(String data) throws JSONException{
        JSONObject jsonObject = new JSONObject(data);
        return parserStringField(jsonObject.getJSONObject("lists"), "app_link");
    }

	/**
	 * Merges two arrays into one list: every entry of lists first, then every entry of
	 * appsinstall. Both keys must be present, because getJSONArray throws JSONException when a key
	 * is absent. For example, 3 entries in lists and 2 in appsinstall give 5 products, with
	 * indices 0 to 2 from lists.
	 */
	public static List<Product> parserProduct(String data) throws JSONException{
		JSONObject jsonObject = new JSONObject(data);
		List<Product> products = new ArrayList<>();
		JSONArray lists = jsonObject.getJSONArray("lists");
		if (lists != null) {
			int i = 0;
			while (i < lists.length()) {
				JSONObject obj = lists.getJSONObject(i);
				Product product = new Product();
                // Products from lists get code -1, which is also what a missing usr_install_status
                // yields for appsinstall entries. So -1 alone does not show which array an item
                // came from.
                product.setCode(-1);
                product.setApp_id(parserStringField(obj, "app_id"));
                product.setAppHoldDay(parserIntField(obj, "app_hold_day"));
				product.setGold(parserIntField(obj, "app_coin"));
				product.setImage(parserStringField(obj, "app_thumbnail"));
				product.setTitle(parserStringField(obj, "app_title"));
                product.setAppLink(parserStringField(obj, "app_link"));
                product.setDescription(parserStringField(obj, "app_content"));
                product.setTime2RunApp(parserIntField(obj, "app_time_open"));
                product.setPackageName(parserStringField(obj, "app_package_name"));
                product.setThumbnailLarge(parserStringField(obj, "app_large_image"));
				products.add(product);
				i++;
			}
		}

        JSONArray appinstalls = jsonObject.getJSONArray("appsinstall");
        if (appinstalls != null) {
            int i = 0;
            while (i < appinstalls.length()) {
                JSONObject obj = appinstalls.getJSONObject(i);
                Product product = new Product();
                // Installed entries use the imk_ and usr_install_ keys for id, hold days and coin.
                // Description, run time and large image are left unset here.
                product.setApp_id(parserStringField(obj, "imk_app_id"));
                product.setCode(parserIntField(obj, "usr_install_status"));
                product.setAppHoldDay(parserIntField(obj, "imk_app_day"));
                product.setGold(parserIntField(obj, "usr_install_coin"));
                product.setImage(parserStringField(obj, "app_thumbnail"));
                product.setTitle(parserStringField(obj, "app_title"));
                product.setPackageName(parserStringField(obj, "app_package_name"));
                product.setAppLink(parserStringField(obj, "app_link"));
                product.setInstalledDate(parserStringField(obj, "usr_install_created"));
                products.add(product);
                i++;
            }
        }

		return products;
	}

    /**
     * Reads only the lists array, using the same installed-entry keys as the appsinstall half of
     * parserProduct, with the status stored as code.
     */
    public static List<Product> parserInstallHistory(String data) throws JSONException{
        JSONObject jsonObject = new JSONObject(data);
        List<Product> products = new ArrayList<>();
        JSONArray lists = jsonObject.getJSONArray("lists");
        if (lists != null) {
            int i = 0;
            while (i < lists.length()) {
                JSONObject obj = lists.getJSONObject(i);
                Product product = new Product();
                product.setApp_id(parserStringField(obj, "imk_app_id"));
                product.setAppHoldDay(parserIntField(obj, "imk_app_day"));
                product.setGold(parserIntField(obj, "usr_install_coin"));
                product.setImage(parserStringField(obj, "app_thumbnail"));
                product.setTitle(parserStringField(obj, "app_title"));
                product.setPackageName(parserStringField(obj, "app_package_name"));
                product.setAppLink(parserStringField(obj, "app_link"));
                product.setInstalledDate(parserStringField(obj, "usr_install_created"));
                product.setCode(parserIntField(obj, "usr_install_status"));
                products.add(product);
                i++;
            }
        }

        return products;
    }

    /**
     * Card types come from the data array, not lists. Each element yields a type code, a value and
     * a count, with -1 for any missing number.
     */
    public static List<CardInfor> parserCard(String data) throws JSONException{
        JSONObject jsonObject = new JSONObject(data);
        List<CardInfor> infors = new ArrayList<>();
        JSONArray lists = jsonObject.getJSONArray("data");
        if (lists != null) {
            int i = 0;
            while (i < lists.length()) {
                JSONObject obj = lists.getJSONObject(i);
                CardInfor cardInfor = new CardInfor();
                cardInfor.setCode(parserStringField(obj, "type"));
                cardInfor.setValue(parserIntField(obj, "value"));
                cardInfor.setCount(parserIntField(obj, "count"));
                infors.add(cardInfor);
                i++;
            }
        }

        return infors;
    }

    public static List<Card> parserCardExchanged(String data) throws JSONException{
        JSONObject jsonObject = new JSONObject(data);
        List<Card> infors = new ArrayList<>();
        JSONArray lists = jsonObject.getJSONArray("lists");
        if (lists != null) {
            int i = 0;
            while (i < lists.length()) {
                JSONObject obj = lists.getJSONObject(i);
                Card card = new Card();
                card.setCode(parserStringField(obj, "card_type"));
                card.setNumber(parserStringField(obj, "card_number"));
                card.setSerial(parserStringField(obj, "card_serial"));
                // The exchanged history takes its value from menhgia, whereas parserCardExchanging
                // reads card_denomination for the same setter.
                card.setValue(parserIntField(obj, "menhgia"));
                card.setDate(parserStringField(obj, "date_create"));
                infors.add(card);
                i++;
            }
        }

        return infors;
    }

    /**
     * Fills one Card from the card object; a reply without card throws JSONException.
     */
    public static Card parserCardExchanging(String data) throws JSONException{
        JSONObject jsonObject = new JSONObject(data);
        Card card = new Card();
        JSONObject obj = jsonObject.getJSONObject("card");
        if (obj != null) {
            card.setCode(parserStringField(obj, "card_type"));
            card.setNumber(parserStringField(obj, "card_number"));
            card.setSerial(parserStringField(obj, "card_serial"));
            card.setValue(parserIntField(obj, "card_denomination"));
        } else {
            card = null;
        }

        return card;
    }

    public static String parserToken(String data) throws JSONException {
        JSONObject jsonObject = new JSONObject(data);
        return parserStringField(jsonObject, "token");
    }

    public static String parserKey(String data) throws JSONException {
        JSONObject jsonObject = new JSONObject(data);
        return parserStringField(jsonObject, "key");
    }
    public static String parserMessage(String data) throws JSONException {
        JSONObject jsonObject = new JSONObject(data);
        return parserStringField(jsonObject, "msg");
    }

    /**
     * Reads key and token from the nested step_code object; a reply without it throws
     * JSONException.
     */
    public static StepCode parserStepCode(String data) throws JSONException {
        JSONObject jsonObject = new JSONObject(data);
        StepCode stepCode = new StepCode();
        JSONObject obj = jsonObject.getJSONObject("step_code");
        if (obj != null) {
            stepCode.setKey(parserStringField(obj, "key"));
            stepCode.setToken(parserStringField(obj, "token"));
        } else {
            stepCode = null;
        }
        return stepCode;
    }

    /**
     * Title and description are read from the top level of the payload, and either one, if
     * missing, becomes null.
     */
    public static MessageModel parserNotificationMessage(String data) throws JSONException {
        JSONObject jsonObject = new JSONObject(data);
        MessageModel messageModel = new MessageModel();
        if (jsonObject != null) {
            messageModel.setTitle(parserStringField(jsonObject, "title"));
            messageModel.setDescription(parserStringField(jsonObject, "description"));
        } else {
            messageModel = null;
        }
        return messageModel;
    }

	/**
	 * A missing key becomes null; getString returns a number as its text rather than throwing.
	 */
	private static String parserStringField (JSONObject jObject, String field){
		try {
			return jObject.getString(field);
		} catch (JSONException e) {
			return null;
		}
	}
	
	/**
	 * Missing or non-numeric fields become -1, so callers cannot tell a stored -1 from an absent
	 * field. A fractional number is cut to its whole part; for example, 12.7 gives 12.
	 */
	private static int parserIntField(JSONObject jsonObject, String field){
		try {
			return jsonObject.getInt(field);
		} catch (JSONException e) {
			return -1;
		}
	}

}
