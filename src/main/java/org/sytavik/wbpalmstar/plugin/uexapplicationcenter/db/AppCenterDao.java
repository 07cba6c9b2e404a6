/*
 * Stores and reads app-center records in six SQLite tables through one DbHelper: app, tile, card,
 * card_image, card_content and shortcut. Rows are matched by op_id and, where an overload takes
 * them, app_id and card_id. Apps, tiles, cards and shortcuts are added as upserts: an existence
 * query picks between update and insert, while image and content rows are inserted directly. Apps
 * carry their tiles and cards carry their images and contents, so adding, deleting or finding the
 * parent also writes, removes or loads those child rows. Multi-row finds return null rather than
 * an empty list when nothing matches, and close() releases the helper.
 */
package org.sytavik.wbpalmstar.plugin.uexapplicationcenter.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import org.sytavik.wbpalmstar.plugin.uexapplicationcenter.model.AppData;
import org.sytavik.wbpalmstar.plugin.uexapplicationcenter.model.Card;
import org.sytavik.wbpalmstar.plugin.uexapplicationcenter.model.CardContent;
import org.sytavik.wbpalmstar.plugin.uexapplicationcenter.model.CardImage;
import org.sytavik.wbpalmstar.plugin.uexapplicationcenter.model.CardRect;
import org.sytavik.wbpalmstar.plugin.uexapplicationcenter.model.Tile;

/**
 * Every cursor a method opens is closed before that method returns. A method that touches several
 * tables makes one helper call per table, in sequence.
 */
public class AppCenterDao {

    /**
     * The only state. It is set once in the constructor, with the app-center database name and
     * table version from DbConstans, and is never reassigned.
     */
    private DbHelper mHelper;

    public AppCenterDao(Context context) {
        mHelper = new DbHelper(context, DbConstans.DB_NAME_APP_CENTER, DbConstans.TABLE_VERSION);
    }

    /**
     * Releases the helper's database. Call it after the last read or write made through this
     * instance.
     */
    public void close() {
        if (mHelper != null) {
            mHelper.close();
        }
    }

    /**
     * Upserts each non-null app through addAppData, in list order. A null or empty list does
     * nothing.
     */
    public void addAppDataList(List<AppData> appDataList) {
        if (appDataList == null || appDataList.size() == 0) {
            return;
        }
        int appSize = appDataList.size();
        for (int appIndex = 0; appIndex < appSize; appIndex++) {
            AppData data = appDataList.get(appIndex);
            if (data != null) {
                addAppData(data);
            }
        }
    }

    /**
     * Upsert keyed on op_id and app_id. A new app row is inserted together with its tiles through
     * addTileList, which upserts each tile in turn. An existing app goes to updateAppData instead,
     * which only updates tile rows that already match. Tiles that are first seen during an update
     * are therefore not written on that path.
     */
    public void addAppData(AppData data) {
        if (data == null) {
            return;
        }
        if (isAppExist(data)) {
            updateAppData(data);
        } else {
            ContentValues values = DbUtil.putAppValues(data);
            mHelper.insert("app", values);
            // Tiles are written only when the list is non-empty. addTileList would also return at
            // once on an empty list.
            List<Tile> list = data.getTileList();
            if (list != null && list.size() > 0) {
                addTileList(list);
            }
        }
    }

    /**
     * Removes the app row and its tile rows, using the app's op_id and app_id. If either id is
     * null, nothing is deleted, because the two-key overload checks both.
     */
    public void deleteAppData(AppData data) {
        if (data != null) {
            String opId = data.getOpId();
            String appId = data.getAppId();
            deleteAppData(opId, appId);
        }
    }

    /**
     * Removes every app row and every tile row of the op. Card, image, content and shortcut rows
     * stay in place; deleteCard(opId) and deleteShortcut(opId) clear those.
     */
    public void deleteAppData(String opId) {
        if (opId != null) {
            mHelper.delete("app", "op_id=?", opId);
            deleteTile(opId);
        }
    }

    /**
     * Deletes each listed app of the op together with its tiles. A null id is passed on and
     * ignored by the two-key delete's own check, so it does not stop the loop.
     */
    public void deleteAppList(String opId, List<String> appIdList) {
        if (opId == null || appIdList == null || appIdList.size() == 0) {
            return;
        }
        int appIdSize = appIdList.size();
        for (int appIdIndex = 0; appIdIndex < appIdSize; appIdIndex++) {
            String appId = appIdList.get(appIdIndex);
            deleteAppData(opId, appId);
        }
    }

    /**
     * The app row is deleted first, then all tile rows that have the same op_id and app_id.
     */
    public void deleteAppData(String opId, String appId) {
        if (opId != null && appId != null) {
            mHelper.delete("app", "op_id=? AND app_id=?",
                    opId, appId);
            deleteTile(opId, appId);
        }
    }

    /**
     * Only updates. An app that has no row stays absent, because an update changes matching rows
     * and inserts none. addAppDataList is the insert-or-update form.
     */
    public void updateAppDataList(List<AppData> appDataList) {
        if (appDataList == null || appDataList.size() == 0) {
            return;
        }
        int appSize = appDataList.size();
        for (int appIndex = 0; appIndex < appSize; appIndex++) {
            AppData data = appDataList.get(appIndex);
            if (data != null) {
                updateAppData(data);
            }
        }
    }

    /**
     * Rewrites the app row matched on op_id and app_id with every column that DbUtil.putAppValues
     * builds. It then updates each tile on that tile's own op_id, app_id and card_id; null tiles
     * are ignored by updateTile.
     */
    public void updateAppData(AppData data) {
        if (data == null) {
            return;
        }
        String opId = data.getOpId();
        String appId = data.getAppId();
        ContentValues values = DbUtil.putAppValues(data);
        mHelper.update("app", values, "op_id=? AND app_id=?",
                opId, appId);
        List<Tile> list = data.getTileList();
        if (list != null && list.size() > 0) {
            int listSize = list.size();
            for (int listIndex = 0; listIndex < listSize; listIndex++) {
                Tile tile = list.get(listIndex);
                updateTile(tile);
            }
        }
    }

    /**
     * Changes only cur_version of one app. A null version returns early, so it never clears the
     * column.
     */
    public void updateAppVersion(String opId, String appId, String version) {
        if (opId == null || appId == null) {
            return;
        }
        if (version == null) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put("cur_version", version);
        mHelper.update("app", values, "op_id=? AND app_id=?",
                opId, appId);
    }

    /**
     * Stores the flag in is_download as an integer: 1 for true, 0 for false.
     */
    public void updateAppDownloadStatus(String opId, String appId,
            boolean isDownload) {
        if (opId == null || appId == null) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put("is_download", isDownload ? 1 : 0);
        mHelper.update("app", values, "op_id=? AND app_id=?",
                opId, appId);
    }

    /**
     * Writes app_path for one app. Any null argument makes the call a no-op.
     */
    public void updateAppPath(String opId, String appId, String savePath) {
        if (opId == null || appId == null || savePath == null) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put("app_path", savePath);
        mHelper.update("app", values, "op_id=? AND app_id=?",
                opId, appId);
    }

    /**
     * Loads every app of the op together with its tiles. Tiles are looked up for each row by that
     * row's own app_id. When an app has no tile rows, findTile returns null and the app keeps
     * whatever tile list DbUtil.parserApp gave it. Returns null, not an empty list, when the op
     * has no apps.
     */
    public List<AppData> findAppData(String opId) {
        if (opId == null) {
            return null;
        }
        Cursor c = mHelper.query("app", null,
                "op_id=?", new String[] { opId }, null);
        // The count check sends an op with no apps to the null return below. The cursor is closed
        // on both paths.
        if (c != null && c.getCount() > 0) {
            List<AppData> list = new ArrayList<AppData>();
            while (c.moveToNext()) {
                AppData data = DbUtil.parserApp(c);
                if (data != null) {
                    String appId = data.getAppId();
                    if (appId != null) {
                        List<Tile> tileList = findTile(opId, appId);
                        if (tileList != null) {
                            data.setTileList(tileList);
                        }
                    }
                    list.add(data);
                }
            }
            c.close();
            return list;
        }
        if (c != null) {
            c.close();
        }
        return null;
    }

    /**
     * Uses only the first matching row. The cursor is closed before the tile lookup, so only one
     * cursor is open at a time. Returns null when no row matches.
     */
    public AppData findAppData(String opId, String appId) {
        if (opId == null || appId == null) {
            return null;
        }
        Cursor c = mHelper.query("app", null,
                "op_id=? AND app_id=?", new String[] { opId, appId },
                null);

        if (c != null) {
            AppData data = null;
            if (c.moveToFirst()) {
                data = DbUtil.parserApp(c);
            }
            c.close();
            if (data != null) {
                List<Tile> list = findTile(opId, appId);
                if (list != null) {
                    data.setTileList(list);
                }
            }
            return data;
        }
        return null;
    }

    /**
     * Checks existence from the app's own op_id and app_id. addAppData relies on this check to
     * choose between update and insert.
     */
    public boolean isAppExist(AppData data) {
        if (data == null) {
            return false;
        }
        String opId = data.getOpId();
        String appId = data.getAppId();
        return isAppExist(opId, appId);
    }

    /**
     * An app exists when the query count is above zero. A null id counts as absent, so addAppData
     * sends such an app down the insert path.
     */
    public boolean isAppExist(String opId, String appId) {
        if (opId == null || appId == null) {
            return false;
        }
        Cursor c = mHelper.query("app", null,
                "op_id=? AND app_id=?", new String[] { opId, appId },
                null);
        if (c != null) {
            if (c.getCount() > 0) {
                c.close();
                return true;
            }
            c.close();
        }
        return false;
    }

    /**
     * Upserts each tile through addTile, which ignores null entries.
     */
    public void addTileList(List<Tile> list) {
        if (list == null || list.size() == 0) {
            return;
        }
        int listSize = list.size();
        for (int index = 0; index < listSize; index++) {
            Tile tile = list.get(index);
            addTile(tile);
        }
    }

    /**
     * Upsert keyed on op_id, app_id and card_id; the tile's getId() fills card_id. A tile with any
     * of those keys null is reported absent and is inserted.
     */
    public void addTile(Tile tile) {
        if (tile == null) {
            return;
        }
        if (isTileExist(tile)) {
            updateTile(tile);
        } else {
            ContentValues values = DbUtil.putTileValues(tile);
            mHelper.insert("tile", values);
        }
    }

    /**
     * Deletes one tile row by its three keys. If any key is null, nothing is deleted.
     */
    public void deleteTile(Tile tile) {
        if (tile != null) {
            String opId = tile.getOpId();
            String appId = tile.getAppId();
            String tileId = tile.getId();
            deleteTile(opId, appId, tileId);
        }
    }

    /**
     * Removes all tile rows of the op, across all its apps. deleteAppData(opId) calls it after
     * removing the app rows.
     */
    public void deleteTile(String opId) {
        if (opId != null) {
            mHelper.delete("tile", "op_id=?", opId);
        }
    }

    /**
     * Removes every tile of one app. deleteAppData(opId, appId) calls it right after deleting the
     * app row.
     */
    public void deleteTile(String opId, String appId) {
        if (opId != null && appId != null) {
            mHelper.delete("tile", "op_id=? AND app_id=?",
                    opId, appId);
        }
    }

    /**
     * The tile id is matched against the card_id column, the same column that updateShowCard and
     * updateShowShortcut use.
     */
    public void deleteTile(String opId, String appId, String tileId) {
        if (opId != null && appId != null && tileId != null) {
            mHelper.delete("tile", "op_id=? AND app_id=? AND card_id=?",
                    opId, appId, tileId);
        }
    }

    /**
     * Overwrites the tile row with every column from DbUtil.putTileValues. Rows that do not match
     * are not created, so updating a tile that has no row changes nothing.
     */
    public void updateTile(Tile tile) {
        if (tile == null) {
            return;
        }
        String opId = tile.getOpId();
        String appId = tile.getAppId();
        String tileId = tile.getId();
        ContentValues values = DbUtil.putTileValues(tile);
        mHelper.update("tile", values, "op_id=? AND app_id=? AND card_id=?",
                opId, appId, tileId);
    }

    // cardId == tileId
    public void updateShowCard(String opId, String cardId, boolean showCard) {
        // Matches on op_id and card_id only. The flag therefore changes on every tile row with
        // that id in the op, whatever its app_id. It is stored as 1 or 0.
        if (opId == null || cardId == null) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put("is_show_card", showCard ? 1 : 0);
        mHelper.update("tile", values, "op_id=? AND card_id=?",
                opId, cardId);
    }
    
    // cardId == tileId
    public void updateShowShortcut(String opId, String cardId, boolean showShortcut) {
        // Uses the same two-key match as updateShowCard, writing 1 or 0 into is_show_shortcut.
        if (opId == null || cardId == null) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put("is_show_shortcut", showShortcut ? 1 : 0);
        mHelper.update("tile", values, "op_id=? AND card_id=?",
                opId, cardId);
    }

    /**
     * Returns null, not an empty list, when no tile matches. Only opId is checked for null here;
     * appId goes into the selection arguments as given.
     */
    public List<Tile> findTile(String opId, String appId) {
        if (opId == null) {
            return null;
        }
        Cursor c = mHelper.query("tile", null,
                "op_id=? AND app_id=?", new String[] { opId, appId }, null);
        if (c != null && c.getCount() > 0) {
            List<Tile> list = new ArrayList<Tile>();
            while (c.moveToNext()) {
                Tile tile = DbUtil.parserTile(c);
                if (tile != null) {
                    list.add(tile);
                }
            }
            c.close();
            return list;
        }
        if (c != null) {
            c.close();
        }
        return null;
    }

    /**
     * Returns null when any key is null or no row matches. If several rows match, the first one is
     * returned.
     */
    public Tile findTile(String opId, String appId, String tileId) {
        if (opId == null || appId == null || tileId == null) {
            return null;
        }
        Cursor c = mHelper.query("tile", null,
                "op_id=? AND app_id=? AND card_id=?",
                new String[] { opId, appId, tileId }, null);

        if (c != null) {
            Tile tile = null;
            if (c.moveToFirst()) {
                tile = DbUtil.parserTile(c);
            }
            c.close();
            return tile;
        }
        return null;
    }

    /**
     * Reads the tile's three keys and defers to the key overload. addTile relies on this check.
     */
    public boolean isTileExist(Tile tile) {
        if (tile == null) {
            return false;
        }
        String opId = tile.getOpId();
        String appId = tile.getAppId();
        String tileId = tile.getId();
        return isTileExist(opId, appId, tileId);
    }

    /**
     * A tile exists when the count is above zero. A null key is reported as absent without running
     * a query.
     */
    public boolean isTileExist(String opId, String appId, String tileId) {
        if (opId == null || appId == null || tileId == null) {
            return false;
        }
        Cursor c = mHelper.query("tile", null,
                "op_id=? AND app_id=? AND card_id=?",
                new String[] { opId, appId, tileId }, null);
        if (c != null) {
            if (c.getCount() > 0) {
                c.close();
                return true;
            }
            c.close();
        }
        return false;
    }

    /**
     * Upserts each card through addCard, which ignores null entries.
     */
    public void addCardList(List<Card> list) {
        if (list == null || list.size() == 0) {
            return;
        }
        int listSize = list.size();
        for (int index = 0; index < listSize; index++) {
            Card card = list.get(index);
            addCard(card);
        }
    }

    public void addCard(Card card) {
        if (card == null) {
            return;
        }
        // An existing card is updated, not replaced. Its stored images and contents are replaced
        // through updateCard by the card's own lists, one row for each entry.
        if (isCardExist(card)) {
            updateCard(card);
        } else {
            // This is a new card: the card row is inserted, then every image and content entry.
            // addCardImage and addCardContent insert without checking for an existing row; only
            // the card row itself is guarded by isCardExist.
            ContentValues values = DbUtil.putCardValues(card);
            mHelper.insert("card", values);
            List<CardImage> cardImageList = card.getCardImageList();
            if (cardImageList != null) {
                addCardImageList(cardImageList);
            }
            List<CardContent> cardContentList = card.getContentList();
            if (cardContentList != null) {
                addCardContentList(cardContentList);
            }
        }
    }

    /**
     * Removes the card row together with its card_image and card_content rows, all matched on the
     * same op_id, app_id and card_id. Shortcut rows are not touched.
     */
    public void deleteCard(Card card) {
        if (card != null) {
            String opId = card.getOpId();
            String appId = card.getAppId();
            String cardId = card.getCardId();
            deleteCard(opId, appId, cardId);
            deleteCardImage(opId, appId, cardId);
            deleteCardContent(opId, appId, cardId);
        }
    }

    /**
     * Clears every card, card image and card content row of the op. Shortcuts are left to
     * deleteShortcut(opId).
     */
    public void deleteCard(String opId) {
        if (opId != null) {
            mHelper.delete("card", "op_id=?", opId);
            deleteCardImage(opId);
            deleteCardContent(opId);
        }
    }
    
    /**
     * Touches only the card table. The (opId, appId) overloads of deleteCardImage and
     * deleteCardContent remove the matching image and content rows.
     */
    public void deleteCardByApp(String opId, String appId) {
        if (opId != null && appId != null) {
            mHelper.delete("card", "op_id=? AND app_id=?", opId, appId);
        }
    }
    

    /**
     * Deletes by op_id and card_id only, through the two-key deleteCard. A card id shared by
     * several apps of the op is therefore removed for all of them, while their image and content
     * rows stay. Null ids are skipped.
     */
    public void deleteCardList(String opId, List<String> cardIdList) {
        if (opId == null || cardIdList == null || cardIdList.size() == 0) {
            return;
        }
        int cardIdListSize = cardIdList.size();
        for (int index = 0; index < cardIdListSize; index++) {
            String cardId = cardIdList.get(index);
            if (cardId != null) {
                deleteCard(opId, cardId);
            }
        }
    }

    /**
     * Deletes only card rows, matching the card id under any app_id of the op.
     */
    public void deleteCard(String opId, String cardId) {
        if (opId != null && cardId != null) {
            mHelper.delete("card", "op_id=? AND card_id=?", opId,
                    cardId);
        }
    }

    /**
     * Exact three-key delete of the card row; deleteCard(Card) pairs it with the image and content
     * deletes.
     */
    public void deleteCard(String opId, String appId, String cardId) {
        if (opId != null && appId != null && cardId != null) {
            mHelper.delete("card", "op_id=? AND app_id=? AND card_id=?",
                    opId, appId, cardId);
        }
    }

    /**
     * Rewrites the card row on its three keys, then replaces its image and content rows through
     * the private list overloads. A null list leaves that child table untouched. An empty list
     * does too, because the list overloads return on empty before deleting anything.
     */
    public void updateCard(Card card) {
        if (card == null) {
            return;
        }
        String opId = card.getOpId();
        String appId = card.getAppId();
        String cardId = card.getCardId();
        ContentValues values = DbUtil.putCardValues(card);
        mHelper.update("card", values,
                "op_id=? AND app_id=? AND card_id=?", opId, appId, cardId);

        List<CardImage> cardImageList = card.getCardImageList();
        if (cardImageList != null) {
            updateCardImage(cardImageList);
        }

        List<CardContent> cardContentList = card.getContentList();
        if (cardContentList != null) {
            updateCardContent(cardContentList);
        }
    }

    /**
     * Stores the rect's six values in the card row's left, top, right, bottom, width and height
     * columns. The match is on op_id and card_id, so every app's card with that id in the op gets
     * the same geometry.
     */
    public void updateCardRect(String opId, String cardId, CardRect rect) {
        if (opId == null || cardId == null || rect == null) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put("left", rect.getLeft());
        values.put("top", rect.getTop());
        values.put("right", rect.getRight());
        values.put("bottom", rect.getBottom());
        values.put("width", rect.getWidth());
        values.put("height", rect.getHeight());
        mHelper.update("card", values, "op_id=? AND card_id=?", opId,
                cardId);
    }

    /**
     * Loads each card of the op and attaches its content and image lists, looked up by the card's
     * own app_id and card_id. Unlike findAppData, the lists are set even when a lookup returns
     * null, so a card without images ends up with a null image list. Rows missing app_id or
     * card_id keep what DbUtil.parserCard set.
     */
    public List<Card> findCard(String opId) {
        if (opId == null) {
            return null;
        }
        Cursor c = mHelper.query("card", null,
                "op_id=?", new String[] { opId }, null);
        if (c != null && c.getCount() > 0) {
            List<Card> list = new ArrayList<Card>();
            while (c.moveToNext()) {
                Card card = DbUtil.parserCard(c);
                if (card != null) {
                    String appId = card.getAppId();
                    String cardId = card.getCardId();
                    if (appId != null && cardId != null) {
                        List<CardContent> cardContentList = findCardContent(
                                opId, appId, cardId);
                        card.setContentList(cardContentList);
                        List<CardImage> cardImageList = findCardImage(opId, appId, cardId);
                        card.setCardImageList(cardImageList);
                    }
                    list.add(card);
                }
            }
            c.close();
            return list;
        }
        if (c != null) {
            c.close();
        }
        return null;
    }

    /**
     * Matches on op_id and card_id and uses the first row; the app_id for the child lookups comes
     * from that stored row. If the stored app_id is null, both child lookups return null and the
     * card's lists are set to null.
     */
    public Card findCard(String opId, String cardId) {
        if (opId == null || cardId == null) {
            return null;
        }
        Cursor c = mHelper.query("card", null,
                "op_id=? AND card_id=?", new String[] { opId, cardId },
                null);

        if (c != null) {
            Card card = null;
            if (c.moveToFirst()) {
                card = DbUtil.parserCard(c);
            }
            c.close();
            if (card != null) {
                String appId = card.getAppId();
                List<CardContent> cardContentList = findCardContent(opId, appId,
                        cardId);
                card.setContentList(cardContentList);
                List<CardImage> cardImageList = findCardImage(opId, appId, cardId);
                card.setCardImageList(cardImageList);
            }
            return card;
        }
        return null;
    }

    /**
     * Exact three-key lookup. The card is parsed and its cursor closed before the content and
     * image queries run.
     */
    public Card findCard(String opId, String appId, String cardId) {
        if (opId == null || appId == null || cardId == null) {
            return null;
        }
        Cursor c = mHelper.query("card", null,
                "op_id=? AND app_id=? AND card_id=?", new String[] { opId,
                        appId, cardId }, null);
        if (c != null) {
            Card card = null;
            if (c.moveToFirst()) {
                card = DbUtil.parserCard(c);
            }
            c.close();
            if (card != null) {
                List<CardContent> cardContentList = findCardContent(opId, appId,
                        cardId);
                card.setContentList(cardContentList);
                List<CardImage> cardImageList = findCardImage(opId, appId, cardId);
                card.setCardImageList(cardImageList);
            }
            return card;
        }
        return null;
    }

    /**
     * Checks the card's three keys, so the same card id under another app counts as a different
     * card. addCard relies on this check.
     */
    public boolean isCardExist(Card card) {
        if (card == null) {
            return false;
        }
        String opId = card.getOpId();
        String appId = card.getAppId();
        String cardId = card.getCardId();
        return isCardExist(opId, appId, cardId);
    }

    /**
     * Two-key form: true when a card with this id exists under any app of the op.
     */
    public boolean isCardExist(String opId, String cardId) {
        if (opId == null || cardId == null) {
            return false;
        }
        Cursor cardCursor = mHelper.query("card", null,
                "op_id=? AND card_id=?", new String[] { opId, cardId },
                null);
        if (cardCursor != null) {
            if (cardCursor.getCount() > 0) {
                cardCursor.close();
                return true;
            }
            cardCursor.close();
        }
        return false;
    }
    
    /**
     * Reads the card table, not the app table. It is true when at least one card row exists for
     * the op and app; isAppExist is the check against the app table.
     */
    public boolean hasAppExist(String opId, String appId) {
        if (opId == null || appId == null) {
            return false;
        }
        Cursor cardCursor = mHelper.query("card", null,
                "op_id=? AND app_id=?", new String[] { opId, appId },
                null);
        if (cardCursor != null) {
            if (cardCursor.getCount() > 0) {
                cardCursor.close();
                return true;
            }
            cardCursor.close();
        }
        return false;
    }

    public boolean isCardExist(String opId, String appId, String cardId) {
        if (opId == null || appId == null || cardId == null) {
            return false;
        }
        Cursor cardCursor = mHelper.query("card", null,
                "op_id=? AND app_id=? AND card_id=?", new String[] { opId,
                        appId, cardId }, null);
        if (cardCursor != null) {
            if (cardCursor.getCount() > 0) {
                cardCursor.close();
                return true;
            }
            cardCursor.close();
        }
        return false;
    }

    /**
     * Inserts each image as given; addCardImage ignores null entries.
     */
    public void addCardImageList(List<CardImage> list) {
        if (list == null || list.size() == 0) {
            return;
        }
        int listSize = list.size();
        for (int index = 0; index < listSize; index++) {
            CardImage image = list.get(index);
            addCardImage(image);
        }
    }

    /**
     * Plain insert with no existence check. The private updateCardImage list overload deletes the
     * card's rows before calling it.
     */
    public void addCardImage(CardImage image) {
        if (image == null) {
            return;
        }
        ContentValues values = DbUtil.putCardImageValues(image);
        mHelper.insert("card_image", values);
    }

    /**
     * Deletes all image rows of the image's card, not only this image's row, because images are
     * matched only by op_id, app_id and card_id.
     */
    public void deleteCardImage(CardImage image) {
        if (image != null) {
            String opId = image.getOpId();
            String appId = image.getAppId();
            String cardId = image.getCardId();
            deleteCardImage(opId, appId, cardId);
        }
    }

    /**
     * Removes all image rows of the op, whatever the app or card; deleteCard(opId) calls it.
     */
    public void deleteCardImage(String opId) {
        if (opId != null) {
            mHelper.delete("card_image", "op_id=?",
                    opId);
        }
    }

    /**
     * Removes the image rows of every card of one app.
     */
    public void deleteCardImage(String opId, String appId) {
        if (opId != null && appId != null) {
            mHelper.delete("card_image",
                    "op_id=? AND app_id=?", opId, appId);
        }
    }

    /**
     * Removes the image rows of one card. deleteCard(Card) and deleteCardImage(CardImage) reach
     * it.
     */
    public void deleteCardImage(String opId, String appId, String cardId) {
        if (opId != null && appId != null && cardId != null) {
            mHelper.delete("card_image",
                    "op_id=? AND app_id=? AND card_id=?", opId, appId, cardId);
        }
    }

    /**
     * The card's image rows are replaced by the list, one row for each entry.
     */
    private void updateCardImage(List<CardImage> list) {
        if (list == null || list.size() == 0) {
            return;
        }
        // The delete uses the first entry's keys, so all entries are expected to belong to that
        // card. Example: a card with 2 stored images that receives a list of 3 ends with exactly
        // those 3 rows, not 5.
        deleteCardImage(list.get(0));
        int listSize = list.size();
        for (int index = 0; index < listSize; index++) {
            CardImage image = list.get(index);
            addCardImage(image);
        }
    }

    /**
     * Matches only on op_id, app_id and card_id, so one call rewrites every card_image row of that
     * card. updateCard passes its list to the list overload, which replaces the rows instead.
     */
    public void updateCardImage(CardImage image) {
        if (image == null) {
            return;
        }
        String opId = image.getOpId();
        String appId = image.getAppId();
        String cardId = image.getCardId();
        ContentValues values = DbUtil.putCardImageValues(image);
        mHelper.update("card_image", values,
                "op_id=? AND app_id=? AND card_id=?", opId, appId, cardId);
    }

    /**
     * Returns null when any key is null or the card has no image rows; otherwise returns every
     * parsed image in cursor order.
     */
    public List<CardImage> findCardImage(String opId, String appId, String cardId) {
        if (opId == null || appId == null || cardId == null) {
            return null;
        }
        Cursor c = mHelper.query("card_image", null,
                "op_id=? AND app_id=? AND card_id=?", new String[] { opId, appId, cardId },
                null);
        if (c != null && c.getCount() > 0) {
            List<CardImage> list = new ArrayList<CardImage>();
            while (c.moveToNext()) {
                CardImage image = DbUtil.parserCardImage(c);
                if (image != null) {
                    list.add(image);
                }
            }
            c.close();
            return list;
        }
        if (c != null) {
            c.close();
        }
        return null;
    }

    /**
     * Inserts each content entry as given; addCardContent ignores null entries.
     */
    public void addCardContentList(List<CardContent> list) {
        if (list == null || list.size() == 0) {
            return;
        }
        int listSize = list.size();
        for (int index = 0; index < listSize; index++) {
            CardContent content = list.get(index);
            addCardContent(content);
        }
    }

    /**
     * Plain insert with no existence check, in the same way as addCardImage.
     */
    public void addCardContent(CardContent content) {
        if (content == null) {
            return;
        }
        ContentValues values = DbUtil.putCardContentValues(content);
        mHelper.insert("card_content", values);
    }

    /**
     * Deletes all content rows of this content's card, since the match uses only op_id, app_id and
     * card_id.
     */
    public void deleteCardContent(CardContent content) {
        if (content != null) {
            String opId = content.getOpId();
            String appId = content.getAppId();
            String cardId = content.getCardId();
            deleteCardContent(opId, appId, cardId);
        }
    }

    /**
     * Removes every content row of the op; deleteCard(opId) calls it.
     */
    public void deleteCardContent(String opId) {
        if (opId != null) {
            mHelper.delete("card_content", "op_id=?",
                    opId);
        }
    }

    /**
     * Removes the content rows of every card of one app.
     */
    public void deleteCardContent(String opId, String appId) {
        if (opId != null && appId != null) {
            mHelper.delete("card_content",
                    "op_id=? AND app_id=?", opId, appId);
        }
    }

    /**
     * Removes the content rows of one card.
     */
    public void deleteCardContent(String opId, String appId, String cardId) {
        if (opId != null && appId != null && cardId != null) {
            mHelper.delete("card_content",
                    "op_id=? AND app_id=? AND card_id=?", opId, appId, cardId);
        }
    }

    /**
     * The card's content rows are replaced by the list, one row for each entry.
     */
    private void updateCardContent(List<CardContent> list) {
        if (list == null || list.size() == 0) {
            return;
        }
        // Clears the card's rows by the first entry's keys, then inserts each entry. Example: 4
        // stored contents and a list of 2 leave exactly 2 rows.
        deleteCardContent(list.get(0));
        int listSize = list.size();
        for (int index = 0; index < listSize; index++) {
            CardContent content = list.get(index);
            addCardContent(content);
        }
    }

    /**
     * Uses the same key as updateCardImage: every card_content row of the card receives this
     * content's values. updateCard passes its list to the list overload, which replaces the rows.
     */
    public void updateCardContent(CardContent content) {
        if (content == null) {
            return;
        }
        String opId = content.getOpId();
        String appId = content.getAppId();
        String cardId = content.getCardId();
        ContentValues values = DbUtil.putCardContentValues(content);
        mHelper.update("card_content", values,
                "op_id=? AND app_id=? AND card_id=?", opId, appId, cardId);
    }

    /**
     * Returns null when any key is null or no content rows exist for the card.
     */
    public List<CardContent> findCardContent(String opId, String appId, String cardId) {
        if (opId == null || appId == null || cardId == null) {
            return null;
        }
        Cursor c = mHelper.query("card_content", null,
                "op_id=? AND app_id=? AND card_id=?", new String[] { opId, appId,
                        cardId }, null);
        if (c != null && c.getCount() > 0) {
            List<CardContent> list = new ArrayList<CardContent>();
            while (c.moveToNext()) {
                CardContent content = DbUtil.parserCardContent(c);
                if (content != null) {
                    list.add(content);
                }
            }
            c.close();
            return list;
        }
        if (c != null) {
            c.close();
        }
        return null;
    }

    /**
     * Upserts each shortcut through addShortcut. Shortcuts reuse the Card model but are stored in
     * their own table.
     */
    public void addShortcutList(List<Card> shortcutList) {
        if (shortcutList == null || shortcutList.size() == 0) {
            return;
        }
        int listSize = shortcutList.size();
        for (int index = 0; index < listSize; index++) {
            Card card = shortcutList.get(index);
            addShortcut(card);
        }
    }

    /**
     * Upsert keyed on op_id, app_id and card_id. The shortcut table is separate from card, so
     * adding a shortcut writes no card, image or content row.
     */
    public void addShortcut(Card shortcut) {
        if (shortcut == null) {
            return;
        }
        if (isShortcutExist(shortcut)) {
            updateShortcut(shortcut);
        } else {
            ContentValues values = DbUtil.putShortcutValues(shortcut);
            mHelper.insert("shortcut", values);
        }
    }

    public void deleteShortcut(Card shortcut) {
        if (shortcut != null) {
            String opId = shortcut.getOpId();
            String appId = shortcut.getAppId();
            String cardId = shortcut.getCardId();
            deleteShortcut(opId, appId, cardId);
        }
    }

    /**
     * Removes every shortcut of the op, across all apps.
     */
    public void deleteShortcut(String opId) {
        if (opId != null) {
            mHelper.delete("shortcut", "op_id=?", opId);
        }
    }
    
    /**
     * Removes the shortcuts of one app within the op.
     */
    public void deleteShortcutByApp(String opId, String appId) {
        if (opId != null && appId != null) {
            mHelper.delete("shortcut",
                    "op_id=? AND app_id=?", opId, appId);
        }
    }

    /**
     * Matches the card id under any app of the op.
     */
    public void deleteShortcut(String opId, String cardId) {
        if (opId != null && cardId != null) {
            mHelper.delete("shortcut", "op_id=? AND card_id=?", opId,
                    cardId);
        }
    }

    /**
     * Deletes the op's shortcut at a position. The index is bound as its decimal string; for
     * example, 3 becomes the argument 3 in text form.
     */
    public void deleteShortcut(String opId, int index) {
        if (opId != null) {
            mHelper.delete("shortcut", "op_id=? AND shortcut_index=?",
                    opId, String.valueOf(index));
        }
    }

    /**
     * Deletes each listed card id's shortcut under any app of the op. Null ids are ignored by the
     * two-key delete's own check.
     */
    public void deleteShortcutList(String opId, List<String> cardList) {
        if (opId == null || cardList == null || cardList.size() == 0) {
            return;
        }
        int cardListSize = cardList.size();
        for (int index = 0; index < cardListSize; index++) {
            String cardId = cardList.get(index);
            deleteShortcut(opId, cardId);
        }
    }

    public void deleteShortcut(String opId, String appId, String cardId) {
        if (opId != null && appId != null && cardId != null) {
            mHelper.delete("shortcut", "op_id=? AND app_id=? AND card_id=?",
                    opId, appId, cardId);
        }
    }

    /**
     * Sets the position for every shortcut row with that card id in the op. A negative index is
     * rejected and nothing changes.
     */
    public void updateShortcutIndex(String opId, String cardId, int index) {
        if (opId == null || cardId == null || index < 0) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put("shortcut_index", index);
        mHelper.update("shortcut", values, "op_id=? AND card_id=?",
                opId, cardId);
    }

    /**
     * Three-key form. Unlike the two-key overload, it stores any index, including a negative one.
     */
    public void updateShortcutIndex(String opId, String appId, String cardId,
            int index) {
        if (opId == null || appId == null || cardId == null) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put("shortcut_index", index);
        mHelper.update("shortcut", values,
                "op_id=? AND app_id=? AND card_id=?", opId, appId, cardId);
    }

    /**
     * Overwrites the shortcut row with every column from DbUtil.putShortcutValues. A shortcut
     * without a row is not created.
     */
    public void updateShortcut(Card shortcut) {
        if (shortcut == null) {
            return;
        }
        String opId = shortcut.getOpId();
        String appId = shortcut.getAppId();
        String cardId = shortcut.getCardId();
        ContentValues values = DbUtil.putShortcutValues(shortcut);
        mHelper.update("shortcut", values,
                "op_id=? AND app_id=? AND card_id=?", opId, appId, cardId);
    }

    /**
     * Returns all shortcuts of the op, or null when there are none.
     */
    public List<Card> findShortcut(String opId) {
        if (opId == null) {
            return null;
        }
        Cursor c = mHelper.query("shortcut", null,
                "op_id=?", new String[] { opId }, null);
        if (c != null && c.getCount() > 0) {
            List<Card> list = new ArrayList<Card>();
            while (c.moveToNext()) {
                Card card = DbUtil.parserShortcut(c);
                if (card != null) {
                    list.add(card);
                }
            }
            c.close();
            return list;
        }
        if (c != null) {
            c.close();
        }
        return null;
    }
    
    /**
     * Returns the app's shortcuts within the op, or null when there are none or an id is null.
     */
    public List<Card> findShortcutByApp(String opId, String appId) {
        if (opId == null || appId == null) {
            return null;
        }
        Cursor c = mHelper.query("shortcut", null,
                "op_id=? AND app_id=?", new String[] { opId, appId }, null);
        if (c != null && c.getCount() > 0) {
            List<Card> list = new ArrayList<Card>();
            while (c.moveToNext()) {
                Card card = DbUtil.parserShortcut(c);
                if (card != null) {
                    list.add(card);
                }
            }
            c.close();
            return list;
        }
        if (c != null) {
            c.close();
        }
        return null;
    }

    /**
     * Returns the first shortcut with this card id under any app of the op, or null.
     */
    public Card findShortcut(String opId, String cardId) {
        if (opId == null || cardId == null) {
            return null;
        }
        Cursor c = mHelper.query("shortcut", null,
                "op_id=? AND card_id=?", new String[] { opId, cardId },
                null);

        if (c != null) {
            Card card = null;
            if (c.moveToFirst()) {
                card = DbUtil.parserShortcut(c);
            }
            c.close();
            return card;
        }
        return null;
    }

    /**
     * Looks up the shortcut at a position. A negative index returns null without running a query;
     * index 2 is matched as the text 2 in shortcut_index.
     */
    public Card findShortcut(String opId, int index) {
        if (opId == null || index < 0) {
            return null;
        }
        Cursor c = mHelper.query("shortcut", null,
                "op_id=? AND shortcut_index=?", new String[] { opId,
                        String.valueOf(index) }, null);

        if (c != null) {
            Card card = null;
            if (c.moveToFirst()) {
                card = DbUtil.parserShortcut(c);
            }
            c.close();
            return card;
        }
        return null;
    }

    /**
     * Exact three-key lookup that returns the first matching shortcut or null.
     */
    public Card findShortcut(String opId, String appId, String cardId) {
        if (opId == null || appId == null || cardId == null) {
            return null;
        }
        Cursor c = mHelper.query("shortcut", null,
                "op_id=? AND app_id=? AND card_id=?", new String[] { opId,
                        appId, cardId }, null);

        if (c != null) {
            Card card = null;
            if (c.moveToFirst()) {
                card = DbUtil.parserShortcut(c);
            }
            c.close();
            return card;
        }
        return null;
    }

    /**
     * Checks the shortcut's three keys; addShortcut uses this to choose between update and insert.
     */
    public boolean isShortcutExist(Card shortcut) {
        if (shortcut == null) {
            return false;
        }
        String opId = shortcut.getOpId();
        String appId = shortcut.getAppId();
        String cardId = shortcut.getCardId();
        return isShortcutExist(opId, appId, cardId);
    }

    /**
     * Two-key form: true when the card id has a shortcut under any app of the op.
     */
    public boolean isShortcutExist(String opId, String cardId) {
        if (opId == null || cardId == null) {
            return false;
        }
        Cursor cardCursor = mHelper.query("shortcut", null,
                "op_id=? AND card_id=?", new String[] { opId, cardId },
                null);
        if (cardCursor != null) {
            if (cardCursor.getCount() > 0) {
                cardCursor.close();
                return true;
            }
            cardCursor.close();
        }
        return false;
    }

    /**
     * A shortcut exists when the count is above zero. A null key is reported as absent without
     * running a query.
     */
    public boolean isShortcutExist(String opId, String appId, String cardId) {
        if (opId == null || appId == null || cardId == null) {
            return false;
        }
        Cursor cardCursor = mHelper.query("shortcut", null,
                "op_id=? AND app_id=? AND card_id=?", new String[] { opId,
                        appId, cardId }, null);
        if (cardCursor != null) {
            if (cardCursor.getCount() > 0) {
                cardCursor.close();
                return true;
            }
            cardCursor.close();
        }
        return false;
    }

}
