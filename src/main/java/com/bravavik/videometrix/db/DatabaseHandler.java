/*
 * Stores the app's records in one SQLite database of ten tables, built through SQLiteOpenHelper: a
 * scope table with auto-assigned ids, calibration, Samp, result, Mult and Pls tables whose rows
 * carry a text reference column, R, G and B values and an enable flag, and four tables of saved
 * entries. Every column except the integer ids is TEXT, so values go in and come out as strings.
 * Add methods copy a data object's getters into ContentValues and insert a row. List readers
 * rebuild objects from cursor columns by position, so the column order in onCreate is part of
 * every reader's contract. Edit methods rewrite chosen columns of matching rows, and delete
 * methods remove rows by id, except deleteSamp, which removes by reference.
 */
package com.bravavik.videometrix.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * SQLiteOpenHelper calls onCreate when the database file is first opened and has no schema, and
 * onUpgrade when the version stored in the file is below DATABASE_VERSION; every public method
 * below gets its database through getReadableDatabase or getWritableDatabase.
 */
public class DatabaseHandler extends SQLiteOpenHelper {
	
	//DATABASE VERSION
    private static final int DATABASE_VERSION = 1 ;
    /**
     * File name of the database in the app's database directory; a different name makes the helper
     * build a new, empty database and leave the old file in place.
     */
    private static final String DATABASE_NAME = "VideoMetrix.DB";
    
    // Tabela de Opções
    private static final String TABLE_SCOPE = "tbDataScope";
    /**
     * Primary key assigned by SQLite on insert; addScopeId returns it, and getScope and
     * deleteScope select rows by it.
     */
    private static final String KEY_ID_SC = "dtIdScope";
    private static final String KEY_LOC_SC = "dtLocal";
    private static final String KEY_DATE_SC = "dtDate";
    private static final String KEY_SIZE_SC = "dtSize";
    private static final String KEY_PTOS_SC = "dtPtos";
    /**
     * The univar, cal, pls and vector columns are matched as the text 'true' or 'false' by the
     * filtered getAllScopes overloads, so they only match rows whose stored text is exactly one of
     * those words.
     */
    private static final String KEY_UNIVAR_SC = "dtUnivar";
    private static final String KEY_CAL_SC = "dtCal";
    private static final String KEY_PLS_SC = "dtPls";
    private static final String KEY_VECTOR_SC = "dtVector";
    
    // Tabela da Calibração
    private static final String TABLE_CAL = "tbDataCal";
    private static final String KEY_ID_CAL = "dtIdCal";
    private static final String KEY_IDX_CAL = "dtIndex";
    private static final String KEY_CONC_CAL = "dtConc";
    private static final String KEY_R_CAL = "dtRCal";
    private static final String KEY_G_CAL = "dtGCal";
    private static final String KEY_B_CAL = "dtBCal";
    private static final String KEY_ENBL_CAL = "dtEblCal";
    /**
     * Column dtIdScopeRef; the calibration table and the Samp table both use this constant as
     * their reference column, so the same scopeRef filter text works on both.
     */
    private static final String KEY_REF_SP = "dtIdScopeRef";
    
    // Tabela do Samp 
    private static final String TABLE_SAMP = "tbDataSamp";
    private static final String KEY_ID_SP = "dtIdSamp";
    private static final String KEY_NAME_SP = "dtSampName";
    /**
     * This constant and the next are declared among the Samp keys but are only used as the two
     * reference columns of the SavUniv table; the Samp table's reference column is KEY_REF_SP.
     */
    private static final String KEY_REF_SC_SU = "dtRefIdScope";
    private static final String KEY_REF_SP_SU = "dtRefIdSamp";
    private static final String KEY_R_SP = "dtRSamp";
    private static final String KEY_G_SP = "dtGSamp";
    private static final String KEY_B_SP = "dtBSamp";
    private static final String KEY_ENBL_SP = "dtEblSamp";
    
    // Tabela do Result
    private static final String TABLE_RESULT = "tbDataCalRes";
    private static final String KEY_ID_RES = "dtIdCalRes";
    /**
     * Holds the same column name as KEY_REF_SP; editCalRes spells this name out literally, so
     * renaming the column here also means changing that where clause.
     */
    private static final String KEY_REF_SC_RES = "dtIdScopeRef";
    private static final String KEY_REF_SP_RES = "dtSampRef";
    private static final String KEY_CONC_RES = "dtConc";
    /**
     * editCalRes also writes this column name literally in its where clause.
     */
    private static final String KEY_CH_RES = "dtChannel";
    private static final String KEY_SLP_RES = "dtSlope";
    private static final String KEY_INT_RES = "dtInterc";
    private static final String KEY_REG_RES = "dtRegr";
    private static final String KEY_BLKR_RES = "dtBlnkR";
    private static final String KEY_BLKG_RES = "dtBlnkG";
    private static final String KEY_BLKB_RES = "dtBlnkB";
    private static final String KEY_ENBL_RES = "dtEblRes";
    
    // Tabela do Multi
    private static final String TABLE_MULTIVAR = "tbDataMult";
    private static final String KEY_ID_MT = "dtIdMult";
    private static final String KEY_NAME_MT = "dtNome";
    private static final String KEY_REF_MT = "dtIdScopeRef";
    private static final String KEY_R_MT = "dtRMult";
    private static final String KEY_G_MT = "dtGMult";
    private static final String KEY_B_MT = "dtBMult";
    private static final String KEY_ENBL_MT = "dtEblMult";
    
    // Tabela do SavMult
    private static final String TABLE_SAVMULT = "tbDataSavMult";
    private static final String KEY_ID_SM = "dtIdSavMult";
    private static final String KEY_REF_SM = "dtRefIdScope";
    /**
     * The saved Mult, saved Pls calibration and saved Pls Samp tables all name their channel
     * column dtReaderBin.
     */
    private static final String KEY_CHANNEL_SM = "dtReaderBin";
    private static final String KEY_LOC_SM = "dtLocal";
    private static final String KEY_DATE_SM = "dtDate";
    private static final String KEY_SIZE_SM = "dtSize";
    private static final String KEY_PTOS_SM = "dtPtos";
    private static final String KEY_AUTO_SM = "dtAuto";
    private static final String KEY_TIP_SM = "dtTip";
    
    // Tabela do SavUni
    private static final String TABLE_SAVUNIV = "tbDataSavUniv";
    private static final String KEY_ID_SU = "dtIdSavUniv";
    private static final String KEY_LOC_SU = "dtLocal";
    private static final String KEY_DATE_SU = "dtDate";
    private static final String KEY_SIZE_SU = "dtSize";
    private static final String KEY_PTOS_SU = "dtPtos";
    private static final String KEY_TIP_SU = "dtTip";
    
    // Tabela do Pls - Cal
    private static final String TABLE_PLS = "tbDataPls";
    private static final String KEY_ID_MP = "dtIdPls";
    private static final String KEY_NAME_MP = "dtNomePls";
    private static final String KEY_REF_MP = "dtIdScopeRef";
    private static final String KEY_R_MP = "dtRPls";
    private static final String KEY_G_MP = "dtGPls";
    private static final String KEY_B_MP = "dtBPls";
    private static final String KEY_CONC_MP = "dtConcPls";
    private static final String KEY_ENBL_MP = "dtEblPls";
    
    // Tabela do Pls - Cal - Salvo
    private static final String TABLE_SAVPLSCAL = "tdDataSavPlsCal";
    private static final String KEY_ID_PC = "dtIdSavPlsCal";
    private static final String KEY_CHANNEL_PC = "dtReaderBin";
    private static final String KEY_LOC_PC = "dtLocal";
    private static final String KEY_DATE_PC = "dtDate";
    private static final String KEY_SIZE_PC = "dtSize";
    private static final String KEY_PTOS_PC = "dtPtos";
    private static final String KEY_AUTO_PC = "dtAuto";
    private static final String KEY_TIP_PC = "dtTip";
    /**
     * Declared last among the saved Pls calibration keys, but created as the second column of that
     * table, straight after the id.
     */
    private static final String KEY_REF_SC_PC = "dtRefIdScope";
    
    // Tabela do Pls - Samp - Salvo
    private static final String TABLE_SAVPLSAMP = "tdDataSavPlsSamp";
    private static final String KEY_ID_PS = "dtIdSavPlsSamp";
    private static final String KEY_CHANNEL_PS = "dtReaderBin";
    private static final String KEY_LOC_PS = "dtLocal";
    private static final String KEY_DATE_PS = "dtDate";
    private static final String KEY_SIZE_PS = "dtSize";
    private static final String KEY_PTOS_PS = "dtPtos";
    private static final String KEY_AUTO_PS = "dtAuto";
    private static final String KEY_TIP_PS = "dtTip";
    /**
     * In the saved Pls Samp table, this column and the next one come before the channel column,
     * which moves every later cursor index up by one compared with the saved Pls calibration
     * table.
     */
    private static final String KEY_REF_CAL_PS = "dtRefCalScope";
    private static final String KEY_REF_SAMP_PS = "dtRefSampScope";
    
    public DatabaseHandler(Context context) {
    	// A null factory selects the default cursor. The file is not opened here; it opens on the
    	// first getReadableDatabase or getWritableDatabase call, which is when onCreate or
    	// onUpgrade runs.
    	super(context, DATABASE_NAME, null, DATABASE_VERSION);
        
    }
    
    
    
    
	//METODO DE CRIAÇÃO DOS BANCOS
	@Override
	public void onCreate(SQLiteDatabase db) {
	 	// All ten CREATE statements share one try block. If any statement throws, its message is
	 	// logged and the statements after it are skipped, so the tables created after it are
	 	// missing until the schema is built again.
	 	try{	
		 	// SELECT * returns columns in this order, so getScope and getAllScopes read index 0 as
		 	// id, 1 local, 2 date, 3 size, 4 ptos, 5 univar, 6 cal, 7 pls and 8 vector; reordering
		 	// these columns silently shifts every field those readers fill.
		 	String SCOPE_DATA_TABLE = "CREATE TABLE " + TABLE_SCOPE + "("
					+ KEY_ID_SC + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, "
					+ KEY_LOC_SC + " TEXT, " + KEY_DATE_SC + " TEXT, " 
					+ KEY_SIZE_SC + " TEXT, " + KEY_PTOS_SC + " TEXT, "  
					+ KEY_UNIVAR_SC + " TEXT, " + KEY_CAL_SC + " TEXT," + KEY_PLS_SC + " TEXT,"
					+ KEY_VECTOR_SC + " TEXT)";
			db.execSQL(SCOPE_DATA_TABLE);
			
			// Column order gives cursor indices 0 id, 1 reference, 2 index, 3 conc, 4 R, 5 G, 6 B
			// and 7 enable, as getAllCals reads them.
			String CAL_DATA_TABLE = "CREATE TABLE " + TABLE_CAL + "("
					+ KEY_ID_CAL + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, "
					+ KEY_REF_SP + " TEXT, "+ KEY_IDX_CAL + " TEXT, " 
					+ KEY_CONC_CAL + " TEXT, "+ KEY_R_CAL + " TEXT, "
					+ KEY_G_CAL + " TEXT, " 
					+ KEY_B_CAL + " TEXT, "	+ KEY_ENBL_CAL + " TEXT)";
			db.execSQL(CAL_DATA_TABLE);
			
			// The name comes before the reference here, so Samp readers take index 1 as name and
			// index 2 as reference, the reverse of the Mult and Pls tables.
			String SAMP_DATA_TABLE = "CREATE TABLE " + TABLE_SAMP + "("
					+ KEY_ID_SP + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, "
					+ KEY_NAME_SP + " TEXT, " + KEY_REF_SP + " TEXT, "
					+ KEY_R_SP + " TEXT, "	+ KEY_G_SP + " TEXT, "
					+ KEY_B_SP + " TEXT, " + KEY_ENBL_SP + " TEXT )";
			db.execSQL(SAMP_DATA_TABLE);
			
			// Twelve columns, read by index 0 to 11 in getCalRes and the getAllCalRes overloads:
			// id, scope reference, Samp reference, conc, channel, slope, intercept, regression,
			// the three blanks, then enable.
			String RESULT_DATA_TABLE = "CREATE TABLE " + TABLE_RESULT + "("
					+ KEY_ID_RES + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, "
					+ KEY_REF_SC_RES + " TEXT, " + KEY_REF_SP_RES + " TEXT, "
					+ KEY_CONC_RES + " TEXT," + KEY_CH_RES + " TEXT," + KEY_SLP_RES + " TEXT,"
					+ KEY_INT_RES + " TEXT," + KEY_REG_RES + " TEXT," 
					+ KEY_BLKR_RES + " TEXT," + KEY_BLKG_RES + " TEXT,"
					+ KEY_BLKB_RES + " TEXT," + KEY_ENBL_RES + " TEXT )";
			db.execSQL(RESULT_DATA_TABLE);
			
			// Reference comes before name here, so Mult readers read index 1 as reference and
			// index 2 as name.
			String MULTIVAR_DATA_TABLE = "CREATE TABLE " + TABLE_MULTIVAR + "("
					+ KEY_ID_MT + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, "
					+ KEY_REF_MT + " TEXT, " + KEY_NAME_MT + " TEXT, "
					+ KEY_R_MT + " TEXT," + KEY_G_MT + " TEXT," + KEY_B_MT + " TEXT,"
					+ KEY_ENBL_MT + " TEXT )";
			db.execSQL(MULTIVAR_DATA_TABLE);
			
			// Same layout as the Mult table: id, reference, name, R, G, B, enable, indices 0 to 6.
			String PLS_DATA_TABLE = "CREATE TABLE " + TABLE_PLS + "("
					+ KEY_ID_MP + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, "
					+ KEY_REF_MP + " TEXT, " + KEY_NAME_MP + " TEXT, "
					+ KEY_R_MP + " TEXT," + KEY_G_MP + " TEXT," 
					+ KEY_B_MP + " TEXT,"
					+ KEY_ENBL_MP + " TEXT)";
			db.execSQL(PLS_DATA_TABLE);
			
			// Indices 0 to 8 read by getAllSavMult: id, scope reference, channel, local, date,
			// size, ptos, auto, tip.
			String SAVMULT_DATA_TABLE = "CREATE TABLE " + TABLE_SAVMULT + "("
					+ KEY_ID_SM + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, "
					+ KEY_REF_SM + " TEXT, " + KEY_CHANNEL_SM + " TEXT, "
					+ KEY_LOC_SM + " TEXT," + KEY_DATE_SM + " TEXT," + KEY_SIZE_SM + " TEXT,"
					+ KEY_PTOS_SM + " TEXT," + KEY_AUTO_SM + " TEXT," + KEY_TIP_SM + " TEXT )";
			db.execSQL(SAVMULT_DATA_TABLE);
			
			// Indices 0 to 7 read by getAllSavUniv: id, scope reference, Samp reference, local,
			// date, size, ptos, tip; this table has no channel or auto column.
			String SAVUNIV_DATA_TABLE = "CREATE TABLE " + TABLE_SAVUNIV + "("
					+ KEY_ID_SU + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, "
					+ KEY_REF_SC_SU + " TEXT, " + KEY_REF_SP_SU + " TEXT, "
					+ KEY_LOC_SU + " TEXT," + KEY_DATE_SU + " TEXT," 
					+ KEY_SIZE_SU + " TEXT,"+ KEY_PTOS_SU + " TEXT,"
					+ KEY_TIP_SU + " TEXT)";
			db.execSQL(SAVUNIV_DATA_TABLE);
			
			// Same column order as the saved Mult table, so getAllSavPlsCal reads the same indices
			// 0 to 8 as getAllSavMult.
			String SAVPLSCAL_DATA_TABLE = "CREATE TABLE " + TABLE_SAVPLSCAL + "("
					+ KEY_ID_PC + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, "
					+ KEY_REF_SC_PC + " TEXT, " + KEY_CHANNEL_PC + " TEXT, "
					+ KEY_LOC_PC + " TEXT," + KEY_DATE_PC + " TEXT," + KEY_SIZE_PC + " TEXT,"
					+ KEY_PTOS_PC + " TEXT," + KEY_AUTO_PC + " TEXT," + KEY_TIP_PC + " TEXT )";
			db.execSQL(SAVPLSCAL_DATA_TABLE);
			
			// Two reference columns come before the channel, so getAllSavPlsSamp reads indices 0
			// to 9 with the channel at 3 rather than 2.
			String SAVPLSSAMP_DATA_TABLE = "CREATE TABLE " + TABLE_SAVPLSAMP + "("
					+ KEY_ID_PS + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, "
					+ KEY_REF_CAL_PS + " TEXT, " + KEY_REF_SAMP_PS + " TEXT, "
					+ KEY_CHANNEL_PS + " TEXT,"
					+ KEY_LOC_PS + " TEXT," + KEY_DATE_PS + " TEXT," + KEY_SIZE_PS + " TEXT,"
					+ KEY_PTOS_PS + " TEXT," + KEY_AUTO_PS + " TEXT," + KEY_TIP_PS + " TEXT )";
			db.execSQL(SAVPLSSAMP_DATA_TABLE);
			
			
		}catch (Exception e) {
			// The exception is only logged; onCreate returns normally, so the helper treats the
			// schema as created even when a statement failed.
			Log.e("create table", e.getLocalizedMessage());
		}
	}
	
	//UPDATE DATABASE
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	    // Drop older tables if existed
	    db.execSQL("DROP TABLE IF EXISTS " + TABLE_SCOPE);
	    // Every table is dropped, so any rise in DATABASE_VERSION erases all stored rows before
	    // onCreate builds the tables again empty.
	    db.execSQL("DROP TABLE IF EXISTS " + TABLE_CAL);
	    db.execSQL("DROP TABLE IF EXISTS " + TABLE_SAMP);
	    db.execSQL("DROP TABLE IF EXISTS " + TABLE_RESULT);
	    db.execSQL("DROP TABLE IF EXISTS " + TABLE_MULTIVAR);
	    db.execSQL("DROP TABLE IF EXISTS " + TABLE_SAVMULT);
	    db.execSQL("DROP TABLE IF EXISTS " + TABLE_SAVUNIV);
	    db.execSQL("DROP TABLE IF EXISTS " + TABLE_PLS);
	    db.execSQL("DROP TABLE IF EXISTS " + TABLE_SAVPLSCAL);
	    db.execSQL("DROP TABLE IF EXISTS " + TABLE_SAVPLSAMP);
	    // Create tables again
	    onCreate(db);
		
	}
	
	/**
	 * Metodos da tabela OPTIONS 
	 */	
	public void addScope (DataScope dtScope){
		// The id column is left out of the values so AUTOINCREMENT assigns the next id.
		SQLiteDatabase db = this.getWritableDatabase(); 
		ContentValues values = new ContentValues();
		values.put(KEY_LOC_SC, dtScope.getLocal());
		values.put(KEY_DATE_SC, dtScope.getDate());
		values.put(KEY_SIZE_SC, dtScope.getSize());
		values.put(KEY_PTOS_SC, dtScope.getPtos());
		values.put(KEY_UNIVAR_SC, dtScope.getUnivar());
		values.put(KEY_CAL_SC, dtScope.getCal());
		values.put(KEY_PLS_SC, dtScope.getPls());
		values.put(KEY_VECTOR_SC, dtScope.getVector());
		// insert returns the new row id, or -1 on failure; this method discards that value, while
		// addScopeId returns it.
		db.insert(TABLE_SCOPE, null, values);
		db.close(); // Closing database connection
	}
	
	/**
	 * Builds the same values as addScope but returns the row id from insert: the first scope ever
	 * stored gets 1, the next 2, and so on, and a failed insert yields -1.
	 */
	public long addScopeId (DataScope dtScope){
		SQLiteDatabase db = this.getWritableDatabase(); 
		ContentValues values = new ContentValues();
		values.put(KEY_LOC_SC, dtScope.getLocal());
		values.put(KEY_DATE_SC, dtScope.getDate());
		values.put(KEY_SIZE_SC, dtScope.getSize());
		values.put(KEY_PTOS_SC, dtScope.getPtos());
		values.put(KEY_UNIVAR_SC, dtScope.getUnivar());
		values.put(KEY_CAL_SC, dtScope.getCal());
		values.put(KEY_PLS_SC, dtScope.getPls());
		values.put(KEY_VECTOR_SC, dtScope.getVector());
		long id = db.insert(TABLE_SCOPE, null, values);
		db.close(); // Closing database connection
		return id;
	}
	
	//FUNÇÃO PARA PEGAR UM MODELO
	public DataScope getScope(String id){
		SQLiteDatabase db = this.getReadableDatabase();
		// The id is bound through the ? placeholder rather than joined into the SQL text.
		Cursor cursor = db.query(TABLE_SCOPE, new String[] { KEY_ID_SC,
				KEY_LOC_SC, KEY_DATE_SC, KEY_SIZE_SC, KEY_PTOS_SC, KEY_UNIVAR_SC, KEY_CAL_SC, KEY_PLS_SC, KEY_VECTOR_SC }, KEY_ID_SC + "=?",
				new String[] { id }, null, null, null, null);
		// With no row for this id, moveToFirst returns false and the getString calls below throw,
		// so callers must pass an id that exists.
		if (cursor != null)
			cursor.moveToFirst();

		// The constructor arguments follow the column order of the scope table, id first.
		DataScope scope = new DataScope(cursor.getString(0),cursor.getString(1), cursor
				.getString(2), cursor.getString(3), cursor.getString(4), cursor.getString(5), cursor.getString(6), cursor.getString(7), cursor.getString(8));
		
		cursor.close();
		return scope;
	}
	
	/**
	 * AUTOINCREMENT ids only grow, so ordering by id descending lists the newest scope first; an
	 * empty table gives an empty list.
	 */
	public List<DataScope> getAllScopes () {
		List<DataScope> cats = new ArrayList<DataScope>();
		String selectQuery = "SELECT  * FROM " + TABLE_SCOPE + " ORDER BY " + KEY_ID_SC + " DESC";
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery(selectQuery, null);
		// looping through all rows and adding to list
		if (cursor.moveToFirst()) {
			do {
				DataScope cat = new DataScope();
				cat.setId(cursor.getString(0));
				cat.setLocal(cursor.getString(1));
				cat.setDate(cursor.getString(2));
				cat.setSize(cursor.getString(3));
				cat.setPtos(cursor.getString(4));
				cat.setUnivar(cursor.getString(5));
				cat.setCal(cursor.getString(6));
				cat.setPls(cursor.getString(7));
				cat.setVector(cursor.getString(8));
				cats.add(cat);
			} while (cursor.moveToNext());
		}		
		cursor.close();
		return cats;
	}
	
	/**
	 * Joining a Boolean into the string writes true or false, so univar=true, cal=false, pls=false
	 * and vector=false produce WHERE dtUnivar = 'true' AND dtCal = 'false' AND dtPls = 'false' AND
	 * dtVector = 'false'. A null argument is written as 'null' and matches only rows that store
	 * that text.
	 */
	public List<DataScope> getAllScopes (Boolean univar, Boolean cal, Boolean pls, Boolean vector) {
		List<DataScope> cats = new ArrayList<DataScope>();
		String selectQuery = "SELECT * FROM " + TABLE_SCOPE + 
				" WHERE " + KEY_UNIVAR_SC + " = '" + univar+ "'" +" AND " +
					KEY_CAL_SC + " = '" + cal+"'" +" AND " + KEY_PLS_SC + 
					" = '" + pls + "'"+ " AND "+
					KEY_VECTOR_SC + " = '" + vector+"'"+" ORDER BY " + KEY_ID_SC + " DESC";
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery(selectQuery, null);
		// looping through all rows and adding to list
		if (cursor.moveToFirst()) {
			do {
				DataScope cat = new DataScope();
				cat.setId(cursor.getString(0));
				cat.setLocal(cursor.getString(1));
				cat.setDate(cursor.getString(2));
				cat.setSize(cursor.getString(3));
				cat.setPtos(cursor.getString(4));
				cat.setUnivar(cursor.getString(5));
				cat.setCal(cursor.getString(6));
				cat.setPls(cursor.getString(7));
				cat.setVector(cursor.getString(8));
				System.out.println("id="+cursor.getString(0)+" "+cursor.getString(1));
				cats.add(cat);
			} while (cursor.moveToNext());
		}		
		cursor.close();
		return cats;
	}
	
	/**
	 * Same filter as the four-argument overload without the vector condition, so rows with any
	 * vector value match, again newest first.
	 */
	public List<DataScope> getAllScopes (Boolean univar, Boolean cal, Boolean pls) {
		List<DataScope> cats = new ArrayList<DataScope>();
		String selectQuery = "SELECT * FROM " + TABLE_SCOPE + 
				" WHERE " + KEY_UNIVAR_SC + " = '" + univar+ "'" +" AND " +
					KEY_CAL_SC + " = '" + cal+"'" +" AND " + KEY_PLS_SC + 
					" = '" + pls + "'"+" ORDER BY " + KEY_ID_SC + " DESC";
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery(selectQuery, null);
		// looping through all rows and adding to list
		if (cursor.moveToFirst()) {
			do {
				DataScope cat = new DataScope();
				cat.setId(cursor.getString(0));
				cat.setLocal(cursor.getString(1));
				cat.setDate(cursor.getString(2));
				cat.setSize(cursor.getString(3));
				cat.setPtos(cursor.getString(4));
				cat.setUnivar(cursor.getString(5));
				cat.setCal(cursor.getString(6));
				cat.setPls(cursor.getString(7));
				cat.setVector(cursor.getString(8));
				System.out.println("id="+cursor.getString(0)+" "+cursor.getString(1));
				cats.add(cat);
			} while (cursor.moveToNext());
		}		
		cursor.close();
		return cats;
	}
	
	/**
	 * Only the scope row with this id is removed; rows in the other tables whose reference column
	 * holds that id are left as they are, and an id that matches nothing deletes zero rows without
	 * error.
	 */
	public void deleteScope (DataScope scope){
		SQLiteDatabase db = this.getWritableDatabase();
		db.delete(TABLE_SCOPE, KEY_ID_SC + " = ?",
				new String[] { scope.getId() });
		db.close();
	}
	
	
	/**
	 * Metodos da tabela CALIBRATION 
	 */	
	
	public void addCal (DataCal dtCal){
		// The id is left to SQLite, and the result of insert is not returned.
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(KEY_REF_SP, dtCal.getRef()); 
		values.put(KEY_IDX_CAL, dtCal.getIndex()); 
		values.put(KEY_CONC_CAL, dtCal.getConc());
		values.put(KEY_R_CAL, dtCal.getR());
		values.put(KEY_G_CAL, dtCal.getG());
		values.put(KEY_B_CAL, dtCal.getB());
		values.put(KEY_ENBL_CAL, dtCal.getEnable());
		db.insert(TABLE_CAL, null, values);
		db.close(); // Closing database connection
	}
	
	/**
	 * Reads every calibration row across all scopes, newest first, by the column indices fixed in
	 * onCreate.
	 */
	public List<DataCal> getAllCals () {
		List<DataCal> cats = new ArrayList<DataCal>();
		String selectQuery = "SELECT  * FROM " + TABLE_CAL + " ORDER BY " + KEY_ID_CAL + " DESC";
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery(selectQuery, null);
		// looping through all rows and adding to list
		if (cursor.moveToFirst()) {
			do {
				DataCal cat = new DataCal();
				cat.setId(cursor.getString(0));
				cat.setRef(cursor.getString(1));
				cat.setIndex(cursor.getString(2));
				cat.setConc(cursor.getString(3));
				cat.setR(cursor.getString(4));
				cat.setG(cursor.getString(5));
				cat.setB(cursor.getString(6));
				cat.setEnable(cursor.getString(7));
				cats.add(cat);
			} while (cursor.moveToNext());
		}		
		cursor.close();
		return cats;
	}
		
	public List<DataCal> getAllCals (String scopeRef) {
		List<DataCal> cats = new ArrayList<DataCal>();
		// scopeRef is placed into the SQL without quotes, so it must be a bare number. SQLite
		// applies the column's TEXT affinity to that number, so a scopeRef of 7 matches rows
		// storing '7'. There is no ORDER BY, so the order of the returned rows is not fixed.
		String selectQuery = "SELECT * FROM " + TABLE_CAL + 
				" WHERE "+ KEY_REF_SP + " = " + scopeRef;
				
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery(selectQuery, null);
		// looping through all rows and adding to list
		if (cursor.moveToFirst()) {
			do {
				DataCal cat = new DataCal();
				cat.setId(cursor.getString(0));
				cat.setRef(cursor.getString(1));
				cat.setIndex(cursor.getString(2));
				cat.setConc(cursor.getString(3));
				cat.setR(cursor.getString(4));
				cat.setG(cursor.getString(5));
				cat.setB(cursor.getString(6));
				cat.setEnable(cursor.getString(7));
				cats.add(cat);
			} while (cursor.moveToNext());
		}		
		cursor.close();
		return cats;
	}
	
	/**
	 * Counts by running the full query and reading the cursor's row count: 0 when no row has this
	 * reference. scopeRef follows the same unquoted rule as getAllCals(String).
	 */
	public int getCountCals (String scopeRef) {

		String selectQuery = "SELECT  * FROM " + TABLE_CAL + " WHERE "+ KEY_REF_SP + " = " + scopeRef;
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery(selectQuery, null);
		int cnt = cursor.getCount();
		
		cursor.close();
		return cnt;
	}
	
	/**
	 * Deletes by the calibration's own id, bound through the placeholder.
	 */
	public void deleteCal (DataCal cal){
		SQLiteDatabase db = this.getWritableDatabase();
		db.delete(TABLE_CAL, KEY_ID_CAL + " = ?", new String[] { cal.getId() });
		db.close();
	}
	
	/**
	 * Metodos da tabela SAMPLE 
	 */	
	
	public void addSamp (DataSamp dtSamp){
		// Writes the name and reference into the columns that readers later take as index 1 and
		// index 2.
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(KEY_NAME_SP, dtSamp.getName()); 
		values.put(KEY_REF_SP, dtSamp.getRef()); 
		values.put(KEY_R_SP, dtSamp.getR());
		values.put(KEY_G_SP, dtSamp.getG());
		values.put(KEY_B_SP, dtSamp.getB());
		values.put(KEY_ENBL_SP, dtSamp.getEnable());
		db.insert(TABLE_SAMP, null, values);
		db.close(); // Closing database connection
	}
	
	/**
	 * Same insert as addSamp, returning the new row id, or -1 when the insert fails.
	 */
	public long addSampId (DataSamp dtSamp){
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(KEY_NAME_SP, dtSamp.getName()); 
		values.put(KEY_REF_SP, dtSamp.getRef()); 
		values.put(KEY_R_SP, dtSamp.getR());
		values.put(KEY_G_SP, dtSamp.getG());
		values.put(KEY_B_SP, dtSamp.getB());
		values.put(KEY_ENBL_SP, dtSamp.getEnable());
		long id = db.insert(TABLE_SAMP, null, values);
		db.close(); // Closing database connection
		return id;
	}
	
	
	/**
	 * scopeRef is joined unquoted, like the calibration filter, and rows come back with no fixed
	 * order.
	 */
	public List<DataSamp> getAllSamp (String scopeRef) {
		List<DataSamp> cats = new ArrayList<DataSamp>();
		
		String selectQuery =  "SELECT  * FROM " + TABLE_SAMP + 
				" WHERE "+ KEY_REF_SP + " = " + scopeRef;
		
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery(selectQuery, null);
		// looping through all rows and adding to list
		if (cursor.moveToFirst()) {
			do {
				DataSamp cat = new DataSamp();
				cat.setId(cursor.getString(0));
				cat.setName(cursor.getString(1));
				cat.setRef(cursor.getString(2));
				cat.setR(cursor.getString(3));
				cat.setG(cursor.getString(4));
				cat.setB(cursor.getString(5));
				cat.setEnable(cursor.getString(6));
				cats.add(cat);
			} while (cursor.moveToNext());
		}		
		cursor.close();
		return cats;
	}
	
	/**
	 * All Samp rows across every scope, newest first.
	 */
	public List<DataSamp> getAllSamp () {
		List<DataSamp> cats = new ArrayList<DataSamp>();
		
		String selectQuery =  "SELECT  * FROM " + TABLE_SAMP + " ORDER BY " + KEY_ID_SP + " DESC";
		
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery(selectQuery, null);
		// looping through all rows and adding to list
		if (cursor.moveToFirst()) {
			do {
				DataSamp cat = new DataSamp();
				cat.setId(cursor.getString(0));
				cat.setName(cursor.getString(1));
				cat.setRef(cursor.getString(2));
				cat.setR(cursor.getString(3));
				cat.setG(cursor.getString(4));
				cat.setB(cursor.getString(5));
				cat.setEnable(cursor.getString(6));
				cats.add(cat);
			} while (cursor.moveToNext());
		}		
		cursor.close();
		return cats;
	}
	
	/**
	 * The where clause uses the reference column, not the id, so every Samp row sharing samp's
	 * reference is removed: with three rows under reference 4, all three go, whichever of them
	 * samp is.
	 */
	public void deleteSamp (DataSamp samp){
		SQLiteDatabase db = this.getWritableDatabase();
		db.delete(TABLE_SAMP, KEY_REF_SP + " = ?", new String[] { samp.getRef() });
		db.close();
	}
	
	/**
	 * Metodos da tabela RESULT 
	 */	
	
	public void addCalRes (DataCalRes dtCalRes){
		// The channel and the Samp reference stored here are what editCalRes and getAllCalRes
		// later select by.
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(KEY_REF_SC_RES, dtCalRes.getRefSc()); 
		values.put(KEY_REF_SP_RES, dtCalRes.getRefSp()); 
		values.put(KEY_CONC_RES, dtCalRes.getConc());
		values.put(KEY_CH_RES, dtCalRes.getChan());
		values.put(KEY_SLP_RES, dtCalRes.getSlope());
		values.put(KEY_INT_RES, dtCalRes.getInter());
		values.put(KEY_REG_RES, dtCalRes.getRegr());
		values.put(KEY_BLKR_RES, dtCalRes.getBlankR());
		values.put(KEY_BLKG_RES, dtCalRes.getBlankG());
		values.put(KEY_BLKB_RES, dtCalRes.getBlankB());
		values.put(KEY_ENBL_RES, dtCalRes.getEnable());
		db.insert(TABLE_RESULT, null, values);
		db.close(); // Closing database connection
	}
	
	/**
	 * Updates every result row with this scope reference and channel: slope, intercept, regression
	 * and blanks (the vector calibration's blank follows an edit); concentration and enable keep
	 * their stored values.
	 */
	public void editCalRes (DataCalRes result){
		SQLiteDatabase db = this.getWritableDatabase();
		// The reference is written unquoted and the channel quoted: with refSc 3 the clause reads
		// dtIdScopeRef=3 AND dtChannel= followed by the channel text in single quotes. Because
		// whereArgs is null, the clause must be complete SQL on its own.
		String STR_SQL_VIEW = "dtIdScopeRef="+result.getRefSc()+" AND dtChannel='" + result.getChan()+"'";
		ContentValues values = new ContentValues();
		values.put(KEY_SLP_RES, result.getSlope());
		values.put(KEY_INT_RES, result.getInter());
		values.put(KEY_REG_RES, result.getRegr());
		values.put(KEY_BLKR_RES, result.getBlankR());
		values.put(KEY_BLKG_RES, result.getBlankG());
		values.put(KEY_BLKB_RES, result.getBlankB());
		// update returns the number of rows changed; it is not passed on, so a reference and
		// channel pair with no rows changes nothing and reports nothing.
		db.update(TABLE_RESULT, values, STR_SQL_VIEW, null);
		db.close(); // Closing database connection
	}
	
	/**
	 * Only the first matching row is used, even when a scope has several result rows, one per
	 * channel for example; with no match, moveToFirst returns false and the getString calls throw.
	 */
	public DataCalRes getCalRes(String scopeRef){
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.query(TABLE_RESULT, 
				new String[] { KEY_ID_RES,
				KEY_REF_SC_RES, KEY_REF_SP_RES, KEY_CONC_RES, KEY_CH_RES, 
				KEY_SLP_RES, KEY_INT_RES, KEY_REG_RES, 
				KEY_BLKR_RES, KEY_BLKG_RES, KEY_BLKB_RES, KEY_ENBL_RES }, KEY_REF_SC_RES + "=?",
				new String[] { scopeRef }, null, null, null, null);
		if (cursor != null)
			cursor.moveToFirst();

		DataCalRes result = new DataCalRes(cursor.getString(0),cursor.getString(1), cursor
				.getString(2), cursor.getString(3), cursor.getString(4), cursor.getString(5),
				cursor.getString(6), cursor.getString(7), 
				cursor.getString(8), cursor.getString(9), cursor.getString(10), cursor.getString(11));
		
		cursor.close();
		return result;
	}
	
	public List<DataCalRes> getAllCalRes (String scopeRef) {
		List<DataCalRes> cats = new ArrayList<DataCalRes>();
		// The reference is quoted here, so the match is exact text: '7' matches, but a stored '07'
		// or ' 7' does not.
		String selectQuery =  "SELECT  * FROM " + TABLE_RESULT + " WHERE "+ KEY_REF_SC_RES + "='" + scopeRef+"'";
		
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery(selectQuery, null);
		// looping through all rows and adding to list
		if (cursor.moveToFirst()) {
			do {
				DataCalRes cat = new DataCalRes();
				cat.setId(cursor.getString(0));
				cat.setRefSc(cursor.getString(1));
				cat.setRefSp(cursor.getString(2));
				cat.setConc(cursor.getString(3));
				cat.setChan(cursor.getString(4));
				cat.setSlope(cursor.getString(5));
				cat.setInter(cursor.getString(6));
				cat.setRegr(cursor.getString(7));
				cat.setBlankR(cursor.getString(8));
				cat.setBlankG(cursor.getString(9));
				cat.setBlankB(cursor.getString(10));
				cat.setEnable(cursor.getString(11));
				cats.add(cat);
			} while (cursor.moveToNext());
		}		
		cursor.close();
		return cats;
	}
	
	/**
	 * All result rows across scopes, newest first.
	 */
	public List<DataCalRes> getAllCalRes () {
		List<DataCalRes> cats = new ArrayList<DataCalRes>();
		String selectQuery =  "SELECT  * FROM " + TABLE_RESULT + " ORDER BY " + KEY_ID_RES + " DESC";
		
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery(selectQuery, null);
		// looping through all rows and adding to list
		if (cursor.moveToFirst()) {
			do {
				DataCalRes cat = new DataCalRes();
				cat.setId(cursor.getString(0));
				cat.setRefSc(cursor.getString(1));
				cat.setRefSp(cursor.getString(2));
				cat.setConc(cursor.getString(3));
				cat.setChan(cursor.getString(4));
				cat.setSlope(cursor.getString(5));
				cat.setInter(cursor.getString(6));
				cat.setRegr(cursor.getString(7));
				cat.setBlankR(cursor.getString(8));
				cat.setBlankG(cursor.getString(9));
				cat.setBlankB(cursor.getString(10));
				cat.setEnable(cursor.getString(11));
				cats.add(cat);
			} while (cursor.moveToNext());
		}		
		cursor.close();
		return cats;
	}
	
	public int getCountCalRes (String scopeRef) {
		List<DataCalRes> cats = new ArrayList<DataCalRes>();
		// Counts rows with the same quoted exact-text match as getAllCalRes(String); the list
		// built above is never filled.
		String selectQuery =  "SELECT  * FROM " + TABLE_RESULT + " WHERE "+ KEY_REF_SC_RES + " ='" + scopeRef+"'";
		
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery(selectQuery, null);
		int cnt = cursor.getCount();
		
		cursor.close();
		return cnt;
	}
	
	/**
	 * Deletes one result row by its own id.
	 */
	public void deleteCalRes (DataCalRes cal){
		SQLiteDatabase db = this.getWritableDatabase();
		db.delete(TABLE_RESULT, KEY_ID_RES + " = ?", new String[] { cal.getId() });
		db.close();
	}
	/**
	 * Metodos da tabela MULTIVAR
	 */	
	
	public void addMult (DataMult dtMult){
		// Reference goes into column 1 and name into column 2, the order the Mult readers expect.
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(KEY_REF_MT, dtMult.getRef()); 
		values.put(KEY_NAME_MT, dtMult.getName()); 
		values.put(KEY_R_MT, dtMult.getR());
		values.put(KEY_G_MT, dtMult.getG());
		values.put(KEY_B_MT, dtMult.getB());
		values.put(KEY_ENBL_MT, dtMult.getEnable());
		db.insert(TABLE_MULTIVAR, null, values);
		db.close(); // Closing database connection
	}
	
	/**
	 * The int is turned into text and bound through the placeholder. Only the first matching row
	 * is returned, and with none the getString calls throw.
	 */
	public DataMult getMult(int scopeRef){
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.query(TABLE_MULTIVAR, 
				new String[] { 
				KEY_ID_MT,KEY_REF_MT,KEY_NAME_MT, KEY_R_MT, KEY_G_MT, KEY_B_MT, KEY_ENBL_MT
				}, KEY_REF_MT + "=?",
				new String[] { String.valueOf(scopeRef) }, null, null, null, null);
		if (cursor != null)
			cursor.moveToFirst();
	
		DataMult mult = new DataMult();
		mult.setId(cursor.getString(0));
		mult.setRef(cursor.getString(1));
		mult.setName(cursor.getString(2));
		mult.setR(cursor.getString(3));
		mult.setG(cursor.getString(4));
		mult.setB(cursor.getString(5));
		mult.setEnable(cursor.getString(6));
		cursor.close();
		return mult;
	}
	
	public List<DataMult> getAllMult (String scopeRef) {
		List<DataMult> cats = new ArrayList<DataMult>();
		// Quoted exact-text match on the reference, unlike getEditMult and getPointsMult, which
		// join it unquoted.
		String selectQuery =  "SELECT  * FROM " + TABLE_MULTIVAR + " WHERE "+ KEY_REF_MT + "='" + scopeRef+"'";
		
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery(selectQuery, null);
		// looping through all rows and adding to list
		if (cursor.moveToFirst()) {
			do {
				DataMult cat = new DataMult();
				cat.setId(cursor.getString(0));
				cat.setRef(cursor.getString(1));
				cat.setName(cursor.getString(2));
				cat.setR(cursor.getString(3));
				cat.setG(cursor.getString(4));
				cat.setB(cursor.getString(5));
				cat.setEnable(cursor.getString(6));
				cats.add(cat);
			} while (cursor.moveToNext());
		}		
		cursor.close();
		return cats;
	}
	
	/**
	 * All Mult rows across scopes, newest first.
	 */
	public List<DataMult> getAllMult () {
		List<DataMult> cats = new ArrayList<DataMult>();
		String selectQuery =  "SELECT  * FROM " + TABLE_MULTIVAR + " ORDER BY " + KEY_ID_MT + " DESC";
		
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery(selectQuery, null);
		// looping through all rows and adding to list
		if (cursor.moveToFirst()) {
			do {
				DataMult cat = new DataMult();
				cat.setId(cursor.getString(0));
				cat.setRef(cursor.getString(1));
				cat.setName(cursor.getString(2));
				cat.setR(cursor.getString(3));
				cat.setG(cursor.getString(4));
				cat.setB(cursor.getString(5));
				cat.setEnable(cursor.getString(6));
				cats.add(cat);
			} while (cursor.moveToNext());
		}		
		cursor.close();
		return cats;
	}
	
	/**
	 * Deletes by the Mult row's own id.
	 */
	public void deleteMult (DataMult mult){
		SQLiteDatabase db = this.getWritableDatabase();
		db.delete(TABLE_MULTIVAR, KEY_ID_MT + " = ?", new String[] { mult.getId() });
		db.close();
	}
	
	/**
	 * Metodos da tabela SAVEDMULT
	 */	
	public void addSavMult (DataSavMult dtSaved){
		// The id is assigned by SQLite; the channel text lands in the dtReaderBin column.
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(KEY_REF_SM, dtSaved.getRefScope()); 
		values.put(KEY_CHANNEL_SM, dtSaved.getChannel()); 
		values.put(KEY_LOC_SM, dtSaved.getLocal());
		values.put(KEY_DATE_SM, dtSaved.getDate());
		values.put(KEY_SIZE_SM, dtSaved.getSize());
		values.put(KEY_PTOS_SM, dtSaved.getPtos());
		values.put(KEY_AUTO_SM, dtSaved.getAuto());
		values.put(KEY_TIP_SM, dtSaved.getTip());
		db.insert(TABLE_SAVMULT, null, values);
		db.close(); // Closing database connection
	}
	
	/**
	 * True when at least one saved Mult row carries this scope reference, by an exact text match,
	 * and false for zero rows.
	 */
	public boolean isSavMultRefScope (String refScope) {
		String selectQuery =  "SELECT  * FROM " + TABLE_SAVMULT + " WHERE "+ KEY_REF_SM + " ='" + refScope+"'";
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery(selectQuery, null);
		int cnt = cursor.getCount();
		
		
		cursor.close();
		
		if(cnt > 0){
			return true;
		}else{
			return false;
		}
	}
	
	/**
	 * All saved Mult rows, newest first, read in the column order fixed in onCreate.
	 */
	public List<DataSavMult> getAllSavMult () {
		List<DataSavMult> cats = new ArrayList<DataSavMult>();
		String selectQuery =  "SELECT  * FROM " + TABLE_SAVMULT + " ORDER BY " + KEY_ID_SM + " DESC";
		
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery(selectQuery, null);
		// looping through all rows and adding to list
		if (cursor.moveToFirst()) {
			do {
				DataSavMult cat = new DataSavMult();
				cat.setId(cursor.getString(0));
				cat.setRefScope(cursor.getString(1));
				cat.setChannel(cursor.getString(2));
				cat.setLocal(cursor.getString(3));
				cat.setDate(cursor.getString(4));
				cat.setSize(cursor.getString(5));
				cat.setPtos(cursor.getString(6));
				cat.setAuto(cursor.getString(7));
				cat.setTip(cursor.getString(8));
				cats.add(cat);
			} while (cursor.moveToNext());
		}		
		cursor.close();
		return cats;
	}
	
	/**
	 * Deletes one saved Mult row by id.
	 */
	public void deleteSavMult (DataSavMult save){
		SQLiteDatabase db = this.getWritableDatabase();
		db.delete(TABLE_SAVMULT, KEY_ID_SM + " = ?", new String[] { save.getId() });
		db.close();
	}
	
	/**
	 * Metodos da tabela SAVEDUNIV
	 */	
	public void addSavUniv (DataSavUniv dtSaved){
		// Writes into the dtRefIdScope and dtRefIdSamp columns created for this table.
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(KEY_REF_SC_SU, dtSaved.getRefScope()); 
		values.put(KEY_REF_SP_SU, dtSaved.getRefSamp()); 
		values.put(KEY_LOC_SU, dtSaved.getLocal());
		values.put(KEY_DATE_SU, dtSaved.getDate());
		values.put(KEY_SIZE_SU, dtSaved.getSize());
		values.put(KEY_PTOS_SU, dtSaved.getPtos());
		values.put(KEY_TIP_SU, dtSaved.getTip());
		db.insert(TABLE_SAVUNIV, null, values);
		db.close(); // Closing database connection
	}
	
	/**
	 * True when any saved univariate row has this scope reference, compared as exact text.
	 */
	public boolean isSavUnivRefScope (String refScope) {
		String selectQuery =  "SELECT  * FROM " + TABLE_SAVUNIV + " WHERE "+ KEY_REF_SC_SU + " ='" + refScope+"'";
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery(selectQuery, null);
		int cnt = cursor.getCount();
		
		
		cursor.close();
		
		if(cnt > 0){
			return true;
		}else{
			return false;
		}
	}
	
	/**
	 * Same check on the Samp reference column: true for one or more matching rows, false for none.
	 */
	public boolean isSavUnivRefSamp (String refSamp) {
		String selectQuery =  "SELECT  * FROM " + TABLE_SAVUNIV + " WHERE "+ KEY_REF_SP_SU + " ='" + refSamp+"'";
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery(selectQuery, null);
		int cnt = cursor.getCount();
		
		
		cursor.close();
		
		if(cnt > 0){
			return true;
		}else{
			return false;
		}
	}
	
	/**
	 * All saved univariate rows, newest first; index 7 is tip because this table has no channel or
	 * auto column.
	 */
	public List<DataSavUniv> getAllSavUniv () {
		List<DataSavUniv> cats = new ArrayList<DataSavUniv>();
		String selectQuery =  "SELECT  * FROM " + TABLE_SAVUNIV + " ORDER BY " + KEY_ID_SU + " DESC";
		
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery(selectQuery, null);
		// looping through all rows and adding to list
		if (cursor.moveToFirst()) {
			do {
				DataSavUniv cat = new DataSavUniv();
				cat.setId(cursor.getString(0));
				cat.setRefScope(cursor.getString(1));
				cat.setRefSamp(cursor.getString(2));
				cat.setLocal(cursor.getString(3));
				cat.setDate(cursor.getString(4));
				cat.setSize(cursor.getString(5));
				cat.setPtos(cursor.getString(6));
				cat.setTip(cursor.getString(7));
				cats.add(cat);
			} while (cursor.moveToNext());
		}		
		cursor.close();
		return cats;
	}
	
	/**
	 * Deletes one saved univariate row by id.
	 */
	public void deleteSavUniv (DataSavUniv save){
		SQLiteDatabase db = this.getWritableDatabase();
		db.delete(TABLE_SAVUNIV, KEY_ID_SU + " = ?", new String[] { save.getId() });
		db.close();
	}
	
	
	/**
	 * Metodos da tabela PLS - USED FOR BOTH - CALIBRATION / SAMPLE
	 */	
	public void addPlsCal (DataPls dtPls){
		// Inserts into the shared Pls table; a row added here cannot be told apart from one added
		// by addPlsSamp, since both write the same columns from the same getters.
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(KEY_REF_MP, dtPls.getRef()); 
		values.put(KEY_NAME_MP, dtPls.getName()); 
		values.put(KEY_R_MP, dtPls.getR());
		values.put(KEY_G_MP, dtPls.getG());
		values.put(KEY_B_MP, dtPls.getB());
		values.put(KEY_ENBL_MP, dtPls.getEnable());
		db.insert(TABLE_PLS, null, values);
		db.close(); // Closing database connection
	}
	
	/**
	 * Identical insert to addPlsCal, into the same table and columns.
	 */
	public void addPlsSamp (DataPls dtPls){
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(KEY_REF_MP, dtPls.getRef()); 
		values.put(KEY_NAME_MP, dtPls.getName()); 
		values.put(KEY_R_MP, dtPls.getR());
		values.put(KEY_G_MP, dtPls.getG());
		values.put(KEY_B_MP, dtPls.getB());
		values.put(KEY_ENBL_MP, dtPls.getEnable());
		db.insert(TABLE_PLS, null, values);
		db.close(); // Closing database connection
	}
	
	
	
	/**
	 * Returns every Pls row, including those added by addPlsSamp, newest first.
	 */
	public List<DataPls> getAllPlsCals () {
		List<DataPls> cats = new ArrayList<DataPls>();
		String selectQuery =  "SELECT  * FROM " + TABLE_PLS + " ORDER BY " + KEY_ID_MP + " DESC";
		
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery(selectQuery, null);
		// looping through all rows and adding to list
		if (cursor.moveToFirst()) {
			do {
				DataPls cat = new DataPls();
				cat.setId(cursor.getString(0));
				cat.setRef(cursor.getString(1));
				cat.setName(cursor.getString(2));
				cat.setR(cursor.getString(3));
				cat.setG(cursor.getString(4));
				cat.setB(cursor.getString(5));
				cat.setEnable(cursor.getString(6));
				cats.add(cat);
			} while (cursor.moveToNext());
		}		
		cursor.close();
		return cats;
	}
	
	public List<DataPls> getAllPlsCals (String scopeRef) {
		List<DataPls> cats = new ArrayList<DataPls>();
		// Unquoted reference, as in the calibration filter; getAllPlsSamp runs the same filter
		// with an explicit column list and returns the same rows.
		String selectQuery =  "SELECT * FROM " + TABLE_PLS + " WHERE "+ KEY_REF_MP + " = " + scopeRef;
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery(selectQuery, null);
		// looping through all rows and adding to list
		if (cursor.moveToFirst()) {
			do {
				DataPls cat = new DataPls();
				cat.setId(cursor.getString(0));
				cat.setRef(cursor.getString(1));
				cat.setName(cursor.getString(2));
				cat.setR(cursor.getString(3));
				cat.setG(cursor.getString(4));
				cat.setB(cursor.getString(5));
				cat.setEnable(cursor.getString(6));
				cats.add(cat);
			} while (cursor.moveToNext());
		}		
		cursor.close();
		return cats;
	}
	
	public int getCountPlsCals (String scopeRef) {

		// Counts every Pls row with this unquoted reference, enabled or not; getPointsPls counts
		// only the enabled ones.
		String selectQuery = "SELECT * FROM " + TABLE_PLS + " WHERE "+ KEY_REF_MP + " = " + scopeRef;
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery(selectQuery, null);
		int cnt = cursor.getCount();
		
		cursor.close();
		return cnt;
	}
	
	
	/**
	 * Deletes one Pls row by id; deletePlsSamp runs the same statement.
	 */
	public void deletePlsCal (DataPls cal){
		SQLiteDatabase db = this.getWritableDatabase();
		db.delete(TABLE_PLS, KEY_ID_MP + " = ?", new String[] { cal.getId() });
		db.close();
	}
	
	/**
	 * Metodos da tabela SAVED PLSCal
	 */	
	public void addSavPlsCal (DataSavPlsCal dtSaved){
		// The saved Pls calibration row's scope reference is what isSavPlsRefScope looks up later.
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(KEY_REF_SC_PC, dtSaved.getRefScope()); 
		values.put(KEY_CHANNEL_PC, dtSaved.getChannel()); 
		values.put(KEY_LOC_PC, dtSaved.getLocal());
		values.put(KEY_DATE_PC, dtSaved.getDate());
		values.put(KEY_SIZE_PC, dtSaved.getSize());
		values.put(KEY_PTOS_PC, dtSaved.getPtos());
		values.put(KEY_AUTO_PC, dtSaved.getAuto());
		values.put(KEY_TIP_PC, dtSaved.getTip());
		db.insert(TABLE_SAVPLSCAL, null, values);
		db.close(); // Closing database connection
	}
	
	/**
	 * All saved Pls calibration rows, newest first, read at the same indices as the saved Mult
	 * rows.
	 */
	public List<DataSavPlsCal> getAllSavPlsCal () {
		List<DataSavPlsCal> cats = new ArrayList<DataSavPlsCal>();
		String selectQuery =  "SELECT  * FROM " + TABLE_SAVPLSCAL + " ORDER BY " + KEY_ID_PC + " DESC";
		
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery(selectQuery, null);
		// looping through all rows and adding to list
		if (cursor.moveToFirst()) {
			do {
				DataSavPlsCal cat = new DataSavPlsCal();
				cat.setId(cursor.getString(0));
				cat.setRefScope(cursor.getString(1));
				cat.setChannel(cursor.getString(2));
				cat.setLocal(cursor.getString(3));
				cat.setDate(cursor.getString(4));
				cat.setSize(cursor.getString(5));
				cat.setPtos(cursor.getString(6));
				cat.setAuto(cursor.getString(7));
				cat.setTip(cursor.getString(8));
				cats.add(cat);
			} while (cursor.moveToNext());
		}		
		cursor.close();
		return cats;
	}
	
	/**
	 * Deletes one saved Pls calibration row by id.
	 */
	public void deleteSavPlsCal (DataSavPlsCal save){
		SQLiteDatabase db = this.getWritableDatabase();
		db.delete(TABLE_SAVPLSCAL, KEY_ID_PC + " = ?", new String[] { save.getId() });
		db.close();
	}
	
	/**
	 * Looks only in the saved Pls calibration table: true for one or more rows with this exact
	 * scope reference text.
	 */
	public boolean isSavPlsRefScope (String refScope) {
		String selectQuery =  "SELECT  * FROM " + TABLE_SAVPLSCAL + " WHERE "+ KEY_REF_SC_PC + " ='" + refScope+"'";
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery(selectQuery, null);
		int cnt = cursor.getCount();
		
		
		cursor.close();
		
		if(cnt > 0){
			return true;
		}else{
			return false;
		}
	}
	
	public List<DataPls> getAllPlsSamp (String scopeRef) {
		List<DataPls> cats = new ArrayList<DataPls>();
		// Naming the columns fixes the cursor indices 0 to 6 here regardless of the table's column
		// order; the filtered rows are the same Pls rows getAllPlsCals(String) returns.
		String selectQuery =  "SELECT "+KEY_ID_MP+", "+KEY_REF_MP+", "+KEY_NAME_MP+", "
				+KEY_R_MP+", "+KEY_G_MP+", "+KEY_B_MP+", "+ KEY_ENBL_MP+" FROM " + TABLE_PLS + 
				" WHERE "+ KEY_REF_MP + " = " + scopeRef;
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery(selectQuery, null);
		// looping through all rows and adding to list
		if (cursor.moveToFirst()) {
			do {
				DataPls cat = new DataPls();
				cat.setId(cursor.getString(0));
				cat.setRef(cursor.getString(1));
				cat.setName(cursor.getString(2));
				cat.setR(cursor.getString(3));
				cat.setG(cursor.getString(4));
				cat.setB(cursor.getString(5));
				cat.setEnable(cursor.getString(6));
				cats.add(cat);
			} while (cursor.moveToNext());
		}		
		cursor.close();
		return cats;
	}
	
	/**
	 * Same delete-by-id statement as deletePlsCal on the shared Pls table.
	 */
	public void deletePlsSamp (DataPls pls){
		SQLiteDatabase db = this.getWritableDatabase();
		db.delete(TABLE_PLS, KEY_ID_MP + " = ?", new String[] { pls.getId() });
		db.close();
	}
	
	
	/**
	 * Metodos da tabela SAVED PLSSAMP
	 */	
	public void addSavPlsSamp (DataSavPlsSamp dtSaved){
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		// Both references are written before the channel, matching the column order that
		// getAllSavPlsSamp reads.
		values.put(KEY_REF_CAL_PS, dtSaved.getRefCal()); 
		values.put(KEY_REF_SAMP_PS, dtSaved.getRefSamp()); 
		values.put(KEY_CHANNEL_PS, dtSaved.getChannel()); 
		values.put(KEY_LOC_PS, dtSaved.getLocal());
		values.put(KEY_DATE_PS, dtSaved.getDate());
		values.put(KEY_SIZE_PS, dtSaved.getSize());
		values.put(KEY_PTOS_PS, dtSaved.getPtos());
		values.put(KEY_AUTO_PS, dtSaved.getAuto());
		values.put(KEY_TIP_PS, dtSaved.getTip());
		db.insert(TABLE_SAVPLSAMP, null, values);
		db.close(); // Closing database connection
	}
	
	/**
	 * Reads the references at indices 1 and 2, so channel through tip sit one index later than in
	 * getAllSavPlsCal.
	 */
	public List<DataSavPlsSamp> getAllSavPlsSamp () {
		List<DataSavPlsSamp> cats = new ArrayList<DataSavPlsSamp>();
		String selectQuery =  "SELECT  * FROM " + TABLE_SAVPLSAMP + " ORDER BY " + KEY_ID_PS + " DESC";
		
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery(selectQuery, null);
		// looping through all rows and adding to list
		if (cursor.moveToFirst()) {
			do {
				DataSavPlsSamp cat = new DataSavPlsSamp();
				cat.setId(cursor.getString(0));
				cat.setRefCal(cursor.getString(1));
				cat.setRefSamp(cursor.getString(2));
				cat.setChannel(cursor.getString(3));
				cat.setLocal(cursor.getString(4));
				cat.setDate(cursor.getString(5));
				cat.setSize(cursor.getString(6));
				cat.setPtos(cursor.getString(7));
				cat.setAuto(cursor.getString(8));
				cat.setTip(cursor.getString(9));
				cats.add(cat);
			} while (cursor.moveToNext());
		}		
		cursor.close();
		return cats;
	}
	
	/**
	 * Deletes one saved Pls Samp row by id.
	 */
	public void deleteSavPlsSamp (DataSavPlsSamp save){
		SQLiteDatabase db = this.getWritableDatabase();
		db.delete(TABLE_SAVPLSAMP, KEY_ID_PS + " = ?", new String[] { save.getId() });
		db.close();
	}
		
	/**
	 * Checks only the Samp reference column of the saved Pls Samp table, by exact text; the
	 * calibration reference is not consulted.
	 */
	public boolean isSavPlsSampRef (String refSamp) {
		String selectQuery =  "SELECT  * FROM " + TABLE_SAVPLSAMP + " WHERE "+ KEY_REF_SAMP_PS + " ='" + refSamp+"'";
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery(selectQuery, null);
		int cnt = cursor.getCount();
		
		
		cursor.close();
		
		if(cnt > 0){
			return true;
		}else{
			return false;
		}
	}
	
	public List<DataCal> getEditCals (String scopeRef) {
		List<DataCal> cats = new ArrayList<DataCal>();
		// Only id, reference, index, conc and enable are selected, so the returned objects keep
		// whatever R, G and B values the no-argument DataCal constructor leaves.
		String selectQuery =  "SELECT "+KEY_ID_CAL+", "+KEY_REF_SP+", "+KEY_IDX_CAL+", "+KEY_CONC_CAL+", "+ KEY_ENBL_CAL+" FROM " + TABLE_CAL + 
				" WHERE "+ KEY_REF_SP + " = " + scopeRef;
		
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery(selectQuery, null);
		// looping through all rows and adding to list
		if (cursor.moveToFirst()) {
			do {
				DataCal cat = new DataCal();
				cat.setId(cursor.getString(0));
				cat.setRef(cursor.getString(1));
				cat.setIndex(cursor.getString(2));
				cat.setConc(cursor.getString(3));
				cat.setEnable(cursor.getString(4));
				cats.add(cat);
			} while (cursor.moveToNext());
		}		
		cursor.close();
		return cats;
	}
	
	public List<DataPls> getEditPls (String scopeRef) {
		List<DataPls> cats = new ArrayList<DataPls>();
		// Selects id, reference, name and enable only; R, G and B stay at the DataPls defaults.
		// The reference is joined unquoted.
		String selectQuery =  "SELECT "+KEY_ID_MP+", "+KEY_REF_MP+", "+
		KEY_NAME_MP+", "+ KEY_ENBL_MP+" FROM " + TABLE_PLS + 
						" WHERE "+ KEY_REF_MP + " = " + scopeRef;
		
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery(selectQuery, null);
		// looping through all rows and adding to list
		if (cursor.moveToFirst()) {
			do {
				DataPls cat = new DataPls();
				cat.setId(cursor.getString(0));
				cat.setRef(cursor.getString(1));
				cat.setName(cursor.getString(2));
				cat.setEnable(cursor.getString(3));
				cats.add(cat);
			} while (cursor.moveToNext());
		}		
		cursor.close();
		return cats;
	}
	
	
	public List<DataMult> getEditMult (String scopeRef) {
		List<DataMult> cats = new ArrayList<DataMult>();
		// Same four-column pattern for Mult rows; the colour values are not read.
		String selectQuery =  "SELECT "+KEY_ID_MT+","
				+KEY_REF_MT+","
				+KEY_NAME_MT+","
				+ KEY_ENBL_MT+" FROM " + TABLE_MULTIVAR + 
				" WHERE "+ KEY_REF_MT + " = " + scopeRef;
		
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery(selectQuery, null);
		// looping through all rows and adding to list
		if (cursor.moveToFirst()) {
			do {
				DataMult cat = new DataMult();
				cat.setId(cursor.getString(0));
				cat.setRef(cursor.getString(1));
				cat.setName(cursor.getString(2));
				cat.setEnable(cursor.getString(3));
				cats.add(cat);
			} while (cursor.moveToNext());
		}		
		cursor.close();
		return cats;
	}
	
	public List<DataSamp> getEditSamp (String scopeRef) {
		List<DataSamp> cats = new ArrayList<DataSamp>();
		// The select list here puts the reference before the name, the reverse of the table's own
		// order, and the cursor indices below follow this select list.
		String selectQuery =  "SELECT "+KEY_ID_SP+","
				+KEY_REF_SP+","
				+KEY_NAME_SP+","
				+ KEY_ENBL_SP+" FROM " + TABLE_SAMP + 
				" WHERE "+ KEY_REF_SP + " = " + scopeRef;
		
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery(selectQuery, null);
		// looping through all rows and adding to list
		if (cursor.moveToFirst()) {
			do {
				DataSamp cat = new DataSamp();
				cat.setId(cursor.getString(0));
				cat.setRef(cursor.getString(1));
				cat.setName(cursor.getString(2));
				cat.setEnable(cursor.getString(3));
				cats.add(cat);
			} while (cursor.moveToNext());
		}		
		cursor.close();
		return cats;
	}
	
	public int editMult(DataMult mult){
		SQLiteDatabase db = this.getWritableDatabase();
		// Both id and reference are joined unquoted, so the row is changed only when the id and
		// the reference both match: id 12 with reference 3 gives dtIdMult=12 AND dtIdScopeRef=3.
		String STR_SQL_VIEW = KEY_ID_MT + "=" + mult.getId()+" AND "+KEY_REF_MT +"="+mult.getRef();
		ContentValues values = new ContentValues();
		values.put(KEY_NAME_MT, mult.getName()); 
		values.put(KEY_ENBL_MT, mult.getEnable());
		
		// Returns the number of rows changed, 1 for a matching pair and 0 when the id belongs to
		// another reference or does not exist; only name and enable are rewritten.
		int updatedRows  = db.update(TABLE_MULTIVAR, values, STR_SQL_VIEW, null);
		return updatedRows;
	}
	
	public int editCal(DataCal cal){
		SQLiteDatabase db = this.getWritableDatabase();
		// Matches the calibration row by id and reference, both unquoted, and rewrites only conc
		// and enable; index and the colour values keep their stored text.
		String STR_SQL_VIEW = KEY_ID_CAL + "=" + cal.getId()+" AND "+KEY_REF_SP +"="+cal.getRef();
		ContentValues values = new ContentValues();
		values.put(KEY_CONC_CAL, cal.getConc());
		values.put(KEY_ENBL_CAL, cal.getEnable());
		
		int updatedRows  = db.update(TABLE_CAL, values, STR_SQL_VIEW, null);
		return updatedRows;
	}
	
	public int editPls(DataPls pls){
		SQLiteDatabase db = this.getWritableDatabase();
		// Same id-and-reference match on the Pls table, changing name and enable and returning the
		// count of rows changed.
		String STR_SQL_VIEW = KEY_ID_MP + "=" + pls.getId()+" AND "+KEY_REF_MP +"="+pls.getRef();
		ContentValues values = new ContentValues();
		values.put(KEY_NAME_MP, pls.getName());
		values.put(KEY_ENBL_MP, pls.getEnable());
		
		int updatedRows  = db.update(TABLE_PLS, values, STR_SQL_VIEW, null);
		return updatedRows;
	}
	
	public int editSamp(DataSamp samp){
		SQLiteDatabase db = this.getWritableDatabase();
		// Same pattern for Samp rows: name and enable change, and the return is 0 when no row has
		// both this id and this reference.
		String STR_SQL_VIEW = KEY_ID_SP + "=" + samp.getId()+" AND "+KEY_REF_SP +"="+samp.getRef();
		ContentValues values = new ContentValues();
		values.put(KEY_NAME_SP, samp.getName());
		values.put(KEY_ENBL_SP, samp.getEnable());
		
		int updatedRows  = db.update(TABLE_SAMP, values, STR_SQL_VIEW, null);
		return updatedRows;
	}
	
	
	public int getPointsCal(String scopeRef){
		// Counts calibration rows for the reference whose enable column holds exactly the text
		// 'true'; any other stored text, such as 'TRUE' or 'false', is not counted.
		String selectQuery =  "SELECT "+KEY_ID_CAL+" FROM " + TABLE_CAL + 
				" WHERE "+KEY_ENBL_CAL+" = 'true' AND "+ KEY_REF_SP + " = " + scopeRef;
		SQLiteDatabase db = this.getReadableDatabase();
		
		Cursor cursor = db.rawQuery(selectQuery, null);
		
		int nRows  = cursor.getCount();
		cursor.close();
		return nRows;
	}
	
	public int getPointsPls(String scopeRef){
		// Counts enabled Pls rows in the same way; getCountPlsCals counts the same rows without
		// the enable condition.
		String selectQuery =  "SELECT "+KEY_ID_MP+" FROM " + TABLE_PLS + 
				" WHERE "+KEY_ENBL_MP+" = 'true' AND "+ KEY_REF_MP + " = " + scopeRef;
		SQLiteDatabase db = this.getReadableDatabase();
		
		Cursor cursor = db.rawQuery(selectQuery, null);
		
		int nRows  = cursor.getCount();
		cursor.close();
		return nRows;
	}
	
	public int getPointsMult(String scopeRef){
		// Counts Mult rows whose enable text is exactly 'true', with the reference joined
		// unquoted.
		String selectQuery =  "SELECT "+KEY_ID_MT+" FROM " + TABLE_MULTIVAR + 
				" WHERE "+KEY_ENBL_MT+" = 'true' AND "+ KEY_REF_MT + " = " + scopeRef;
		SQLiteDatabase db = this.getReadableDatabase();
		
		Cursor cursor = db.rawQuery(selectQuery, null);
		
		int nRows  = cursor.getCount();
		cursor.close();
		return nRows;
	}
	
	
	public int getPointsSamp(String scopeRef){
		// Unlike the other three point counters, this one quotes the reference, so it needs an
		// exact text match rather than a bare number.
		String selectQuery =  "SELECT "+KEY_ID_SP+" FROM " + TABLE_SAMP + 
				" WHERE "+KEY_ENBL_SP+" = 'true' AND "+ KEY_REF_SP + " = '" + scopeRef+"'";
		SQLiteDatabase db = this.getReadableDatabase();
		// Writes the finished SQL to the debug log under the tag sql before running it.
		Log.d("sql", selectQuery);		
		Cursor cursor = db.rawQuery(selectQuery, null);
		
		int nRows  = cursor.getCount();
		cursor.close();
		return nRows;
	}
	
	
}
