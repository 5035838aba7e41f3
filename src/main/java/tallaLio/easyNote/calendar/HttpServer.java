/*
 * Loads lucky-day data with one HTTP POST, shows a progress dialog while it runs, and reports the
 * outcome with a toast. sendGet shows the dialog, saves its arguments in static fields and posts
 * message 0 after one second. mHandler answers message 0 by calling sendGetExt, which runs the
 * POST and parsing on a new thread and then posts 1 for a non-empty list or 2 for any failure.
 * Every member is static, so the fields, dialog and listener are shared by all callers, and a
 * newer sendGet overwrites the values of a pending one.
 */
package tallaLio.easyNote.calendar;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.net.URI;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.util.EntityUtils;

public class HttpServer {

	/**
	 * These hold the latest sendGet arguments until message 0 reads them; a second sendGet within
	 * the one-second delay replaces them, so the request uses the newer values.
	 */
	private static String url;
	private static String params;
	private static Context context;
	
	/**
	 * onAction is called on the worker thread from sendGetExt, before the dialog is dismissed.
	 */
	public static OnActionListener mListener;
	
	public interface OnActionListener{
		public void onAction(List<LuckyDaySimpleModel> dataList);
	}
	
	/**
	 * Set by showLoadingDlg and dismissed by mHandler when message 1 or 2 arrives.
	 */
	public static ProgressDialog mDialog;
	
	/**
	 * 设置接收数据时的回调接口
	 * @param listener
	 */
	public static void setOnActionListener(OnActionListener listener){
		mListener = listener;
	}
	
	/**
	 * 请求获取数据
	 */
	public static void sendGet(String url, String params, Context context){
		showLoadingDlg(context);
		HttpServer.url = url;
		HttpServer.params = params;
		HttpServer.context = context;
		// Message 0 makes mHandler call sendGetExt with the three fields just stored.
		mHandler.sendEmptyMessageDelayed(0, 1000);
	}
	
	/**
	 * 请求获取数据
	 */
	public static void sendGetExt(final String url, final String params, Context context){
		// Network and parsing run off the handler's thread, and each outcome posts exactly one
		// result message: 1 for a non-empty list, otherwise 2.
		new Thread(){
			@Override
			public void run() {
				super.run();
				String strResult = null;
				HttpClient httpClient = new DefaultHttpClient();
				try {
					HttpPost reqPost = new HttpPost(new URI(url));
					StringEntity postEntity = new StringEntity(params,"UTF-8");  
			        reqPost.setEntity(postEntity);
			        // The connection timeout is 5000 ms and the socket read timeout is 10000 ms; a
			        // timeout throws and ends in message 2.
			        httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 5000);
			        httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 10000);
					HttpResponse httpResponse = httpClient.execute(reqPost);
					int statusCode = httpResponse.getStatusLine().getStatusCode();
					// Any status other than 200, or a missing entity, leaves strResult null, which
					// leads to message 2 below.
					if(statusCode == HttpStatus.SC_OK){
						HttpEntity entity = httpResponse.getEntity();
						if(entity != null){
							strResult = EntityUtils.toString(entity,"UTF-8");
							
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					mHandler.sendEmptyMessageDelayed(2, 0);
					return;
				} finally {
					// Runs on both success and failure, after the body is already copied into
					// strResult.
					httpClient.getConnectionManager().shutdown();
				}
				if(strResult != null){
					// An answer that isn't the expected JSON fails like no answer.
					try {
						GsonBuilder gsonBuilder = new GsonBuilder();
						Gson gson = gsonBuilder.create();
						// The answer is read as a map whose "body" value is itself a JSON string,
						// so the list inside it is parsed a second time.
						Map<String, String> map = gson.fromJson(strResult, Map.class);
						String listJsonStr = map.get("body");
						List<LuckyDaySimpleModel> modelList = null;
						// An empty or missing "body" skips the listener and leaves modelList null,
						// which gives message 2.
						if(!TextUtils.isEmpty(listJsonStr)){
							modelList = gson.fromJson(listJsonStr,
									new TypeToken<List<LuckyDaySimpleModel>>() {}.getType());
							if(mListener != null){
								mListener.onAction(modelList);
							}
						}
						
						// An empty list counts as a failure, even though the listener has already
						// received it.
						if(modelList == null || modelList.size() == 0){
							mHandler.sendEmptyMessageDelayed(2, 0);
						}else{
							mHandler.sendEmptyMessageDelayed(1, 0);
						}
					} catch (Exception e) {
						e.printStackTrace();
						mHandler.sendEmptyMessageDelayed(2, 0);
					}
					
				}else{
					mHandler.sendEmptyMessageDelayed(2, 0);
				}
			}
		}.start();
	}
	
	/**
	 * Handler() binds to the Looper of the thread that initializes this class. Message codes: 0
	 * starts the request, 1 means success, 2 means failure.
	 */
	static Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// Message 0 is handled before the context check, so the request starts even if the
			// screen has closed.
			if(msg.what == 0){
				sendGetExt(url, params, context);
			}else if(context == null || (context instanceof Activity && ((Activity)context).isDestroyed())){
				// The screen that asked was closed meanwhile, and its window and the dialog on it
				// went with it: nothing is shown or dismissed there, and both are let go.
				context = null;
				mDialog = null;
			}else if(msg.what == 1){
				// Success shows its toast before dismissing the dialog; failure (2) dismisses
				// first.
				showToast(context.getString(R.string.load_yiji_success), context);
				stopLoadingDlg(context);
			}else if(msg.what == 2){
				stopLoadingDlg(context);
				showToast(context.getString(R.string.load_yiji_failed), context);
			}
		}
	};
	
	public static void showToast(String title, Context context){
		//提示信息
		if(!TextUtils.isEmpty(title)){
			if(context != null){
				Toast toast = Toast.makeText(context, title, Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}
		}
	}
	
	/**
	 * 显示dlg
	 */
	private static void showLoadingDlg(Context context){
		// The dialog has an empty title and belongs to the caller's context.
		mDialog = ProgressDialog.show(context, "", context.getString(R.string.data_loading));
		mDialog.setIcon(0);
	}
	
	/**
	 * 停止dlg
	 */
	private static void stopLoadingDlg(Context context){
		mDialog.dismiss();
	}
}
