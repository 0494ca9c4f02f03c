/*
 * Exposes eight SQLite tables in toyota.db through Android's ContentProvider interface, addressed
 * by content URIs under the authority cl.fusiona.toyota. A nested SQLiteOpenHelper creates the
 * tables on first open and drops and recreates them when the version changes. A static UriMatcher
 * maps each URI to an odd code for a whole table or an even code for one row keyed by a numeric
 * last segment. Each data method switches on that code to pick the table and key column. All data
 * methods use the toyotaDB field, which only openDatabase sets, so openDatabase must run first.
 */
package cl.fusiona.toyota.database;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

public class DBHelper extends ContentProvider {
	
	/**
	 * Returns the schema version the helper is opened with. Raising DATABASE_VERSION makes an
	 * existing database file with a lower stored version go through onUpgrade, which wipes it.
	 */
	public static int getdataBaseVersion() {
		return DATABASE_VERSION;
	}
	
	/**
	 * Creates and versions the database file. The framework calls onCreate when the file has no
	 * schema yet, and onUpgrade when the stored version is lower than the one given to the
	 * constructor. Each CREATE statement builds its column list from the outer key constants, so
	 * renaming a key also renames the column in newly created databases. Most ids are plain
	 * INTEGER PRIMARY KEY columns that callers may supply; emails, telefonos and historial use
	 * AUTOINCREMENT ids that SQLite assigns.
	 */
	private static class BhpDatabaseHelper extends SQLiteOpenHelper {

		// Database creation SQL statement concesionarios
		private static final String DATABASE_CREATE1 = 		
		 "create table " + DATABASE_CONCESIONARIOS_TABLE + " ("+  Concesionarios.KEY_IDCONCESIONARIO	+ " INTEGER PRIMARY KEY UNIQUE, " 	
				 + Concesionarios.KEY_DIRECCION 		+" VARCHAR(100), " 
				 + Concesionarios.KEY_NOMBRE 			+" VARCHAR(100), " 
				 + Concesionarios.KEY_FOTO	 			+" VARCHAR(100), "
				 + Concesionarios.KEY_FECHA_INGRESO 		+" VARCHAR(100), "
				 + Concesionarios.KEY_VIGENTE			+" VARCHAR(100), "
				 + Concesionarios.KEY_LATITUD			+" VARCHAR(100), "
				 + Concesionarios.KEY_LONGITUD			+" VARCHAR(100), "
				 + Concesionarios.KEY_EMPRESA			+" VARCHAR(100), "
				 + Concesionarios.KEY_EMPRESA_ID		+" INTEGER, "
				 + Concesionarios.KEY_URL				+" VARCHAR(100), "
				 + Concesionarios.KEY_COMUNA			+" VARCHAR(100), "
				 + Concesionarios.KEY_IDCOMUNA			+" INTEGER, "
				 + Concesionarios.KEY_CIUDAD			+" VARCHAR(100), "
				 + Concesionarios.KEY_IDCIUDAD			+" INTEGER, "
				 + Concesionarios.KEY_REGION			+" VARCHAR(100), "
				 + Concesionarios.KEY_IDREGION			+" INTEGER, "
				 + Concesionarios.KEY_SERVICIOS			+" VARCHAR(100), "
				 + Concesionarios.KEY_GALERIA			+" VARCHAR(300));";
		
		
		// Database creation SQL statement servicios
		private static final String DATABASE_CREATE2 = 		
		"create table " + DATABASE_SERVICIOS_TABLE + " ("+ Servicios.KEY_IDSERVICIO + " INTEGER PRIMARY KEY, " 	
				 + Servicios.KEY_NOMBRE_SERVICIO 			+" VARCHAR(100), " 
				 + Servicios.KEY_LOGO_SERVICIO 				+" VARCHAR(100));";
		
		
		// Database creation SQL statement emails
		private static final String DATABASE_CREATE3 = 		
		"create table " + DATABASE_EMAILS_TABLE + " ("+ Emails.KEY_ID	+ " INTEGER PRIMARY KEY AUTOINCREMENT, "+ Emails.KEY_IDCONCESIONARIO + " INTEGER, " 	
				 + Emails.KEY_TIPO 				+" VARCHAR(100), " 
				 + Emails.KEY_VALOR 			+" VARCHAR(100));";
		

		// Database creation SQL statement telefonos
		private static final String DATABASE_CREATE4 = 		
		"create table " + DATABASE_TELEFONOS_TABLE + " ("+ Telefonos.KEY_ID	+ " INTEGER PRIMARY KEY AUTOINCREMENT, "+ Telefonos.KEY_IDCONCESIONARIO + " INTEGER, " 	
				 + Telefonos.KEY_TIPO 				+" VARCHAR(100), " 
				 + Telefonos.KEY_VALOR 				+" VARCHAR(100));";
		
		
		// Database creation SQL statement regiones
		private static final String DATABASE_CREATE5 = 		
		"create table " + DATABASE_REGIONES_TABLE + " ("+ Regiones.KEY_IDREGION+ " INTEGER PRIMARY KEY, " 	
				 + Regiones.KEY_NOMBRE 		+" VARCHAR(100));"; 
		

		// Database creation SQL statement comunas
		private static final String DATABASE_CREATE6 = 		
		"create table " + DATABASE_COMUNAS_TABLE + " ("+ Comunas.KEY_IDCOMUNA+ " INTEGER PRIMARY KEY, " 	
				 + Comunas.KEY_IDREGION 		+" INTEGER, " 
				 + Comunas.KEY_NOMBRE 		+" VARCHAR(100));"; 
		
		// Database creation SQL statement cupones
		private static final String DATABASE_CREATE7 = 		
		"create table " + DATABASE_CUPONES_TABLE + " ("+ Cupones.KEY_IDCUPON+ " INTEGER PRIMARY KEY, " 	
				 + Cupones.KEY_ESTADO 		+" VARCHAR(100), " 
				 + Cupones.KEY_FECHAPETICION +" VARCHAR(100), "
				 + Cupones.KEY_IMAGENURL 	+" VARCHAR(100), "
				 + Cupones.KEY_FECHAINICIO 	+" VARCHAR(100), "
				 + Cupones.KEY_FECHATERMINO +" VARCHAR(100), "
				 + Cupones.KEY_DESCRIPCION 	+" VARCHAR(100), "
				 + Cupones.KEY_CONCESIONARIO +" VARCHAR(100));"; 
		
		// Database creation SQL statement historial
		private static final String DATABASE_CREATE8 = 		
		"create table " + DATABASE_QRHISTORIAL_TABLE + " ("+ QrHistorial.KEY_ID	+ " INTEGER PRIMARY KEY AUTOINCREMENT, " 	
				 + QrHistorial.KEY_URL 			+" VARCHAR(100), " 
				 + QrHistorial.KEY_DATE 		+" VARCHAR(100));";
		
		/**
		 * Nothing is opened here. SQLiteOpenHelper creates or opens the file lazily on the first
		 * getWritableDatabase call, which openDatabase makes right after construction.
		 */
		public BhpDatabaseHelper(Context context, String name,
				SQLiteDatabase.CursorFactory factory, int version) {
			super(context, name, factory, version);
		}

		// Method is called during creation of the database
		@Override
		public void onCreate(SQLiteDatabase database) {
			// Runs the eight CREATE TABLE statements one at a time, logging each before it
			// executes. No statement references another table, so their order is free.
			// SQLiteOpenHelper runs onCreate inside a transaction, so a failing statement leaves
			// no partly built schema behind.
			Log.i(TAG, "try create database: " + DATABASE_CREATE1);
			database.execSQL(DATABASE_CREATE1);
			Log.i(TAG, "try create database: " + DATABASE_CREATE2);
			database.execSQL(DATABASE_CREATE2);
			Log.i(TAG, "try create database: " + DATABASE_CREATE3);
			database.execSQL(DATABASE_CREATE3);
			Log.i(TAG, "try create database: " + DATABASE_CREATE4);
			database.execSQL(DATABASE_CREATE4);
			Log.i(TAG, "try create database: " + DATABASE_CREATE5);
			database.execSQL(DATABASE_CREATE5);
			Log.i(TAG, "try create database: " + DATABASE_CREATE6);
			database.execSQL(DATABASE_CREATE6);
			Log.i(TAG, "try create database: " + DATABASE_CREATE7);
			database.execSQL(DATABASE_CREATE7);
			Log.i(TAG, "try create database: " + DATABASE_CREATE8);
			database.execSQL(DATABASE_CREATE8);
		}

		// Method is called during an upgrade of the database, e.g. if you increase
		// the database version
		@Override
		public void onUpgrade(SQLiteDatabase database, int oldVersion,
				int newVersion) {
			// Migration is destructive: every table is dropped whatever oldVersion and newVersion
			// are, and onCreate then rebuilds them empty, so all stored rows are lost. IF EXISTS
			// keeps a drop from failing when the current file lacks that table.
			Log.w(
					TAG,
					"Upgrading database from version " + oldVersion + " to "
							+ newVersion + ", which will destroy all old data");
			database.execSQL("DROP TABLE IF EXISTS " + DATABASE_CONCESIONARIOS_TABLE);
			database.execSQL("DROP TABLE IF EXISTS " + DATABASE_SERVICIOS_TABLE);
			database.execSQL("DROP TABLE IF EXISTS " + DATABASE_EMAILS_TABLE);
			database.execSQL("DROP TABLE IF EXISTS " + DATABASE_TELEFONOS_TABLE);
			database.execSQL("DROP TABLE IF EXISTS " + DATABASE_REGIONES_TABLE);
			database.execSQL("DROP TABLE IF EXISTS " + DATABASE_COMUNAS_TABLE);
			database.execSQL("DROP TABLE IF EXISTS " + DATABASE_CUPONES_TABLE);
			database.execSQL("DROP TABLE IF EXISTS " + DATABASE_QRHISTORIAL_TABLE);
			// Reusing onCreate keeps the rebuilt schema identical to the one a fresh install gets.
			onCreate(database);
		}

	}
	
	// Database file name, version and table names
	private static final String DATABASE_NAME 			= "toyota.db";
	/**
	 * Passed to BhpDatabaseHelper by openDatabase and returned by getdataBaseVersion. The table
	 * names below double as URI path segments in both the content URIs and the UriMatcher, so
	 * renaming a table also changes the address callers use for it.
	 */
	private static final int DATABASE_VERSION 			= 1;
	private static final String DATABASE_QRHISTORIAL_TABLE 	= "historial";
	private static final String DATABASE_CONCESIONARIOS_TABLE 	= "concesionarios";
	private static final String DATABASE_SERVICIOS_TABLE 	= "servicios";
	private static final String DATABASE_EMAILS_TABLE 	= "emails";
	private static final String DATABASE_TELEFONOS_TABLE 	= "telefonos";
	private static final String DATABASE_REGIONES_TABLE 	= "regiones";
	private static final String DATABASE_COMUNAS_TABLE 	= "comunas";
	private static final String DATABASE_CUPONES_TABLE 	= "cupones";

	// Column name and column index for the concesionario table
	public static class Concesionarios {
		/**
		 * These names are used both in the CREATE statement and by callers building ContentValues,
		 * selections and projections. id_concesionario is declared INTEGER PRIMARY KEY UNIQUE, so
		 * it is the rowid, and inserting a value that already exists fails.
		 */
		public static final String KEY_IDCONCESIONARIO 	= "id_concesionario"; 
		public static final String KEY_DIRECCION 	= "direccion";
		/**
		 * Concesionarios, Regiones and Comunas all use the column name nombre. Each lives in its
		 * own table, so only a join would need to qualify it.
		 */
		public static final String KEY_NOMBRE 		= "nombre";
		public static final String KEY_FOTO 			= "foto";
		public static final String KEY_FECHA_INGRESO 		= "ingreso";
		public static final String KEY_VIGENTE 		= "vigente";
		public static final String KEY_LATITUD 		= "latitud";
		public static final String KEY_LONGITUD 	= "longitud";
		public static final String KEY_EMPRESA 		= "empresa";
		public static final String KEY_EMPRESA_ID 	= "empresa_id";
		public static final String KEY_URL 			= "url";
		public static final String KEY_COMUNA 		= "comuna";
		public static final String KEY_IDCOMUNA 	= "comuna_id";
		public static final String KEY_CIUDAD 		= "ciudad";
		public static final String KEY_IDCIUDAD 	= "ciudad_id";
		public static final String KEY_REGION 		= "region";
		public static final String KEY_IDREGION 	= "region_id";
		public static final String KEY_SERVICIOS 	= "servicios";
		public static final String KEY_GALERIA 		= "galeria";
		
		/**
		 * Positions follow the CREATE statement's column order, 0 through 18. They are valid only
		 * for cursors whose projection is null or lists every column in that order; a narrower
		 * projection shifts them.
		 */
		public static final int IDCONCESIONARIO_COLUMN = 0;
		public static final int DIRECCION_COLUMN = 1;
		public static final int NOMBRE_COLUMN = 2;
		public static final int FOTO_COLUMN = 3;
		public static final int FECHA_INGRESO_COLUMN = 4;
		public static final int VIGENTE_COLUMN = 5;
		public static final int LATITUD_COLUMN = 6;
		public static final int LONGITUD_COLUMN = 7;
		public static final int EMPRESA_COLUMN = 8;
		public static final int ID_EMPRESA_COLUMN = 9;
		public static final int URL_COLUMN = 10;
		public static final int COMUNA_COLUMN = 11;
		public static final int IDCOMUNA_COLUMN = 12;
		public static final int CIUDAD_COLUMN = 13;
		public static final int IDCIUDAD_COLUMN = 14;
		public static final int REGION_COLUMN = 15;
		public static final int IDREGION_COLUMN = 16;
		public static final int SERVICIOS_COLUMN = 17;
		public static final int GALERIA_COLUMN = 18;
		
	}
	
	// Column name and column index for the emails table
	public static class Emails {
		/**
		 * Emails and Telefonos share this layout: an autoincrement id, an integer id_concesionario
		 * with the same name as the concesionarios key, and tipo and valor text. No foreign key is
		 * declared, so the schema itself enforces no link between the tables.
		 */
		public static final String KEY_ID 	= "id"; 
		public static final String KEY_IDCONCESIONARIO 	= "id_concesionario"; 
		public static final String KEY_TIPO 	= "tipo";
		public static final String KEY_VALOR 		= "valor";
		
		/**
		 * Positions 0 to 3 follow the CREATE order and hold only for full-row projections.
		 */
		public static final int ID_COLUMN = 0;
		public static final int IDCONCESIONARIO_COLUMN = 1;
		public static final int TIPO_COLUMN = 2;
		public static final int VALOR_COLUMN = 3;
	}
	
	// Column name and column index for the servicios table
	public static class Servicios {
		/**
		 * id_servicio is a plain INTEGER PRIMARY KEY. A caller may supply it; when it is left out,
		 * SQLite assigns the next rowid.
		 */
		public static final String KEY_IDSERVICIO 	= "id_servicio"; 
		public static final String KEY_NOMBRE_SERVICIO 		= "nombre_servicio";
		public static final String KEY_LOGO_SERVICIO 	= "logo_servicio";
		
		public static final int IDSERVICIO_COLUMN = 0;
		public static final int NOMBRE_SERVICIO_COLUMN = 1;
		public static final int LOGO_SERVICIO_COLUMN = 2;
	}

	
	// Column name and column index for the telefonos table
	public static class Telefonos {
		/**
		 * Column names and positions mirror Emails exactly. Only the table differs, and the URI
		 * selects it.
		 */
		public static final String KEY_ID 	= "id"; 
		public static final String KEY_IDCONCESIONARIO 	= "id_concesionario"; 
		public static final String KEY_TIPO 	= "tipo";
		public static final String KEY_VALOR 		= "valor";
		
		public static final int ID_COLUMN = 0;
		public static final int IDCONCESIONARIO_COLUMN = 1;
		public static final int TIPO_COLUMN = 2;
		public static final int VALOR_COLUMN = 3;
	}
	
	
	// Column name and column index for the regiones table
	public static class Regiones {
		/**
		 * Regiones and Comunas name their region column id_region, while concesionarios uses
		 * region_id. Selections and joins must use each table's own constant.
		 */
		public static final String KEY_IDREGION 	= "id_region"; 
		public static final String KEY_NOMBRE 		= "nombre";
		
		public static final int IDREGION_COLUMN = 0;
		public static final int NOMBRE_COLUMN = 1;
	}
	
	// Column name and column index for the comunas table
	public static class Comunas {
		/**
		 * id_region here has the same name as the Regiones key, so a selection such as id_region=?
		 * on comunas filters its rows by that stored value.
		 */
		public static final String KEY_IDCOMUNA 	= "id_comuna"; 
		public static final String KEY_IDREGION 	= "id_region";
		public static final String KEY_NOMBRE 		= "nombre";
		
		public static final int IDCOMUNA_COLUMN = 0;
		public static final int IDREGION_COLUMN = 1;
		public static final int NOMBRE_COLUMN = 2;
	}
	
	// Column name and column index for the cupones table
	public static class Cupones {
		/**
		 * Every cupones column except the id is VARCHAR, which SQLite stores with text affinity.
		 * The fecha_ columns therefore compare and sort as strings, not as numbers.
		 */
		public static final String KEY_IDCUPON 	= "id_cupon"; 
		public static final String KEY_ESTADO 	= "estado"; 
		public static final String KEY_FECHAPETICION 	= "fecha_peticion";
		public static final String KEY_IMAGENURL 		= "imagen_url";
		public static final String KEY_FECHAINICIO 	= "fecha_inicio";
		public static final String KEY_FECHATERMINO 		= "fecha_termino";
		public static final String KEY_DESCRIPCION 	= "descripcion";
		public static final String KEY_CONCESIONARIO 		= "concesionario";
		
		/**
		 * Positions 0 to 7 follow the CREATE order and hold only for full-row projections.
		 */
		public static final int IDCUPON_COLUMN = 0;
		public static final int ESTADO_COLUMN = 1;
		public static final int FECHAPETICION_COLUMN = 2;
		public static final int IMAGENURL_COLUMN = 3;
		public static final int FECHAINICIO_COLUMN = 4;
		public static final int FECHATERMINO_COLUMN = 5;
		public static final int DESCRIPCION_COLUMN = 6;
		public static final int CONCESIONARIO_COLUMN = 7;
	}

	/**
	 * Column names for the historial table. KEY_URL holds the column name titulo, which is what
	 * the CREATE statement uses, so callers must go through the constant rather than a literal.
	 */
	public static class QrHistorial {
		public static final String KEY_ID 	= "id"; 
		public static final String KEY_URL 	= "titulo"; 
		public static final String KEY_DATE 	= "date";
		
		/**
		 * Positions 0 to 2 follow the CREATE order of id, titulo and date.
		 */
		public static final int ID_COLUMN = 0;
		public static final int URL_COLUMN = 1;
		public static final int DATE_COLUMN= 2;
	}

	
	public static final Uri CONCESIONARIOS_CONTENT_URI = 
		Uri.parse("content://cl.fusiona.toyota/"+DATABASE_CONCESIONARIOS_TABLE);
	
	public static final Uri SERVICIOS_CONTENT_URI = 
		Uri.parse("content://cl.fusiona.toyota/"+DATABASE_SERVICIOS_TABLE);
	
	public static final Uri EMAILS_CONTENT_URI = 
		Uri.parse("content://cl.fusiona.toyota/"+DATABASE_EMAILS_TABLE);
	
	public static final Uri TELEFONOS_CONTENT_URI = 
		Uri.parse("content://cl.fusiona.toyota/"+DATABASE_TELEFONOS_TABLE);
	
	public static final Uri REGIONES_CONTENT_URI = 
		Uri.parse("content://cl.fusiona.toyota/"+DATABASE_REGIONES_TABLE);
	
	public static final Uri COMUNAS_CONTENT_URI = 
		Uri.parse("content://cl.fusiona.toyota/"+DATABASE_COMUNAS_TABLE);
	
	public static final Uri CUPONES_CONTENT_URI = 
		Uri.parse("content://cl.fusiona.toyota/"+DATABASE_CUPONES_TABLE);
	
	public static final Uri HISTORIAL_CONTENT_URI = 
			Uri.parse("content://cl.fusiona.toyota/"+DATABASE_QRHISTORIAL_TABLE);
	
	/**
	 * Match codes: odd values select a whole table, even values a single row by id. They only need
	 * to be distinct from each other and from UriMatcher.NO_MATCH, because they are used only in
	 * switches.
	 */
	private static final int CONCESIONARIOS = 1;
	private static final int CONCESIONARIOS_ID = 2;
	private static final int SERVICIOS = 3;
	private static final int SERVICIOS_ID = 4;
	private static final int EMAILS = 5;
	private static final int EMAILS_ID = 6;
	private static final int TELEFONOS = 7;
	private static final int TELEFONOS_ID = 8;
	private static final int REGIONES = 9;
	private static final int REGIONES_ID = 10;
	private static final int COMUNAS = 11;
	private static final int COMUNAS_ID = 12;
	private static final int CUPONES = 13;
	private static final int CUPONES_ID = 14;
	private static final int HISTORIAL = 15;
	private static final int HISTORIAL_ID = 16;
	
	private static final UriMatcher uriMatcher;
	static{
		uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		uriMatcher.addURI("cl.fusiona.toyota", DATABASE_CONCESIONARIOS_TABLE, CONCESIONARIOS);
		uriMatcher.addURI("cl.fusiona.toyota", DATABASE_CONCESIONARIOS_TABLE + "/#", CONCESIONARIOS_ID);
		uriMatcher.addURI("cl.fusiona.toyota", DATABASE_SERVICIOS_TABLE, SERVICIOS);
		uriMatcher.addURI("cl.fusiona.toyota", DATABASE_SERVICIOS_TABLE + "/#", SERVICIOS_ID);
		uriMatcher.addURI("cl.fusiona.toyota", DATABASE_EMAILS_TABLE, EMAILS);
		uriMatcher.addURI("cl.fusiona.toyota", DATABASE_EMAILS_TABLE + "/#", EMAILS_ID);
		uriMatcher.addURI("cl.fusiona.toyota", DATABASE_TELEFONOS_TABLE, TELEFONOS);
		uriMatcher.addURI("cl.fusiona.toyota", DATABASE_TELEFONOS_TABLE + "/#", TELEFONOS_ID);
		uriMatcher.addURI("cl.fusiona.toyota", DATABASE_REGIONES_TABLE, REGIONES);
		uriMatcher.addURI("cl.fusiona.toyota", DATABASE_REGIONES_TABLE + "/#", REGIONES_ID);
		uriMatcher.addURI("cl.fusiona.toyota", DATABASE_COMUNAS_TABLE, COMUNAS);
		uriMatcher.addURI("cl.fusiona.toyota", DATABASE_COMUNAS_TABLE + "/#", COMUNAS_ID);
		uriMatcher.addURI("cl.fusiona.toyota", DATABASE_CUPONES_TABLE, CUPONES);
		uriMatcher.addURI("cl.fusiona.toyota", DATABASE_CUPONES_TABLE + "/#", CUPONES_ID);
		uriMatcher.addURI("cl.fusiona.toyota", DATABASE_QRHISTORIAL_TABLE, HISTORIAL);
		uriMatcher.addURI("cl.fusiona.toyota", DATABASE_QRHISTORIAL_TABLE + "/#", HISTORIAL_ID);
	}
	
	/**
	 * Handle shared by every data method. It is null until openDatabase runs, and after
	 * closeDatabase it still points at the closed database.
	 */
	private SQLiteDatabase toyotaDB;
	private static final String TAG = "toyota DBHelper";

	/**
	 * Opens nothing. Returning true tells the framework the provider loaded; the database handle
	 * comes only from openDatabase.
	 */
	@Override
	public boolean onCreate() {
		return true;
	}
	
	public boolean openDatabase(Context context)
	{
		// A new helper is built on every call. getWritableDatabase creates or upgrades the file as
		// needed before returning, and it reports a failure to open by throwing an
		// SQLiteException.
		BhpDatabaseHelper dbHelper = new BhpDatabaseHelper(context, DATABASE_NAME, 
			null, DATABASE_VERSION);
		toyotaDB = dbHelper.getWritableDatabase();
		return (toyotaDB != null);
	}
	
	public void closeDatabase() {
		// Calls after this need openDatabase to run again, because toyotaDB is not cleared and
		// still refers to the closed database.
		toyotaDB.close();
	}

	/**
	 * Return the MIME type for the given Uri
	 */
	@Override
	public String getType(Uri uri) {
		// Every collection code gets the same dir type and every row code the same item type. The
		// MIME type therefore tells a list from a single row but not which table it comes from.
		// Unknown URIs throw rather than returning the empty initial value.
		String contentType = "";

		switch(uriMatcher.match(uri)){
			case CONCESIONARIOS:
				contentType = "vnd.android.cursor.dir/vnd.fusiona.toyota";
				break;
			case CONCESIONARIOS_ID:
				contentType = "vnd.android.cursor.item/vnd.fusiona.toyota";
				break;
			case SERVICIOS:
				contentType = "vnd.android.cursor.dir/vnd.fusiona.toyota";
				break;
			case SERVICIOS_ID:
				contentType = "vnd.android.cursor.item/vnd.fusiona.toyota";
				break;
			case EMAILS:
				contentType = "vnd.android.cursor.dir/vnd.fusiona.toyota";
				break;
			case EMAILS_ID:
				contentType = "vnd.android.cursor.item/vnd.fusiona.toyota";
				break;
			case TELEFONOS:
				contentType = "vnd.android.cursor.dir/vnd.fusiona.toyota";
				break;
			case TELEFONOS_ID:
				contentType = "vnd.android.cursor.item/vnd.fusiona.toyota";
				break;
			case REGIONES:
				contentType = "vnd.android.cursor.dir/vnd.fusiona.toyota";
				break;
			case REGIONES_ID:
				contentType = "vnd.android.cursor.item/vnd.fusiona.toyota";
				break;
			case COMUNAS:
				contentType = "vnd.android.cursor.dir/vnd.fusiona.toyota";
				break;
			case COMUNAS_ID:
				contentType = "vnd.android.cursor.item/vnd.fusiona.toyota";
				break;
			case CUPONES:
				contentType = "vnd.android.cursor.dir/vnd.fusiona.toyota";
				break;
			case CUPONES_ID:
				contentType = "vnd.android.cursor.item/vnd.fusiona.toyota";
				break;
			case HISTORIAL:
				contentType = "vnd.android.cursor.dir/vnd.fusiona.toyota";
				break;
			case HISTORIAL_ID:
				contentType = "vnd.android.cursor.item/vnd.fusiona.toyota";
				break;
			default:
				throw new IllegalArgumentException("Unsupported URI: " + uri);
		}
		return contentType;
	}
	
	/**
	 * Query the different datasources
	 */
	@Override
	public Cursor query(Uri url, String[] projection, String selection,
			String[] selectionArgs, String sort) {
		
		// The first switch picks the table and the default sort column from the match code. A
		// table's collection code and row code get the same choices.
		String orderBy;
		String tablename;
		String defaultsort;
		int uriType = uriMatcher.match(url);
		switch (uriType) {
		case CONCESIONARIOS:
			tablename = DATABASE_CONCESIONARIOS_TABLE;
			defaultsort = Concesionarios.KEY_IDCONCESIONARIO;
			break;
		case CONCESIONARIOS_ID:
			tablename = DATABASE_CONCESIONARIOS_TABLE;
			defaultsort = Concesionarios.KEY_IDCONCESIONARIO;
			break;
		case SERVICIOS:
			tablename = DATABASE_SERVICIOS_TABLE;
			defaultsort = Servicios.KEY_IDSERVICIO;
			break;
		case SERVICIOS_ID:
			tablename = DATABASE_SERVICIOS_TABLE;
			defaultsort = Servicios.KEY_IDSERVICIO;
			break;
		case EMAILS:
			tablename = DATABASE_EMAILS_TABLE;
			defaultsort = Emails.KEY_ID;
			break;
		case EMAILS_ID:
			tablename = DATABASE_EMAILS_TABLE;
			defaultsort = Emails.KEY_ID;
			break;
		case TELEFONOS:
			tablename = DATABASE_TELEFONOS_TABLE;
			defaultsort = Telefonos.KEY_ID;
			break;
		case TELEFONOS_ID:
			tablename = DATABASE_TELEFONOS_TABLE;
			defaultsort = Telefonos.KEY_ID;
			break;
		case REGIONES:
			tablename = DATABASE_REGIONES_TABLE;
			defaultsort = Regiones.KEY_IDREGION;
			break;
		case REGIONES_ID:
			tablename = DATABASE_REGIONES_TABLE;
			defaultsort = Regiones.KEY_IDREGION;
			break;
		case COMUNAS:
			tablename = DATABASE_COMUNAS_TABLE;
			defaultsort = Comunas.KEY_IDCOMUNA;
			break;
		case COMUNAS_ID:
			tablename = DATABASE_COMUNAS_TABLE;
			defaultsort = Comunas.KEY_IDCOMUNA;
			break;
		case CUPONES:
			tablename = DATABASE_CUPONES_TABLE;
			defaultsort = Cupones.KEY_IDCUPON;
			break;
		case CUPONES_ID:
			tablename = DATABASE_CUPONES_TABLE;
			defaultsort = Cupones.KEY_IDCUPON;
			break;
		case HISTORIAL:
			tablename = DATABASE_QRHISTORIAL_TABLE;
			defaultsort = QrHistorial.KEY_ID;
			break;
		case HISTORIAL_ID:
			tablename = DATABASE_QRHISTORIAL_TABLE;
			defaultsort = QrHistorial.KEY_ID;
			break;
		default:
			// Both switches must list the same row codes. A row code handled here but missing
			// below would query the whole table even for a single-row URI.
			throw new IllegalArgumentException("Unsupported URI: " + url);
		}
		// A fresh builder is used per call. setTables receives one of the eight table constants
		// chosen above.
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		qb.setTables(tablename);
		
		switch(uriMatcher.match(url))
		{
			case CONCESIONARIOS_ID: 
			{
				String parameter = url.getPathSegments().get(1);
				qb.appendWhere(Concesionarios.KEY_IDCONCESIONARIO + "=" + parameter);
				break;
			}
			
			case SERVICIOS_ID: 
			{
				String parameter = url.getPathSegments().get(1);
				qb.appendWhere(Servicios.KEY_IDSERVICIO + "=" + parameter);
				break;
			}

			case EMAILS_ID: 
			{
				String parameter = url.getPathSegments().get(1);
				qb.appendWhere(Emails.KEY_ID + "=" + parameter);
				break;
			}

			case TELEFONOS_ID: 
			{
				String parameter = url.getPathSegments().get(1);
				qb.appendWhere(Telefonos.KEY_ID + "=" + parameter);
				break;
			}
			
			case REGIONES_ID: 
			{
				String parameter = url.getPathSegments().get(1);
				qb.appendWhere(Regiones.KEY_IDREGION + "=" + parameter);
				break;
			}
			
			case COMUNAS_ID: 
			{
				String parameter = url.getPathSegments().get(1);
				qb.appendWhere(Comunas.KEY_IDCOMUNA + "=" + parameter);
				break;
			}

			case CUPONES_ID: 
			{
				String parameter = url.getPathSegments().get(1);
				qb.appendWhere(Cupones.KEY_IDCUPON + "=" + parameter);
				break;
			}
			
			case HISTORIAL_ID: 
			{
				String parameter = url.getPathSegments().get(1);
				qb.appendWhere(QrHistorial.KEY_ID + "=" + parameter);
				break;
			}
			
			default: break;
		}
		
		// If no sort order is specified use the default
		if (TextUtils.isEmpty(sort)) {
			// For example, a null sort on cupones gives ORDER BY id_cupon, ascending by id. Any
			// non-empty sort is used as the ORDER BY text unchanged.
			orderBy = defaultsort;
		}
		else {
			orderBy = sort;
		}
		
        // Group-by and having are null here; queryGroup is the variant that passes them. The
        // cursor is returned open, and the caller must close it.
        Cursor c = qb.query(
        		toyotaDB, 
        		projection, 
        		selection, 
        		selectionArgs, 
        		null, null, 
        		orderBy);

		return c;
	}


	
	/**
	 * Query the different datasources
	 */
	
	public Cursor queryGroup(Uri url, String[] projection, String selection,
			String[] selectionArgs, String sort, String groupBy,
			String having) {
		
		// Picks the table and default sort the same way as query, but only for collection codes. A
		// single-row URI falls into default and throws, so row filtering must go in selection.
		// Used directly on an instance rather than through a ContentResolver, since it is not a
		// ContentProvider method.
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		
		String orderBy;
		String tablename;
		String defaultsort;
		int uriType = uriMatcher.match(url);
		switch (uriType) {
		case CONCESIONARIOS:
			tablename = DATABASE_CONCESIONARIOS_TABLE;
			defaultsort = Concesionarios.KEY_IDCONCESIONARIO;
			break;

		case SERVICIOS:
			tablename = DATABASE_SERVICIOS_TABLE;
			defaultsort = Servicios.KEY_IDSERVICIO;
			break;
			
		case EMAILS:
			tablename = DATABASE_EMAILS_TABLE;
			defaultsort = Emails.KEY_ID;
			break;

		case TELEFONOS:
			tablename = DATABASE_TELEFONOS_TABLE;
			defaultsort = Telefonos.KEY_ID;
			break;

		case REGIONES:
			tablename = DATABASE_REGIONES_TABLE;
			defaultsort = Regiones.KEY_IDREGION;
			break;

		case COMUNAS:
			tablename = DATABASE_COMUNAS_TABLE;
			defaultsort = Comunas.KEY_IDCOMUNA;
			break;
			

		case CUPONES:
			tablename = DATABASE_CUPONES_TABLE;
			defaultsort = Cupones.KEY_IDCUPON;
			break;
			
		case HISTORIAL:
			tablename = DATABASE_QRHISTORIAL_TABLE;
			defaultsort = QrHistorial.KEY_ID;
			break;
		default:
			throw new IllegalArgumentException("Unsupported URI: " + url);
		}
		qb.setTables(tablename);
		
		// If no sort order is specified use the default
		if (TextUtils.isEmpty(sort)) {
			orderBy = defaultsort;
		}
		else {
			orderBy = sort;
		}
		
        // groupBy and having go straight into GROUP BY and HAVING. SQLiteQueryBuilder rejects a
        // non-null having when groupBy is empty. Example: projection {comuna, count(*)} on
        // concesionarios with groupBy comuna and sort comuna returns one row per distinct comuna
        // value.
        Cursor c = qb.query(
        		toyotaDB, 
        		projection, 
        		selection, 
        		selectionArgs, 
        		groupBy, having, 
        		orderBy);

		return c;
	}

	
	public long getCount(Uri uri, Context context)
	{
		// Counts every row in the whole table with DatabaseUtils.queryNumEntries, whatever the
		// rows hold. Only collection URIs are accepted; a row URI throws. An empty table gives 0.
		long count = 0;
		switch(uriMatcher.match(uri)){
		case CONCESIONARIOS:
			count = DatabaseUtils.queryNumEntries(toyotaDB, DATABASE_CONCESIONARIOS_TABLE);
			break;
		case SERVICIOS:
			count = DatabaseUtils.queryNumEntries(toyotaDB, DATABASE_SERVICIOS_TABLE);
			break;
		case EMAILS:
			count = DatabaseUtils.queryNumEntries(toyotaDB, DATABASE_EMAILS_TABLE);
			break;
		case TELEFONOS:
			count = DatabaseUtils.queryNumEntries(toyotaDB, DATABASE_TELEFONOS_TABLE);
			break;
		case REGIONES:
			count = DatabaseUtils.queryNumEntries(toyotaDB, DATABASE_REGIONES_TABLE);
			break;
		case COMUNAS:
			count = DatabaseUtils.queryNumEntries(toyotaDB, DATABASE_COMUNAS_TABLE);
			break;
		case CUPONES:
			count = DatabaseUtils.queryNumEntries(toyotaDB, DATABASE_CUPONES_TABLE);
			break;
		case HISTORIAL:
			count = DatabaseUtils.queryNumEntries(toyotaDB, DATABASE_QRHISTORIAL_TABLE);
			break;
		default:
			throw new IllegalArgumentException("Unsupported URI: " + uri);
	    }
		return count;
	}
	
	/**
	 * Insert a new record into the datasources
	 */
	@Override
	public Uri insert(Uri _uri, ContentValues initialValues) {
		// Only collection URIs are accepted. A URI that already names a row throws
		// IllegalArgumentException, because the new id comes from the insert itself.
		long rowID;
		Uri uri;
		
		switch(uriMatcher.match(_uri)){
		case CONCESIONARIOS:
			// nullColumnHack is null, so an empty ContentValues makes SQLiteDatabase.insert fail
			// and return -1. A constraint failure, such as a repeated id_concesionario, also
			// returns -1.
			rowID = toyotaDB.insert(DATABASE_CONCESIONARIOS_TABLE, null, initialValues);
			uri = CONCESIONARIOS_CONTENT_URI;
			break;

		case SERVICIOS:
			rowID = toyotaDB.insert(DATABASE_SERVICIOS_TABLE, null, initialValues);
			uri = SERVICIOS_CONTENT_URI;
			break;

		case EMAILS:
			rowID = toyotaDB.insert(DATABASE_EMAILS_TABLE, null, initialValues);
			uri = EMAILS_CONTENT_URI;
			break;
			
		case TELEFONOS:
			rowID = toyotaDB.insert(DATABASE_TELEFONOS_TABLE, null, initialValues);
			uri = TELEFONOS_CONTENT_URI;
			break;
			
		case REGIONES:
			rowID = toyotaDB.insert(DATABASE_REGIONES_TABLE, null, initialValues);
			uri = REGIONES_CONTENT_URI;
			break;
			
		case COMUNAS:
			rowID = toyotaDB.insert(DATABASE_COMUNAS_TABLE, null, initialValues);
			uri = COMUNAS_CONTENT_URI;
			break;
			
		case CUPONES:
			rowID = toyotaDB.insert(DATABASE_CUPONES_TABLE, null, initialValues);
			uri = CUPONES_CONTENT_URI;
			break;
			
		case HISTORIAL:
			rowID = toyotaDB.insert(DATABASE_QRHISTORIAL_TABLE, null, initialValues);
			uri = HISTORIAL_CONTENT_URI;
			break;
		
		default:
			throw new IllegalArgumentException("Unsupported URI: " + _uri);
		}
	    
		// If record is added successfully
		if (rowID >= 0) {
			Uri uriRow = ContentUris.withAppendedId(uri, rowID);
			return uriRow;
		}

		// Reached only when rowID is -1, so the caller gets an exception instead of a null URI.
		throw new SQLException("Failed to insert row into " + _uri);
	}

	@Override
	public int delete(Uri uri, String where, String[] whereArgs) {
		
		// Row codes delete by key=segment, ANDed with the caller's where when it is non-empty. The
		// where is wrapped in parentheses so that an OR inside it cannot widen the match: emails/5
		// with where tipo=? deletes WHERE id=5 AND (tipo=?). Returns the number of rows removed,
		// which is 0 when nothing matches.
		int count;
		switch(uriMatcher.match(uri)){
			case CONCESIONARIOS_ID: 	{
				String segment = uri.getPathSegments().get(1);
				// whereArgs bind only the placeholders in the caller's where, since the id part is
				// a literal number with no placeholder.
				count = toyotaDB.delete(
						DATABASE_CONCESIONARIOS_TABLE, 
						Concesionarios.KEY_IDCONCESIONARIO + "=" + segment
						+ (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), 
						whereArgs);
				break;
			}
			
			case CONCESIONARIOS: 	{
				// Collection codes pass where through unchanged. With where null,
				// SQLiteDatabase.delete removes every row of the table and still returns how many
				// it removed.
				count = toyotaDB.delete(DATABASE_CONCESIONARIOS_TABLE, where, whereArgs);
				break;
			}


			case SERVICIOS_ID: 	{
				String segment = uri.getPathSegments().get(1);
				count = toyotaDB.delete(
						DATABASE_SERVICIOS_TABLE, 
						Servicios.KEY_IDSERVICIO + "=" + segment
						+ (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), 
						whereArgs);
				break;
			}
			
			case SERVICIOS: 	{
				count = toyotaDB.delete(DATABASE_SERVICIOS_TABLE, where, whereArgs);
				break;
			}

			case EMAILS_ID: 	{
				String segment = uri.getPathSegments().get(1);
				count = toyotaDB.delete(
						DATABASE_EMAILS_TABLE, 
						Emails.KEY_ID + "=" + segment
						+ (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), 
						whereArgs);
				break;
			}
			
			case EMAILS: 	{
				count = toyotaDB.delete(DATABASE_EMAILS_TABLE, where, whereArgs);
				break;
			}
			
			
			case TELEFONOS_ID: 	{
				String segment = uri.getPathSegments().get(1);
				count = toyotaDB.delete(
						DATABASE_TELEFONOS_TABLE, 
						Telefonos.KEY_ID + "=" + segment
						+ (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), 
						whereArgs);
				break;
			}
			
			case TELEFONOS: 	{
				count = toyotaDB.delete(DATABASE_TELEFONOS_TABLE, where, whereArgs);
				break;
			}
			
			

			case REGIONES_ID: 	{
				String segment = uri.getPathSegments().get(1);
				count = toyotaDB.delete(
						DATABASE_REGIONES_TABLE, 
						Regiones.KEY_IDREGION + "=" + segment
						+ (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), 
						whereArgs);
				break;
			}
			
			case REGIONES: 	{
				count = toyotaDB.delete(DATABASE_REGIONES_TABLE, where, whereArgs);
				break;
			}
			
			case COMUNAS_ID: 	{
				String segment = uri.getPathSegments().get(1);
				count = toyotaDB.delete(
						DATABASE_COMUNAS_TABLE, 
						Comunas.KEY_IDCOMUNA + "=" + segment
						+ (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), 
						whereArgs);
				break;
			}
			
			case COMUNAS: 	{
				count = toyotaDB.delete(DATABASE_COMUNAS_TABLE, where, whereArgs);
				break;
			}

			case CUPONES_ID: 	{
				String segment = uri.getPathSegments().get(1);
				count = toyotaDB.delete(
						DATABASE_CUPONES_TABLE, 
						Cupones.KEY_IDCUPON + "=" + segment
						+ (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), 
						whereArgs);
				break;
			}
			
			case CUPONES: 	{
				count = toyotaDB.delete(DATABASE_CUPONES_TABLE, where, whereArgs);
				break;
			}
			
			case HISTORIAL_ID: 	{
				String segment = uri.getPathSegments().get(1);
				count = toyotaDB.delete(
						DATABASE_QRHISTORIAL_TABLE, 
						QrHistorial.KEY_ID + "=" + segment
						+ (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), 
						whereArgs);
				break;
			}
			
			case HISTORIAL: 	{
				count = toyotaDB.delete(DATABASE_QRHISTORIAL_TABLE, where, whereArgs);
				break;
			}
			
			default: 	throw new IllegalArgumentException("Unsupported URI: " + uri);
		}
	    
		return count;
	}

	/**
	 * Update a record in the database
	 */
	@Override
	public int update(Uri uri, 
			ContentValues values, 
			String where, 
			String[] whereArgs) 
	{
		// Mirrors delete: row codes restrict to key=segment AND (where), and collection codes use
		// where as given. Each matched case assigns updateCount and every other code throws, so
		// the initial 0 is never what gets returned.
		int updateCount = 0;
		
		switch (uriMatcher.match(uri)){
			case CONCESIONARIOS_ID: 	{ 
				String segment = uri.getPathSegments().get(1);
				// values may include the key column itself. Changing it gives the row a new id,
				// and the old row URI then matches nothing.
				updateCount = toyotaDB.update(
					DATABASE_CONCESIONARIOS_TABLE, 
					values, 
					Concesionarios.KEY_IDCONCESIONARIO + "=" + segment
					+ (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), 
					whereArgs);
				break;
			}
			
			case CONCESIONARIOS: 	{ 
				// With where null, every row of the table receives values. The result is the
				// number of rows changed.
				updateCount = toyotaDB.update(DATABASE_CONCESIONARIOS_TABLE, values, where, whereArgs);
				break;
			}
			
			case SERVICIOS_ID: 	{ 
				String segment = uri.getPathSegments().get(1);
				updateCount = toyotaDB.update(
					DATABASE_SERVICIOS_TABLE, 
					values, 
					Servicios.KEY_IDSERVICIO + "=" + segment
					+ (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), 
					whereArgs);
				break;
			}
			
			case SERVICIOS: 	{ 
				updateCount = toyotaDB.update(DATABASE_SERVICIOS_TABLE, values, where, whereArgs);
				break;
			}
			
			case EMAILS_ID: 	{ 
				String segment = uri.getPathSegments().get(1);
				updateCount = toyotaDB.update(
					DATABASE_EMAILS_TABLE, 
					values, 
					Emails.KEY_ID + "=" + segment
					+ (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), 
					whereArgs);
				break;
			}
			
			case EMAILS: 	{ 
				updateCount = toyotaDB.update(DATABASE_EMAILS_TABLE, values, where, whereArgs);
				break;
			}

			case TELEFONOS_ID: 	{ 
				String segment = uri.getPathSegments().get(1);
				updateCount = toyotaDB.update(
					DATABASE_TELEFONOS_TABLE, 
					values, 
					Telefonos.KEY_ID + "=" + segment
					+ (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), 
					whereArgs);
				break;
			}
			
			case TELEFONOS: 	{ 
				updateCount = toyotaDB.update(DATABASE_TELEFONOS_TABLE, values, where, whereArgs);
				break;
			}
			

			case REGIONES_ID: 	{ 
				String segment = uri.getPathSegments().get(1);
				updateCount = toyotaDB.update(
					DATABASE_REGIONES_TABLE, 
					values, 
					Regiones.KEY_IDREGION + "=" + segment
					+ (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), 
					whereArgs);
				break;
			}
			
			case REGIONES: 	{ 
				updateCount = toyotaDB.update(DATABASE_REGIONES_TABLE, values, where, whereArgs);
				break;
			}

			case COMUNAS_ID: 	{ 
				String segment = uri.getPathSegments().get(1);
				updateCount = toyotaDB.update(
					DATABASE_COMUNAS_TABLE, 
					values, 
					Comunas.KEY_IDCOMUNA + "=" + segment
					+ (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), 
					whereArgs);
				break;
			}
			
			case COMUNAS: 	{ 
				updateCount = toyotaDB.update(DATABASE_COMUNAS_TABLE, values, where, whereArgs);
				break;
			}
			
			case CUPONES_ID: 	{ 
				String segment = uri.getPathSegments().get(1);
				updateCount = toyotaDB.update(
					DATABASE_CUPONES_TABLE, 
					values, 
					Cupones.KEY_IDCUPON + "=" + segment
					+ (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), 
					whereArgs);
				break;
			}
			
			case CUPONES: 	{ 
				updateCount = toyotaDB.update(DATABASE_CUPONES_TABLE, values, where, whereArgs);
				break;
			}
			
			case HISTORIAL_ID: 	{ 
				String segment = uri.getPathSegments().get(1);
				updateCount = toyotaDB.update(
					DATABASE_QRHISTORIAL_TABLE, 
					values, 
					QrHistorial.KEY_ID + "=" + segment
					+ (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), 
					whereArgs);
				break;
			}
			
			case HISTORIAL: 	{ 
				updateCount = toyotaDB.update(DATABASE_QRHISTORIAL_TABLE, values, where, whereArgs);
				break;
			}
			
			// Unknown URIs throw here too; only the message text differs from the other methods.
			default:			throw new IllegalArgumentException(
					"Unknown URI " + uri);		
		}
		
		return updateCount;
	}
	

}
