/*
 * Builds the encoded request text for the lucky-day API and saves the returned days to the local
 * database. getParamStr puts the app version name and the year request, as an embedded JSON
 * string, into one JSON object, then Base64-encodes its UTF-8 bytes. dealResult inserts one row
 * per model with the day, fit text and avoid text, turning each '/' into a space.
 */
package tallaLio.easyNote.calendar;

import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class YiJiParam {
	
	public static final String URL = "http://calendar-api.example/platform/platform!luckyDay";
	
	
	public static String getParamStr(int year, Context context){
		YiJiRequest request = new YiJiRequest();
		request.setDay(String.valueOf(year));
		JSONObject obj = new JSONObject();
		PackageManager packageManager = context.getPackageManager();
		PackageInfo packInfo = null;
		try {
			packInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e1) {
			e1.printStackTrace();
		}
		try {
			//当前应用的版本号
			obj.put("curVersion", packInfo.versionName);
			//获取一年的吉日
			obj.put("getYearLuckyDayList", request.getJsonObjString());
		} catch (JSONException e) {
			
		}
		
		return base64Encode(obj.toString());
	}
	
	
	public static String base64Encode(String params){
		String resultStr = params;
		try {
			// Base64.DEFAULT adds line breaks to long output and ends with a newline.
			resultStr = Base64.encodeToString(params.getBytes("UTF-8"), Base64.DEFAULT);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// If UTF-8 encoding fails, the input is returned unencoded.
		return resultStr;
	}
	
	public static void dealResult(List<LuckyDaySimpleModel> dataList,Context context){
		AlkDatabaseHelper dbHelp = new AlkDatabaseHelper(context);
		SQLiteDatabase db = dbHelp.getWritableDatabase();
		System.out.println("dataList = "+dataList.size());
		for(int i=0; i<dataList.size(); i++){
			LuckyDaySimpleModel obj = dataList.get(i);
			ContentValues values = new ContentValues();
			// Each '/' becomes a space, so "a/b" is stored as "a b".
			String yi = obj.getFitInfo().replace('/', ' ');
			String ji = obj.getAvoidInfo().replace('/', ' ');
			values.put(AlkDatabaseHelper.YIJI_COLUMN.COLUMN_DAY, obj.getDay());
			values.put(AlkDatabaseHelper.YIJI_COLUMN.COLUMN_YI, yi);
			values.put(AlkDatabaseHelper.YIJI_COLUMN.COLUMN_JI, ji);
			if(values != null){
				// Each model becomes a new row, and nothing here checks whether that day is
				// already stored.
				db.insert(AlkDatabaseHelper.YIJI_COLUMN.TB_NAME, null, values);
			}
		}
		// The database is closed only after every row has been inserted.
		db.close();
		dbHelp.close();
	}
}
