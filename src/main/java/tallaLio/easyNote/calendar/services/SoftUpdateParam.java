/*
 * Holds one version check: getParamJsonObj builds the request JSON from the package name and
 * screen size, and setData copies the answer's name/value pairs into the version fields. The
 * request keys are public, while the answer keys are private and used only by setData.
 */
package tallaLio.easyNote.calendar.services;

import android.text.TextUtils;

import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class SoftUpdateParam {
	public static final String DATA_PKGNAME = "pkgName";
	public static final String DATA_XPIXEL = "xPixel";
	public static final String DATA_YPIXEL = "yPixel";
	public static final String SOFTUPDATE_KEY = "checkVersion";
	private final String DATA_UPDATE_VERSION_CODE = "versionCode";	
	private final String DATA_UPDATE_VERSION_NAME = "versionName";		
	private final String DATA_UPDATE_CHANNEL_CODE = "channelCode";	
	private final String DATA_UPDATE_DOWNLOAD_URL = "downloadUrl";		
	private final String DATA_UPDATE_TIP = "updateTip";
	
	private static final long serialVersionUID = 3969856639054825244L;
	
	public String packName;
	public String channelCode = null;
	public String xPixel = null;
	public String yPixel = null;
	
	public String versionCode = null;
	public String versionName = null;
	public String downloadUrl = null;
	public String updateTip = null;

	public JSONObject getParamJsonObj(){
		// org.json drops a key whose value is put as null, so unset fields are left out of the
		// request.
		JSONObject obj = new JSONObject();
		try {
			obj.put(DATA_PKGNAME, packName);
			obj.put(DATA_XPIXEL, xPixel);
			obj.put(DATA_YPIXEL, yPixel);		
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return obj;
	}

	/**
	 * Returns null for a null or empty list and this otherwise, so callers must check the result
	 * before chaining. Unknown names and null entries are skipped; a repeated name keeps its last
	 * value, and channelCode is never set here.
	 */
	public SoftUpdateParam setData(List<NameValuePair> data){
		if(data == null || data.isEmpty()){
			return null;
		}
		for(NameValuePair ele : data){
			if(ele == null)
				continue;
			if(TextUtils.equals(ele.getName(), DATA_UPDATE_VERSION_CODE)){
				versionCode = ele.getValue();
			} else if(TextUtils.equals(ele.getName(), DATA_UPDATE_VERSION_NAME)){
				versionName = ele.getValue();
			}else if(TextUtils.equals(ele.getName(), DATA_UPDATE_DOWNLOAD_URL)){
				downloadUrl = ele.getValue();
			}else if(TextUtils.equals(ele.getName(), DATA_UPDATE_TIP)){
				updateTip = ele.getValue();
			}
		}
			
		return this;
	}
}
