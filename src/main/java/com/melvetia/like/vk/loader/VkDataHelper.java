/*
 * Wraps the VK Android SDK for the app: it starts the SDK with a token stored in shared
 * preferences, builds VK API requests, and sends each one through a single throttled
 * executeRequest. The response listener picks a branch from the RefreshObject's request type and
 * item type, parses the response with the matching parser, and reports results to screens through
 * UpdaterData. Successful likes, reposts, group joins and friend requests also bump a per-user
 * daily counter in the local database and notify the app's own server through ServerHelperNew. The
 * helper is a singleton, but its activity reference is replaced on every getInstance call, and all
 * later callbacks use whichever activity was passed last.
 */
package com.melvetia.like.vk.loader;

import android.util.Log;

import com.melvetia.like.vk.LikeVKActivity;
import com.melvetia.like.vk.UpdaterData;
import com.melvetia.like.vk.Utils;
import com.melvetia.like.vk.content.UsersLikesByDay;
import com.melvetia.like.vk.content.UsersRepostsByDay;
import com.melvetia.like.vk.content.UsersRequestsToFriendsByDay;
import com.melvetia.like.vk.content.UsersSubsByDay;
import com.melvetia.like.vk.content.VkGroup;
import com.melvetia.like.vk.content.VkUser;
import com.melvetia.like.vk.database.DataSource;
import com.melvetia.like.vk.parser.AddToFriendVkUserParser;
import com.melvetia.like.vk.parser.GetUserParser;
import com.melvetia.like.vk.parser.GetVkGroupByIdParser;
import com.melvetia.like.vk.parser.GetVkGroupsByIdsParser;
import com.melvetia.like.vk.parser.GetVkGroupsForSearchParser;
import com.melvetia.like.vk.parser.LikeVkPostParser;
import com.melvetia.like.vk.parser.RepostVkPostParser;
import com.melvetia.like.vk.parser.SubToVkGroupParser;
import com.melvetia.like.vk.server.NoUserIdException;
import com.melvetia.like.vk.server.ServerHelperNew;
import com.vk.sdk.VKAccessToken;
import com.vk.sdk.VKCaptchaDialog;
import com.vk.sdk.VKSdk;
import com.vk.sdk.VKSdkListener;
import com.vk.sdk.api.VKApi;
import com.vk.sdk.api.VKError;
import com.vk.sdk.api.VKParameters;
import com.vk.sdk.api.VKRequest;
import com.vk.sdk.api.VKRequest.VKRequestListener;
import com.vk.sdk.api.VKResponse;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Only getInstance creates this class. All request methods share one throttle timestamp and one
 * last-response field.
 */
public class VkDataHelper{
	/**
	 * Created lazily by the synchronized getInstance and then reused for the life of the process.
	 */
	private static VkDataHelper instance = null;
	private static final String TAG = "VkDataHelper";	
	
	/**
	 * Minimum gap in milliseconds between the start of two requests. executeRequest sleeps the
	 * calling thread to keep this gap.
	 */
	public static final long TIME_BETWEEN_RQ = 250;
	/**
	 * Start time of the previous request, in epoch milliseconds. It is 0 until the first request,
	 * so the first call never sleeps.
	 */
	private long lastTimeRq = 0;
	/**
	 * Batch size: the result count for a group search, and the number of ids taken from the list
	 * on each page of getVkGroupsByIdsMax250.
	 */
	private static final int PART_FOR_LOAD = 250;

	public static final int MAX_SUBS_PER_DAY = 50;
	public static final int MAX_REPOSTS_PER_DAY = 75;
	public static final int MAX_LIKES_PER_DAY = 150;
	public static final int MAX_FRIEND_REQUEST_PER_DAY = 40;

	/**
	 * Static and overwritten on every getInstance call. Token saving, user lookups, the daily
	 * counters and the server notifications all use the latest activity.
	 */
	static LikeVKActivity mActivity = null;
	/**
	 * Holds the raw response of the last group join, repost, like or friend request. Other request
	 * types leave it unchanged.
	 */
	VKResponse vkResponse;

	/**
	 * Sets the activity before the null check, so even a call that returns the existing instance
	 * redirects its callbacks to the new activity.
	 */
	public static synchronized VkDataHelper getInstance(LikeVKActivity activity) {
		mActivity = activity;
		if (instance == null) {
			instance = new VkDataHelper();
		}
		return instance;
	}

	public void startVkApi() {
		String sdkId = "VK_APP_ID_PLACEHOLDER";

		// The last argument loads the token saved under the key "token". The callbacks that
		// receive, accept or renew a token save it under that same key, so the next start can
		// reuse it.
		VKSdk.initialize(new VKSdkListener() {
			@Override
			public void onReceiveNewToken(VKAccessToken newToken) {
				Log.d(TAG, "onReceiveNewToken");
				super.onReceiveNewToken(newToken);
				// Saving the token before getUserInfo means it is already stored when the
				// users.get call runs. That call loads the signed-in user into the activity.
				newToken.saveTokenToSharedPreferences(mActivity, "token");
				getUserInfo(newToken.userId);
			}

			@Override
			public void onTokenExpired(VKAccessToken expiredToken) {
				Log.d(TAG, "onTokenExpired");
			}

			@Override
			public void onCaptchaError(VKError captchaError) {
				// Shows the SDK's captcha dialog so the user can solve the challenge. Expiry and
				// access denial get no such handling and are only logged.
				Log.d(TAG, "onCaptchaError");
				// Initialise and start the captcha Dialog
				new VKCaptchaDialog(captchaError).show();
			}

			@Override
			public void onAccessDenied(VKError authorizationError) {
				Log.d(TAG, "onAccessDenied");
			}

			@Override
			public void onAcceptUserToken(VKAccessToken newToken) {
				super.onAcceptUserToken(newToken);
				newToken.saveTokenToSharedPreferences(mActivity, "token");
				getUserInfo(newToken.userId);
				Log.d(TAG, "onAcceptUserToken");
			}

			@Override
			public void onRenewAccessToken(VKAccessToken newToken) {
				super.onRenewAccessToken(newToken);
				newToken.saveTokenToSharedPreferences(mActivity, "token");
				getUserInfo(newToken.userId);
				Log.d(TAG, "onRenewAccessToken");
			}
		}, sdkId,
				VKAccessToken.tokenFromSharedPreferences(mActivity, "token"));
	}

	/**
	 * The objects varargs carry one branch-specific value at index 0: an Integer page number for
	 * server-id group loads, a VkGroup for joins, or a String id for reposts, likes and friend
	 * requests. The listener casts it without checking, so callers must pass the type their
	 * request kind expects.
	 */
	public void executeRequest(final VKRequest request,
			final RefreshObject refreshObject, final Object... objects) {

		// For example, if the previous request started 100 ms ago, the thread sleeps 250 - 100 =
		// 150 ms. This runs on the caller's thread before the request is sent.
		if ((System.currentTimeMillis() - lastTimeRq) < TIME_BETWEEN_RQ) {
			try {
				Thread.sleep(TIME_BETWEEN_RQ
						- (System.currentTimeMillis() - lastTimeRq));
			} catch (InterruptedException e) {
				Log.e("executeRequest", e.getMessage());
			}			
		}
		// Recorded after any sleep, so the next gap is measured from when this request actually
		// leaves.
		lastTimeRq = System.currentTimeMillis();

		Log.d("request", request.getMethodParameters().toString());
		request.executeWithListener(new VKRequestListener() {
			@Override
			public void onComplete(VKResponse response) {
				Log.d(TAG, "executeRequest.onComplete. VKResponse = "
						+ response.json);

				// Keeps only groups that are not closed, deactivated or private. It stores that
				// list in DataStorage and then notifies screens, passing the page number so they
				// can tell which batch arrived.
				if (RqTypeEnum.RQ_GET_VK_GROUPS_BY_SERVER_IDS == refreshObject.rqType) {
					List<VkGroup> groupsFromVk = new ArrayList<VkGroup>();

					GetVkGroupsByIdsParser gvgbip = new GetVkGroupsByIdsParser();
					groupsFromVk.addAll(Utils.getFullListVkGroups(gvgbip
							.parse(response)));

					// The same three-flag filter is repeated in the search-by-ids branch below.
					// Both lists must stay consistent if the visibility rules change.
					List<VkGroup> groupsFromVkWithoutClosedAndDeactivated = new ArrayList<VkGroup>();
					for (int i = 0; i < groupsFromVk.size(); i++) {
						VkGroup vg = groupsFromVk.get(i);
						if (!vg.isClosed && !vg.isDeactivated
								&& !vg.isPrivate) {
							groupsFromVkWithoutClosedAndDeactivated.add(vg);
						}
					}

					DataStorage.getInstance().setGroupsFromServer(
							groupsFromVkWithoutClosedAndDeactivated);

					UpdaterData.getInstance().refreshDataInActivities(
							new RefreshObject(RqTypeItemType.GROUP,
									RqTypeEnum.RQ_GET_VK_GROUPS_BY_SERVER_IDS),
							(Integer) objects[0]);

				} else if (RqTypeEnum.RQ_GET_VK_GROUPS_FOR_SEARCH_BY_IDS == refreshObject.rqType) {
					List<VkGroup> groupsFromVk = new ArrayList<VkGroup>();

					GetVkGroupsByIdsParser gvgbip = new GetVkGroupsByIdsParser();
					// Unlike the server-ids branch, this one skips Utils.getFullListVkGroups and
					// DataStorage. The filtered list goes straight to the screens as the refresh
					// payload.
					groupsFromVk.addAll(gvgbip.parse(response));

					List<VkGroup> groupsFromVkWithoutClosedAndDeactivated = new ArrayList<VkGroup>();
					for (int i = 0; i < groupsFromVk.size(); i++) {
						VkGroup vg = groupsFromVk.get(i);
						if (!vg.isClosed && !vg.isDeactivated
								&& !vg.isPrivate) {
							groupsFromVkWithoutClosedAndDeactivated.add(vg);
						}
					}

					UpdaterData.getInstance().refreshDataInActivities(
							new RefreshObject(RqTypeItemType.GROUP,
									RqTypeEnum.RQ_GET_VK_GROUPS_FOR_SEARCH_BY_IDS),
							groupsFromVkWithoutClosedAndDeactivated);
				} 				
				else if (RqTypeEnum.RQ_VK_EXE_ITEM == refreshObject.rqType && refreshObject.rqItemType == RqTypeItemType.GROUP) {
					// A group join sent as an earned action. The parser's result selects one of
					// three outcomes: the VK join limit, success, or a generic error.
					vkResponse = response;
					
					SubToVkGroupParser isSubscribedP = new SubToVkGroupParser();
					// Code 103 becomes RQ_SUB_TO_GROUP_ERR_VK_LIMIT. Code 1 counts the join for
					// today and reports it to the server. Any other value becomes
					// RQ_VK_EXE_ITEM_ERR.
					int err = isSubscribedP.parse(response);

					// 103: join limit exceeded, 1: success
					if (err == 103) {
						UpdaterData.getInstance().refreshDataInActivities(
								new RefreshObject(RqTypeItemType.GROUP,
										RqTypeEnum.RQ_SUB_TO_GROUP_ERR_VK_LIMIT));
					} else if(err == 1){
						// The local daily count is updated before the server call. It stays
						// incremented even if the server call throws NoUserIdException.
						increaseSubsCountPerDay();

                        try {
                            // objects[0] must be the VkGroup that subToGroup passed in.
                            ServerHelperNew.subToGroup((VkGroup) objects[0], mActivity);
                        } catch (NoUserIdException e) {
                            Log.e("subToGroup", e.getMessage());
                        }
                    } else {
						UpdaterData.getInstance().refreshDataInActivities(
								new RefreshObject(RqTypeItemType.GROUP,
										RqTypeEnum.RQ_VK_EXE_ITEM_ERR));
					}
				} else if (RqTypeEnum.RQ_VK_EXE_ITEM == refreshObject.rqType && refreshObject.rqItemType == RqTypeItemType.POST) {
					vkResponse = response;

					// A result of 1 means the repost succeeded. The counter and the server call
					// then use the post id string passed as objects[0].
					if(new RepostVkPostParser().parse(response) == 1){
						 increaseRepostsCountPerDay();

                        try {
                            ServerHelperNew.repostPost((String) objects[0], mActivity);
                        } catch (NoUserIdException e) {
                            Log.e("repostPost", e.getMessage());
                        }
                    } else {
						UpdaterData.getInstance().refreshDataInActivities(
								new RefreshObject(RqTypeItemType.POST,
										RqTypeEnum.RQ_VK_EXE_ITEM_ERR));
					}
				} else if (RqTypeEnum.RQ_VK_EXE_ITEM == refreshObject.rqType && refreshObject.rqItemType == RqTypeItemType.LIKE) {
					vkResponse = response;
					// Follows the same success-on-1 pattern as reposts. The server receives the
					// original prefixed id, such as "video-1_2", not the split owner and item ids.
					if(new LikeVkPostParser().parse(response) == 1){
						increaseLikesCountPerDay();

                        try {
                            ServerHelperNew.likePost((String) objects[0], mActivity);
                        } catch (NoUserIdException e) {
                            Log.e("likePost", e.getMessage());
                        }
                    } else {
						UpdaterData.getInstance().refreshDataInActivities(
								new RefreshObject(RqTypeItemType.LIKE,
										RqTypeEnum.RQ_VK_EXE_ITEM_ERR));
					}
				}  else if (RqTypeEnum.RQ_VK_EXE_ITEM == refreshObject.rqType && refreshObject.rqItemType == RqTypeItemType.FRIEND) {
					vkResponse = response;
					// A successful friend request updates the daily friend-request counter before
					// it notifies the server with the user id from objects[0].
					if(new AddToFriendVkUserParser().parse(response) == 1){
						
						increaseUserFriendsPerDay();

                        try {
						ServerHelperNew.requestFriend((String) objects[0], mActivity);
                        } catch (NoUserIdException e) {
                            Log.e("addFriend", e.getMessage());
                        }
                    } else {
						UpdaterData.getInstance().refreshDataInActivities(
								new RefreshObject(RqTypeItemType.FRIEND,
										RqTypeEnum.RQ_VK_EXE_ITEM_ERR));
					}
				} else if (RqTypeEnum.RQ_SUB_TO_GROUP_FREE == refreshObject.rqType) {
					// A join with no earned-action reporting. On success it counts toward the
					// daily join total and then refreshes the group list from the server. Results
					// other than 103 and 1 send no notification.
					vkResponse = response;
					
					SubToVkGroupParser isSubscribedP = new SubToVkGroupParser();
					int err = isSubscribedP.parse(response);
					
					if (err == 103) {
						UpdaterData.getInstance().refreshDataInActivities(
							new RefreshObject(RqTypeItemType.GROUP, RqTypeEnum.RQ_SUB_TO_GROUP_ERR_VK_LIMIT));
					} else if(err == 1) {
						increaseSubsCountPerDay();

                        ServerHelperNew.getGroups(mActivity);
                    }
				} else if (RqTypeEnum.RQ_GET_USER_INFO == refreshObject.rqType) {
					GetUserParser gup = new GetUserParser();
					VkUser vu = gup.parse(response);

					// The user is stored in the activity only when parsing returned one. Screens
					// are refreshed with RQ_GET_USER_INFO either way, so they must handle a
					// missing signed-in user.
					if(vu != null){
						vu.setInfoReceived(false);

                        mActivity.setUserSigned(vu);
                    }
					Log.d("RQ_GET_USER_INFO", "RQ_GET_USER_INFO " + vu);

					// The ALL item type addresses every screen, because the signed-in user affects
					// all of them.
					UpdaterData.getInstance().refreshDataInActivities(
							new RefreshObject(RqTypeItemType.ALL,
									RqTypeEnum.RQ_GET_USER_INFO));
				} else if (RqTypeEnum.RQ_GET_USER_INFO_SEARCH_BY_NAME == refreshObject.rqType) {
					GetUserParser gup = new GetUserParser();
					VkUser vu = gup.parse(response);

					// The parsed user, which may be null, is the payload. onError sends the same
					// request type with a null payload, so screens see one kind of event for both
					// found and not-found results.
					UpdaterData
							.getInstance()
							.refreshDataInActivities(
									new RefreshObject(RqTypeItemType.ALL,
											RqTypeEnum.RQ_GET_USER_INFO_SEARCH_BY_NAME),
									vu);
                } else if (RqTypeEnum.RQ_GET_VK_GROUPS_FOR_SEARCH == refreshObject.rqType) {
					GetVkGroupsForSearchParser gvgfsp = new GetVkGroupsForSearchParser();
					List<VkGroup> groups = gvgfsp.parse(response);

                        // Passes the parsed search results as they are, with no closed or private
                        // filtering, unlike the by-ids branches.
                        UpdaterData.getInstance().refreshDataInActivities(
                            new RefreshObject(RqTypeItemType.GROUP, RqTypeEnum.RQ_GET_VK_GROUPS_FOR_SEARCH), groups);
                } else if (RqTypeEnum.RQ_GET_VK_GROUP_BY_ID == refreshObject.rqType) {
					GetVkGroupByIdParser groupByIdParser = new GetVkGroupByIdParser();
					VkGroup group = groupByIdParser.parse(response);					
                        
						// Passes the single parsed group, which the parser may return as null,
						// straight to the screens.
						UpdaterData.getInstance().refreshDataInActivities(
								new RefreshObject(RqTypeItemType.GROUP, RqTypeEnum.RQ_GET_VK_GROUP_BY_ID), group);                    
                }				
            }

			@Override
			public void onError(VKError error) {
				// These API error-code checks come before any request-type check. Code 15 always
				// becomes a repost-owner error, and code 1 always becomes the friend-limit error,
				// whatever request failed.
				if (error != null && error.apiError != null && error.apiError.errorCode == 15) { // Access denied: you can't repost profile and owner posts
					UpdaterData.getInstance().refreshDataInActivities(
							new RefreshObject(RqTypeItemType.POST,
									RqTypeEnum.RQ_REPOST_POST_ERR_VK_OWNER));
				} else if (error != null && error.apiError != null && error.apiError.errorCode == 1) { // Unknown error occurred --- вы пытаетесь добавить более 40 запросов
					// An error with API code 1 never reaches the search-by-name or friend branches
					// below.
					UpdaterData.getInstance().refreshDataInActivities(
							new RefreshObject(RqTypeItemType.FRIEND,
									RqTypeEnum.RQ_ADD_TO_FRIEND_ERR_VK_LIMIT));
				} else if (RqTypeEnum.RQ_GET_USER_INFO_SEARCH_BY_NAME == refreshObject.rqType) {
					// The (Object) cast makes Java pass an array holding one null element instead
					// of a null varargs array. Screens still receive exactly one payload argument.
					UpdaterData
							.getInstance()
							.refreshDataInActivities(
									new RefreshObject(RqTypeItemType.FRIEND,
											RqTypeEnum.RQ_GET_USER_INFO_SEARCH_BY_NAME),
									(Object) null);
				}else if (RqTypeEnum.RQ_VK_EXE_ITEM == refreshObject.rqType && refreshObject.rqItemType == RqTypeItemType.FRIEND) {
					// Other friend-request failures are reported as a generic action error, so the
					// waiting screen can recover.
					UpdaterData.getInstance().refreshDataInActivities(
							new RefreshObject(RqTypeItemType.FRIEND,
									RqTypeEnum.RQ_VK_EXE_ITEM_ERR));
				} else {
					// All remaining failures are only logged, and no screen is notified. A caller
					// waiting on such a request gets no callback.
					Log.d(TAG, "executeRequestUserGet.onError. VKError = "
							+ error);
					if (error.errorCode == VKError.VK_API_ERROR) {
						Log.d(TAG, "onError. VKError.errorCode = VK_API_ERROR : " + error.errorMessage);						
						Log.d(TAG, "onError. VKError.errorCode = VK_API_ERROR : " + error.apiError.errorMessage);
					} else {
						Log.d(TAG, "onError. VKError.httpError : " + error.httpError);
					}
				}
			}

			@Override
			public void attemptFailed(VKRequest request, int attemptNumber,
					int totalAttempts) {
				Log.d(TAG, "executeRequestUserGet.attemptFailed");
			}
		});
	}

	/**
	 * Keeps one row per user with a date string and a count. The first match is read. If its date
	 * is today, the count goes up by one. Otherwise the date is reset to today and the count
	 * restarts at 1. For example, a stored count of 7 from yesterday becomes 1 today. With no
	 * signed-in user, nothing is recorded.
	 */
	final void increaseSubsCountPerDay(){
		if(mActivity.getUserSigned() != null){
			int userVkId = mActivity.getUserSigned().getId();
			
			// The condition string embeds the numeric user id, for example "user_vk_id = 42", and
			// the third argument passes null.
			List current = DataSource.getInstance(mActivity).getAllRecords("table_users_subs_by_day", "user_vk_id = " + userVkId, null);
			if(current.size() > 0){
				UsersSubsByDay usersSubsByDay = (UsersSubsByDay)current.get(0);
				// The date comparison is exact string equality on the formatted date, so the day
				// boundary is wherever that format changes.
				if(Utils.getCalendarToDatabaseNumberString(Calendar.getInstance()).equals(usersSubsByDay.getLastDate())){
					usersSubsByDay.setCount(usersSubsByDay.getCount() + 1);
				}else{
					usersSubsByDay.setLastDate(Utils.getCalendarToDatabaseNumberString(Calendar.getInstance()));
					usersSubsByDay.setCount(1);
				}
				// A row that came from the database is saved with createOrUpdateRecord. A new row
				// is written with createRecord.
				DataSource.getInstance(mActivity).createOrUpdateRecord(usersSubsByDay);
			}else{
				UsersSubsByDay usersSubsByDay = new UsersSubsByDay();
				usersSubsByDay.setCount(1);
				usersSubsByDay.setLastDate(Utils.getCalendarToDatabaseNumberString(Calendar.getInstance()));
				usersSubsByDay.setVkId(userVkId);
				
				DataSource.getInstance(mActivity).createRecord(usersSubsByDay);
			}
		}
	}
	/**
	 * Same daily-count logic as group joins, stored in the reposts table.
	 */
	final void increaseRepostsCountPerDay(){
		if(mActivity.getUserSigned() != null){
			int userVkId = mActivity.getUserSigned().getId();
			
			List current = DataSource
					.getInstance(mActivity).getAllRecords(
							"table_users_reposts_by_day",
							"user_vk_id"
									+ " = " + userVkId, null);
			if (current.size() > 0) {
				UsersRepostsByDay usersRepostsByDay = (UsersRepostsByDay) current.get(0);
				if (Utils.getCalendarToDatabaseNumberString(
						Calendar.getInstance()).equals(usersRepostsByDay.getLastDate())) {
					usersRepostsByDay.setCount(usersRepostsByDay.getCount() + 1);
				} else {
					usersRepostsByDay.setLastDate(Utils
							.getCalendarToDatabaseNumberString(Calendar
									.getInstance()));
					usersRepostsByDay.setCount(1);
				}
				DataSource.getInstance(mActivity).createOrUpdateRecord(usersRepostsByDay);
			} else {
				UsersRepostsByDay usersRepostsByDay = new UsersRepostsByDay();
				usersRepostsByDay.setCount(1);
				usersRepostsByDay.setLastDate(Utils
						.getCalendarToDatabaseNumberString(Calendar
								.getInstance()));
				usersRepostsByDay.setVkId(userVkId);

				DataSource.getInstance(mActivity).createRecord(usersRepostsByDay);
			}
		}
	}
	/**
	 * Same daily-count logic, stored in the likes table.
	 */
	final void increaseLikesCountPerDay(){
		if(mActivity.getUserSigned() != null){
			int userVkId = mActivity.getUserSigned().getId();
			
			List current = DataSource
					.getInstance(mActivity).getAllRecords(
							"table_users_likes_by_day",
							"user_vk_id"
									+ " = " + userVkId, null);
			if (current.size() > 0) {
				UsersLikesByDay usersLikesByDay = (UsersLikesByDay) current.get(0);
				if (Utils.getCalendarToDatabaseNumberString(
						Calendar.getInstance()).equals(usersLikesByDay.getLastDate())) {
					usersLikesByDay.setCount(usersLikesByDay.getCount() + 1);
				} else {
					usersLikesByDay.setLastDate(Utils
							.getCalendarToDatabaseNumberString(Calendar
									.getInstance()));
					usersLikesByDay.setCount(1);
				}
				DataSource.getInstance(mActivity).createOrUpdateRecord(usersLikesByDay);
			} else {
				UsersLikesByDay usersLikesByDay = new UsersLikesByDay();
				usersLikesByDay.setCount(1);
				usersLikesByDay.setLastDate(Utils
						.getCalendarToDatabaseNumberString(Calendar
								.getInstance()));
				usersLikesByDay.setVkId(userVkId);

				DataSource.getInstance(mActivity).createRecord(usersLikesByDay);
			}
		}
	}
	/**
	 * Same daily-count logic, stored in the friend-request table.
	 */
	final void increaseUserFriendsPerDay(){
		if(mActivity.getUserSigned() != null){
			int userVkId = mActivity.getUserSigned().getId();
			
			List current = DataSource
					.getInstance(mActivity).getAllRecords(
							"table_users_req_fr_by_day",
							"user_vk_id"
									+ " = " + userVkId, null);
			if (current.size() > 0) {
				UsersRequestsToFriendsByDay usersRequestsToFriendsByDay = (UsersRequestsToFriendsByDay) current.get(0);
				if (Utils.getCalendarToDatabaseNumberString(
						Calendar.getInstance()).equals(usersRequestsToFriendsByDay.getLastDate())) {
					usersRequestsToFriendsByDay.setCount(usersRequestsToFriendsByDay.getCount() + 1);
				} else {
					usersRequestsToFriendsByDay.setLastDate(Utils
							.getCalendarToDatabaseNumberString(Calendar
									.getInstance()));
					usersRequestsToFriendsByDay.setCount(1);
				}
				DataSource.getInstance(mActivity).createOrUpdateRecord(usersRequestsToFriendsByDay);
			} else {
				UsersRequestsToFriendsByDay usersRequestsToFriendsByDay = new UsersRequestsToFriendsByDay();
				usersRequestsToFriendsByDay.setCount(1);
				usersRequestsToFriendsByDay.setLastDate(Utils
						.getCalendarToDatabaseNumberString(Calendar
								.getInstance()));
				usersRequestsToFriendsByDay.setVkId(userVkId);

				DataSource.getInstance(mActivity).createRecord(usersRequestsToFriendsByDay);
			}
		}
	}
	
	/**
	 * Only builds the friends.getAppUsers request. The caller must execute it.
	 */
	public VKRequest getVkFriendsAppUserRq(){		
		return VKApi.friends().getAppUsers(VKParameters.from());
	}
	
	/**
	 * Returns the last action response that the listener stored. It stays null until one of those
	 * actions completes.
	 */
	public VKResponse getResponse(){
		return vkResponse;
	}

	/**
	 * Called from the token callbacks. The result sets the signed-in user through the
	 * RQ_GET_USER_INFO branch.
	 */
	public void getUserInfo(String userId) {
		VKRequest request = new VKRequest("users.get",
                VKParameters.from("user_ids", userId, "fields",
                        "first_name,last_name,sex,photo_100"));
		
		executeRequest(request, new RefreshObject(RqTypeItemType.ALL, RqTypeEnum.RQ_GET_USER_INFO));
	}

	/**
	 * Sends the same users.get request as getUserInfo. The different request type makes the result
	 * a payload for screens and keeps it from replacing the signed-in user.
	 */
	public void getUserInfoSearchByName(String userId) {
		VKRequest request = new VKRequest("users.get",
                VKParameters.from("user_ids", userId, "fields",
                        "first_name,last_name,sex,photo_100"));
		
		executeRequest(request, new RefreshObject(RqTypeItemType.FRIEND, RqTypeEnum.RQ_GET_USER_INFO_SEARCH_BY_NAME));
	}

	/**
	 * Always loads the first page: offset 0 with up to PART_FOR_LOAD results.
	 */
	public void getVkGroups(String str) {
		VKRequest request = new VKRequest("groups.search", VKParameters.from(
				"offset", 0, "count", PART_FOR_LOAD, "q", str));
		
		executeRequest(request, new RefreshObject(RqTypeItemType.GROUP, RqTypeEnum.RQ_GET_VK_GROUPS_FOR_SEARCH));
	}
	
	
	/**
	 * Uses the single group_id parameter. The parser returns one group for the
	 * RQ_GET_VK_GROUP_BY_ID branch.
	 */
	public void getVkGroupById(String id) {
		VKRequest request = new VKRequest("groups.getById", VKParameters.from(
				"group_id", id));
		
		executeRequest(request, new RefreshObject(RqTypeItemType.GROUP, RqTypeEnum.RQ_GET_VK_GROUP_BY_ID));
	}
	
	
	
	/**
	 * Takes page partNum of ids as a comma-joined list. With 600 ids, page 1 covers indices 250 to
	 * 499, and page 2 covers 500 to 599, which is 100 ids. If partNum * 250 is at or past the list
	 * size, group_ids is sent empty. partNum is passed on so the listener can forward it to the
	 * screens.
	 */
	public void getVkGroupsByIdsMax250(List<Integer> ids, int partNum) {
		StringBuilder strBuilder = new StringBuilder();
		boolean first = true;
		for (int i = partNum * PART_FOR_LOAD; i < ids.size()
				&& i < (partNum + 1) * PART_FOR_LOAD; i++) {
			if (!first) {
				strBuilder.append(",");
			}
			strBuilder.append(ids.get(i));
			first = false;
		}

		VKRequest request = new VKRequest("groups.getById", VKParameters.from(
				"group_ids", strBuilder.toString()));
		
		executeRequest(request, new RefreshObject(RqTypeItemType.GROUP, RqTypeEnum.RQ_GET_VK_GROUPS_BY_SERVER_IDS), partNum);
	}

	/**
	 * Builds the same slice as getVkGroupsByIdsMax250. The different request type sends the
	 * filtered result to the screens and keeps it out of DataStorage.
	 */
	public void getVkGroupsByIdsMax250AddedOrUped(List<Integer> ids, int partNum) {
		StringBuilder strBuilder = new StringBuilder();
		boolean first = true;
		for (int i = partNum * PART_FOR_LOAD; i < ids.size()
				&& i < (partNum + 1) * PART_FOR_LOAD; i++) {
			if (!first) {
				strBuilder.append(",");
			}
			strBuilder.append(ids.get(i));
			first = false;
		}

		VKRequest request = new VKRequest("groups.getById", VKParameters.from(
				"group_ids", strBuilder.toString()));
		
		executeRequest(request, new RefreshObject(RqTypeItemType.GROUP, RqTypeEnum.RQ_GET_VK_GROUPS_FOR_SEARCH_BY_IDS), partNum);
	}

	/**
	 * Passes the group object so that, after a successful join, the listener can report that exact
	 * group to the server.
	 */
	public void subToGroup(VkGroup group) {
		VKRequest request = new VKRequest("groups.join", VKParameters.from(
				"group_id", group.id));
		
		executeRequest(request, new RefreshObject(RqTypeItemType.GROUP, RqTypeEnum.RQ_VK_EXE_ITEM), group);
	}
	
	/**
	 * The join request matches subToGroup. Only the request type differs, and it selects the
	 * branch that refreshes the server group list.
	 */
	public void subToGroupFree(VkGroup group) {
		VKRequest request = new VKRequest("groups.join", VKParameters.from(
				"group_id", group.id));
		
		executeRequest(request, new RefreshObject(RqTypeItemType.GROUP, RqTypeEnum.RQ_SUB_TO_GROUP_FREE), group);
	}

	/**
	 * The post id is sent as wall.repost's object parameter unchanged and passed on for the server
	 * notification.
	 */
	public void repostPost(String postId) {
		VKRequest repostRequest = new VKRequest("wall.repost",
				VKParameters.from("object", postId));
		
		executeRequest(repostRequest, new RefreshObject(RqTypeItemType.POST, RqTypeEnum.RQ_VK_EXE_ITEM), postId);
	}

	/**
	 * A prefix of "video" or "photo" selects that like type, and anything else counts as a post.
	 */
	public void likePost(String postId) {
		String type = "post";
		if (postId.indexOf("video") != -1) {
			type = "video";
		} else if (postId.indexOf("photo") != -1) {
			type = "photo";
		}

		// The owner id sits between the prefix and the first underscore. For example,
		// "video-123_456" gives type "video", owner "-123" and item "456". "wall-1_2" gives type
		// "post", and because "post" also has four letters, the owner is "-1". An id without an
		// underscore makes substring throw.
		String strOwnerId = postId.substring(type.length(), postId.indexOf("_"));
		String strPostId = postId.substring(postId.indexOf("_") + 1);

		VKRequest likeRequest = new VKRequest("likes.add",
				VKParameters.from("type", type, "owner_id", strOwnerId,
						"item_id", strPostId));
		
		executeRequest(likeRequest, new RefreshObject(RqTypeItemType.LIKE, RqTypeEnum.RQ_VK_EXE_ITEM), postId);		
	}

	/**
	 * Sends friends.add for the given user and forwards the same id for the server notification
	 * after success.
	 */
	public void userAddToFriend(String userId) {
		VKRequest addToFriendRequest = new VKRequest("friends.add",
				VKParameters.from("user_id", userId));
		
		executeRequest(addToFriendRequest, new RefreshObject(RqTypeItemType.FRIEND, RqTypeEnum.RQ_VK_EXE_ITEM), userId);		
	}
}
