/*
 * Bridges a Unity game to the gang and friends SDK on Android. Unity calls the static methods to
 * initialise, log in, open the SDK screens, chat, and manage friends and invites, and results
 * arrive later in SDK callbacks. Each result goes back either through a native method implemented
 * in the "gangunity" library or through UnitySendMessage to the "GlobalListener" object.
 * initGangSDK initialises the SDK and registers the listeners that forward pushed events such as
 * messages, invites, dissolution and kick-outs. SDK objects are serialised to JSON with JsonUtil
 * before they cross to Unity.
 */
package com.qm.gangsdkunity;

import android.app.Application;
import android.util.Log;

import com.qm.gangsdk.core.inner.common.http.client.XLHttpAutoBean;
import com.qm.gangsdk.core.inner.common.utils.JsonUtil;
import com.qm.gangsdk.core.outer.common.callback.DataCallBack;
import com.qm.gangsdk.core.outer.common.entity.XLGangFriendChatMessageBean;
import com.qm.gangsdk.core.outer.common.entity.XLGangFriendFollowGameBean;
import com.qm.gangsdk.core.outer.common.entity.XLGangFriendListBean;
import com.qm.gangsdk.core.outer.common.entity.XLMessageBody;
import com.qm.gangsdk.core.outer.common.entity.XLMessageSpecialBean;
import com.qm.gangsdk.core.outer.common.entity.XLUserBean;
import com.qm.gangsdk.core.outer.receiver.base.OnGangReceiverListener;
import com.qm.gangsdk.ui.GangSDK;
import com.qm.gangsdk.ui.utils.XLActivityManager;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * All entry points are static; the object from instance() holds no fields of its own and is used
 * only as the first argument when registering SDK listeners.
 */
public class GangSDKUnity {
	private static GangSDKUnity instance;
	public static GangSDKUnity instance() {
		if (instance == null) {
			instance = new GangSDKUnity();
		}
		return instance;
	}

	/**
	 * Login results reach native code here; a failure always carries the fixed name
	 * "com.qm.gangunitybridge", code 0 and the error text.
	 */
	public native static void loginSuccessCallback(String json);
	public native static void loginFailureCallback(String methodName, int ret_code, String json);

	public native static void initGangSDKNative();
	public static void initGangSDK(String apiKey) {
		// The native side is initialised before any listener is registered, so it is ready before
		// any native callback below can fire.
		initGangSDKNative();
		// The Application is taken from Unity's current activity, so a Unity activity must exist
		// when this is called.
		Application application = UnityPlayer.currentActivity.getApplication();
		// The UI-finish listener is registered before init; every other listener is registered
		// after it.
		GangSDK.getInstance().receiverManager().addReceiveGangUIFinishListener(GangSDKUnity.instance(), new OnGangReceiverListener() {
			@Override
			public void onReceived(Object msg) {
				Log.e("GangSDKUnity", "stopedCallback");
				stopedCallback();
			}
		});
		GangSDK.getInstance().init(application, apiKey);

		GangSDK.getInstance().receiverManager().addReceiveGangFriendFollowGameListener(GangSDKUnity.instance(), new OnGangReceiverListener<XLGangFriendFollowGameBean>() {
			@Override
			public void onReceived(XLGangFriendFollowGameBean msg) {
				// A follow-game event is forwarded to native code and then closes all SDK screens.
				onReceivedGangFriendFollowGame(JsonUtil.toJson(msg));
				exitGangSDK();
			}
		});

		GangSDK.getInstance().receiverManager().addReceiveGangFriendInviteListener(GangSDKUnity.instance(), new OnGangReceiverListener<XLMessageSpecialBean>() {
			@Override
			public void onReceived(XLMessageSpecialBean msg) {
				// A received invite is only forwarded, and the SDK screens stay open.
				onReceivedGangFriendInvite(JsonUtil.toJson(msg));
			}
		});

		GangSDK.getInstance().receiverManager().addReceiveClickedGangFriendInviteListtener(GangSDKUnity.instance(), new OnGangReceiverListener<XLMessageSpecialBean>() {
			@Override
			public void onReceived(XLMessageSpecialBean msg) {
				// Clicking an invite forwards it and then closes the SDK screens, like the
				// follow-game event.
				onClickedGangFriendInvite(JsonUtil.toJson(msg));
				exitGangSDK();
			}
		});
		GangSDK.getInstance().receiverManager().addReceiveGangMessageListener(GangSDKUnity.instance(), new OnGangReceiverListener<XLMessageBody>() {
			@Override
			public void onReceived(XLMessageBody body) {
				// Pushed gang and friend chat messages go to GlobalListener as JSON; dissolution
				// and kick-out below send the fixed text "success" instead.
				UnityPlayer.UnitySendMessage("GlobalListener", "OnConsortiaMessageReceived", JsonUtil.toJson(body));
			}
		});
		GangSDK.getInstance().receiverManager().addReceiveFriendChatMessageListener(GangSDKUnity.instance(), new OnGangReceiverListener<XLGangFriendChatMessageBean>() {
			@Override
			public void onReceived(XLGangFriendChatMessageBean msg) {
				UnityPlayer.UnitySendMessage("GlobalListener", "OnFrientMessageReceived", JsonUtil.toJson(msg));
			}
		});
		GangSDK.getInstance().receiverManager().addReceiveGangDissolvedListener(GangSDKUnity.instance(), new OnGangReceiverListener() {
			@Override
			public void onReceived(Object msg) {
				UnityPlayer.UnitySendMessage("GlobalListener", "OnReceiveGangDissolved", "success");
			}
		});
		GangSDK.getInstance().receiverManager().addReceiveKickoutListener(GangSDKUnity.instance(), new OnGangReceiverListener() {
			@Override
			public void onReceived(Object msg) {
				UnityPlayer.UnitySendMessage("GlobalListener", "OnReceiveKickout", "success");
			}
		});
	}

	public native static void stopedCallback();
	public native static void onReceivedGangFriendFollowGame(String msg);
	public native static void onReceivedGangFriendInvite(String msg);
	public native static void onClickedGangFriendInvite(String msg);

	public static void sendMessage(String message, int chatType) {
		GangSDK.getInstance().chatManager().sendTextMessage(message, chatType, new DataCallBack() {
			@Override
			public void onSuccess(int ret_code, String ret_msg, Object responseInfo) {
				// OnSendMessageCallback gets "success" only when ret_code is 1; any other code
				// sends the SDK's ret_msg, and a failure sends the error text, so Unity must
				// compare the text with "success".
				if (ret_code == 1) {
					UnityPlayer.UnitySendMessage("GlobalListener", "OnSendMessageCallback", "success");
				} else {
					UnityPlayer.UnitySendMessage("GlobalListener", "OnSendMessageCallback", ret_msg);
				}
			}

			@Override
			public void onFail(String error) {
				UnityPlayer.UnitySendMessage("GlobalListener", "OnSendMessageCallback", error);
			}
		});
	}

	public static void getMessageHistory(int chatType, int pageSize, int pageIndex) {
		// The current time in milliseconds is passed as a decimal string along with the page size
		// and index.
		GangSDK.getInstance().chatManager().getChatHistory(chatType ,pageSize, pageIndex, System.currentTimeMillis() + "", new DataCallBack<List<XLMessageBody>>() {
			@Override
			public void onSuccess(int ret_code, String msg, List<XLMessageBody> data) {
				UnityPlayer.UnitySendMessage("GlobalListener", "OnReceivedGangSDKMessageHistroyCallback", JsonUtil.toJson(data));
			}

			@Override
			public void onFail(String error) {
				// A failure is reported as an empty string rather than as an error message.
				UnityPlayer.UnitySendMessage("GlobalListener", "OnReceivedGangSDKMessageHistroyCallback", "");
			}
		});
	}

	public static void loginGangSDK(String uid, String token, String username, int gender, String iconurl, String extra) {
		try {
			Map<String, Object> extraMap = null;
			// A null or empty extra gives a null map; otherwise each top-level key of the JSON
			// object is copied with its value, so {"level":5} becomes a map holding "level" -> 5.
			if (extra != null && extra.length() > 0) {
				JSONObject jsonObject = new JSONObject(extra);
				Iterator<String> keys = jsonObject.keys();
				extraMap = new HashMap<>();
				while (keys.hasNext()) {
					String key = keys.next();
					extraMap.put(key, jsonObject.get(key));
				}
			}
			// gender is sent as its decimal string, so 2 becomes "2".
			GangSDK.getInstance().login(uid, token, username, gender + "", iconurl, extraMap, new DataCallBack<XLUserBean>() {
				@Override
				public void onSuccess(int ret_code, String msg, XLUserBean data) {
					loginSuccessCallback(JsonUtil.toJson(data));
				}

				@Override
				public void onFail(String error) {
					loginFailureCallback("com.qm.gangunitybridge", 0, error);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
			// An extra that is not JSON, or any other failure before login, still reaches Unity.
			loginFailureCallback("com.qm.gangunitybridge", 0, e.getMessage());
		}
	}

	public static void startGangSDK() {
		// Opens the SDK UI on top of Unity's current activity.
		GangSDK.getInstance().startUI(UnityPlayer.currentActivity);
	}

	public static void startFriendGangSDK() {
		GangSDK.getInstance().startFriendUI(UnityPlayer.currentActivity);
	}

	public static void exitGangSDK() {
		// Finishing the activities is posted to the UI thread, so this can be called from any
		// thread, including the SDK receiver callbacks above.
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				XLActivityManager.getInstance().finishAllActivity();
			}
		});
	}

	public native static void getFriendsSuccessCallback(String data);
	public native static void getFriendsFailureCallback(String msg);
	public static void getFriends() {
		GangSDK.getInstance().friendsManager().getFriendList(new DataCallBack<List<XLGangFriendListBean>>() {
			@Override
			public void onSuccess(int ret_code, String msg, List<XLGangFriendListBean> data) {
				String datastr = null;
				if (data != null) {
					// The list is converted to an array before it is serialised.
					datastr = JsonUtil.toJson(data.toArray());
				}
				// A null list, or JSON that comes out null or empty, is sent as "[]", so native
				// code always gets a JSON array string.
				getFriendsSuccessCallback(datastr == null || datastr.equals("")? "[]":datastr);
			}

			@Override
			public void onFail(String error) {
				getFriendsFailureCallback(error);
			}
		});
	}

	public native static void addFriendSuccessCallback(String msg);
	public native static void addFriendFailureCallback(String msg);
	public static void addFriend(String friendId) {
		GangSDK.getInstance().friendsManager().addFriendWithGameFriendId(friendId, new DataCallBack() {
			@Override
			public void onSuccess(int ret_code, String msg, Object data) {
				// On success native code receives the SDK's message text, not the response data.
				addFriendSuccessCallback(msg);
			}
			@Override
			public void onFail(String error) {
				addFriendFailureCallback(error);
			}
		});
	}

	public native static void sendInviteMessageSuccessCallback(String msg);
	public native static void sendInviteMessageFailureCallback(String msg);
	public static void sendInviteMessage(String friendId, String content) {
		List<Integer> array = new ArrayList<>();
		// friendId is a comma-separated list of numeric ids, so "12,34" gives [12, 34]. parseInt
		// throws NumberFormatException for any other part, such as " 34" with a space, and the
		// exception reaches the caller before any callback fires.
		String[] split = friendId.split(",");
		for (int i = 0; i<split.length; ++i) {
			array.add(Integer.parseInt(split[i]));
		}
		XLMessageSpecialBean<JSONObject> bean = null;
		try {
			// content must be a JSON object: its fields fill the bean and its "extra" key holds a
			// JSON object.
			JSONObject jsonObject = new JSONObject(content);
			bean = new XLMessageSpecialBean<>();
			XLHttpAutoBean.fillFeilds(bean, jsonObject);
			bean.setExtra((JSONObject) jsonObject.get("extra"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		// bean is null here only when content could not be parsed as JSON, because it is created
		// right after parsing. In that case a fixed failure message is sent and no request is
		// made.
		if (bean == null) {
			sendInviteMessageFailureCallback("消息初始化失败");
		} else {
			GangSDK.getInstance().friendsManager().sendFriendInviteMessage(array, bean, new DataCallBack<XLGangFriendChatMessageBean>() {
				@Override
				public void onSuccess(int ret_code, String msg, XLGangFriendChatMessageBean data) {
					sendInviteMessageSuccessCallback(msg);
				}

				@Override
				public void onFail(String error) {
					sendInviteMessageFailureCallback(error);
				}
			});
		}
	}

	static {
		// The native library is loaded when the class is initialised, so it is present before any
		// native method above is called.
		System.loadLibrary("gangunity");
	}
}
