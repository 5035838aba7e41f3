/*
 * Holds one lucky day: its day text, the fit text and the avoid text. Gson fills it from the
 * "body" list in HttpServer, and YiJiParam.dealResult stores it.
 */
package tallaLio.easyNote.calendar;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.Expose;

public class LuckyDaySimpleModel{

	private static final long serialVersionUID = 1L;
	@Expose
	private String day;
	@Expose
	private String fitInfo;
	@Expose
	private String avoidInfo;
	
	public String getDay() {
		return day;
	}
	public void setDay(String day) {
		this.day = day;
	}
	public String getFitInfo() {
		return fitInfo;
	}
	public void setFitInfo(String fitInfo) {
		this.fitInfo = fitInfo;
	}
	public String getAvoidInfo() {
		return avoidInfo;
	}
	public void setAvoidInfo(String avoidInfo) {
		this.avoidInfo = avoidInfo;
	}
	
	/**
	 * 返回对象的json格式
	 * @return
	 */
	public String getJsonObj(){
		GsonBuilder gsonBuilder = new GsonBuilder();
		Gson gson = gsonBuilder.create();
		// The plain GsonBuilder does not restrict output to @Expose fields, so all three instance
		// fields are written; the static serialVersionUID is left out, as Gson skips static
		// fields.
		String jsonStr = gson.toJson(this);
		return jsonStr;
	}
}
