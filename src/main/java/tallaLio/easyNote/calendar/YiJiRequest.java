package tallaLio.easyNote.calendar;

import com.google.gson.Gson;
import com.google.gson.annotations.Expose;

/**
 * The lucky-day request: "day" holds the year whose days are asked for.
 */
public class YiJiRequest {
	@Expose
	private String day;

	public void setDay(String day) {
		this.day = day;
	}

	/**
	 * 返回请求的json格式
	 */
	public String getJsonObjString() {
		return new Gson().toJson(this);
	}
}
