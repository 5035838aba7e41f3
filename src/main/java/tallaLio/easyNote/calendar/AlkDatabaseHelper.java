/*
 * Defines the SQLite schema for the calendar database: a per-day table of recommended and
 * discouraged activities, a settings table and a half-rest table. The nested classes hold the
 * table and column names that other code uses to build queries. The one-argument constructor opens
 * the fixed file name at version 1, and onCreate builds all three tables through createTable.
 * onUpgrade has an empty body, so raising the version leaves the existing tables as they are.
 */
package tallaLio.easyNote.calendar;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class AlkDatabaseHelper extends SQLiteOpenHelper {
	/**
	 * The day column holds eight characters in yyyyMMdd form, which AlkLunarYiJi matches either
	 * exactly or with a year-prefix LIKE pattern.
	 */
	public final class YIJI_COLUMN {
		public static final String TB_NAME = "YIJI_TABLE";								//宜忌数据表
		
		public static final String COLUMN_DAY = "day";									//日期 	如 20120920
		public static final String COLUMN_YI = "yi";									//宜 	如 祭祀 祈福 装载 出行 拆卸
		public static final String COLUMN_JI = "ji";									//忌 	如 安床 掘井 后葬		
	}
	
	/**
	 * createTable inserts no rows here, so anything reading this table sees it empty until some
	 * other code adds a row.
	 */
	public final class SETTING_COLUMN {
		public static final String TB_NAME = "SETTING_TABLE";							//设置属性数据表
		
		public static final String COLUMN_WEEK_STYLE = "week_style";					//非0即是周一开始显示，0则是周日开始显示
		public static final String VERSION_CODE = "version_code";						//该数据库的版本号
	}
	
	/**
	 * Year and date are stored as text with empty-string defaults and no key, so nothing prevents
	 * duplicate rows.
	 */
	public final class BANXIU_COLUMN {
		public static final String TB_NAME = "BANXIU_TABLE";							//半休数据表
		
		public static final String COLUMN_YEAR = "year";									//半休的年
		public static final String COLUMN_DATE = "date";								//半休的日期
	}
	
	/** 数据库起始版本 **/
	public static final int VERSION = 1;
	
	/** 数据库名 **/
	public static final String DB_NAME = "alk_calendar.db";
	
	/*************************************************************************
	 * 
	 * AlkDatabaseHelper
	 * 
	 * 构造函数
	 * 
	 * @param context --- 上下文环境
	 * @param name --- 数据库名
	 * @param factory --- 游标工厂
	 * @param version --- 数据库版本
	 * 
	 ************************************************************************/
	public AlkDatabaseHelper(Context context) {
		// Uses the default cursor factory and VERSION, so every caller of this constructor opens
		// the same database file.
		super(context, DB_NAME, null, VERSION);
	}
	
	public AlkDatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) 
	{
		// A different name opens a separate database file, and a version above the stored one
		// triggers onUpgrade.
		super(context, name, factory, version);
	}
	
	/*************************************************************************
	 * 
	 * AlkDatabaseHelper
	 * 
	 * 建表
	 * 
	 * @param db --- 要操作的数据库
	 * 
	 ************************************************************************/
	@Override
	public void onCreate(SQLiteDatabase db) {
		// SQLiteOpenHelper calls this only when the file is first created, so tables that are
		// added later are not created for existing installs.
		createTable(db);
	}

	/*************************************************************************
	 * 
	 * AlkDatabaseHelper
	 * 
	 * 更新数据库时调用
	 * 
	 * @param db --- 要操作的数据库
	 * @param oldVersion --- 旧版本
	 * @param newVersion --- 新版本
	 * 
	 ************************************************************************/
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		//onUpgrade does not support in first version
	}
	
	@Override
	public void onOpen(SQLiteDatabase db) 
	{
		super.onOpen(db);
	}
	
	/*************************************************************************
	 * 
	 * AlkDatabaseHelper
	 * 
	 * 建表
	 * 
	 * @param db --- 要操作的数据库
	 * 
	 * */
	public void createTable(SQLiteDatabase db)
	{
		//建半休天信息表
		StringBuffer banxiuSql = new StringBuffer();												
		// IF NOT EXISTS lets createTable run on a database that already has the table without an
		// error, and the existing rows are kept.
		banxiuSql.append("CREATE TABLE IF NOT EXISTS ");												
		banxiuSql.append(BANXIU_COLUMN.TB_NAME);
		banxiuSql.append("(");
		banxiuSql.append(BANXIU_COLUMN.COLUMN_YEAR + " TEXT DEFAULT '', ");
		banxiuSql.append(BANXIU_COLUMN.COLUMN_DATE + " TEXT DEFAULT '' ");
		banxiuSql.append(")");
		db.execSQL(banxiuSql.toString());
		
		//建设置信息表				
		StringBuffer settingSql = new StringBuffer();												
		settingSql.append("CREATE TABLE IF NOT EXISTS ");												
		settingSql.append(SETTING_COLUMN.TB_NAME);
		settingSql.append("(");
		settingSql.append(SETTING_COLUMN.COLUMN_WEEK_STYLE + " INTEGER DEFAULT 0, ");
		settingSql.append(SETTING_COLUMN.VERSION_CODE + " INTEGER DEFAULT 0 ");
		settingSql.append(")");
		db.execSQL(settingSql.toString());	
		
		//建宜忌数据表
		StringBuffer yijiSql = new StringBuffer();												
		yijiSql.append("CREATE TABLE IF NOT EXISTS ");												
		yijiSql.append(YIJI_COLUMN.TB_NAME);
		yijiSql.append("(");
		// Because day is the primary key, the table holds at most one row per date, and a plain
		// second insert for the same day fails.
		yijiSql.append(YIJI_COLUMN.COLUMN_DAY + " TEXT PRIMARY KEY, ");
		yijiSql.append(YIJI_COLUMN.COLUMN_YI + " TEXT DEFAULT '', ");
		yijiSql.append(YIJI_COLUMN.COLUMN_JI + " TEXT DEFAULT '' ");
		yijiSql.append(")");
		db.execSQL(yijiSql.toString());	
	}
}
