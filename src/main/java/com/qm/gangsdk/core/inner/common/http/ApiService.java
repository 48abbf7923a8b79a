/*
 * Holds the HTTP base address, the push address and the names of the server services.
 * XLHttpClient.send builds each request URL as HOST followed directly by one of these names, and
 * the push address is kept alongside for the socket side. Every value here is sent to the server
 * as is, so the names must match what the server exposes.
 */
package com.qm.gangsdk.core.inner.common.http;

/**
 * 描述：服务器地址与服务名。地址来自设置（系统属性 gangsdk.host、gangsdk.pomelo），
 * 请求地址为 HOST + 服务名。
 */
public class ApiService {
    /**
     * Read once when the class loads, so a system property set later has no effect unless HOST is
     * assigned directly, which this public non-final field allows. The service name is appended
     * with no separator, so HOST must end with whatever the server path needs before the name,
     * such as a trailing /.
     */
    public static String HOST = System.getProperty("gangsdk.host", "");
    /**
     * The push server address, read from gangsdk.pomelo in the same way; XLHttpClient builds its
     * URLs from HOST only.
     */
    public static String HOSTPOMELO = System.getProperty("gangsdk.pomelo", "");

    /**
     * Each value equals its constant's name, and the name becomes the last part of the request
     * path; changing a value changes the request path and must match the server.
     */
    public static final String AddUserToSpeakBlacklistService = "AddUserToSpeakBlacklistService";
    public static final String CancelConsortiaApplicationService = "CancelConsortiaApplicationService";
    public static final String ChangeChairmanPositionService = "ChangeChairmanPositionService";
    public static final String CommentActionService = "CommentActionService";
    public static final String ConsortiaApplicationApproveService = "ConsortiaApplicationApproveService";
    public static final String ConsortiaApplicationService = "ConsortiaApplicationService";
    public static final String ConsortiaUpLevelService = "ConsortiaUpLevelService";
    public static final String ConsortiaVisitApproveService = "ConsortiaVisitApproveService";
    public static final String ConsortiaVisitService = "ConsortiaVisitService";
    public static final String ContributeService = "ContributeService";
    public static final String CreateConsortiaService = "CreateConsortiaService";
    public static final String DeleteActionService = "DeleteActionService";
    public static final String DeleteCommentService = "DeleteCommentService";
    public static final String DissolvedConsortiaService = "DissolvedConsortiaService";
    public static final String HideActionService = "HideActionService";
    public static final String KickConsortiaService = "KickConsortiaService";
    public static final String LeftConsortiaService = "LeftConsortiaService";
    /**
     * LoginService, CreateConsortiaService, ConsortiaApplicationService, KickConsortiaService and
     * DissolvedConsortiaService are the same names the Unity host example calls directly on the
     * server, so they must stay the same in both places.
     */
    public static final String LoginService = "LoginService";
    public static final String ModifyConsortiaDeclarationService = "ModifyConsortiaDeclarationService";
    public static final String ModifyConsortiaIconService = "ModifyConsortiaIconService";
    public static final String ModifyConsortiaNameService = "ModifyConsortiaNameService";
    public static final String ModifyConsortiaPositionAccessService = "ModifyConsortiaPositionAccessService";
    public static final String ModifyConsortiaPositionNameService = "ModifyConsortiaPositionNameService";
    public static final String ModifyUserPositionService = "ModifyUserPositionService";
    public static final String ProcessTaskService = "ProcessTaskService";
    public static final String PublishActionService = "PublishActionService";
    public static final String PublishAnnouncementService = "PublishAnnouncementService";
    public static final String QueryActionCommentListService = "QueryActionCommentListService";
    public static final String QueryConsortiaActionListService = "QueryConsortiaActionListService";
    public static final String QueryConsortiaActionService = "QueryConsortiaActionService";
    public static final String QueryConsortiaApplicationService = "QueryConsortiaApplicationService";
    public static final String QueryConsortiaInfoByIdOrNameService = "QueryConsortiaInfoByIdOrNameService";
    public static final String QueryConsortiaInfoByIdService = "QueryConsortiaInfoByIdService";
    public static final String QueryConsortiaPositionInfoService = "QueryConsortiaPositionInfoService";
    public static final String QueryConsortiaRecommendService = "QueryConsortiaRecommendService";
    public static final String QueryConsortiaSortedService = "QueryConsortiaSortedService";
    public static final String QueryConsortiaVisitService = "QueryConsortiaVisitService";
    public static final String QueryGameConfigService = "QueryGameConfigService";
    public static final String QueryTaskService = "QueryTaskService";
    public static final String QueryUserActionListService = "QueryUserActionListService";
    public static final String QueryUserApplicationService = "QueryUserApplicationService";
    public static final String QueryUserByNicknameService = "QueryUserByNicknameService";
    public static final String QueryUserInfoByGameUserIdService = "QueryUserInfoByGameUserIdService";
    public static final String QueryUserInfoByIdService = "QueryUserInfoByIdService";
    public static final String QueryUserMessageService = "QueryUserMessageService";
    public static final String QueryUserSortedService = "QueryUserSortedService";
    public static final String QueryUserSpeakBlacklistService = "QueryUserSpeakBlacklistService";
    public static final String RemoveUserSpeakBlacklistService = "RemoveUserSpeakBlacklistService";
    public static final String SetJoinConsortiaIsNeedApproveService = "SetJoinConsortiaIsNeedApproveService";
    public static final String SupportActionService = "SupportActionService";
    public static final String UpActionTopService = "UpActionTopService";
    public static final String UpdateIconService = "UpdateIconService";
    public static final String UpdateNicknameService = "UpdateNicknameService";
    public static final String UpdateUserMessageService = "UpdateUserMessageService";
    public static final String UploadFileService = "UploadFileService";
    public static final String WarnActionService = "WarnActionService";

    // 聊天、好友、游戏
    public static final String SendMessageService = "SendMessageService";
    public static final String SendSingleMessageService = "SendSingleMessageService";
    public static final String QueryMessageHistoryService = "QueryMessageHistoryService";
    public static final String QueryFriendMessageListService = "QueryFriendMessageListService";
    public static final String SetFriendMessageTopService = "SetFriendMessageTopService";
    public static final String DeleteFriendMessageService = "DeleteFriendMessageService";
    public static final String QueryFriendListService = "QueryFriendListService";
    public static final String SearchFriendService = "SearchFriendService";
    public static final String AddFriendService = "AddFriendService";
    public static final String DeleteFriendService = "DeleteFriendService";
    public static final String AddFriendBlackListService = "AddFriendBlackListService";
    public static final String QueryFriendBlackListService = "QueryFriendBlackListService";
    public static final String RemoveFriendBlackListService = "RemoveFriendBlackListService";
    public static final String QueryFriendChatMessageService = "QueryFriendChatMessageService";
    /**
     * Takes receivers as a string of user ids plus a messagetype; the Unity example uses type 1
     * for text and type 3 for an invite.
     */
    public static final String SendFriendMessageService = "SendFriendMessageService";
    public static final String UpdateFriendNoteNameService = "UpdateFriendNoteNameService";
    public static final String AddFriendByGameUserIdService = "AddFriendByGameUserIdService";
    public static final String QueryGameListService = "QueryGameListService";
}
