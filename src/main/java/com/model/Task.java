/*
 * Runs one network or database request on a background thread for a given TaskType and hands the
 * outcome to a TaskListener as a single result object, either parsed data or an Error.
 * doInBackground first handles local and helper-backed types, then builds the URL (fixed, from
 * client config, or through getMethodUrl), opens an HttpURLConnection with shared headers, sends a
 * GET or a form or encrypted POST body, parses the reply with parseJSON or parseJSONObject, turns
 * server-side failure markers into Error, and for some types stores the data in DataLoader,
 * ClientConfigHandler, SharedPreferenceItem or BasketConfig. The static context must be set
 * through setApplicationContext before any task runs, and each task removes itself from
 * taskContainer when it finishes or is cancelled.
 */
package com.model;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Base64;

import com.lorrarix.AutoLoginHandler;
import com.lorrarix.ClientConfigHandler;
import com.umeng.message.UmengRegistrar;
import com.util.Des3Utils;
import com.util.DesUtils;
import com.util.Utils;
import com.lorrazo.NZHGD.GZ.R;
import com.lorrazo.NZHGD.basket.BasketConfig;
import com.lorrazo.NZHGD.booking.DBControl;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint("SimpleDateFormat")
public class Task extends AsyncTask<String, Void, String> {

	/**
	 * Shared by every task and read at the very top of doInBackground, so setApplicationContext
	 * has to be called before the first execute; it also resolves every error string handed to the
	 * listener.
	 */
	private static Context context;

	/**
	 * The real output of the task: a parsed JSONObject or JSONArray, a helper or DBControl result,
	 * or an Error describing a failure. doInBackground always returns null, so the listener
	 * receives this field, not the String result.
	 */
	private Object mTaskResult = null;
	private TaskListener mTaskListener = null;

	public TaskType taskType = null;
	private HashMap<String, Object> mTaskParams = null;
	/**
	 * Chosen once in the constructor; decides both the HTTP method and whether mTaskParams go into
	 * the query string or into the request body.
	 */
	private boolean isPostType = false;
	/**
	 * Optional list owned by the caller; when set, the task removes itself from it on completion
	 * or cancellation, so the list only holds tasks that have not ended.
	 */
	public ArrayList<Task> taskContainer;

	public Task(TaskType type, TaskListener listener, HashMap<String, Object> params) {
		this.taskType = type;
		this.mTaskListener = listener;
		this.mTaskParams = params;
		// Types whose names contain "YCT_Path" or "VehicleType_", plus the listed ones, are sent
		// as POST; VehicleType_VehicleCzfwEnc is the one exception and stays GET, with its token
		// carried in its fixed URL. For example VehicleType_VehicleQueryNp becomes POST while
		// TaskOrMethod_CityList stays GET.
		if ((taskType.toString().contains("YCT_Path") || taskType.toString().contains("VehicleType_")
				|| taskType == TaskType.TaskOrMethod_UserSave || taskType == TaskType.TaskOrMethod_UserSaveuserdata
				|| taskType == TaskType.BASKET_addAddressServlet || taskType == TaskType.BASKET_editAddressServlet
				|| taskType == TaskType.BASKET_orderCreateServlet || taskType == TaskType.BASKET_shoppingCartUpdateServlet
				|| taskType == TaskType.TaskOrMethod_ClientFeedback || taskType == TaskType.TaskOrMethod_TQCX)
				&& taskType != TaskType.VehicleType_VehicleCzfwEnc) {
			isPostType = true;
		}
	}

	/**
	 * Must run before any task executes; the new value replaces the old one for every task at
	 * once, including tasks already running.
	 */
	public static void setApplicationContext(Context contexts) {
		context = contexts;
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
		// Reports the cancel first, then drops the listener so no later callback from this task
		// can reach it.
		if (mTaskListener != null) {
			mTaskListener.taskIsCanceled(this.taskType);
		}
		mTaskListener = null;
		if (taskContainer != null) {
			taskContainer.remove(this);
		}

	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		if (mTaskListener != null) {
			// A token error message is swapped for the generic service-connect message before the
			// listener sees it; every other Error passes through unchanged. Any exception while
			// reading the resources is ignored and the original Error is kept.
			if (mTaskResult instanceof Error) {
				try {
					if (((Error) mTaskResult).getMessage() != null
							&& ((Error) mTaskResult).getMessage().equalsIgnoreCase(context.getResources().getString(R.string.token_error))) {
						Error error = new Error(context.getResources().getString(R.string.service_connect_error));
						mTaskResult = error;
					}
				} catch (Exception e) {
				}

			}
			// Receives mTaskResult rather than the result argument, which doInBackground always
			// leaves null.
			mTaskListener.taskFinished(this.taskType, mTaskResult);
		}
		// Removal runs even when the listener is null, so a task without a listener still leaves
		// the container.
		if (taskContainer != null) {
			taskContainer.remove(this);
		}
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		// Runs on the calling thread before doInBackground starts, so the listener always hears
		// taskStarted before any result.
		if (mTaskListener != null) {
			mTaskListener.taskStarted(this.taskType);
		}
	}

	@Override
	protected void onProgressUpdate(Void... values) {
		super.onProgressUpdate(values);

	}

	protected String doInBackground(String... args) {

		// Without connectivity the task ends at once with an Error and makes no request at all.
		if (!Utils.isInternetAvaiable(context)) {
			Error error = new Error(context.getResources().getString(R.string.internet_avaiable_false));
			mTaskResult = error;
			return null;
		}
		try {

			// Type names are matched as text, so any TaskType whose name contains "BookHelper_" or
			// "MarryType_" is handed whole to that helper and never reaches the HTTP code below.
			if (taskType.toString().contains("BookHelper_")) {

				mTaskResult = BookingHelper.getWebServiceResult(context, this.taskType, this.mTaskParams);
				return null;
			}
			if (taskType.toString().contains("MarryType_")) {

				mTaskResult = MarryHelper.getMarryResult(this.taskType, this.mTaskParams);
				return null;
			}
			// These types read from the local DBControl database or from TrafficHelper instead of
			// the network; each casts its one parameter from mTaskParams under the key shown, so a
			// missing key passes null to the query.
			switch (taskType) {
			case TaskOrMethod_BookDistricts:
				mTaskResult = DBControl.getInstance(context).queryDistricts((String) mTaskParams.get("parantArea"));
				return null;
			case TaskOrMethod_BookHospitalsAll:
				mTaskResult = DBControl.getInstance(context).queryHospitals();
				return null;
			case TaskOrMethod_BookHospitals:
				mTaskResult = DBControl.getInstance(context).queryHospitals((String) mTaskParams.get("districtsCode"));
				return null;
			case TaskOrMethod_BookDeparts:
				mTaskResult = DBControl.getInstance(context).queryDeparts((String) mTaskParams.get("hospCode"));
				return null;
			case TaskOrMethod_BookDoctors:
				mTaskResult = DBControl.getInstance(context).queryDoctors((String) mTaskParams.get("departCode"));
				return null;
			case TaskOrMethod_Traffic:

				mTaskResult = TrafficHelper.getTrafficResult(context, this.mTaskParams);
				return null;
			default:
				break;
			}

			InputStream inputStream = null;
			JSONObject obj = null;
			HttpURLConnection con = null;

			String strUrl = null;
			// Picks the request URL. Three types use fixed addresses, BusType_Order takes its
			// address from the client config, and the rest go through getMethodUrl, which receives
			// the params only for GET types so they land in the query string.
			switch (taskType) {
			case BusType_Order: {

				// The token is appended with "?" or "&" depending on whether the configured
				// address already has a query. If the config, the key or its value is missing,
				// strUrl stays null, the URL constructor below throws, and the outer catch turns
				// that into the connect_fail Error.
				JSONObject configObj = ClientConfigHandler.getInstance().getClientConfigObj(context);
				if (configObj != null) {
					if (configObj.has("url_zcw_order")) {
						String zcw = configObj.optString("url_zcw_order");
						if (zcw != null && !zcw.equalsIgnoreCase("")) {
							if (zcw.contains("?")) {
								strUrl = zcw + "&token=" + DataLoader.getInstance().getUsertoken();
							} else {
								strUrl = zcw + "?token=" + DataLoader.getInstance().getUsertoken();
							}

						}
					}
				}

			}
				break;
			case VehicleType_VehicleCzfwEnc:
				strUrl = "http://api.example/mobile/jump/goappweb.do?from=czfw_enc_new&token="
						+ DataLoader.getInstance().getUsertoken();
				break;
			case VehicleType_VehicleViolationImg:
				strUrl = "http://api.example/mobile/jump/goappweb.do?from=czfw_wztp";
				break;
			case TaskOrMethod_TQCX:
				// The trailing "&" leaves the address open for a query; this type is POST, so its
				// params travel in the body instead.
				strUrl = "http://api.example/mobile/jump/goappweb.do?from=tqcx&";
				break;
			default:
				strUrl = getMethodUrl(taskType, isPostType ? null : mTaskParams);
				break;
			}
			URL url = new URL(strUrl);

			con = (HttpURLConnection) url.openConnection();

			// Connect and read each get 30 seconds; a timeout throws into the outer catch and
			// yields the connect_fail Error.
			con.setConnectTimeout(30000);
			con.setReadTimeout(30000);

			// Device model, app version name and Android release are read at run time; the text
			// after the release is constant for every device.
			con.setRequestProperty(
					"User-Agent",
					new StringBuilder(String.valueOf(Build.MODEL)).append("/")
							.append(Utils.getVersionName(context)).append("(Android;")
							.append(Build.VERSION.RELEASE).append(";1080x1920;s;46000;wifi)").toString());
			// The push id is cached in SharedPreferenceItem and fetched from UmengRegistrar only
			// when the cache is null or empty; an empty id from the registrar is cached as well,
			// so the next task asks again.
			String pushId = SharedPreferenceItem.getUmengRegistrar(context);
			if (pushId == null || pushId.length() == 0) {
				pushId = UmengRegistrar.getRegistrationId(context);
				SharedPreferenceItem.saveUmengRegistrar(context, pushId);
			}
			con.setRequestProperty("XPS-PUSHID", pushId);

			// The user token header is sent only when a token is held, so requests made before
			// login go out without it.
			if (!Utils.isTextEmpty(DataLoader.getInstance().getUsertoken())) {
				con.setRequestProperty("XPS-Usertoken", DataLoader.getInstance().getUsertoken());
			}
			if (this.isPostType) {
				con.setDoOutput(true);
				con.setDoInput(true);
				con.setRequestMethod("POST");
				con.setUseCaches(false);
				con.setInstanceFollowRedirects(true);
				con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");

				// With no params a POST goes out with an empty body.
				if (mTaskParams != null && mTaskParams.size() > 0) {

					// URLs without "servlet/" get a form body: key=value pairs joined by "&",
					// String values URL-encoded as UTF-8, other values written through their
					// toString, and a trailing "&" kept. For {a:"x y", n:3} the body is
					// "a=x+y&n=3&", with the pairs in the map's iteration order, which HashMap
					// does not fix.
					if (!strUrl.contains("servlet/")) {
						DataOutputStream out = new DataOutputStream(con.getOutputStream());

						String paramStr = "";
						for (String key : mTaskParams.keySet()) {
							Object objectValue = mTaskParams.get(key);
							if (objectValue instanceof String) {
								String paramValue = (String) objectValue;
								try {
									paramValue = java.net.URLEncoder.encode(paramValue, "UTF-8");

								} catch (UnsupportedEncodingException e) {
									e.printStackTrace();
								}
								paramStr += String.format("%s=%s&", key, paramValue);

							} else {
								paramStr += String.format("%s=%s&", key, objectValue);
							}

						}

						// writeBytes keeps only the low byte of each char; the encoded values are
						// plain ASCII, while keys are written exactly as given.
						out.writeBytes(paramStr);

						out.flush();
						out.close();
					} else {
						// servlet endpoints take the DES-encrypted "json" parameter as the body
						String des3Str = DesUtils.encrypt((String) mTaskParams.get("json"), "PLACEHOLDER_DES_KEY");
						PrintWriter pw = new PrintWriter(con.getOutputStream());
						pw.print(des3Str);
						pw.flush();
						pw.close();
					}

				}

			}

			// Reading the response is what completes the exchange; an HTTP error status throws
			// here and ends in the outer catch.
			inputStream = con.getInputStream();

			// The parser follows the expected shape: two types always expect a top-level array (an
			// object reply fails the cast and ends as connect_fail), "servlet/" URLs are decrypted
			// and parsed by their first character, and everything else must be an object. obj is
			// set only on that last path, which the error check and the post-processing below rely
			// on.
			if (taskType == TaskType.BusType_Order || taskType == TaskType.TaskOrMethod_ClientGzgxwlist) {
				JSONArray arr = (JSONArray) parseJSON(inputStream, null);
				mTaskResult = arr;
			} else if (strUrl.contains("servlet/")) {
				mTaskResult = parseJSON(inputStream, CryptType.CryptType_Basket);
			} else {
				obj = parseJSONObject(inputStream, null);
				mTaskResult = obj;
			}

			// Server-side failures that arrive with HTTP success become Error here. A "servlet/"
			// reply fails unless its "result" equals "00001" ignoring case, while a reply without
			// "result" passes. A vehicle reply fails when "status" is missing or equals "error",
			// taking its text from "msg". Any exception in these checks, such as an array reply
			// failing the cast, is ignored and the parsed reply is kept.
			try {
				if (strUrl.contains("servlet/")) {
					JSONObject objSer = (JSONObject) mTaskResult;
					if (objSer != null && objSer.has("result")) {
						if (!objSer.optString("result").equalsIgnoreCase("00001")) {
							String message = objSer.optString("rtnmsg");
							Error error = new Error(message);
							mTaskResult = error;
							return null;
						}
					}
				} else if (strUrl.contains("/vehiclebak/") || this.taskType.toString().contains("VehicleType_")
						|| taskType == TaskType.VehicleType_VehicleCzfwEnc
						|| taskType == TaskType.VehicleType_VehicleViolationImg) {
					JSONObject objVehicle = (JSONObject) mTaskResult;
					if (objVehicle != null) {
						if ((objVehicle.has("status") && objVehicle.optString("status").equalsIgnoreCase("error"))
								|| !objVehicle.has("status")) {
							String message = objVehicle.optString("msg");
							Error error = new Error(message);
							mTaskResult = error;

							return null;
						}
					}
				}
			} catch (Exception e) {
			}

			// A top-level "error" object turns the reply into an Error carrying its "message".
			// When the key is absent, or obj is null because the reply was an array or came from a
			// "servlet/" URL, the lookup throws and this step is skipped silently.
			try {
				// 验证是否有错误信息
				JSONObject errorObj = (JSONObject) obj.get("error");
				// 错误
				Error error = new Error(errorObj.getString("message"));
				mTaskResult = error;

				return null;
			} catch (Exception e) {

			}

			// Per-type side effects on the parsed reply; each runs only after the checks above
			// found no error, and the listener still receives mTaskResult, including any fields
			// added to obj here.
			switch (taskType) {
			case TaskOrMethod_ClientConfig:
				if (mTaskResult instanceof JSONObject) {
					// Stores obj, the same object the listener receives afterwards.
					ClientConfigHandler.getInstance().setClientConfigObj(context, obj);
				}
				break;

			case TaskOrMethod_UserLogin: {
				// Both tokens come from response headers, not the body; the user token goes into
				// DataLoader and the auto-login store before any body field is examined.
				String userToken = con.getHeaderField("XPS-Usertoken");
				String xwToken = con.getHeaderField("XWtoken");

				DataLoader.getInstance().setUsertoken(userToken);
				AutoLoginHandler.saveAutoToken(context, userToken);
				XPStatLog.getInstance().statLogin(context, userToken, (String) mTaskParams.get("account"));
				// XWtoken is stored and saved already URL-encoded as UTF-8; an empty or absent
				// header leaves the previous value alone.
				if (xwToken != null && !xwToken.equalsIgnoreCase("")) {
					xwToken = URLEncoder.encode(xwToken, "utf-8");
					DataLoader.getInstance().setXWtoken(xwToken);
					AutoLoginHandler.saveAutoXWToken(context, xwToken);

				}
				if (mTaskResult instanceof JSONObject) {

					// An empty "logoimg" is replaced in obj by DataLoader's other-user head URL,
					// so listeners see a filled value; a missing key stays missing.
					if (obj.has("logoimg")) {
						if (obj.optString("logoimg") == null || obj.optString("logoimg").length() == 0) {

							obj.put("logoimg", DataLoader.getInstance().getOtherUserHeadUrl());

						}

					}
					JSONArray array = null;
					// Each optional "userdata" field is decoded and pushed into DataLoader:
					// patientsInfo and ordersInfo are Base64 text of a JSON array, vehicleInfo and
					// yctInfo are Base64 text kept as strings, and trafficInfo is decoded with
					// Des3Utils. A present but empty field stores null, clearing the earlier
					// value; an absent field leaves DataLoader untouched.
					if (obj.has("userdata")) {
						JSONObject userObj = obj.optJSONObject("userdata");
						if (userObj.has("patientsInfo")) {
							String patientValue = userObj.optString("patientsInfo");
							array = null;
							if (patientValue != null && !patientValue.equalsIgnoreCase("")) {
								// new String(b) decodes the bytes with the platform default
								// charset.
								byte[] b = Base64.decode(patientValue, Base64.DEFAULT);
								String gsonStr = new String(b);
								array = new JSONArray(gsonStr);


							}

							DataLoader.getInstance().setPatientJays(array);
						}

						if (userObj.has("ordersInfo")) {
							String patientValue = userObj.optString("ordersInfo");
							array = null;
							if (patientValue != null && !patientValue.equalsIgnoreCase("")) {
								byte[] b = Base64.decode(patientValue, Base64.DEFAULT);
								String gsonStr = new String(b);
								array = new JSONArray(gsonStr);


							}

							DataLoader.getInstance().setOrderJays(array);
						}

						if (userObj.has("trafficInfo")) {
							String trafficValue = userObj.optString("trafficInfo");

							String msgStr = null;
							if (trafficValue != null && !trafficValue.equalsIgnoreCase("")) {
								// A failed trafficInfo decode only prints the stack trace, and
								// null is stored.
								try {
									msgStr = Des3Utils.decode(trafficValue, "PLACEHOLDER_DES3_KEY_24B");

								} catch (Exception e) {
									e.printStackTrace();
								}
							}
							DataLoader.getInstance().setTrafficArr(msgStr);
						}

						if (userObj.has("vehicleInfo")) {
							String str = userObj.optString("vehicleInfo");
							String vehicleStr = null;
							if (str != null && str.length() > 0) {

								byte[] b = Base64.decode(str, Base64.DEFAULT);
								vehicleStr = new String(b);
							}
							DataLoader.getInstance().setVehicleBindingStr(vehicleStr);

						}
						if (userObj.has("yctInfo")) {
							String str = userObj.optString("yctInfo");
							String yctCard = null;
							if (str != null && str.length() > 0) {

								byte[] b = Base64.decode(str, Base64.DEFAULT);
								yctCard = new String(b);
							}
							DataLoader.getInstance().setYctCard(yctCard);

						}


					}
					// The whole reply, including any patched logoimg, becomes the stored user
					// info.
					DataLoader.getInstance().setUserInfo(obj);

				}
			}

				break;
			case TaskOrMethod_UserLogout:
				// The stat call reads the current token and phone from DataLoader before
				// recoverData runs.
				XPStatLog.getInstance().statLogout(context, DataLoader.getInstance().getUsertoken(),
						DataLoader.getInstance().getUserAccountTel());
				DataLoader.getInstance().recoverData();

				break;
			// Repeats the login decoding of "userdata" for a refreshed profile, but leaves the
			// user token and logoimg as they are; only XWtoken is taken from the headers.
			case TaskOrMethod_UserInfo:
			{
				String xwToken = con.getHeaderField("XWtoken");
				if (xwToken != null && !xwToken.equalsIgnoreCase("")) {
					xwToken = URLEncoder.encode(xwToken, "utf-8");
					DataLoader.getInstance().setXWtoken(xwToken);
					AutoLoginHandler.saveAutoXWToken(context, xwToken);

				}

				if (mTaskResult instanceof JSONObject) {
					JSONArray array = null;
					if (obj.has("userdata")) {
						JSONObject userObj = obj.optJSONObject("userdata");
						if (userObj.has("patientsInfo")) {
							String patientValue = userObj.optString("patientsInfo");
							array = null;
							if (patientValue != null && !patientValue.equalsIgnoreCase("")) {
								byte[] b = Base64.decode(patientValue, Base64.DEFAULT);
								String gsonStr = new String(b);
								array = new JSONArray(gsonStr);

							}

							DataLoader.getInstance().setPatientJays(array);
						}


						if (userObj.has("ordersInfo")) {
							String patientValue = userObj.optString("ordersInfo");
							array = null;
							if (patientValue != null && !patientValue.equalsIgnoreCase("")) {
								byte[] b = Base64.decode(patientValue, Base64.DEFAULT);
								String gsonStr = new String(b);
								array = new JSONArray(gsonStr);


							}

							DataLoader.getInstance().setOrderJays(array);
						}

						if (userObj.has("trafficInfo")) {
							String trafficValue = userObj.optString("trafficInfo");

							String msgStr = null;
							if (trafficValue != null && !trafficValue.equalsIgnoreCase("")) {
								try {
									msgStr = Des3Utils.decode(trafficValue, "PLACEHOLDER_DES3_KEY_24B");

								} catch (Exception e) {
									e.printStackTrace();
								}
							}
							DataLoader.getInstance().setTrafficArr(msgStr);
						}
						if (userObj.has("vehicleInfo")) {
							String str = userObj.optString("vehicleInfo");
							String vehicleStr = null;
							if (str != null && str.length() > 0) {

								byte[] b = Base64.decode(str, Base64.DEFAULT);
								vehicleStr = new String(b);
							}
							DataLoader.getInstance().setVehicleBindingStr(vehicleStr);
						}

						if (userObj.has("yctInfo")) {
							String str = userObj.optString("yctInfo");
							String yctCard = null;
							if (str != null && str.length() > 0) {

								byte[] b = Base64.decode(str, Base64.DEFAULT);
								yctCard = new String(b);
							}
							DataLoader.getInstance().setYctCard(yctCard);

						}

					}
					DataLoader.getInstance().setUserInfo(obj);

				}
			}
				break;
			case TaskOrMethod_CityReminds:
				if (mTaskResult instanceof JSONObject) {
					DataLoader.getInstance().setMsgRemindObj(obj);
				}

				break;
			case TaskOrMethod_OrderconfList:
				if (mTaskResult instanceof JSONObject) {
					DataLoader.getInstance().setNewOrderListObj(obj);
				}
				break;
			case TaskOrMethod_ClientNum:
				if (mTaskResult instanceof JSONObject) {
					// The reply is cached as text in SharedPreferenceItem rather than held in
					// DataLoader.
					SharedPreferenceItem.saveClientNum(context, ((JSONObject) mTaskResult).toString());

				}
				break;
			case TaskOrMethod_ClientFeedbackList:

				break;
			case User_Wofee:
				if (mTaskResult instanceof JSONObject) {
					DataLoader.getInstance().setUserWofeeObj(obj);

				}
				break;
			case BASKET_areaServlet:
				if (mTaskResult instanceof JSONObject && mTaskResult != null) {
					DataLoader.getInstance().setAreaAddressObj((JSONObject) mTaskResult);
				}
				break;
			case BASKET_addressManagerServlet:
				if (mTaskResult instanceof JSONObject && mTaskResult != null) {
					DataLoader.getInstance().setAddressManagerObj((JSONObject) mTaskResult);
				}
				break;
			case BASKET_shoppingCartListServlet:
				// The count is reset first, so an empty or missing "goodlist" leaves 0; when the
				// servlet check above turns the reply into an Error, the method returns before
				// this point and the old count stays.
				BasketConfig.basketScCount = 0;
				if (mTaskResult instanceof JSONObject && mTaskResult != null) {
					JSONObject scObj = (JSONObject) mTaskResult;
					if (scObj.has("goodlist")) {
						JSONArray arr = scObj.optJSONArray("goodlist");
						if (arr != null && arr.length() != 0) {
							BasketConfig.basketScCount = arr.length();
						}
					}

				}
				break;
			default:
				break;
			}

			inputStream.close();

		} catch (Exception e) {
			// Any exception from request, parsing or post-processing ends here.
			// VehicleType_VehicleViolationImg passes the exception's own message to the listener
			// and prints it; every other type gets the generic connect_fail string.
			Error error;
			if (this.taskType == TaskType.VehicleType_VehicleViolationImg) {
				error = new Error(e.getMessage());

				System.out.println("==9900==" + e + "===" + e.getMessage());
			} else {
				error = new Error(context.getResources().getString(R.string.connect_fail));
			}
			mTaskResult = error;
			return null;
		}
		return null;
	}

	private static String getMethodUrl(TaskType type, HashMap<String, Object> params) {

		String methodName = null;

		switch (type) {

		case TaskOrMethod_ClientConfig:
			methodName = "client/config";
			break;
		case TaskOrMethod_ClientDicts:
			methodName = "client/dicts";
			break;
		case TaskOrMethod_ClientFeedback:
			methodName = "client/feedback";
			break;
		case TaskOrMethod_ClientFeedbackList:
			methodName = "client/feedbacklist";
			break;
		case TaskOrMethod_ClientSharelog:
			methodName = "client/sharelog";
			break;

		case TaskOrMethod_UserLogin:
			methodName = "user/login";
			break;
		case TaskOrMethod_UserLogout:
			methodName = "user/logout";
			break;
		case TaskOrMethod_UserInfo:
			methodName = "user/info";
			break;
		case TaskOrMethod_UserSave:
			methodName = "user/save";
			break;

		case TaskOrMethod_FavoritesList:
			methodName = "favorites/list";
			break;
		case TaskOrMethod_FavoritesAdd:
			methodName = "favorites/add";
			break;
		case TaskOrMethod_FavoritesRemove:
			methodName = "favorites/remove";
			break;

		case TaskOrMethod_SearchHot:
			methodName = "search/hot";
			break;

		case TaskOrMethod_SearchSearch:
			methodName = "search/search";
			break;

		case TaskOrMethod_CityPublic:
			methodName = "city/public";
			break;

		case TaskOrMethod_CityReminds:
			methodName = "city/reminds";
			break;
		case TaskOrMethod_CityRemindsReady:
			methodName = "city/reminds_ready";
			break;

		case TaskOrMethod_CityList:
			methodName = "city/list";
			break;
		case TaskOrMethod_AppsServices:
			methodName = "apps/services";
			break;
		case TaskOrMethod_AppsClass:
			methodName = "apps/class";
			break;
		case TaskOrMethod_AppsList:
			methodName = "apps/list";
			break;
		case TaskOrMethod_AppsInfo:
			methodName = "apps/info";
			break;
		case TaskOrMethod_GroupsList:
			methodName = "groups/list";
			break;

		case TaskOrMethod_GroupsInfo:
			methodName = "groups/info";
			break;

		case TaskOrMethod_GroupsAdd:
			methodName = "groups/add";
			break;

		case TaskOrMethod_GroupsRemove:
			methodName = "groups/remove";
			break;

		case TaskOrMethod_GroupsEnterprise:
			methodName = "groups/enterprise";
			break;

		case TaskOrMethod_GroupsMyActivitys:
			methodName = "groups/myactivitys";
			break;

		case TaskOrMethod_GroupsMyGroups:
			methodName = "groups/mygroups";
			break;

		case TaskOrMethod_GroupsAddFriendship:
			methodName = "groups/addfriendship";
			break;

		case TaskOrMethod_GroupsRemoveFriendship:
			methodName = "groups/removefriendship";
			break;

		case TaskOrMethod_GroupsActivity:
			methodName = "groups/activity";
			break;

		case TaskOrMethod_GroupsSignup:
			methodName = "groups/signup";
			break;

		case TaskOrMethod_GroupsComment:
			methodName = "groups/comment";
			break;

		case TaskOrMethod_GroupsComments:
			methodName = "groups/comments";
			break;

		case TaskOrMethod_CityContent:
			methodName = "city/content";
			break;

		case TaskOrMethod_CityTop:
			methodName = "city/topics";
			break;

		case TaskOrMethod_ServicesAll:
			methodName = "services/all";
			break;

		case TaskOrMethod_ServicesIndex:
			methodName = "services/index";
			break;

		case TaskOrMethod_ServicesClass:
			methodName = "services/class";
			break;
		case TaskOrMethod_ServicesList:
			methodName = "services/list";
			break;
		case TaskOrMethod_ServicesInfo:
			methodName = "services/info";
			break;
		case TaskOrMethod_ServicesRanking:
			methodName = "services/ranking";
			break;
		case TaskOrMethod_GroupsMysignupactivity:
			methodName = "groups/mysignupactivity";
			break;
		case TaskOrMethod_UserWobi:
			methodName = "user/wobi";
			break;
		case TaskOrMethod_UserAboutwobi:
			methodName = "user/aboutwobi";
			break;
		case TaskOrMethod_ClientOrderservice:
			methodName = "client/orderservice";
			break;
		case TaskOrMethod_About:
			methodName = "client/about";
			break;
		case TaskOrMethod_OrderconfList:
			methodName = "orderconf/list";
			break;
		case TaskOrMethod_ClientNum:
			methodName = "client/num";
			break;
		case TaskOrMethod_UserSaveuserdata:
			methodName = "user/saveuserdata";
			break;
		case User_Wofee:
			methodName = "user/wofee3";
			break;
		case VehicleType_VehicleQueryNp:
			methodName = "/gzt/Np/queryNp";
			break;
		case VehicleType_VehicleQueryCcs:
			methodName = "/vehiclebak/queryCcs";
			break;
		case VehicleType_VehicleQueryViolation:
			methodName = "/gzt/Wf/queryviolation";
			break;
		case VehicleType_VehicleQueryAll:
			methodName = "/vehiclebak/queryAll";
			break;
		case VehicleType_VehicleWangbanLogin:
			methodName = "/gzt/Wf/wangbanLogin";
			break;
		case VehicleType_VehicleCheckVeihicleInfo:
			methodName = "/vehiclebak/checkVeihicleInfo";
			break;
		case VehicleType_VehicleFetchOrders:
			methodName = "/vehiclebak/fetchOrders";
			break;
		case VehicleType_VehicleFetchOrderDetail:
		// Both types share the matchCarOwner path.
		case VehicleType_VehicleMatchCarOwner:
			methodName = "/gzt/Wf/matchCarOwner";
			break;
		case VehicleType_VehicleCzfwEnc:
			break;
		case BASKET_goodAdvertiseServlet:
			methodName = "goodAdvertiseDESServlet";
			break;
		case BASKET_goodHotServlet:
			methodName = "goodHotDESServlet";
			break;
		case BASKET_goodTypeServlet:
			methodName = "goodTypeDESServlet";
			break;
		case BASKET_goodServlet:
			methodName = "goodDESServlet";
			break;
		case BASKET_goodDetailsServlet:
			methodName = "goodDetailsDESServlet";
			break;
		case BASKET_orderCreateServlet:
			methodName = "orderCreateDESServlet";
			break;
		case BASKET_orderQueryServlet:
			methodName = "orderQueryDESServlet";
			break;
		case BASKET_orderDetailServlet:
			methodName = "orderDetailDESServlet";
			break;
		case BASKET_areaServlet:
			methodName = "areaDESServlet";
			break;
		case BASKET_deliveryServlet:
			methodName = "deliveryDESServlet";
			break;
		case BASKET_paymentServlet:
			methodName = "paymentDESServlet";
			break;
		case BASKET_addressManagerServlet:
			methodName = "addressManagerDESServlet";
			break;
		case BASKET_addAddressServlet:
			methodName = "addAddressDESServlet";
			break;
		case BASKET_editAddressServlet:
			methodName = "editAddressDESServlet";
			break;
		case BASKET_deleteAddressServlet:
			methodName = "deleteAddressDESServlet";
			break;
		case BASKET_deliveryDateServlet:
			methodName = "deliveryDateDESServlet";
			break;
		case BASKET_addShoppingCartServlet:
			methodName = "addShoppingCartDESServlet";
			break;
		case BASKET_shoppingCartDeleteServlet:
			methodName = "shoppingCartDeleteDESServlet";
			break;
		case BASKET_shoppingCartUpdateServlet:
			methodName = "shoppingCartUpdateDESServlet";
			break;
		case BASKET_shoppingCartListServlet:
			methodName = "shoppingCartListDESServlet";
			break;
		case BASKET_cancelOrderServlet:
			methodName = "cancelOrderDESServlet";
			break;
		case BASKET_discountMoneyDESServlet:
			methodName = "discountMoneyDESServlet";
			break;
		case LawGuide_ServicesHelpclass:
			methodName = "services/helpclass";
			break;
		case LawGuide_ServicesHelp:
			methodName = "services/help";
			break;

		case YCT_PathCardbalance:
			methodName = "path=cardbalance";
			break;

		case YCT_PathScope:
			methodName = "path=scope";
			break;

		case YCT_PathAcctbalance:
			methodName = "path=acctbalance";
			break;
		case YCT_PathYctnodes:
			methodName = "path=yctnodes";
			break;
		case TaskOrMethod_ServicesDetailservices:
			methodName = "services/detailservices";
			break;
		case TaskOrMethod_ServicesNewindex:
			methodName = "services/newindex";
			break;

		case TaskOrMethod_ServicesKPL_JD:
			methodName = "jump/goappweb.do?from=jd";
			break;
		case TaskOrMethod_ClientGzgxwlist:
			methodName = "client/gzgxwlist";
			break;
		case TaskOrMethod_ClientGzgxwcategorylist:
			methodName = "client/gzgxwcategorylist";
			break;
		case TaskOrMethod_ClientGzgxwnewslist:
			methodName = "client/gzgxwnewslist";
			break;
		case TaskOrMethod_ClientGzgxwcontent:
			methodName = "client/gzgxwcontent";
			break;
		case TaskOrMethod_ClientGzgxwsearch:
			methodName = "client/gzgxwsearch";
			break;
		case TaskOrMethod_Indexcontentlist:
			methodName = "client/indexcontentlist";
			break;
		case TaskOrMethod_ClientUnicomlocation:
			methodName = "client/unicomlocation";
			break;

		default:
			break;
		}
		if (methodName.length() > 0) {

			String typeStr = type.toString();
			if (typeStr.contains("BASKET_")) {
				methodName = String.format("%s%s", ClientConfigHandler.getInstance().getBasketUrl(context), methodName);
			} else if (typeStr.contains("YCT_Path")) {
				methodName = String.format("%s&%s", "http://api.example/mobile/jump/goappweb.do?from=yctcx",
						methodName);
			}else if (typeStr.contains("VehicleType_")) {
				methodName = String.format("%s%s", "http://api.example/mobile/jump/goappweb.do?from=czfw_api&path=",
						methodName);
			} else if (typeStr.contains("KPL_JD")) {
				methodName = String.format("%s%s", "http://api.example/mobile/", methodName);
			} else {
				methodName = String.format("%s%s.do", "http://api.example/mobile/", methodName);
			}
			// Builds the query the same way as the POST form body, keeping the trailing "&"; it
			// joins with "&" when the URL already holds a "?", as the jump URLs do, and with "?"
			// otherwise.
			if (params != null && params.size() > 0) {
				String paramStr = "";
				for (String key : params.keySet()) {

					Object objectValue = params.get(key);
					if (objectValue instanceof String) {
						String paramValue = (String) objectValue;
						try {
							paramValue = java.net.URLEncoder.encode(paramValue, "utf-8");

						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
						paramStr += String.format("%s=%s&", key, paramValue);

					} else {
						paramStr += String.format("%s=%s&", key, params.get(key));
					}

				}
				if (methodName.contains("?")) {
					methodName = String.format("%s&%s", methodName, paramStr);
				} else {
					methodName = String.format("%s?%s", methodName, paramStr);
				}

			}
		}
		return methodName;
	}

	/**
	 * Reads the whole stream as UTF-8, joining lines without their line breaks, DES-decrypts the
	 * text for CryptType_Basket, and parses it as an object. Returns null when reading, decrypting
	 * or parsing fails, with the exception only printed; the stream is left for the caller to
	 * close.
	 */
	public static JSONObject parseJSONObject(InputStream inputStream, CryptType type) {
		StringBuffer sb = new StringBuffer();
		JSONObject obj = null;
		try {
			BufferedReader bufferReader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
			String bf = null;
			while ((bf = bufferReader.readLine()) != null) {
				sb.append(bf);
			}
			String str = sb.toString();
			if (type != null) {
				switch (type) {
				case CryptType_Basket:
					str = DesUtils.decrypt(str, "PLACEHOLDER_DES_KEY");
					break;

				default:
					break;
				}
			}
			// Prints the text before parsing, so replies that fail to parse still appear in the
			// log.
			System.out.println("result_sbstring===" + str);
			obj = new JSONObject(str);
		} catch (Exception e) {
			e.printStackTrace();
		} catch (Error e) {
			// A thrown Error is swallowed as well and returns obj as it stands, which is null
			// unless parsing had finished.
			return obj;
		}
		return obj;
	}

	/**
	 * Same reading and decrypting as parseJSONObject, but chooses the type from the first
	 * character: "[" gives a JSONArray, "{" a JSONObject, and anything else, including leading
	 * whitespace or an empty body, gives null. Callers cast the result, so they must expect the
	 * shape they ask for.
	 */
	public static Object parseJSON(InputStream inputStream, CryptType type) {
		StringBuffer sb = new StringBuffer();
		Object obj = null;
		try {
			BufferedReader bufferReader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
			String bf = null;
			while ((bf = bufferReader.readLine()) != null) {
				sb.append(bf);
			}
			String sbStr = sb.toString();
			if (sbStr != null) {

				if (type != null) {
					switch (type) {
					case CryptType_Basket:
						sbStr = DesUtils.decrypt(sbStr, "PLACEHOLDER_DES_KEY");
						break;

					default:
						break;
					}
				}
				if (sbStr.startsWith("[")) {
					obj = new JSONArray(sbStr);
				} else if (sbStr.startsWith("{")) {
					obj = new JSONObject(sbStr);
				}
			}

			// Runs only after a successful parse, so a failing reply is not printed here.
			System.out.println("result_sbstring===" + sbStr);
		} catch (Exception e) {
			e.printStackTrace();
		} catch (Error e) {
			return obj;
		}

		return obj;
	}

}
