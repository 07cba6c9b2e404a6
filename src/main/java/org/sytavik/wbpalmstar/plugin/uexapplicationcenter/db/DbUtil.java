/*
 * Converts between the model objects and database rows in both directions. Each put method builds
 * ContentValues for one table from a model object, and each parser method builds a model object
 * from the current row of a Cursor. Both sides use the DbKey column names, so a value written by a
 * put method comes back through the matching parser. Boolean fields are stored as 1 or 0 and read
 * back as true only when the stored integer is 1. Every method returns null when given null, so
 * callers must check the result before handing it to DbHelper.
 */
package org.sytavik.wbpalmstar.plugin.uexapplicationcenter.db;

import android.content.ContentValues;
import android.database.Cursor;

import org.sytavik.wbpalmstar.plugin.uexapplicationcenter.model.AppData;
import org.sytavik.wbpalmstar.plugin.uexapplicationcenter.model.Card;
import org.sytavik.wbpalmstar.plugin.uexapplicationcenter.model.CardContent;
import org.sytavik.wbpalmstar.plugin.uexapplicationcenter.model.CardImage;
import org.sytavik.wbpalmstar.plugin.uexapplicationcenter.model.CardRect;
import org.sytavik.wbpalmstar.plugin.uexapplicationcenter.model.Tile;

public class DbUtil {

    /**
     * Maps an AppData to every app table column except _id, which SQLite assigns. getName goes to
     * app_name and isDownlad to is_download; for example, an app with isApplyDefault true and
     * isDownlad false yields app_default 1 and is_download 0.
     */
    public static ContentValues putAppValues(AppData app) {

        ContentValues values = null;
        if (app != null) {
            values = new ContentValues();

            // op_id and app_id are not null in the schema, so a null getOpId or getAppId makes the
            // insert fail and DbHelper.insert return -1.
            values.put(DbKey.KEY_OP_ID, app.getOpId());

            values.put(DbKey.KEY_APP_ID, app.getAppId());

            values.put(DbKey.KEY_APP_KEY, app.getAppKey());

            values.put(DbKey.KEY_APP_CATEGORY, app.getAppCategory());

            values.put(DbKey.KEY_APP_NAME, app.getName());

            values.put(DbKey.KEY_APP_TYPE, app.getAppType());

            values.put(DbKey.KEY_APP_DEFAULT, app.isApplyDefault() ? 1 : 0);

            values.put(DbKey.KEY_CUR_VERSION, app.getCurVersion());

            values.put(DbKey.KEY_PKG_NAME, app.getPkgName());

            values.put(DbKey.KEY_PKG_URL, app.getPkgUrl());

            values.put(DbKey.KEY_IS_DOWNLOAD, app.isDownlad() ? 1 : 0);

            values.put(DbKey.KEY_APP_PATH, app.getAppPath());

        }

        return values;

    }

    /**
     * Maps a Tile to the tile table. The tile's getId is stored as card_id and getTilesname as
     * card_name; both are not-null columns, so a tile lacking either is rejected on insert.
     */
    public static ContentValues putTileValues(Tile tile) {

        ContentValues values = null;
        if (tile != null) {
            values = new ContentValues();

            values.put(DbKey.KEY_OP_ID, tile.getOpId());

            values.put(DbKey.KEY_APP_ID, tile.getAppId());

            values.put(DbKey.KEY_CARD_ID, tile.getId());

            values.put(DbKey.KEY_CARD_NAME, tile.getTilesname());

            values.put(DbKey.KEY_CARD_DESC, tile.getTilesDesc());

            values.put(DbKey.KEY_CARD_TEMPLATE, tile.getTemplate());

            values.put(DbKey.KEY_CARD_UI_STYLE, tile.getUiStyle());

            values.put(DbKey.KEY_CARD_ICON, tile.getIcon());

            values.put(DbKey.KEY_START_PAGE, tile.getStartPage());

            values.put(DbKey.KEY_CARD_TAB_URL, tile.getTabUrl());

            // The three display flags are written as 1 for true and 0 for false, and parserTile
            // reverses this.
            values.put(DbKey.KEY_CARD_DEFAULT_SHOW, tile.isDefaultTab() ? 1 : 0);

            values.put(DbKey.KEY_IS_SHOW_CARD, tile.isShowCard() ? 1 : 0);

            values.put(DbKey.KEY_IS_SHOW_SHORTCUT, tile.isShowShortcut() ? 1
                    : 0);

        }

        return values;

    }

    /**
     * Maps a Card to the card table, including card_index and the status flag. card_index is
     * written as given, so the schema default of -1 applies only to rows inserted some other way.
     */
    public static ContentValues putCardValues(Card card) {
        ContentValues values = null;
        if (card != null) {
            values = new ContentValues();

            values.put(DbKey.KEY_OP_ID, card.getOpId());

            values.put(DbKey.KEY_APP_ID, card.getAppId());

            values.put(DbKey.KEY_CARD_ID, card.getCardId());

            values.put(DbKey.KEY_CARD_NAME, card.getCardName());

            values.put(DbKey.KEY_CARD_ICON, card.getIcon());

            values.put(DbKey.KEY_CARD_TEMPLATE, card.getTemplate());

            values.put(DbKey.KEY_CARD_UI_STYLE, card.getUiStyle());

            values.put(DbKey.KEY_CARD_NOTICE, card.getNotice());

            values.put(DbKey.KEY_START_PAGE, card.getStartPage());

            values.put(DbKey.KEY_CARD_TAB_URL, card.getTabUrl());

            values.put(DbKey.KEY_CARD_STATUS, card.getStatus() ? 1 : 0);

            values.put(DbKey.KEY_CARD_INDEX, card.getCardIndex());
            
            CardRect cardRect = card.getCardRect();
            
            // When the card has no CardRect, the six geometry columns are left out. An insert then
            // stores NULL for them, and an update leaves their current values unchanged.
            if(cardRect!=null){
                values.put(DbKey.KEY_LEFT, cardRect.getLeft());
                
                values.put(DbKey.KEY_TOP, cardRect.getTop());
                
                values.put(DbKey.KEY_RIGHT, cardRect.getRight());
                
                values.put(DbKey.KEY_BOTTOM, cardRect.getBottom());
                
                values.put(DbKey.KEY_WIDTH, cardRect.getWidth());
                
                values.put(DbKey.KEY_HEIGHT, cardRect.getHeight());
            }
            
            
        }

        return values;

    }

    /**
     * Each call yields values for one card_image row, which is linked to its card only through the
     * op_id, app_id and card_id values; the table has no foreign key.
     */
    public static ContentValues putCardImageValues(CardImage cardImage) {
        ContentValues values = null;
        if(cardImage!=null){
            values = new ContentValues();
            values.put(DbKey.KEY_OP_ID, cardImage.getOpId());

            values.put(DbKey.KEY_APP_ID, cardImage.getAppId());

            values.put(DbKey.KEY_CARD_ID, cardImage.getCardId());

            values.put(DbKey.KEY_CARD_IMAGE_TITLE, cardImage.getImageTitle());

            values.put(DbKey.KEY_CARD_IMAGE_SRC, cardImage.getImageSrc());
            
            values.put(DbKey.KEY_CARD_IMAGE_LINK, cardImage.getImageLink());
        }
        
        
        return values;
    }

    /**
     * Maps a CardContent to the card_content table, storing the content text whole in one column.
     */
    public static ContentValues putCardContentValues(CardContent cardContent) {
        ContentValues values = null;
        if(cardContent!=null){
            values = new ContentValues();
            
            values.put(DbKey.KEY_OP_ID, cardContent.getOpId());
            
            values.put(DbKey.KEY_APP_ID, cardContent.getAppId());
            
            values.put(DbKey.KEY_CARD_ID, cardContent.getCardId());
            
            values.put(DbKey.KEY_CARD_CONTENT, cardContent.getContent());
            
        }
        
        return values;
    }

    /**
     * Maps a Card to the shortcut table instead of the card table. It writes shortcutIndex and the
     * shortcut_fixed flag and leaves out template, uiStyle, cardIndex and the CardRect, for which
     * that table has no columns. The same Card can therefore be saved through both putCardValues
     * and this method into two different tables.
     */
    public static ContentValues putShortcutValues(Card card) {
        ContentValues values = null;
        if (card != null) {
            values = new ContentValues();
            
            values.put(DbKey.KEY_OP_ID, card.getOpId());
            
            values.put(DbKey.KEY_APP_ID, card.getAppId());
            
            values.put(DbKey.KEY_CARD_ID, card.getCardId());
            
            values.put(DbKey.KEY_CARD_NAME, card.getCardName());
            
            values.put(DbKey.KEY_CARD_ICON, card.getIcon());
            
            values.put(DbKey.KEY_CARD_NOTICE, card.getNotice());
            
            values.put(DbKey.KEY_START_PAGE, card.getStartPage());
            
            values.put(DbKey.KEY_CARD_TAB_URL, card.getTabUrl());
            
            values.put(DbKey.KEY_CARD_STATUS, card.getStatus() ? 1 : 0);
            
            values.put(DbKey.KEY_SHORTCUT_INDEX, card.getShortcutIndex());
            
            values.put(DbKey.KEY_SHORTCUT_FIXED, card.isShortcutFixed() ? 1:0);
            
            
        }
        
        return values;
    }
    
    
    
    
    /**
     * Reads the row the cursor is currently positioned on, so the caller must move it to a row
     * first. Each column is found by name with getColumnIndex, which returns -1 for a column
     * missing from the query's projection. Reading index -1 fails, so the query must select every
     * column read here, for example by passing null columns to DbHelper.query.
     */
    public static AppData parserApp(Cursor cursor) {

        AppData app = null;

        if (cursor != null) {

            app = new AppData();
            
            app.setOpId(cursor.getString(cursor.getColumnIndex(DbKey.KEY_OP_ID)));

            app.setAppId(cursor.getString(cursor.getColumnIndex(DbKey.KEY_APP_ID)));

            app.setName(cursor.getString(cursor.getColumnIndex(DbKey.KEY_APP_NAME)));

            app.setAppKey(cursor.getString(cursor.getColumnIndex(DbKey.KEY_APP_KEY)));

            app.setAppCategory(cursor.getString(cursor.getColumnIndex(DbKey.KEY_APP_CATEGORY)));

            app.setAppType(cursor.getString(cursor.getColumnIndex(DbKey.KEY_APP_TYPE)));

            // Only a stored 1 reads as true; 0, 2 or any other integer gives false.
            app.setApplyDefault(cursor.getInt(cursor.getColumnIndex(DbKey.KEY_APP_DEFAULT)) == 1 ? true
                    : false);

            app.setCurVersion(cursor.getString(cursor.getColumnIndex(DbKey.KEY_CUR_VERSION)));

            app.setPkgName(cursor.getString(cursor.getColumnIndex(DbKey.KEY_PKG_NAME)));

            app.setPkgUrl(cursor.getString(cursor.getColumnIndex(DbKey.KEY_PKG_URL)));

            app.setDownlad(cursor.getInt(cursor.getColumnIndex(DbKey.KEY_IS_DOWNLOAD)) == 1 ? true
                    : false);

            app.setAppPath(cursor.getString(cursor.getColumnIndex(DbKey.KEY_APP_PATH)));

        }

        return app;

    }

    /**
     * Reverses putTileValues: card_id goes back into setId and card_name into setTilesname. The
     * same cursor rules as in parserApp apply.
     */
    public static Tile parserTile(Cursor cursor) {
        Tile tile = null;
        if (cursor != null) {
            tile = new Tile();

            tile.setOpId(cursor.getString(cursor.getColumnIndex(DbKey.KEY_OP_ID)));

            tile.setAppId(cursor.getString(cursor.getColumnIndex(DbKey.KEY_APP_ID)));

            tile.setId(cursor.getString(cursor.getColumnIndex(DbKey.KEY_CARD_ID)));

            tile.setTilesname(cursor.getString(cursor.getColumnIndex(DbKey.KEY_CARD_NAME)));

            tile.setTilesDesc(cursor.getString(cursor.getColumnIndex(DbKey.KEY_CARD_DESC)));

            tile.setTemplate(cursor.getInt(cursor.getColumnIndex(DbKey.KEY_CARD_TEMPLATE)));

            tile.setUiStyle(cursor.getInt(cursor.getColumnIndex(DbKey.KEY_CARD_UI_STYLE)));

            tile.setIcon(cursor.getString(cursor.getColumnIndex(DbKey.KEY_CARD_ICON)));

            tile.setStartPage(cursor.getString(cursor.getColumnIndex(DbKey.KEY_START_PAGE)));

            tile.setTabUrl(cursor.getString(cursor.getColumnIndex(DbKey.KEY_CARD_TAB_URL)));

            tile.setDefaultTab(cursor.getInt(cursor.getColumnIndex(DbKey.KEY_CARD_DEFAULT_SHOW)) ==1? true:false);

            tile.setShowCard(cursor.getInt(cursor.getColumnIndex(DbKey.KEY_IS_SHOW_CARD)) ==1? true:false);

            tile.setShowShortcut(cursor.getInt(cursor.getColumnIndex(DbKey.KEY_IS_SHOW_SHORTCUT)) ==1? true:false);

        }

        return tile;

    }
    
    
    /**
     * Reads a card row and always attaches a new CardRect, even when the geometry columns were
     * stored as NULL because the card had no rect. Those fields then take whatever getInt returns
     * for NULL instead of staying absent.
     */
    public static Card parserCard(Cursor cursor){
        Card card = null;
        if(cursor!=null){
            card = new Card();
            
            card.setOpId(cursor.getString(cursor.getColumnIndex(DbKey.KEY_OP_ID)));
            
            card.setAppId(cursor.getString(cursor.getColumnIndex(DbKey.KEY_APP_ID)));
            
            card.setCardId(cursor.getString(cursor.getColumnIndex(DbKey.KEY_CARD_ID)));
            
            card.setCardName(cursor.getString(cursor.getColumnIndex(DbKey.KEY_CARD_NAME)));
            
            card.setIcon(cursor.getString(cursor.getColumnIndex(DbKey.KEY_CARD_ICON)));
            
            card.setTemplate(cursor.getInt(cursor.getColumnIndex(DbKey.KEY_CARD_TEMPLATE)));
            
            card.setUiStyle(cursor.getInt(cursor.getColumnIndex(DbKey.KEY_CARD_UI_STYLE)));
            
            card.setNotice(cursor.getInt(cursor.getColumnIndex(DbKey.KEY_CARD_NOTICE)));
            
            // Read as stored; a row that took the schema default reads -1.
            card.setCardIndex(cursor.getInt(cursor.getColumnIndex(DbKey.KEY_CARD_INDEX)));
            
            card.setStartPage(cursor.getString(cursor.getColumnIndex(DbKey.KEY_START_PAGE)));
            
            card.setTabUrl(cursor.getString(cursor.getColumnIndex(DbKey.KEY_CARD_TAB_URL)));
            
            card.setStatus(cursor.getInt(cursor.getColumnIndex(DbKey.KEY_CARD_STATUS)) == 1?true:false);
            
            CardRect cardRect = new CardRect();
            
            cardRect.setLeft(cursor.getInt(cursor.getColumnIndex(DbKey.KEY_LEFT)));
            
            cardRect.setTop(cursor.getInt(cursor.getColumnIndex(DbKey.KEY_TOP)));
            
            cardRect.setRight(cursor.getInt(cursor.getColumnIndex(DbKey.KEY_RIGHT)));
            
            cardRect.setBottom(cursor.getInt(cursor.getColumnIndex(DbKey.KEY_BOTTOM)));
            
            cardRect.setWidth(cursor.getInt(cursor.getColumnIndex(DbKey.KEY_WIDTH)));
            
            cardRect.setHeight(cursor.getInt(cursor.getColumnIndex(DbKey.KEY_HEIGHT)));
            
            card.setCardRect(cardRect);
        }
        
        return card;
    }
    
    /**
     * Builds one CardImage from the current row; to read all images of a card, the caller iterates
     * the cursor and calls this once per row.
     */
    public static CardImage parserCardImage(Cursor cursor){
        CardImage cardImage = null;
        
        if(cursor!=null){
            cardImage = new CardImage();
            
            cardImage.setOpId(cursor.getString(cursor.getColumnIndex(DbKey.KEY_OP_ID)));
            
            cardImage.setAppId(cursor.getString(cursor.getColumnIndex(DbKey.KEY_APP_ID)));
            
            cardImage.setCardId(cursor.getString(cursor.getColumnIndex(DbKey.KEY_CARD_ID)));
            
            cardImage.setImageTitle(cursor.getString(cursor.getColumnIndex(DbKey.KEY_CARD_IMAGE_TITLE)));
            
            cardImage.setImageSrc(cursor.getString(cursor.getColumnIndex(DbKey.KEY_CARD_IMAGE_SRC)));
            
            cardImage.setImageLink(cursor.getString(cursor.getColumnIndex(DbKey.KEY_CARD_IMAGE_LINK)));
            
        }
        
        
        return cardImage;
    }
    
    /**
     * Builds a CardContent from the current row; a row written by putCardContentValues reads back
     * with the same four values.
     */
    public static CardContent parserCardContent(Cursor cursor){
        
        CardContent cardContent = null;
        if(cursor!=null){
            cardContent = new CardContent();
            
            cardContent.setOpId(cursor.getString(cursor.getColumnIndex(DbKey.KEY_OP_ID)));
            
            cardContent.setAppId(cursor.getString(cursor.getColumnIndex(DbKey.KEY_APP_ID)));
            
            cardContent.setCardId(cursor.getString(cursor.getColumnIndex(DbKey.KEY_CARD_ID)));
            
            cardContent.setContent(cursor.getString(cursor.getColumnIndex(DbKey.KEY_CARD_CONTENT)));
            
        }
        
        return cardContent;
    }
    
    /**
     * Reads a shortcut row into a Card, as the counterpart of putShortcutValues. Template,
     * uiStyle, cardIndex and the CardRect are not set here, so they keep whatever a new Card
     * holds.
     */
    public static Card parserShortcut(Cursor cursor) {
        Card card = null;
        if (cursor != null) {

            card = new Card();

            card.setOpId(cursor.getString(cursor.getColumnIndex(DbKey.KEY_OP_ID)));

            card.setAppId(cursor.getString(cursor.getColumnIndex(DbKey.KEY_APP_ID)));

            card.setCardId(cursor.getString(cursor.getColumnIndex(DbKey.KEY_CARD_ID)));

            card.setCardName(cursor.getString(cursor.getColumnIndex(DbKey.KEY_CARD_NAME)));

            card.setIcon(cursor.getString(cursor.getColumnIndex(DbKey.KEY_CARD_ICON)));

            card.setNotice(cursor.getInt(cursor.getColumnIndex(DbKey.KEY_CARD_NOTICE)));

            card.setStartPage(cursor.getString(cursor.getColumnIndex(DbKey.KEY_START_PAGE)));

            card.setTabUrl(cursor.getString(cursor.getColumnIndex(DbKey.KEY_CARD_TAB_URL)));

            card.setStatus(cursor.getInt(cursor.getColumnIndex(DbKey.KEY_CARD_STATUS)) == 1 ? true : false);

            card.setShortcutIndex(cursor.getInt(cursor.getColumnIndex(DbKey.KEY_SHORTCUT_INDEX)));

            // A stored 1 gives true and any other value gives false, as for status above.
            card.setShortcutFixed(cursor.getInt(cursor.getColumnIndex(DbKey.KEY_SHORTCUT_FIXED)) == 1 ? true : false);

        }
        return card;
    }

}
