/*
 * Converts between JSON text and the plugin's model objects. Server app lists become AppData lists
 * through fastjson, card JSON is merged field by field into an existing Card, shortcut JSON builds
 * a new Card, and AppData and Tile lists are written back into org.json arrays. updateCardFromJson
 * is the entry point that passes the same input to the private helpers. Each helper reads its own
 * key and replaces only the matching Card list or chart, so other card fields keep their values.
 * Parse failures are caught and printed, and callers then see a null result or an unchanged Card.
 */
package org.sytavik.wbpalmstar.plugin.uexapplicationcenter.util;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.sytavik.wbpalmstar.plugin.uexapplicationcenter.chart.Line;
import org.sytavik.wbpalmstar.plugin.uexapplicationcenter.chart.Pie;
import org.sytavik.wbpalmstar.plugin.uexapplicationcenter.model.AppData;
import org.sytavik.wbpalmstar.plugin.uexapplicationcenter.model.Card;
import org.sytavik.wbpalmstar.plugin.uexapplicationcenter.model.CardContent;
import org.sytavik.wbpalmstar.plugin.uexapplicationcenter.model.CardFlightInfo;
import org.sytavik.wbpalmstar.plugin.uexapplicationcenter.model.CardImage;
import org.sytavik.wbpalmstar.plugin.uexapplicationcenter.model.Tile;

public class JsonParser {

	private static final String TAG = JsonParser.class
			.getSimpleName();

	/**
	 * 解析从服务器获取的应用列表信息
	 * 
	 * @param appListData
	 * @return
	 */
	public static List<AppData> parserAppData(String appListData) {
		// Stays null when the input is null, is not valid JSON, or has no "appList" key.
		List<AppData> appList = null;
		if (appListData != null) {
			try {
				JSONObject appData = new JSONObject(appListData);
				if (appData.has("appList")) {
					// The array is turned back into text so that fastjson can map each element
					// onto an AppData by its property names.
					appList = JSON.parseArray(appData.getJSONArray("appList").toString(), AppData.class);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return appList;
	}

	/**
	 * 解析卡片数据并更新入Card对象
	 * 
	 * @param card
	 * @param json
	 */
	public static void updateCardFromJson(Card card, String json) {
		// A field is overwritten only when it is present and non-empty, so partial JSON keeps the
		// card's other values; for example {"count":0} sets the notice to 0 and leaves html, title
		// and icon alone. Because -1 marks an absent count, a real count of -1 is never stored.
		if (json != null && card != null) {
			try {
				JSONObject obj = new JSONObject(json);
				String htmlStr = obj.optString("html", "");
				String titleStr = obj.optString("title", "");
				String iconStr = obj.optString("icon", "");
				int optNotice = obj.optInt("count", -1);
				if (!TextUtils.isEmpty(htmlStr)) {
					card.setHtml(htmlStr);
				}
				if (!TextUtils.isEmpty(titleStr)) {
					card.setTitle(titleStr);
				}
				if (!TextUtils.isEmpty(iconStr)) {
					card.setIcon(iconStr);
				}
				if (optNotice != -1) {
					card.setNotice(optNotice);
				}
				// The content and infoList helpers take the raw string and parse it again, while
				// the image, pie and line helpers reuse the parsed obj; each helper catches its
				// own errors, so one failing section does not stop the ones after it.
				updateContentList(card, json);
				updateFlightInfoList(card, json);
				updateCardImage(card, obj);
				updateCardPie(card,obj);
				updateCardLine(card,obj);
			} catch (JSONException e) {
				Utils.printInfo(TAG, "updateCardFromJson", e.getMessage());
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Falls back to "column" only when the "line" key is missing; if "line" exists but is not an
	 * object, jsonObj stays null and "column" is not tried.
	 */
	private static void updateCardLine(Card card, JSONObject obj) {
		JSONObject jsonObj = null;
		if (obj.has("line")) {
			jsonObj = obj.optJSONObject("line");
		} else if (obj.has("column")){
			jsonObj = obj.optJSONObject("column");
		}
		if (jsonObj != null) {
			String title = jsonObj.optString("title");
			// A missing allValue gives 0 and a missing title gives an empty string.
			int allValue = jsonObj.optInt("allValue");
			JSONArray dataArr = jsonObj.optJSONArray("data");
			JSONArray categoryArr = jsonObj.optJSONArray("categories");
			String[] categories = null;
			int[] data = null;
			// Non-numeric entries become 0 through optInt, so the array keeps one slot per JSON
			// entry.
			if (dataArr != null && dataArr.length() > 0) {
				int len = dataArr.length();
				if (len > 0) {
					data = new int[dataArr.length()];
					for (int i = 0; i < len; i++) {
						data[i] = dataArr.optInt(i);
					}
				}
			}
			if (categoryArr != null) {
				int len = categoryArr.length();
				if (len > 0) {
					categories = new String[len];
					for (int i = 0; i < len; i++) {
						categories[i] = categoryArr.optString(i);
					}
				}
			}
			// The Line is stored when either array has entries, so one of them may be null; for
			// example {"line":{"data":[3,5]}} gives data [3,5] and null categories. When both are
			// empty, the card's previous line is kept.
			if (data != null || categories != null) {
				Line line = new Line();
				line.setCategories(categories);
				line.setData(data);
				line.setTitle(title);
				line.setAllValue(allValue);
				card.setLine(line);
			}
		}
	}
	
	/**
	 * Every slice copies the pie's single title, and its value comes from "y"; a missing or
	 * non-numeric "y" gives NaN. An empty data array replaces the card's pie list with an empty
	 * list, while a missing array leaves the old list.
	 */
	private static void updateCardPie(Card card, JSONObject obj) {
		JSONObject pieObj = obj.optJSONObject("pie");
		if (pieObj != null) {
			String title = pieObj.optString("title");
			JSONArray arr = pieObj.optJSONArray("data");
			if (arr != null) {
				List<Pie> pieList = new ArrayList<Pie>();
				for (int i = 0; i < arr.length(); i++) {
					JSONObject sub = arr.optJSONObject(i);
					// A null or non-object entry is no slice and is skipped.
					if (sub == null) {
						continue;
					}
					Pie pie = new Pie();
					pie.setTitle(title);
					pie.setName(sub.optString("name"));
					pie.setValue(sub.optDouble("y"));
					pieList.add(pie);
				}
				card.setPieList(pieList);
			}
		}
	}
	
	/**
	 * A non-object entry makes parseFlightInfo return null, and that null is still added, so the
	 * list stays the same length as infoList.
	 */
	private static void updateFlightInfoList(Card card, String json) {
		if (!TextUtils.isEmpty(json)) {
			try {
				JSONArray infoArray = new JSONObject(json).optJSONArray("infoList");
				if (infoArray != null) {
					List<CardFlightInfo> list = new ArrayList<CardFlightInfo>();
					for (int i = 0; i < infoArray.length(); i++) {
						JSONObject infoObj = infoArray.optJSONObject(i);
						CardFlightInfo info = JsonParser.parseFlightInfo(infoObj);
						list.add(info);
					}
					if (card != null) {
						card.setFlightInfos(list);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Each image copies the card's appId, cardId and opId when a card is given; an absent "imgs"
	 * array leaves the card's image list as it was.
	 */
	private static void updateCardImage(Card card,JSONObject obj) {
		if (obj != null) {
			JSONArray imgArray = obj.optJSONArray("imgs");
			if (imgArray != null) {	
				List<CardImage> imgList = new ArrayList<CardImage>();
				for (int i = 0; i < imgArray.length(); i++) {
					JSONObject o = imgArray.optJSONObject(i);
					// A null or non-object entry is no image and is skipped.
					if (o == null) {
						continue;
					}
					CardImage image = new CardImage();
					image.setImageSrc(o.optString("src"));
					image.setImageTitle(o.optString("title"));
					image.setImageLink(o.optString("link"));
					if (card != null) {
						image.setAppId(card.getAppId());
						image.setCardId(card.getCardId());
						image.setOpId(card.getOpId());
					}
					imgList.add(image);
				}
				if (card != null) {
					card.setCardImageList(imgList);
				}
			}
		}
	}
	/**
	 * 解析json数据
	 * 
	 * @param card
	 * @param json
	 */
	private static void updateContentList(Card card, String json) {
		// Every entry becomes a CardContent tagged with the card's ids, and all entries are also
		// joined into one summary string separated by the full-width "；"; for example ["a","b"]
		// gives "a；b". Non-string entries are added as their text form.
		if (json != null) {
			try {
				JSONArray contentArray = new JSONObject(json).optJSONArray("content");
				if (contentArray != null) {
					List<CardContent> contentList = new ArrayList<CardContent>();
					StringBuffer contentBuffer = new StringBuffer();
					for (int i = 0; i < contentArray.length(); i++) {
						CardContent cardContent = new CardContent();
						cardContent.setContent(contentArray.optString(i));
						if (card != null) {
							cardContent.setAppId(card.getAppId());
							cardContent.setCardId(card.getCardId());
							cardContent.setOpId(card.getOpId());
						}
						contentList.add(cardContent);
						contentBuffer.append(contentArray.optString(i));
						
						//Add seperator
						if (i<contentArray.length() -1) {
							contentBuffer.append("；");
						}
					}
					if (card != null) {
						card.setContent(contentBuffer.toString());
						card.setContentList(contentList);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 将json转换成Card
	 * 
	 * @param json
	 * @return 失败返回null
	 */
	public static Card parserShortcut(String json) {
		// Missing keys give "" or 0, and only a "fixed" value of 1 marks the shortcut as fixed. If
		// the JSON is invalid, the half-built card is dropped and null is returned.
		Card card = null;
		if (json != null) {
			try {
				card = new Card();
				JSONObject obj = new JSONObject(json);
				card.setAnimtion(obj.optString("animtion"));
				card.setCardId(obj.optString("id"));
				card.setCardName(obj.optString("tabName"));
				card.setPackageName(obj.optString("packageName"));
				card.setPkgUrl(obj.optString("pkgUrl"));
				card.setTemplate(obj.optInt("template"));
				card.setUiStyle(obj.optInt("uiStyle"));
				card.setAppId(obj.optString("wgtAppId"));
				card.setWgtAppKey(obj.optString("wgtAppKey"));
				card.setWgtVersion(obj.optString("wgtVersion"));
				card.setUiStyle(obj.optInt("uiStyle"));
				card.setTemplate(obj.optInt("template"));
				card.setShortcutFixed(obj.optInt("fixed") == 1 ? true : false);
			} catch (JSONException e) {
				card = null;
				e.printStackTrace();
			}
		}
		return card;
	}

	/**
	 * 解析航班信息
	 * 
	 * @param obj
	 * @return
	 */
	public static CardFlightInfo parseFlightInfo(JSONObject obj) {
		// Returns null for a null object; missing fields become empty strings.
		CardFlightInfo info = null;
		if (obj != null) {
			info = new CardFlightInfo();
			info.setFlightNo(obj.optString("flightNo"));
			info.setStatus(obj.optString("status"));
			info.setStart(obj.optString("start"));
			info.setArrive(obj.optString("arrive"));
			info.setPlanStart(obj.optString("planStart"));
			info.setPlanArrive(obj.optString("planArrive"));
			info.setActualStart(obj.optString("actualStart"));
			info.setActualArrive(obj.optString("actualArrive"));
			info.setPredictStart(obj.optString("predictStart"));
			info.setPredictArrive(obj.optString("predictArrive"));
		}
		return info;
	}

	/**
	 * 合并json
	 * 
	 * @param opId
	 *            合并到json的opId
	 * @param json
	 *            被合并的json
	 * @return
	 */
	public static String makeJsonByOpId(String opId, String json) {

		// Stays null when opId is null or the JSON cannot be parsed.
		String s = null;
		if (opId != null) {
			// Every object, nested ones included, gets the opId pair; string values stay as they
			// are. For example, opId "7" and [{"a":{}}] give [{"a":{"opId":"7"},"opId":"7"}].
			try {
				// nextValue reads the first value, which can be an object, an array or a
				// primitive; putOpId leaves primitives untouched.
				Object value = new JSONTokener(json).nextValue();
				putOpId(value, opId);
				s = value.toString();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return s;
	}

	/**
	 * Walks the value depth-first. The opId is put only after the key loop ends, because adding a
	 * key while its iterator is still in use would change the map under the iteration. An existing
	 * "opId" holds a string, so recursing into it does nothing, and the put then replaces it.
	 */
	private static void putOpId(Object value, String opId) throws JSONException {
		if (value instanceof JSONArray) {
			JSONArray array = (JSONArray) value;
			for (int i = 0; i < array.length(); i++) {
				putOpId(array.get(i), opId);
			}
		} else if (value instanceof JSONObject) {
			JSONObject obj = (JSONObject) value;
			Iterator<String> keys = obj.keys();
			while (keys.hasNext()) {
				putOpId(obj.get(keys.next()), opId);
			}
			obj.put("opId", opId);
		}
	}

	/**
	 * 从json中获取卡片id
	 * 
	 * @param json
	 *            存储卡片id的json
	 * @return 卡片id(List<String>) 失败返回null
	 */
	public static List<String> getCardIds(String json) {
		// Returns null, never an empty list, for null input, non-array JSON or an empty array.
		// optString turns entries into text, so [12,"a"] gives ["12","a"].
		if (json != null) {
			try {
				JSONArray array = new JSONArray(json);
				int length = array.length();
				if (length > 0) {
					List<String> list = new ArrayList<String>();
					for (int i = 0; i < length; i++) {
						list.add(array.optString(i));
					}
					return list;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * 将集合对象appList转换为json
	 * 
	 * @param apps
	 * @return
	 */
	public static JSONArray appList2JsonArray(List<AppData> apps) {
		// Null or empty input gives null rather than an empty array. Null apps are skipped, and a
		// JSONException drops only the app being built.
		JSONArray allAppInfo = null;
		if (apps != null && apps.size() != 0) {
			allAppInfo = new JSONArray();
			int size = apps.size();
			for (int i = 0; i < size; i++) {
				AppData app = apps.get(i);
				try {
					if (app != null) {
						JSONObject appObj = new JSONObject();
						appObj.put("appId", app.getAppId());
						appObj.put("name", app.getName());
						appObj.put("appCategory", app.getAppCategory());
						appObj.put("appKey", app.getAppKey());
						appObj.put("appType", app.getAppType());
						appObj.put("applyDefault", app.isApplyDefault());
						appObj.put("curVersion", app.getCurVersion());
						appObj.put("pkgName", app.getPkgName());
						appObj.put("pkgUrl", app.getPkgUrl());
						appObj.put("isDownload", app.isDownlad());
						appObj.put("appPath", app.getAppPath());
						List<Tile> tileList = app.getTileList();
						if (tileList == null || tileList.size() == 0) {
							// In org.json, put with a null value removes the key, so apps without
							// tiles have no "tileList" entry at all.
							appObj.put("tileList", null);
						} else {
							JSONArray allTileInfo = tileList2JsonArray(tileList);
							appObj.put("tileList", allTileInfo);
						}
						allAppInfo.put(appObj);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		return allAppInfo;
	}

	/**
	 * 将List<Tile>对象转化为json格式。
	 * 
	 * @param tileList
	 * @return
	 */
	public static JSONArray tileList2JsonArray(List<Tile> tileList) {
		// Gives null for a null or empty list. Null tiles are skipped, and a failing tile is left
		// out while the rest are still added.
		JSONArray allTileInfo = null;
		if (tileList != null && tileList.size() != 0) {
			allTileInfo = new JSONArray();
			int size = tileList.size();
			for (int i = 0; i < size; i++) {
				Tile tile = tileList.get(i);
				if (tile != null) {
					try {
						JSONObject tileObj = new JSONObject();
						tileObj.put("appId", tile.getAppId());
						tileObj.put("id", tile.getId());
						tileObj.put("tilesname", tile.getTilesname());
						tileObj.put("tilesDesc", tile.getTilesDesc());
						tileObj.put("uiStyle", tile.getUiStyle());
						tileObj.put("template", tile.getTemplate());
						tileObj.put("icon", tile.getIcon());
						tileObj.put("startPage", tile.getStartPage());
						tileObj.put("tabUrl", tile.getTabUrl());
						tileObj.put("defaultTab", tile.isDefaultTab());
						tileObj.put("showCard", tile.isShowCard());
						tileObj.put("showShortcut", tile.isShowShortcut());
						allTileInfo.put(tileObj);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}
		return allTileInfo;
	}
}
