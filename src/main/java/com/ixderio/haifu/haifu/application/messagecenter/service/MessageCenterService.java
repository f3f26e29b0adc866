/*
 * Fetches the three message-center notice feeds for a user and reports each reply to the caller's
 * Handler. The constructor picks the first-notice and trade-notice endpoints by role, while the
 * system-notice endpoint is the same for every role. Each fetch method posts a form with a token
 * header through one shared OkHttp client. It parses the JSON reply on the callback thread and
 * sends what 2 with results, what 3 with an error text or none, or what 6 when totalCount is zero.
 * Both paged methods fill the same list field and send that same list object every time.
 */
package com.ixderio.haifu.haifu.application.messagecenter.service;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.ixderio.haifu.haifu.application.messagecenter.ordermessage.OrderMessage;
import com.ixderio.haifu.haifu.application.messagecenter.systemmessage.SystemMessage;
import com.ixderio.haifu.haifu.base.component.utils.ConstraintUtils;
import com.ixderio.haifu.haifu.base.component.utils.InternetUtils;
import com.ixderio.haifu.haifu.base.component.utils.LogoutUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageCenterService {
	/**
	 * Field initializers run before the constructor body, so baseUrl is already set when the
	 * constructor builds the endpoint strings from it.
	 */
	private String baseUrl = InternetUtils.getBaseUrl();
	public static final MediaType JSON = MediaType
			.parse("application/json; charset=utf-8");
	private Handler handler;
	private String token;
	private RequestBody formBody;
	private String tradeNotice;
	private String firstNotice;
	private String systemNotice;
	/**
	 * This one list is shared by both paged fetches. It is cleared and refilled on each non-empty
	 * page, and the same instance is passed as msg.obj, so a receiver holding it sees the next
	 * page's contents replace the old ones.
	 */
	private ArrayList list = new ArrayList();
	private Context context;

	public MessageCenterService(Handler handler, String token, int role,
			Context context) {
		super();
		this.handler = handler;
		this.token = token;
		this.context = context;
		systemNotice = baseUrl + "/notice/app/system-notice";

		// Roles 0, 1 and 2 each choose their own first-notice and trade-notice paths. Any other
		// value leaves firstNotice and tradeNotice null.
		switch (role) {
		case 0:
			firstNotice = baseUrl + "/notice/app/first-notice";
			tradeNotice = baseUrl + "/notice/app/trade-notice";
			break;
		case 1:

			firstNotice = baseUrl + "/notice/app/store-first-notice";
			tradeNotice = baseUrl + "/notice/app/store-trade-notice";
			break;
		case 2:

			firstNotice = baseUrl + "/notice/app/clerk-first-notice";
			tradeNotice = baseUrl + "/notice/app/clerk-trade-notice";
			break;
		}
	}

	/**
	 * Both timeouts are in milliseconds, so 5000 means 5 seconds.
	 */
	OkHttpClient client = new OkHttpClient.Builder()
			.connectTimeout(5000, TimeUnit.MILLISECONDS)
			.readTimeout(5000, TimeUnit.MILLISECONDS).build();

	/**
	 * 获取订单消息信息
	 */
	public void getTradeNotice(String pageNo) {
		// The page number is passed through as the given string, with a fixed page size of 15. For
		// example, pageNo "2" asks for items 16 to 30.
		formBody = new FormBody.Builder().add("page.pageNO", pageNo)
				.add("page.everyPageCount", "15").build();
		Request request = new Request.Builder().url(tradeNotice)
				.addHeader("token", token).post(formBody).build();
		// The call is asynchronous, and both callbacks run on an OkHttp thread. Results therefore
		// reach the UI only through handler messages, never by return value.
		client.newCall(request).enqueue(new Callback() {

			@Override
			public void onFailure(Call call, IOException e) {
				// A connect or read failure, including the 5-second timeouts, arrives here and is
				// reported as what 3 with a network-error text.
				Message msg = Message.obtain();
				msg.obj = "网络异常";
				msg.what = 3;
				handler.sendMessage(msg);
			}

			public void onResponse(Call call, okhttp3.Response response)
					throws IOException {
				String responseData = response.body().string();
				JSONObject jsonObject;
				Message msg;
				try {
					msg = Message.obtain();
					jsonObject = new JSONObject(responseData);

					// A data without a page object, a null data or an unreadable reply posts what
					// 3, so the screen stops waiting.
					if (jsonObject.getBoolean("success")) {
						if (!jsonObject.isNull("data")) {
							JSONObject data = jsonObject
									.getJSONObject("data");
							if (!data.isNull("page")) {
								JSONObject page = data
										.getJSONObject("page");
								// A totalCount of 0 sends what 6 without touching the list, so the
								// list keeps the previous page's items.
								int totalCount = page.getInt("totalCount");
								if (totalCount == 0) {
									handler.sendEmptyMessage(6);
								} else {
									// The list is cleared only once the page is known to have
									// items. This drops the previous page before the new notices
									// are added.
									list.clear();
									JSONArray notices = data
											.getJSONArray("noticeDto");
									int Count = notices.length();

									// Every field is required; one missing key throws
									// JSONException, and the whole page is reported as what 3
									// "获取数据出错".
									for (int i = 0; i < Count; i++) {
										JSONObject notice = notices
												.getJSONObject(i);
										OrderMessage orderMessage = new OrderMessage();
										orderMessage.setPayTime(notice
												.getLong("payTime"));
										orderMessage.setStatus(notice
												.getInt("status"));
										orderMessage.setType(notice
												.getInt("type"));
										orderMessage.setTxOrderNumber(notice
												.getString("orderNumber"));
										orderMessage.setAmount(notice
												.getDouble("amount"));
										orderMessage.setNote(notice
												.getString("note"));
										list.add(orderMessage);
									}
									// The whole page goes as one what 2. For example, three
									// noticeDto entries give a list of three OrderMessage objects
									// in reply order.
									msg.obj = list;
									msg.what = 2;
									handler.sendMessage(msg);

								}
							} else {
								handler.sendMessage(handler.obtainMessage(3, "获取数据出错"));
							}

						} else {
							// Null data shows the error text directly and also posts an empty what
							// 3 whose obj is null.
							ConstraintUtils.showMessageCenter(context,
									"获取数据出错");
							handler.sendEmptyMessage(3);
						}
					} else {
						// When success is false, LogoutUtils decides first. If it returns true,
						// nothing more is posted from here; otherwise err_msg is sent as what 3. A
						// missing err_msg throws and ends in the catch below.
						boolean isTokenOutOfDate = LogoutUtils
								.sendErrMsgYourself(jsonObject, handler);
						if (!isTokenOutOfDate) {
							msg.obj = jsonObject.getString("err_msg");
							msg.what = 3;
							handler.sendMessage(msg);
						}
					}
				} catch (JSONException e) {
					// Any missing key or malformed JSON anywhere in the reply lands here as what
					// 3.
					handler.sendMessage(handler.obtainMessage(3, "获取数据出错"));
				}
			}
		});
	}

	/**
	 * 获取系统消息信息
	 */
	public void getsystemNotice(String pageNo) {
		formBody = new FormBody.Builder().add("page.pageNO", pageNo)
				.add("page.everyPageCount", "15").build();
		Request request = new Request.Builder().url(systemNotice)
				.addHeader("token", token).post(formBody).build();
		client.newCall(request).enqueue(new Callback() {

			@Override
			public void onFailure(Call call, IOException e) {
				Message msg = Message.obtain();
				msg.obj = "网络异常";
				msg.what = 3;
				handler.sendMessage(msg);
			}

			public void onResponse(Call call, okhttp3.Response response)
					throws IOException {
				String responseData = response.body().string();
				JSONObject jsonObject;
				Message msg;
				try {
					msg = Message.obtain();
					jsonObject = new JSONObject(responseData);

					// Same flow as getTradeNotice, except that entries come from systemNoticeDto
					// and become SystemMessage objects.
					if (jsonObject.getBoolean("success")) {
						if (!jsonObject.isNull("data")) {
							JSONObject data = jsonObject
									.getJSONObject("data");
							if (!data.isNull("page")) {
								JSONObject page = data
										.getJSONObject("page");
								int totalCount = page.getInt("totalCount");
								if (totalCount == 0) {
									handler.sendEmptyMessage(6);
								} else {
									list.clear();
									// Each entry must have releaseTime, title and content; a
									// missing one fails the whole page as what 3.
									JSONArray notices = data
											.getJSONArray("systemNoticeDto");
									int Count = notices.length();

									for (int i = 0; i < Count; i++) {
										JSONObject notice = notices
												.getJSONObject(i);
										SystemMessage systemMessage = new SystemMessage();
										systemMessage.setTime(notice
												.getLong("releaseTime"));
										systemMessage.setTitle(notice
												.getString("title"));
										systemMessage.setContentText(notice
												.getString("content"));
										list.add(systemMessage);
									}
									msg.obj = list;
									msg.what = 2;
									handler.sendMessage(msg);

								}
							} else {
								handler.sendMessage(handler.obtainMessage(3, "获取数据出错"));
							}

						} else {
							ConstraintUtils.showMessageCenter(context,
									"获取数据出错");
							handler.sendEmptyMessage(3);
						}
					} else {
						boolean isTokenOutOfDate = LogoutUtils
								.sendErrMsgYourself(jsonObject, handler);
						if (!isTokenOutOfDate) {
							msg.obj = jsonObject.getString("err_msg");
							msg.what = 3;
							handler.sendMessage(msg);
						}
					}
				} catch (JSONException e) {
					handler.sendMessage(handler.obtainMessage(3, "获取数据出错"));
				}
			}
		});
	}

	public void getFirstMessage() {
		// An empty form: this feed takes no paging fields.
		formBody = new FormBody.Builder().build();
		Request request = new Request.Builder().url(firstNotice)
				.addHeader("token", token).post(formBody).build();
		client.newCall(request).enqueue(new Callback() {

			@Override
			public void onFailure(Call call, IOException e) {
				Message msg = Message.obtain();
				msg.obj = "网络异常";
				msg.what = 3;
				handler.sendMessage(msg);
			}

			public void onResponse(Call call, okhttp3.Response response)
					throws IOException {
				String responseData = response.body().string();
				JSONObject jsonObject;
				Message msg;
				try {
					msg = Message.obtain();
					// A JSON error in this method is caught and posts nothing, so the handler gets
					// no message for an unreadable reply.
					jsonObject = new JSONObject(responseData);

					if (jsonObject.getBoolean("success")) {
						if (!jsonObject.isNull("data")) {
							JSONObject data = jsonObject
									.getJSONObject("data");

							// Unlike the paged feeds, the raw data JSONObject is passed on
							// unparsed for the receiver to read.
							msg.obj = data;
							msg.what = 2;
							handler.sendMessage(msg);

						} else {
							// Null data only shows the error text here and sends no handler
							// message.
							ConstraintUtils.showMessageCenter(context,
									"获取数据出错");
						}
					} else {
						boolean isTokenOutOfDate = LogoutUtils
								.sendErrMsgYourself(jsonObject, handler);
						if (!isTokenOutOfDate) {
							msg.obj = jsonObject.getString("err_msg");
							msg.what = 3;
							handler.sendMessage(msg);
						}
					}
				} catch (JSONException e) {
				}
			}
		});
	}

}
