/*
 * Looks up, for one date, the recommended (yi) and discouraged (ji) activities stored in the YIJI
 * table, and returns them in full or cut to five entries. The constructor runs CalculateYiJi at
 * once. That method reads the row whose day equals the date in yyyyMMdd form and splits both
 * strings on single spaces, and the getters then read those results. checkNeedDownload separately
 * reports whether a year has no rows at all.
 */
package tallaLio.easyNote.calendar;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class AlkLunarYiJi {
	
	public static String[] YiJi = new String[] {
		"祭祀", "安葬", "嫁娶", "出行", "祈福", 
		"动土", "安床", "开光", "纳采", "移徙", 
		"破土", "解除", "入宅", "修造", "栽种", 
		"开市", "移柩", "订盟", "拆卸", "立卷", 
		"交易", "求嗣", "上梁", "纳财", "起基", 
		"斋醮", "赴任", "冠笄", "安门", "修坟", "挂匾"
	};
	
	private String[] mYiList;
	private String[] mJiList;
	
	public String mAllYI;
	public String mAllJI;
	
	public String mYI;
	public String mJI;
	
	private Context mContext;
	private Calendar cal;
	
	/**
	 * The static helper is created on the first lookup and then shared by every instance.
	 */
	private static AlkDatabaseHelper mDatabase = null;
		
	/*******************************************************************************
	 * 
	 * 方法名: checkNeedDownload   
	 * 参数: Context context, int year   
	 * 返回值: boolean
	 * 功能说明：检测该年宜忌数据有无下载
	 * 
	 ******************************************************************************/
	public static boolean checkNeedDownload(Context context, int year) {
		//打开数据库
		AlkDatabaseHelper helper = new AlkDatabaseHelper(context);
		SQLiteDatabase db  = helper.getReadableDatabase();
		
		//查询该年的宜忌数据
		String whereStr = AlkDatabaseHelper.YIJI_COLUMN.COLUMN_DAY + " LIKE '" + year + "____'";
		Cursor cursor = db.query(AlkDatabaseHelper.YIJI_COLUMN.TB_NAME, null, whereStr, null, null, null, null);
		boolean result = false;
		// The method returns true only when no day of the given year is stored.
		if(cursor == null || cursor.getCount() == 0)
		{
			if(cursor != null) {
				cursor.close();
			}
			db.close();
			helper.close();
			result = true;
		}
		else
		{
			cursor.close();
			db.close();
		}
		
		return result;
	}
	
	
	/*******************************************************************************
	 * 
	 * 方法名: CalculateYiJi   
	 * 参数: void
	 * 返回值: void
	 * 功能说明：计算宜忌信息
	 * 
	 ******************************************************************************/
	public void CalculateYiJi() {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
		String day = sdf.format(cal.getTime());
		if(mDatabase == null) {
			mDatabase = new AlkDatabaseHelper(mContext);
		}
		SQLiteDatabase db = mDatabase.getReadableDatabase();
		String whereStr = AlkDatabaseHelper.YIJI_COLUMN.COLUMN_DAY + " = '" + day + "'";
		Cursor cursor = db.query(AlkDatabaseHelper.YIJI_COLUMN.TB_NAME, null, whereStr, null, null, null, null);
	
		//查询结果处理
		if(cursor != null && cursor.moveToFirst())
		{
			int yi_id;
			int ji_id;
			// If several rows matched, the values from the last one are kept, though the primary
			// key allows at most one.
			do {
				yi_id = cursor.getColumnIndex(AlkDatabaseHelper.YIJI_COLUMN.COLUMN_YI);
				ji_id = cursor.getColumnIndex(AlkDatabaseHelper.YIJI_COLUMN.COLUMN_JI);
				
				
				//取该天的宜忌信息
				mAllYI = cursor.getString(yi_id);
				mAllJI = cursor.getString(ji_id);
			} while(cursor.moveToNext());
			// Splitting on one space turns "祭祀 祈福" into two entries, while an empty stored string
			// gives a single empty entry, so its size reports 1.
			mYiList = mAllYI.split(" ");
			mJiList = mAllJI.split(" ");
			cursor.close();
			db.close();
		}
		else
		{
			// When there is no row, the strings are empty and the arrays have length 0, so
			// isExsits returns false and both sizes are 0.
			mAllYI = "";
			mAllJI = "";
			mYiList = new String[0];
			mJiList = new String[0];
			if(cursor != null) {
				cursor.close();
			}
		}
		db.close();
	}
	
	public int getYiSize() {
		return mYiList.length;
	}
	
	public int getJiSize() {
		return mJiList.length;
	}
	
	/**
	 * For example, seven entries yield the first five, each followed by a space, so the text ends
	 * with a trailing space; mYI is replaced on each call.
	 */
	public String getSimpleYi() {
		mYI = "";
		int list_size = 5;
		if(mYiList.length < 5) {
			list_size = mYiList.length;
		}
		for(int i = 0; i < list_size; i++) {
			mYI += (mYiList[i] + " ");
		}
		return mYI;
	}
	
	public String getSimpleJi() {
		mJI = "";
		int list_size = 5;
		// Same five-entry limit as getSimpleYi.
		if(mJiList.length < 5) {
			list_size = mJiList.length; 
		}
		for(int i = 0; i < list_size; i++) {
			mJI += (mJiList[i] + " ");
		}
		return mJI;
	}
	
	public String getYi() {
		return mAllYI;		
	}
	
	public String getJi() {
		return mAllJI;
	}
	
	/*******************************************************************************
	 * 
	 * 方法名: isExsits   
	 * 参数: void   
	 * 返回值: boolean
	 * 功能说明：判断宜忌数据是否存在
	 * 
	 ******************************************************************************/
	public boolean isExsits() {
		// Both strings must be non-empty, so a day with yi but no ji counts as missing.
		if(mAllYI == null || mAllYI.length() == 0 || mAllJI == null || mAllJI.length() == 0) {
			return false;
		}
		return true;
	}
	
	/**
	 * cal and context must be set before CalculateYiJi, because it formats cal and may build the
	 * shared helper from context.
	 */
	public AlkLunarYiJi(Calendar cal, Context context) {
		this.mContext = context;
		this.cal = cal;
		CalculateYiJi();
	}
}
