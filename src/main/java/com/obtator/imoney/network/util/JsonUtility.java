/*
 * Builds the small Gson objects sent as request payloads, one factory per request kind. Each
 * returns a fresh JsonObject with string properties under the server's field names.
 */
package com.obtator.imoney.network.util;

import com.google.gson.JsonObject;

public class JsonUtility {
	public static JsonObject loginObj(String user, String brand, String device, String createDevice) {
		JsonObject dataset = new JsonObject();
		dataset.addProperty("username", user);
        dataset.addProperty("brand_name", brand);
        dataset.addProperty("d", device);
        dataset.addProperty("create_device", createDevice);
		return dataset;
	}
	/**
	 * Same fields as loginObj, plus code before create_device.
	 */
	public static JsonObject activeObj(String user, String brand, String device, String code, String createDevice) {
		JsonObject dataset = new JsonObject();
		dataset.addProperty("username", user);
        dataset.addProperty("brand_name", brand);
        dataset.addProperty("d", device);
        dataset.addProperty("code", code);
        dataset.addProperty("create_device", createDevice);
		return dataset;
	}

    public static JsonObject getListObj(String user) {
        JsonObject dataset = new JsonObject();
        dataset.addProperty("uid", user);
        return dataset;
    }

    /**
     * The app id goes under id here but under appid in getCheckDayObj, so the two objects are not
     * interchangeable.
     */
    public static JsonObject getDetailObj(String user, String appId) {
        JsonObject dataset = new JsonObject();
        dataset.addProperty("uid", user);
        dataset.addProperty("id", appId);
        return dataset;
    }

    public static JsonObject getCheckDayObj(String user, String appId) {
        JsonObject dataset = new JsonObject();
        dataset.addProperty("uid", user);
        dataset.addProperty("appid", appId);
        return dataset;
    }


    /**
     * The card value is sent as a string under menhgia, the same key parserCardExchanged reads
     * back as a number.
     */
    public static JsonObject getCardExchangeObj(String user, String type, String value) {
        JsonObject dataset = new JsonObject();
        dataset.addProperty("uid", user);
        dataset.addProperty("type", type);
        dataset.addProperty("menhgia", value);
        return dataset;
    }
}
