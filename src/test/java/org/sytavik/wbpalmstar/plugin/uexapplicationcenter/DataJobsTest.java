/*
 * Tests parsing of the app-list JSON into AppData and Tile beans, the AppCenterDao round trip for
 * apps, cards and shortcuts, card updates from partial JSON, and the JsonParser and SortUtil
 * converters. They also test the null results these give on bad input. Each test builds its own
 * data. The DAO is opened on the Robolectric application and closed at the end of the test that
 * opens it.
 */
package org.sytavik.wbpalmstar.plugin.uexapplicationcenter;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.sytavik.wbpalmstar.plugin.uexapplicationcenter.db.AppCenterDao;
import org.sytavik.wbpalmstar.plugin.uexapplicationcenter.model.AppData;
import org.sytavik.wbpalmstar.plugin.uexapplicationcenter.model.Card;
import org.sytavik.wbpalmstar.plugin.uexapplicationcenter.model.Tile;
import org.sytavik.wbpalmstar.plugin.uexapplicationcenter.util.JsonParser;
import org.sytavik.wbpalmstar.plugin.uexapplicationcenter.util.SortUtil;

/** The app list, the database, card updates and the small converters. */
@RunWith(RobolectricTestRunner.class)
public class DataJobsTest {

	/**
	 * The first app fills every field and has one tile. The second has only an id, a key and a
	 * category, and no tileList key, so the tests can check a complete record and a sparse one.
	 */
	private static final String APP_LIST = q("{'appList':[{'appId':'a1','name':'News','appKey':'k1',"
			+ "'appCategory':'AppCanWgt','appType':'widget','applyDefault':true,'curVersion':'2',"
			+ "'pkgName':'p','pkgUrl':'u','tileList':[{'appId':'a1','id':'t1','tilesname':'Top',"
			+ "'tilesDesc':'d','template':3,'uiStyle':2,'icon':'i','startPage':'s','tabUrl':'tu',"
			+ "'defaultTab':true}]},{'appId':'a2','appKey':'k2','appCategory':'Web'}]}");

	/**
	 * Lets JSON be written with single quotes instead of escaped double quotes, so no value in
	 * these literals can hold an apostrophe.
	 */
	private static String q(String s) {
		return s.replace('\'', '"');
	}

	@Test
	public void appListParsesIntoAppsWithTiles() {
		List<AppData> apps = JsonParser.parserAppData(APP_LIST);
		assertEquals(2, apps.size());
		AppData app = apps.get(0);
		// Joining the fields with "|" checks them all in one assertion, and a failure shows every
		// value at once.
		assertEquals("a1|News|k1|AppCanWgt|widget|true|2|p|u", app.getAppId() + "|" + app.getName()
				+ "|" + app.getAppKey() + "|" + app.getAppCategory() + "|" + app.getAppType() + "|"
				+ app.isApplyDefault() + "|" + app.getCurVersion() + "|" + app.getPkgName() + "|"
				+ app.getPkgUrl());
		Tile tile = app.getTileList().get(0);
		assertEquals("t1|Top|d|3|2|i|s|tu|true", tile.getId() + "|" + tile.getTilesname() + "|"
				+ tile.getTilesDesc() + "|" + tile.getTemplate() + "|" + tile.getUiStyle() + "|"
				+ tile.getIcon() + "|" + tile.getStartPage() + "|" + tile.getTabUrl() + "|"
				+ tile.isDefaultTab());
		assertEquals("Web", apps.get(1).getAppCategory());
		// A missing tileList key leaves the list null, not empty.
		assertNull(apps.get(1).getTileList());
	}

	@Test
	public void daoStoresAppsCardsAndShortcutsAndReadsThemBack() {
		AppCenterDao dao = new AppCenterDao(RuntimeEnvironment.getApplication());
		List<AppData> apps = JsonParser.parserAppData(APP_LIST);
		// The parser does not fill opId, the download flag or the path, so they are set here to
		// check that the DAO stores them too.
		for (AppData app : apps) {
			app.setOpId("op");
			app.setDownlad(true);
			app.setAppPath("/w/" + app.getAppId());
		}
		apps.get(0).getTileList().get(0).setOpId("op");
		apps.get(0).getTileList().get(0).setShowShortcut(true);
		dao.addAppDataList(apps);
		// Comparing fastjson serialisations checks every bean property at once, including the
		// nested tile with its opId and shortcut flag.
		assertEquals(JSON.toJSONString(apps), JSON.toJSONString(dao.findAppData("op")));

		Card placed = JSON.parseObject(q("{'opId':'op','appId':'a1','cardId':'t1','cardName':'Top',"
				+ "'icon':'i','template':3,'uiStyle':2,'notice':4,'cardIndex':1,'startPage':'s',"
				+ "'tabUrl':'tu','status':true,'cardRect':{'left':10,'top':20,'right':110,"
				+ "'bottom':70,'width':100,'height':50},'cardImageList':[{'opId':'op','appId':'a1',"
				+ "'cardId':'t1','imageTitle':'it','imageSrc':'is','imageLink':'il'}],"
				+ "'contentList':[{'opId':'op','appId':'a1','cardId':'t1','content':'c'}]}"), Card.class);
		// Has no cardRect, unlike the placed card.
		Card unplaced = JSON.parseObject(q("{'opId':'op','appId':'a2','cardId':'w1','cardName':'W'}"),
				Card.class);
		dao.addCardList(Arrays.asList(placed, unplaced));
		assertEquals(JSON.toJSONString(placed), JSON.toJSONString(dao.findCard("op", "a1", "t1")));
		// The two-argument findCard looks the card up by opId and card id alone, without the
		// appId.
		Card back = dao.findCard("op", "w1");
		// A card stored without a rect comes back with a non-null rect of width 0 that is not
		// marked saved.
		assertEquals(0, back.getCardRect().getWidth());
		assertTrue(dao.findCard("op", "t1").getCardRect().isSaved());
		assertFalse(back.getCardRect().isSaved());

		Card slot0 = JSON.parseObject(q("{'opId':'op','appId':'a1','cardId':'t1','cardName':'Top',"
				+ "'icon':'i','notice':4,'startPage':'s','tabUrl':'tu','status':true,"
				+ "'shortcutIndex':0,'shortcutFixed':true}"), Card.class);
		Card slot3 = JSON.parseObject(q("{'opId':'op','appId':'a2','cardId':'w1','cardName':'W',"
				+ "'shortcutIndex':3}"), Card.class);
		// slot0 is fixed and carries display fields; slot3 has only ids and a name.
		dao.addShortcutList(Arrays.asList(slot0, slot3));
		// findShortcut with an int looks up the card in that slot.
		assertEquals(JSON.toJSONString(slot3), JSON.toJSONString(dao.findShortcut("op", 3)));
		// The full lookup returns both shortcuts in slot order, 0 before 3.
		assertEquals(JSON.toJSONString(Arrays.asList(slot0, slot3)),
				JSON.toJSONString(dao.findShortcut("op")));
		dao.close();
	}

	@Test
	public void cardUpdateSetsEachPartAndKeepsWhatItLacks() throws Exception {
		Card card = new Card();
		card.setOpId("op");
		card.setAppId("a1");
		card.setCardId("t1");
		card.setHtml("old");
		// A single JSON object carries every part the updater reads.
		JsonParser.updateCardFromJson(card, q("{'title':'T','icon':'I','count':5,'content':['x','y'],"
				+ "'infoList':[{'flightNo':'F1','predictStart':'9:00','predictArrive':'11:00'}],"
				+ "'imgs':[{'src':'s','title':'it','link':'l'}],'pie':{'title':'P','data':"
				+ "[{'name':'n','y':1.5}]},'column':{'title':'C','allValue':9,'data':[1,2],"
				+ "'categories':['m','t']},'html':'<b>h</b>'}"));
		// "count" becomes the notice, and content items are joined with a full-width semicolon.
		assertEquals("T|I|5|<b>h</b>|x；y", card.getTitle() + "|" + card.getIcon() + "|"
				+ card.getNotice() + "|" + card.getHtml() + "|" + card.getContent());
		assertEquals("y", card.getContentList().get(1).getContent());
		// Each content entry carries the card's own cardId.
		assertEquals("t1", card.getContentList().get(1).getCardId());
		assertEquals("F1 11:00", card.getFlightInfos().get(0).getFlightNo() + " "
				+ card.getFlightInfos().get(0).getPredictArrive());
		assertEquals("s it l a1", card.getCardImageList().get(0).getImageSrc() + " "
				+ card.getCardImageList().get(0).getImageTitle() + " "
				+ card.getCardImageList().get(0).getImageLink() + " "
				+ card.getCardImageList().get(0).getAppId());
		// The pie's title is copied onto each data entry, and "y" is stored as the value.
		assertEquals("P n 1.5", card.getPieList().get(0).getTitle() + " "
				+ card.getPieList().get(0).getName() + " " + card.getPieList().get(0).getValue());
		// A "column" object fills the same chart that getLine returns.
		assertEquals("C", card.getLine().getTitle());
		assertEquals(9, card.getLine().getAllValue());
		assertArrayEquals(new int[] { 1, 2 }, card.getLine().getData());
		assertArrayEquals(new String[] { "m", "t" }, card.getLine().getCategories());

		// Snapshot used to prove the next two calls change nothing.
		String before = JSON.toJSONString(card);
		// Empty strings and a count of -1 are treated as absent, and JSON that fails to parse
		// leaves the card as it was.
		JsonParser.updateCardFromJson(card, q("{'title':'','icon':'','html':'','count':-1}"));
		JsonParser.updateCardFromJson(card, "{not json");
		assertEquals(before, JSON.toJSONString(card));
		// Null image entries and non-object pie entries such as 7 are skipped. The new lists
		// replace the old ones, so index 0 holds s2 and n2.
		JsonParser.updateCardFromJson(card, q("{'imgs':[null,{'src':'s2'}],'pie':{'data':[7,{'name':'n2'}]}}"));
		assertEquals("s2 n2", card.getCardImageList().get(0).getImageSrc() + " "
				+ card.getPieList().get(0).getName());
		// The data [7] comes from the "line" entry, and the null categories show the chart was
		// replaced, not merged with the earlier one.
		JsonParser.updateCardFromJson(card, q("{'line':{'data':[7]},'column':{'data':[8]}}"));
		assertArrayEquals(new int[] { 7 }, card.getLine().getData());
		assertNull(card.getLine().getCategories());
	}

	@Test
	public void idsShortcutsAppJsonAndSortOrders() throws Exception {
		assertEquals(Arrays.asList("c1", "c2"), JsonParser.getCardIds(q("['c1','c2']")));

		// id maps to cardId, tabName to cardName and wgtAppId to appId; "fixed" of 1 means true.
		Card shortcut = JsonParser.parserShortcut(q("{'id':'c1','tabName':'N','wgtAppId':'a1',"
				+ "'wgtAppKey':'k','wgtVersion':'2','template':3,'uiStyle':1,'fixed':1}"));
		assertEquals("c1 N a1 k 2 3 1 true", shortcut.getCardId() + " " + shortcut.getCardName()
				+ " " + shortcut.getAppId() + " " + shortcut.getWgtAppKey() + " "
				+ shortcut.getWgtVersion() + " " + shortcut.getTemplate() + " "
				+ shortcut.getUiStyle() + " " + shortcut.isShortcutFixed());

		List<AppData> apps = JsonParser.parserAppData(APP_LIST);
		// Checks that a name holding braces comes through unchanged.
		apps.get(1).setName("{beta}");
		// makeJsonByOpId adds the opId to every app and to every tile inside it.
		JSONArray all = new JSONArray(JsonParser.makeJsonByOpId("op",
				JsonParser.appList2JsonArray(apps).toString()));
		JSONObject app = all.getJSONObject(0);
		assertEquals("op a1 News true", app.getString("opId") + " " + app.getString("appId") + " "
				+ app.getString("name") + " " + app.getBoolean("applyDefault"));
		JSONObject tile = app.getJSONArray("tileList").getJSONObject(0);
		assertEquals("op t1 2", tile.getString("opId") + " " + tile.getString("id") + " "
				+ tile.getInt("uiStyle"));
		// An app whose tile list is null gets no tileList key at all.
		assertFalse(all.getJSONObject(1).has("tileList"));
		assertEquals("op {beta}", all.getJSONObject(1).getString("opId") + " "
				+ all.getJSONObject(1).getString("name"));

		List<Card> cards = new ArrayList<Card>();
		// Each spec is "id|index|left": the second field is both shortcutIndex and rect top. That
		// gives c at top 2 left 0, b at top 1 left 5, and a at top 1 left 0.
		for (String s : new String[] { "c|2|0", "b|1|5", "a|1|0" }) {
			String[] f = s.split("\\|");
			cards.add(JSON.parseObject(q("{'cardId':'" + f[0] + "','shortcutIndex':" + f[1]
					+ ",'cardRect':{'top':" + f[1] + ",'left':" + f[2] + "}}"), Card.class));
		}
		// sortCards orders by top, then left: a (1,0), b (1,5), c (2,0). A copy is passed so that
		// `cards` keeps its order c, b, a.
		assertEquals("[{id=a, name=null}, {id=b, name=null}, {id=c, name=null}]",
				SortUtil.sortCards(new ArrayList<Card>(cards)).toString());
		// With a moved to index 9, sortShortcut orders by shortcutIndex: b 1, c 2, a 9.
		cards.get(2).setShortcutIndex(9);
		assertEquals("[{id=b, name=null}, {id=c, name=null}, {id=a, name=null}]",
				SortUtil.sortShortcut(cards).toString());
	}

	@Test
	public void faultsTheCodeChecksForGiveTheNamedResults() {
		assertNull(JsonParser.parserAppData(null));
		assertNull(JsonParser.parserAppData("{not json"));
		// A document without an appList key gives null.
		assertNull(JsonParser.parserAppData(q("{'apps':[]}")));
		assertNull(JsonParser.getCardIds("[]"));
		assertNull(JsonParser.getCardIds("not json"));
		assertNull(JsonParser.parserShortcut("not json"));
		// Only a "fixed" of 1 counts as fixed.
		assertFalse(JsonParser.parserShortcut(q("{'fixed':2}")).isShortcutFixed());
		assertNull(JsonParser.appList2JsonArray(new ArrayList<AppData>()));
		// Null entries are skipped, so only the empty AppData is written.
		assertEquals(1, JsonParser.appList2JsonArray(Arrays.asList(null, new AppData())).length());
		assertNull(JsonParser.makeJsonByOpId(null, "{}"));
		assertNull(SortUtil.sortCards(new ArrayList<Card>()));
		assertNull(SortUtil.sortShortcut(null));

		AppCenterDao dao = new AppCenterDao(RuntimeEnvironment.getApplication());
		assertNull(dao.findAppData("op"));
		assertNull(dao.findCard("op"));
		// An index with no shortcut, such as -1, gives null.
		assertNull(dao.findShortcut("op", -1));
		Card card = new Card();
		card.setOpId("op");
		card.setAppId("a1");
		card.setCardId("c1");
		card.setCardName("N");
		dao.addCard(card);
		// The null id in the list is skipped, and c1 is still deleted.
		dao.deleteCardList("op", Arrays.asList(null, "c1"));
		// With no cards left, findCard returns null, not an empty list.
		assertNull(dao.findCard("op"));
		dao.close();
	}
}
