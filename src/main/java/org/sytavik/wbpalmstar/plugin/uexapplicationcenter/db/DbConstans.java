/*
 * Holds the SQLite schema for the application-center database as string constants: the file name,
 * the schema version and, for each of six tables (app, tile, card, card_image, card_content,
 * shortcut), a create and a drop statement. DbHelper runs every create statement in onCreate, and
 * in onUpgrade it runs every drop statement followed by the creates. Column names here must match
 * the DbKey constants, which DbUtil uses to write and read rows.
 */
package org.sytavik.wbpalmstar.plugin.uexapplicationcenter.db;

public class DbConstans {

	public static final String DB_NAME_APP_CENTER = "appCenter.db";

	/**
	 * DbHelper's two-argument constructor passes this to SQLiteOpenHelper; raising it makes
	 * onUpgrade drop and rebuild all six tables, losing every stored row.
	 */
	public static final int TABLE_VERSION = 1;

	public static final String TABLE_NAME_APP = "app";

	/**
	 * Because _id is an integer primary key, SQLite fills it when an insert leaves it out, as
	 * every DbUtil mapper does. Flag columns such as app_default and is_download hold 1 or 0.
	 */
	public static final String CREATE_TABLE_APP_SQL = "create table if not exists "
			+ TABLE_NAME_APP
			+ "(_id integer primary key,"
			+ "op_id text not null,"
			+ "app_id text not null,"
			+ "app_key text not null,"
			+ "app_category text,"
			+ "app_name text,"
			+ "app_type text,"
			+ "app_default integer,"
			+ "cur_version text,"
			+ "pkg_name text," + "pkg_url text," + "is_download integer,"+"app_path text" + ")";

	public static final String DROP_TABLE_APP_SQL = "drop table if exists "
			+ TABLE_NAME_APP;

	public static final String TABLE_NAME_TILE = "tile";
	public static final String CREATE_TABLE_TILE_SQL = "create table if not exists "
			+ TABLE_NAME_TILE
			+ "(_id integer primary key,"
			+ "op_id text not null,"
			+ "app_id text not null,"
			+ "card_id text not null,"
			+ "card_name text not null,"
			+ "card_desc text,"
			+ "template integer,"
			+ "ui_style integer,"
			+ "card_icon text,"
			+ "start_page text,"
			+ "tab_url text,"
			+ "default_show integer,"
			+ "is_show_card integer,"
			+ "is_show_shortcut integer" + ")";
	public static final String DROP_TABLE_TILE_SQL = "drop table if exists "
			+ TABLE_NAME_TILE;

	public static final String TABLE_NAME_CARD = "card";
	/**
	 * Only rows inserted without card_index get -1, and putCardValues always supplies it. The six
	 * geometry columns are filled only when the card has a CardRect.
	 */
	public static final String CREATE_TABLE_CARD_SQL = "create table if not exists "
			+ TABLE_NAME_CARD
			+ "(_id integer primary key,"
			+ "op_id text not null,"
			+ "app_id text not null,"
			+ "card_id text not null,"
			+ "card_name text not null,"
			+ "card_icon text,"
			+ "template integer,"
			+ "ui_style integer,"
			+ "card_notice integer,"
			+ "card_index integer default -1,"
			+ "left integer,"
			+ "top integer,"
			+ "right integer,"
			+ "bottom integer,"
			+ "width integer,"
			+ "height integer,"
			+ "start_page text,"
			+ "tab_url text,"
			+ "card_status integer" + ")";
	public static final String DROP_TABLE_CARD_SQL = "drop table if exists "
			+ TABLE_NAME_CARD;
	
	
	public static final String TABLE_NAME_CARD_IMAGE = "card_image";
	public static final String CREATE_TABLE_CARD_IMAGE_SQL = "create table if not exists "
			+ TABLE_NAME_CARD_IMAGE
			+ "(_id integer primary key,"
			+ "op_id text not null,"
			+ "app_id text not null,"
			+ "card_id text not null,"
			+ "image_title text,"
			+ "image_src text,"
			+ "image_link text" + ")";
	public static final String DROP_TABLE_CARD_IMAGE_SQL = "drop table if exists "
			+ TABLE_NAME_CARD_IMAGE;
	
	public static final String TABLE_NAME_CARD_CONTENT = "card_content";
	public static final String CREATE_TABLE_CARD_CONTENT_SQL = "create table if not exists "
			+ TABLE_NAME_CARD_CONTENT
			+ "(_id integer primary key,"
			+ "op_id text not null,"
			+ "app_id text not null,"
			+ "card_id text not null,"
			+ "card_content text" + ")";
	public static final String DROP_TABLE_CARD_CONTENT_SQL = "drop table if exists "
			+ TABLE_NAME_CARD_CONTENT;
	
	
	public static final String TABLE_NAME_SHORTCUT = "shortcut";
	/**
	 * Shares most columns with card but adds shortcut_index and shortcut_fixed, and it has no
	 * template, style or geometry columns; putShortcutValues and parserShortcut map a Card to it.
	 */
	public static final String CREATE_TABLE_SHORTCUT_SQL = "create table if not exists "
			+ TABLE_NAME_SHORTCUT
			+ "(_id integer primary key,"
			+ "op_id text not null,"
			+ "app_id text not null,"
			+ "card_id text not null,"
			+ "card_name text not null,"
			+ "card_icon text,"
			+ "card_notice integer,"
			+ "shortcut_index integer,"
			+ "start_page text,"
			+ "tab_url text,"
			+ "card_status integer,"
			+ "shortcut_fixed integer" + ")";
	public static final String DROP_TABLE_SHORTCUT_SQL = "drop table if exists "
		+ TABLE_NAME_SHORTCUT;
}
