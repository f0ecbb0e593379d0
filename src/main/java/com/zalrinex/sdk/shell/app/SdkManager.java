/*
 * Wraps a core SDK manager as a process-wide singleton and adds real-name, guardian and
 * anti-addiction checks around its login, switch and pay flows. init must run first, because it
 * stores the context and builds the core manager, auth API client and response parser that the
 * other methods use. Login and switch results pass through checkNameAuth before reaching the
 * caller. Payment runs checkNameAuthStrict, then checkAgeLimit, and only then the core pay call.
 * The checks read lock flags and per-user auth data from SdkStorage, may refresh them from the
 * server, and may open the auth web page, while the floating view is hidden at the start of each
 * user flow and posted back on several outcomes.
 */
package com.zalrinex.sdk.shell.app;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.zalrinex.sdk.framework.http.HttpCallBack;
import com.zalrinex.sdk.framework.interfaces.ResultCallback;
import com.zalrinex.sdk.framework.interfaces.ResultCallback2;
import com.zalrinex.sdk.framework.interfaces.SdkResultCallback;
import com.zalrinex.sdk.framework.pay.PayOrder;
import com.zalrinex.sdk.framework.utils.CommonUtil;
import com.zalrinex.sdk.framework.utils.Logger;
import com.zalrinex.sdk.framework.view.dialog.CommonDialog;
import com.zalrinex.sdk.s.core.api.ApiConfig;
import com.zalrinex.sdk.shell.core.api.AuthApi;
import com.zalrinex.sdk.s.core.api.AuthResponseParser;
import com.zalrinex.sdk.shell.core.storage.SdkStorage;
import com.zalrinex.sdk.shell.core.storage.model.RoleInfo;
import com.zalrinex.sdk.shell.core.web.WebPageLoader;
import com.zalrinex.sdk.s.core.interfaces.SdkInterface;

import java.util.HashMap;

/**
 * shell层接口管理
 */
public class SdkManager implements SdkInterface
{
	/**
	 * Set by getInstance; reading this field directly gives null until the first getInstance call.
	 */
	public static SdkManager instance;
	/**
	 * Zero-length array used only as the monitor for getInstance's synchronized block.
	 */
	private static byte[] lock = new byte[0];
	/**
	 * Static login flag, set true as soon as the core reports login or switch success (before the
	 * name check finishes) and cleared on logout success and exit success.
	 */
	public static boolean loggedIn = false;

	/**
	 * Context stored by init; storage calls, releaseFloat and the age-limit dialog use this one
	 * rather than a caller's context.
	 */
	private Context context;
	private com.zalrinex.sdk.s.core.SdkManager sdkCore;
	private AuthApi authApi;
	private AuthResponseParser responseParser;

	private SdkManager()
	{
	}

	public static SdkManager getInstance()
	{
		// Double-checked locking: the outer test skips the lock once the instance exists, and the
		// inner test stops a second instance when two threads pass the outer test together.
		if (instance == null)
		{
			synchronized (lock)
			{
				if (instance == null)
				{
					instance = new SdkManager();
				}
			}
		}
		return instance;
	}
	
	@Override
	public void init(final Context context, final String appkey, final ResultCallback callback)
	{
		// Store the context first, since the core manager and the auth helpers below are built
		// from it.
		this.context = context;
		sdkCore = new com.zalrinex.sdk.s.core.SdkManager(this.context);
		sdkCore.init(context, appkey, callback);

		// These helpers exist only after init, so any name or age check run before init has no
		// client or parser to call.
		authApi = new AuthApi(this.context);
		responseParser = new AuthResponseParser(this.context);
	}

	@Override
	public void setUserLogoutCallback(final SdkResultCallback callback)
	{
		// Wraps the caller's callback so the stored token and names are cleared and the flag reset
		// before the caller hears of the logout.
		SdkResultCallback logoutCallback = new SdkResultCallback()
		{
			@Override
			public void onSuccess(Bundle data)
			{
				//清除本地存储
				SdkStorage.setUserToken(context, "");
				SdkStorage.setUserName(context, "");
				SdkStorage.setUserVname(context, "");
				loggedIn = false;
				callback.onSuccess(data);
			}

			@Override
			public void onFail(String errMsg)
			{
				callback.onFail(errMsg);
			}

			@Override
			public void onCancel(String msg)
			{
				callback.onCancel(msg);
			}
		};

		// Only the wrapper is registered with the core; the caller is reached through it.
		sdkCore.setUserLogoutCallback(logoutCallback);
	}

	@Override
	public void setUserSwitchCallback(SdkResultCallback callback)
	{
		sdkCore.setUserSwitchCallback(callback);
	}
	
	@Override
	public void submitRoleInfo(HashMap<String, String> params)
	{
		sdkCore.submitRoleInfo(params);
	}

	@Override
	public void userLogin(final Context context, final SdkResultCallback callback)
	{
		// Hide the floating view while the login UI is shown; the hide is posted, so it runs on a
		// later main-thread turn.
		hideFloat(context);
		sdkCore.userLogin(context, new SdkResultCallback()
		{
			@Override
			public void onSuccess(final Bundle data)
			{
				loggedIn = true;

				// The name check may make network calls and open the auth page; the caller's
				// success fires only after it passes, and on its failure the float stays hidden.
				checkNameAuth(data, new ResultCallback() {
					@Override
					public void onSuccess() {
						showFloat(context);
						callback.onSuccess(data);
					}

					@Override
					public void onFail(String errMsg) {
						callback.onFail(errMsg);
					}
				});
			}

			@Override
			public void onFail(String errMsg)
			{
				callback.onFail(errMsg);
			}

			@Override
			public void onCancel(String msg)
			{
				callback.onCancel(msg);
				// Cancel tells the caller first, then brings the float back.
				showFloat(context);
			}
		});
	}

	@Override
	public void userLogout()
	{
		sdkCore.userLogout();
	}

	public void releaseFloat()
	{
		// Delegates to the core's switch-account dialog using the context stored by init, not a
		// caller's.
		sdkCore.showSwitchAccountDialog(context);
	}

	@Override
	public void userSwitch(final Context context, final SdkResultCallback callback)
	{
		// Same flow as userLogin, but through the core switch call.
		hideFloat(context);
		sdkCore.userSwitch(context, new SdkResultCallback()
		{
			@Override
			public void onSuccess(final Bundle data)
			{
				loggedIn = true;
				checkNameAuth(data, new ResultCallback() {
					@Override
					public void onSuccess() {
						showFloat(context);
						callback.onSuccess(data);
					}

					@Override
					public void onFail(String errMsg) {
						callback.onFail(errMsg);
					}
				});
			}

			@Override
			public void onFail(String errMsg)
			{
				callback.onFail(errMsg);
			}

			@Override
			public void onCancel(String msg)
			{
				callback.onCancel(msg);
				showFloat(context);
			}
		});
	}

	@Override
	public void userPay(final Context context, final PayOrder payOrder, final SdkResultCallback callback)
	{
		// Payment is gated in order: strict name check, age limit, then the core pay call; a
		// failure at any stage goes to the caller and restores the float.
		hideFloat(context);

		//若需强制实名，则在用户未进行实名的情况下，使用sdk自身充值功能时拦截，不允许充值
		checkNameAuthStrict(new ResultCallback() {
			@Override
			public void onSuccess() {
				//实名后判断充值额度
				checkAgeLimit(new ResultCallback() {
					@Override
					public void onSuccess() {
						// Both checks passed; after each pay outcome the caller is told first,
						// then the float is restored.
						sdkCore.userPay(context, payOrder, new SdkResultCallback() {
							@Override
							public void onSuccess(Bundle data) {
								callback.onSuccess(data);
								showFloat(context);
							}

							@Override
							public void onFail(String errMsg) {
								callback.onFail(errMsg);
								showFloat(context);
							}

							@Override
							public void onCancel(String msg) {
								callback.onCancel(msg);
								showFloat(context);
							}
						});
					}

					@Override
					public void onFail(String errMsg) {
						//防沉迷错误
						callback.onFail(errMsg);
						showFloat(context);
					}
				});
			}

			@Override
			public void onFail(String errMsg) {
				callback.onFail(errMsg);
				showFloat(context);
			}
		});
	}
	
	@Override
	public void userExit(final Context context, final SdkResultCallback callback)
	{
		hideFloat(context);
		sdkCore.userExit(context, new SdkResultCallback()
		{
			@Override
			public void onSuccess(Bundle data)
			{
				// Success clears the login flag and leaves the float hidden; only fail or cancel
				// bring it back.
				loggedIn = false;
				callback.onSuccess(data);
			}

			@Override
			public void onFail(String errMsg)
			{
				showFloat(context);
				callback.onFail(errMsg);
			}

			@Override
			public void onCancel(String msg)
			{
				showFloat(context);
				callback.onCancel(msg);
			}
		});
	}

	public void saveRoleInfo(RoleInfo info)
	{
		// A null info writes nothing; each role field is stored separately using the init context.
		if (info != null) {
			SdkStorage.setRoleId(context, info.getRoleId());
			SdkStorage.setRoleName(context, info.getRoleName());
			SdkStorage.setRoleLevel(context, info.getRoleLevel());
			SdkStorage.setRoleServerId(context, info.getServerId());
			SdkStorage.setRoleServerName(context, info.getServerName());
			SdkStorage.setRoleVip(context, info.getVip());
			SdkStorage.setRolePartyName(context, info.getPartyName());
			SdkStorage.setRoleBalance(context, info.getBalance());
			SdkStorage.setRoleExtra(context, info.getExtra());
		}
	}

	@Override
	public void onResume()
	{
		// Lifecycle calls pass straight to the core manager.
		sdkCore.onResume();
	}

	@Override
	public void onPause()
	{
		sdkCore.onPause();
	}
	
	@Override
	public void onStop()
	{
		sdkCore.onStop();
	}
	
	public void showFloat(final Context context) {
		Logger.d(getClass().getName(), "showFloat");
		// Posting to the main looper lets this be called from network callback threads; a new
		// Handler is made for each call.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				sdkCore.showFloat(context);
			}
		});
	}

	public void hideFloat(final Context context) {
		Logger.d(getClass().getName(), "hideFloat");
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				sdkCore.hideFloat(context);
			}
		});
	}

	/**
	 * Succeeds at once unless the login name-auth lock is set and the current user is not marked
	 * authenticated locally. Then it fetches auth info, stores four values for the user and
	 * succeeds if the server reports real-name auth, or else opens the auth page through
	 * checkRealName. Request, result and parse failures all go to onFail with their message.
	 */
	private void checkNameAuth(final Bundle data, final ResultCallback callback) {
		// userId is read once, so the stored results are keyed to the user who started the check.
		final String userId = SdkStorage.getUserId(context);

		if (SdkStorage.isLoginNameAuthLocked(context) && !SdkStorage.getUserAuth(context, userId)) {  //锁定实名游戏，未实名

			authApi.requestAuthInfo(new HttpCallBack() {
				@Override
				public void onSuccess(String json)
				{
					// checkResult passes the inner data on; on its failure the code is dropped and
					// only msg reaches the caller.
					responseParser.checkResult(json, new HttpCallBack() {
						@Override
						public void onSuccess(String data)
						{
							responseParser.parseAuthInfo(data, new ResultCallback2() {
								@Override
								public void onSuccess(Bundle data) {
									// Missing keys read as false or 0, the Bundle defaults.
									boolean hasNameAuth = data.getBoolean("hasNameAuth");
									boolean isAdult = data.getBoolean("isAdult");
									int age = data.getInt("age");
									boolean hasGuard = data.getBoolean("hasGuard");

									// Once hasNameAuth is stored as true, later checks for this
									// user pass the local test without a request.
									SdkStorage.setUserAuth(context, userId, hasNameAuth);
									SdkStorage.setUserAdult(context, userId, isAdult);
									SdkStorage.setUserAge(context, userId, age);
									SdkStorage.setUserGuard(context, userId, hasGuard);

									if (hasNameAuth) {
										callback.onSuccess();
									} else {
										// force is false, so the page is opened without the forced
										// refresh.
										checkRealName(context, false, new ResultCallback() {
											@Override
											public void onSuccess() {
												callback.onSuccess();
											}

											@Override
											public void onFail(String errMsg) {
												callback.onFail(errMsg);
											}
										});
									}
								}

								@Override
								public void onFail(String errMsg) {
									callback.onFail(errMsg);
								}
							});
						}

						@Override
						public void onFail(int code, String msg)
						{
							callback.onFail(msg);
						}
					});

				}

				@Override
				public void onFail(int code, String msg)
				{
					callback.onFail(msg);
				}
			});
		} else {    //未锁定实名，或锁定实名已实名
			callback.onSuccess();
		}
	}

	/**
	 * Same flow as checkNameAuth, but gated by the pay name-auth lock flag instead of the login
	 * one; used only before payment.
	 */
	private void checkNameAuthStrict(final ResultCallback callback) {
		final String userId = SdkStorage.getUserId(context);
		if (SdkStorage.isPayNameAuthLocked(context) && !SdkStorage.getUserAuth(context, userId)) {  //锁定实名支付游戏，未实名

			authApi.requestAuthInfo(new HttpCallBack() {
				@Override
				public void onSuccess(String json)
				{
					responseParser.checkResult(json, new HttpCallBack() {
						@Override
						public void onSuccess(String data)
						{
							responseParser.parseAuthInfo(data, new ResultCallback2() {
								@Override
								public void onSuccess(Bundle data) {
									boolean hasNameAuth = data.getBoolean("hasNameAuth");
									boolean isAdult = data.getBoolean("isAdult");
									int age = data.getInt("age");
									boolean hasGuard = data.getBoolean("hasGuard");

									SdkStorage.setUserAuth(context, userId, hasNameAuth);
									SdkStorage.setUserAdult(context, userId, isAdult);
									SdkStorage.setUserAge(context, userId, age);
									SdkStorage.setUserGuard(context, userId, hasGuard);

									if (hasNameAuth) {
										callback.onSuccess();
									} else {
										checkRealName(context, false, new ResultCallback() {
											@Override
											public void onSuccess() {
												callback.onSuccess();
											}

											@Override
											public void onFail(String errMsg) {
												callback.onFail(errMsg);
											}
										});
									}
								}

								@Override
								public void onFail(String errMsg) {
									callback.onFail(errMsg);
								}
							});
						}

						@Override
						public void onFail(int code, String msg)
						{
							callback.onFail(msg);
						}
					});

				}

				@Override
				public void onFail(int code, String msg)
				{
					callback.onFail(msg);
				}
			});
		} else {    //未锁定支付实名，或锁定支付实名已实名
			callback.onSuccess();
		}
	}

	/**
	 * 防沉迷
	 */
	private void checkAgeLimit(final ResultCallback callback) {
		// Uses the adult flag and age stored by the name checks. Adults pass; ages 16 and up fetch
		// the amount already paid and compare it with the monthly limit; under 16 passes if a
		// guardian is recorded, else opens the guardian page.
		if (SdkStorage.isAntiAddictionLocked(context)) {  //锁定防沉迷游戏

			String userId = SdkStorage.getUserId(context);

			if (SdkStorage.getUserAdult(context, userId)) {  //成年，不限额度
				callback.onSuccess();
			} else {  //非成年
				int age = SdkStorage.getUserAge(context, userId);

				// The else-if below is the exact complement of this test, so every age takes one
				// of the two branches.
				if (age >= 16) { //16至18岁，查询账户已消费额度
					authApi.requestPayAmount(new HttpCallBack() {
						@Override
						public void onSuccess(String json)
						{
							responseParser.checkResult(json, new HttpCallBack() {
								@Override
								public void onSuccess(String data)
								{
									responseParser.parsePayAmount(data, new ResultCallback2() {
										@Override
										public void onSuccess(Bundle data) {
											int amount = data.getInt("amount");

											// With a limit of 400, an amount of 500 shows the
											// dialog, while exactly 400 passes straight on, as the
											// test is strictly greater.
											if (amount > SdkStorage.getMonthlyPayLimit(context)) {  //超过每月最大消费额度
												// The dialog is built on the init context, not the
												// one passed to userPay.
												CommonDialog alertDialog = new CommonDialog(context);

												alertDialog.setTitle("温馨提示");
												alertDialog.setMessage("您未满18岁，请谨慎消费!");
												alertDialog.setPositiveButton("确定", new View.OnClickListener() {
													@Override
													public void onClick(View v) {
														callback.onSuccess();
													}
												});

												// Neither back nor an outside touch dismisses it, so
												// the positive button is the only way on, and it
												// continues to payment.
												alertDialog.setCancelable(false);
												alertDialog.setCanceledOnTouchOutside(false);
												alertDialog.show();
											} else {
												callback.onSuccess();
											}
										}

										@Override
										public void onFail(String errMsg) {
											callback.onFail(errMsg);
										}
									});
								}

								@Override
								public void onFail(int code, String msg)
								{
									callback.onFail(msg);
								}
							});
						}

						@Override
						public void onFail(int code, String msg)
						{
							callback.onFail(msg);
						}
					});
				} else if (age < 16) {  //小于16岁，查询有无监护人，已确认监护人关系则不限额
					if (SdkStorage.getUserGuard(context, userId)) {
						callback.onSuccess();
					} else {
						checkGuardian(context, false, new ResultCallback() {
							@Override
							public void onSuccess() {
								callback.onSuccess();
							}

							@Override
							public void onFail(String errMsg) {
								callback.onFail(errMsg);
							}
						});
					}
				}
			}
		} else {  //未锁定防沉迷游戏

			//直接拉起支付页
			callback.onSuccess();
		}
	}

	/**
	 * 打开监护人信息页面，关闭后校验是否已添加监护人。
	 * @param context 活动上下文
	 * @param force 强制刷新页面
	 * @param callback 回调接口
	 */
	public void checkGuardian(final Context context, final boolean force, final ResultCallback callback) {
		// With no auth URL configured, a toast is shown and the check fails with the same text.
		if (TextUtils.isEmpty(ApiConfig.authUrl)) {
			String tip = CommonUtil.getStringByName("maya_tips_url_not_exit", context);
			Toast.makeText(context, tip, Toast.LENGTH_SHORT).show();
			callback.onFail(tip);
		} else {
			// Opens the auth URL with the caller's force flag; after the page reports success the
			// guardian state is read back from storage.
			WebPageLoader.showWebPage(context, ApiConfig.authUrl, force, true, new ResultCallback() {
				@Override
				public void onSuccess() {
					// With the guardian lock flag set, closing the page counts as success without
					// reading the stored guardian flag.
					if (SdkStorage.isGuardianLocked(context)) {  //锁定监护人游戏
						callback.onSuccess();
					} else {
						if (SdkStorage.getUserGuard(context, SdkStorage.getUserId(context))) {  //已添加监护人
							callback.onSuccess();
						} else {  //未添加监护人
							// Reached when the page closed normally but no guardian is recorded
							// for the current user.
							callback.onFail("您还未添加监护人信息");
						}
					}
				}

				@Override
				public void onFail(String errMsg) {
					callback.onFail(errMsg);
				}
			});
		}
	}

	/**
	 * 打开实名认证页面，关闭后校验是否已实名。
	 * @param context 活动上下文
	 * @param force 强制刷新页面
	 * @param callback 回调接口
	 */
	public void checkRealName(final Context context, final boolean force, final ResultCallback callback) {
		// Without an auth URL, the named string resource is toasted and also passed to onFail.
		if (TextUtils.isEmpty(ApiConfig.authUrl)) {
			String tip = CommonUtil.getStringByName("maya_tips_url_not_exit", context);
			Toast.makeText(context, tip, Toast.LENGTH_SHORT).show();
			callback.onFail(tip);
		} else {
			// Same page as checkGuardian; afterwards the real-name state is read back instead of
			// the guardian state.
			WebPageLoader.showWebPage(context, ApiConfig.authUrl, force, true, new ResultCallback() {
				@Override
				public void onSuccess() {
					// With the real-name lock flag set, success is reported without checking the
					// stored auth flag.
					if (SdkStorage.isRealNameLocked(context)) {  //锁定实名游戏
						callback.onSuccess();
					} else {
						if (SdkStorage.getUserAuth(context, SdkStorage.getUserId(context))) {  //已实名
							callback.onSuccess();
						} else {  //未实名
							callback.onFail("您还未进行实名认证");
						}
					}
				}

				@Override
				public void onFail(String errMsg) {
					callback.onFail(errMsg);
				}
			});
		}
	}

	/**
	 * Opens the real-name page with both outcomes ignored, for callers that only need the page
	 * shown.
	 */
	public void checkRealNameDefault(Context context, boolean force) {
		checkRealName(context, force, new ResultCallback() {
			@Override
			public void onSuccess() {

			}

			@Override
			public void onFail(String errMsg) {

			}
		});
	}
}
