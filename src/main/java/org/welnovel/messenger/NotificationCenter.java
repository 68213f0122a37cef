/*
 * Keeps, for each account index and for one global center created with account -1, a map from
 * event id to the list of observers registered for it. postNotificationName looks that list up and
 * calls each observer in turn, passing the center's account and the post's arguments. A depth
 * counter marks a delivery in progress; observers added or removed during one are queued and
 * applied once the outermost delivery returns. Posts held back during an animation go into a queue
 * that setAnimationInProgress(false) sends again in arrival order. Callers should set the allowed
 * ids before setting the animation flag, because an id outside the allowed set is queued.
 */
package org.welnovel.messenger;

import android.os.Looper;
import android.util.SparseArray;

import java.util.ArrayList;

/**
 * Delivers events, named by the int ids below, to the observers added for them: one center per
 * account and one global center. Delivery runs on the UI thread; a post from another thread is
 * handed to it. While an animation is in progress only the allowed ids are delivered, the others
 * wait until it ends.
 */
public class NotificationCenter {

    /**
     * Ids are plain ints used as SparseArray keys. A constant set to another constant shares that
     * number, so an observer added under either name receives posts made under either name.
     */
    public static final int aboutChanged = 1;
    public static final int accountRelayout = 2;
    public static final int actionBarTransparency = 3;
    public static final int activeCodeStateChanged = 4;
    public static final int adDetailChanged = 5;
    public static final int adDetailRequested = 6;
    public static final int addressSelected = 7;
    public static final int albumsDidLoad = 8;
    public static final int alertMessage = 9;
    public static final int apkDownloaded = 10;
    public static final int appDidLogIn = 11;
    public static final int attachActionClicked = 12;
    public static final int attachItemClicked = 13;
    public static final int audioPlayFinished = 14;
    public static final int audioProgressChanged = 15;
    public static final int audioRecordError = 16;
    public static final int authCaptchaResult = 17;
    public static final int authorizationsCountLoaded = 18;
    public static final int authSentCode = 19;
    public static final int avatarChanged = 20;
    public static final int avatarDidUpdate = 21;
    public static final int bankInfoLoaded = 22;
    public static final int bankInfoLoadFailed = 23;
    public static final int bankListFailed = 24;
    public static final int bankListLoaded = 25;
    public static final int bankListLoadFailed = 26;
    public static final int bankSelected = 27;
    public static final int bindInfoChanged = 28;
    /**
     * Shares 358 with paymentMethodsLoaded and WALLET_BIND_INFO. Qualifying the name with the
     * class lets a static constant refer to one declared further down, which Java rejects for a
     * simple name.
     */
    public static final int bindInfoLoaded = NotificationCenter.paymentMethodsLoaded;
    /**
     * Shares 357 with paymentMethodsFailed and WALLET_TOAST, so observers of any of the three
     * names receive the same posts.
     */
    public static final int bindInfoLoadFailed = NotificationCenter.paymentMethodsFailed;
    public static final int bindInfoUpdated = 31;
    /** The blocked list changed: the same notice as blockedUsersDidLoad (MessagesController posts it), under the name the profiles hear. */
    public static final int blockedUsersChanged = NotificationCenter.blockedUsersDidLoad;
    public static final int blockedUsersDidLoad = 33;
    public static final int botInfoDidLoad = 34;
    public static final int bottomTabsVisibilityChanged = 35;
    public static final int btcScanResult = 36;
    public static final int buyCoinStatusChanged = 37;
    public static final int buyCoinWebClosed = 38;
    public static final int callStarted = 39;
    public static final int callStateChanged = 40;
    public static final int cameraInitialized = 41;
    public static final int cameraInitied = 42;
    public static final int cancelTransactionFailed = 43;
    public static final int cancelTransactionSuccess = 44;
    public static final int carouselStateChanged = 45;
    public static final int changePwdFailed = 46;
    public static final int changePwdSucceeded = 47;
    public static final int channelExpansionUpdated = 48;
    public static final int chatAdminsChanged = 49;
    public static final int chatAdminsUpdated = 50;
    public static final int chatAllowAdminChanged = 51;
    public static final int chatCreated = 52;
    /** The creator's delete of a chat (dialog id, revoke, full info, disband): the same notice as chatRemoved, under the name the channel list posts. */
    public static final int chatDeleteRequested = NotificationCenter.chatRemoved;
    public static final int chatDidCreated = 54;
    public static final int chatDidFailCreate = 55;
    /** A chat changed (args[0]: the updateInterfaces mask): the same notice as updateInterfaces, under the name the group manage screen reads. */
    public static final int chatDidUpdate = NotificationCenter.updateInterfaces;
    public static final int chatExtrasUpdated = 57;
    public static final int chatFragmentEvent = 58;
    /** The same notice as chatInfoDidLoad (a chat's full info loaded), under the name other screens read. */
    public static final int chatFullLoaded = NotificationCenter.chatInfoDidLoad;
    public static final int chatHistoryChanged = 60;
    public static final int chatInfoDidLoad = 61;
    public static final int chatInfoUpdated = 62;
    public static final int chatLeft = 63;
    public static final int chatListChanged = 64;
    public static final int chatMemberUpdateResult = 65;
    public static final int chatNickChanged = 66;
    public static final int chatOpened = 67;
    public static final int chatParticipantsUpdated = 68;
    public static final int chatRemoved = 69;
    /**
     * Resolves to 57, the number of chatExtrasUpdated, so a post of either name reaches observers
     * of both.
     */
    public static final int chatSettingsChanged = chatExtrasUpdated;
    public static final int chatUpdated = 71;
    public static final int checkAppUpdate = 72;
    public static final int checkCodeFailed = 73;
    public static final int checkCodeSucceeded = 74;
    public static final int checkOldPwdFailed = 75;
    public static final int checkOldPwdSucceeded = 76;
    public static final int checkOrderFailed = 77;
    public static final int checkOrderLoaded = 78;
    public static final int checkUpdateResult = 79;
    public static final int closeArchive = 80;
    public static final int closeChats = 81;
    public static final int closeFloatWindow = 82;
    public static final int closeInCallActivity = 83;
    public static final int closeMomentDetail = 84;
    public static final int closeOrderPay = 85;
    public static final int closeSdkFloatWindow = 86;
    public static final int closeVerify = 87;
    public static final int codeTypeFailed = 88;
    public static final int codeTypeSucceeded = 89;
    public static final int collectDialogResult = 90;
    public static final int commentAdd = 91;
    public static final int commentAdded = 92;
    public static final int commentCountChanged = 93;
    public static final int commentDeleted = 94;
    public static final int commentDislikeChanged = 95;
    public static final int commentInserted = 96;
    public static final int commentLikeChanged = 97;
    public static final int connectionStateChanged = 98;
    public static final int contactAppliesLoaded = 99;
    public static final int contactApplySent = 100;
    public static final int contactApplyUnreadChanged = 101;
    public static final int contactCreateResult = 102;
    public static final int contactDeleted = 103;
    public static final int contactInvited = 104;
    public static final int contactInviteFailed = 105;
    public static final int contactMaximum = 106;
    public static final int contactRemoved = 107;
    public static final int contactsChanged = 108;
    public static final int contactsDidChange = 109;
    public static final int contactsDidLoad = 110;
    public static final int contactsDidUpdate = 111;
    public static final int contactSettingsChanged = 112;
    public static final int contactSettingsLoaded = 113;
    public static final int contactsLoaded = 114;
    public static final int contactsUnreadCountUpdated = 115;
    public static final int contactsUpdated = 116;
    public static final int contactUsersUpdated = 117;
    public static final int contactUserUpdated = 118;
    public static final int coverFileReady = 120;
    public static final int coverImageSelected = 121;
    public static final int coverUpdated = 122;
    public static final int currencyIconLoaded = 123;
    public static final int currencyListFailed = 124;
    public static final int currencyListLoaded = 125;
    public static final int currentUserUpdated = 126;
    public static final int deleteChatFailed = 127;
    public static final int dialogDeleted = 128;
    public static final int dialogPhotosLoaded = 129;
    public static final int dialogsListChanged = 130;
    public static final int dialogsListRefresh = 131;
    public static final int dialogsNeedReload = 132;
    public static final int dialogsStateChanged = 133;
    public static final int dialogsUnreadCounterChanged = 134;
    public static final int dialogsUpdated = 135;
    public static final int dialogUpdated = 136;
    public static final int didGetOrderDetail = 137;
    public static final int didGetOrderDetailFailed = 138;
    public static final int didReceiveApplyAuth = 139;
    public static final int didReceiveAuthToken = 140;
    public static final int didReceiveBitmap = 141;
    public static final int didReceivedDeletions = 142;
    public static final int didReceivedNewMessages = 143;
    /**
     * Resolves to 150, the same number as didUpdateConnectionState and EVENT_CONNECTION_STATE. It
     * differs from didUpdatedConnectionState (151) and connectionStateChanged (98), whose
     * observers do not receive these posts.
     */
    public static final int didReceiveNewConnectionState = NotificationCenter.didUpdateConnectionState;
    public static final int didReceiveNewMessages = 145;
    public static final int didReceiveSecureMessage = 146;
    public static final int didReceiveThirdPartyClient = 147;
    public static final int didSendCaptchaCode = 148;
    public static final int didSetNewWallpapper = 149;
    public static final int didUpdateConnectionState = 150;
    public static final int didUpdatedConnectionState = 151;
    public static final int didUpdateSource = 152;
    public static final int disablePagerSwipe = 153;
    public static final int discoverConfigUpdated = 154;
    public static final int discoveryConfigUpdated = 155;
    public static final int discoverySettingsChanged = 156;
    public static final int dismissDialogPopup = 157;
    public static final int dismissDialogs = 158;
    public static final int emojiDidLoad = 159;
    public static final int enablePagerSwipe = 160;
    public static final int encryptedChatCreated = 161;
    public static final int exchangeConfirmFailed = 162;
    public static final int exchangeFailed = 163;
    public static final int exchangeSucceeded = 164;
    public static final int featuredStickersDidLoad = 165;
    public static final int feedbackAndReport = 166;
    public static final int fileDidFail = 167;
    public static final int fileDidLoad = 168;
    public static final int fileLoaded = 169;
    public static final int fileLoadFailed = 170;
    public static final int filesDidLoad = 171;
    public static final int fingerprintPayChanged = 172;
    public static final int fingerprintPayFailed = 173;
    public static final int fingerprintPaySet = 174;
    public static final int fingerprintPaySetFailed = 175;
    public static final int floatEntryStateChanged = 176;
    public static final int floatWindowStateChanged = 177;
    public static final int foregroundServiceChanged = 178;
    public static final int friendRequestSent = 179;
    public static final int friendsListChanged = 180;
    public static final int gameTypesLoaded = 181;
    public static final int gameWebClosed = 182;
    public static final int globalConfigUpdated = 183;
    public static final int globalRelayout = 184;
    public static final int groupListChanged = 185;
    public static final int groupListRefresh = 186;
    public static final int groupsNeedReload = 187;
    public static final int groupsUpdated = 188;
    public static final int groupTagsLoaded = 189;
    public static final int guideDismissed = 190;
    public static final int guideShown = 191;
    public static final int headerCollapsed = 192;
    public static final int headerExpanded = 193;
    public static final int headerScrolled = 194;
    public static final int innerBrowserOpened = 195;
    public static final int itemLongPressed = 196;
    public static final int keyStatusLoaded = 197;
    public static final int knockCompleted = 198;
    public static final int knockConnecting = 199;
    public static final int knockDoorOpened = 200;
    public static final int knockEnabled = 201;
    public static final int knockExit = 202;
    public static final int knockKicked = 203;
    public static final int knockKickTip = 204;
    public static final int knockLimitEnd = 205;
    public static final int knockLimitStart = 206;
    public static final int knockMatched = 207;
    public static final int knockMessage = 208;
    public static final int knockReady = 209;
    public static final int knockReceiving = 210;
    public static final int knockSendMessage = 211;
    public static final int knockShowAdd = 212;
    public static final int knockTimeout = 213;
    public static final int knockVoiceRecorded = 214;
    public static final int languageUpdated = 215;
    public static final int listClearRequested = 216;
    /**
     * The static method listenEmojiLoading below does not use this id. It registers for
     * emojiDidLoad (159) instead.
     */
    public static final int listenEmojiLoading = 217;
    public static final int localeChanged = 218;
    public static final int localMediaChanged = 219;
    public static final int locationUpdated = 220;
    public static final int lockModeChanged = 221;
    public static final int lockStateChanged = 222;
    public static final int loginFinished = 223;
    public static final int mainPageResumed = 224;
    public static final int mainPageReturned = 225;
    public static final int mainUserInfoChanged = 226;
    public static final int mediaCountDidLoad = 227;
    public static final int mediaDidChange = 228;
    public static final int mediaDidLoad = 229;
    public static final int mediaMessagesChanged = 230;
    public static final int messageIdChanged = 231;
    public static final int messagePlayingDidReset = 232;
    public static final int messagePlayingDidStart = 233;
    public static final int messagePlayingPlayStateChanged = 234;
    public static final int messagePlayingProgressDidChanged = 235;
    public static final int messageReceivedByAck = 236;
    public static final int messageReceivedByServer = 237;
    public static final int messagesChanged = 238;
    public static final int messagesDeleted = 239;
    public static final int messagesDidLoad = 240;
    public static final int messageSendError = 241;
    public static final int messagesRead = 242;
    public static final int miniProgramAccountReset = 243;
    public static final int miniProgramConfigChanged = 244;
    public static final int miniProgramEntranceChanged = 245;
    public static final int miniProgramEvent = 246;
    public static final int miniProgramExternalUrlOpening = 247;
    public static final int miniProgramGlobalReset = 248;
    public static final int miniProgramMomentClosed = 249;
    public static final int miniProgramOpened = 250;
    public static final int miniProgramPayBack = 251;
    public static final int miniProgramPayEnd = 252;
    public static final int miniProgramShare = 253;
    public static final int miniProgramUploadStatus = 254;
    public static final int miniProgramWebClosed = 255;
    public static final int miniProgramWebFinished = 256;
    public static final int momentAdded = 257;
    public static final int momentAdRemoved = 258;
    public static final int momentCommentAdded = 259;
    public static final int momentCommentDeleted = 260;
    public static final int momentCommentUpdated = 261;
    public static final int momentCoverLoaded = 263;
    public static final int momentDeleted = 264;
    public static final int momentDislikeChanged = 265;
    public static final int momentDotHiddenChanged = 266;
    public static final int momentHeaderTransparent = 267;
    public static final int momentItemChanged = 268;
    public static final int momentLikeChanged = 269;
    public static final int momentMediaUpdated = 270;
    public static final int momentOperation = 271;
    public static final int momentPauseMedia = 272;
    public static final int momentPhotoTaken = 273;
    public static final int momentPrivacyMode = 274;
    public static final int momentPublished = 275;
    public static final int momentRefreshState = 276;
    public static final int momentScrollToItem = 278;
    public static final int momentSendFinished = 279;
    public static final int momentSendStarted = 280;
    public static final int momentSendStatusChanged = 281;
    public static final int momentSendSuccess = 282;
    public static final int momentSent = 283;
    public static final int momentSettingChanged = 284;
    public static final int momentSettingsChanged = 285;
    public static final int momentsLoadedMore = 286;
    public static final int momentsLoadMore = 287;
    public static final int momentsRefreshed = 288;
    public static final int momentsRefreshFailed = 289;
    public static final int momentsReload = 290;
    public static final int momentsReloadAll = 291;
    public static final int momentsSyncProgress = 292;
    public static final int momentsUpdated = 293;
    public static final int momentUnreadUpdated = 294;
    public static final int momentUploadStatus = 295;
    public static final int momentUpvoteCanceled = 296;
    public static final int momentUpvoted = 297;
    public static final int momentVideoRecorded = 298;
    public static final int musicDidLoad = 299;
    public static final int nearbyDialogInfo = 300;
    public static final int nearbyDialogList = 301;
    public static final int nearbyDialogMessage = 302;
    /** The reply to a greeting sent (NearbyManager.reportDialogInfo), heard under both names. */
    public static final int nearbyGreetingResult = nearbyDialogInfo;
    public static final int nearbyGroupsLoaded = 304;
    public static final int nearbyLocation = 305;
    public static final int nearbyNearUser = 306;
    public static final int nearbyNotifyUpdated = 307;
    public static final int nearbyOffset = 308;
    public static final int nearbyPeopleList = 309;
    public static final int nearbySendDialog = 310;
    /** The discovery settings (with the nearby switch) were saved, heard under both names. */
    public static final int nearbySettingsChanged = discoverySettingsChanged;
    public static final int nearbyStatus = 312;
    public static final int nearbyUnreadNum = 313;
    public static final int needDeleteDialog = 314;
    public static final int needReloadSettings = 315;
    public static final int networkRestored = 316;
    public static final int networkStateChanged = 317;
    public static final int newFriendsApplyChanged = 318;
    public static final int newFriendsChanged = 319;
    public static final int newMessages = 320;
    public static final int noSecretTokenModified = 321;
    public static final int noSecretTokenModifyFailed = 322;
    public static final int nosecretTokenRefreshed = 323;
    public static final int notificationHideLoading = 324;
    public static final int notificationsSettingsUpdated = 325;
    public static final int notifyPreferencesChanged = 326;
    public static final int oauthApplyAuthLoaded = 327;
    public static final int oauthAvatarLoaded = 328;
    public static final int oauthClientInfoLoaded = 329;
    public static final int oauthCloseRequested = 330;
    public static final int oauthResult = 331;
    public static final int oauthShowInfo = 332;
    public static final int oauthTokenLoaded = 333;
    public static final int onlineStatusChanged = 334;
    public static final int openChatNotification = 335;
    public static final int openChatSearch = 336;
    public static final int orderDetailLoaded = 337;
    public static final int orderHistoriesEmpty = 338;
    public static final int orderHistoriesFailed = 339;
    public static final int orderHistoriesLoaded = 340;
    public static final int orderPayChanged = 341;
    public static final int orderPayClosed = 342;
    public static final int orderPayError = 343;
    public static final int orderPayResult = 344;
    public static final int ordersRequestFailed = 345;
    public static final int orientationLandscape = 346;
    public static final int orientationPortrait = 347;
    public static final int otherAccountsHaveUnread = 348;
    public static final int otherAccountsUnreadChanged = 349;
    public static final int overlayClosed = 350;
    public static final int overlayOpened = 351;
    public static final int pauseAnimations = 352;
    public static final int payConfigLoaded = 353;
    public static final int payConfirmFailed = 354;
    public static final int payConfirmSuccess = 355;
    /**
     * Resolves to 536, the same number as walletBindAccountSucceeded.
     */
    public static final int paymentMethodLinked = NotificationCenter.walletBindAccountSucceeded;
    public static final int paymentMethodsFailed = 357;
    public static final int paymentMethodsLoaded = 358;
    public static final int paySetFailed = 359;
    public static final int paySetPasswordReceived = 360;
    public static final int paySetResultLoaded = 361;
    public static final int paySettingLoaded = 362;
    public static final int paySettingUpdated = 363;
    public static final int paySetupResult = 364;
    public static final int payTransFailed = 365;
    public static final int payTransLoaded = 366;
    public static final int pcLoginStatusChanged = 367;
    public static final int phoneChanged = 368;
    public static final int phoneLookupChanged = 369;
    public static final int photoSelectionFinished = 371;
    public static final int privacyRulesUpdated = 372;
    public static final int privacySettingsChanged = 373;
    public static final int privacySettingsLoaded = 374;
    public static final int pwdRequestFailed = 375;
    public static final int pwdRequestSucceeded = 376;
    public static final int qrCodeUpdated = 377;
    public static final int qrLoginScreenOpened = 378;
    public static final int qrPayFailed = 379;
    public static final int qrPaySucceeded = 380;
    public static final int qrScanFinish = 381;
    public static final int qrScanResultReset = 382;
    public static final int rateLoaded = 383;
    public static final int recentDocumentsDidLoad = 384;
    public static final int recentlyUsedMiniProgramsChanged = 385;
    public static final int recentMediaDidLoad = 386;
    public static final int rechargeDidFail = 387;
    public static final int rechargeDidSucceed = 388;
    public static final int rechargeFlagsLoaded = 389;
    public static final int rechargeFlagsLoadFailed = 390;
    public static final int rechargeInfoFailed = 391;
    public static final int rechargeInfoLoaded = 392;
    public static final int recommendFriendsChanged = 393;
    public static final int recordDiscarded = 394;
    public static final int recordDone = 395;
    public static final int recordingStateChanged = 396;
    public static final int recordInterrupted = 397;
    public static final int recordListFailed = 398;
    public static final int recordListLoaded = 399;
    public static final int recordProgressChanged = 400;
    public static final int recordStartError = 401;
    public static final int recordStopped = 402;
    public static final int recordTooShort = 403;
    public static final int redPacketHistoryLoaded = 404;
    /**
     * This constant and the next both resolve to 404, as does RED_PACKET_HISTORY_LOADED. An
     * observer added for the "updated" name is therefore also called on every "loaded" post, and
     * the reverse.
     */
    public static final int redpacketHistoryLoaded = redPacketHistoryLoaded;
    public static final int redPacketHistoryUpdated = redPacketHistoryLoaded;
    public static final int redPacketUpdated = 406;
    public static final int refundToWalletRequested = 407;
    public static final int reloadSelfUserInfo = 408;
    public static final int replacedPhotoInMemCache = 409;
    public static final int requestSync = 410;
    public static final int resumeAnimations = 411;
    public static final int robotListUpdated = 412;
    public static final int rpmRequestFailed = 413;
    public static final int screenRecorded = 414;
    public static final int screenshotTaken = 415;
    public static final int scrollEnabledChanged = 416;
    public static final int scrollToLastItem = 417;
    public static final int scrollToTopRequested = 418;
    public static final int sdkLaunched = 419;
    public static final int sdkScanCanceled = 420;
    public static final int selfUserInfoUpdated = 421;
    public static final int sendCodeResult = 422;
    public static final int setPwdFailed = 423;
    public static final int setPwdSucceeded = 424;
    public static final int settingsChanged = 425;
    public static final int sharedMediaLoaded = 426;
    public static final int shareToFriends = 427;
    public static final int shareToMoments = 428;
    public static final int showAlert = 429;
    public static final int showMessage = 430;
    public static final int showTips = 431;
    public static final int showToastMessage = 432;
    public static final int starMarkUpdated = 433;
    public static final int statusAdded = 434;
    public static final int statusApplied = 435;
    public static final int statusDeleted = 436;
    public static final int statusEdited = 437;
    public static final int statusListLoad = 438;
    public static final int statusUpdated = 439;
    public static final int stickerLoopDisabled = 440;
    public static final int stickerLoopEnabled = 441;
    public static final int stickersDidLoad = 442;
    public static final int stickerSetInstalled = 443;
    public static final int stickerSetsReloaded = 444;
    public static final int stickersPageClosed = 445;
    public static final int stickersPageOpened = 446;
    public static final int stickersReloaded = 447;
    public static final int stickerUsageAmountsDidLoad = 448;
    public static final int stickerUsageDidLoad = 449;
    public static final int stopMomentMedia = 450;
    public static final int storiesLoaded = 451;
    public static final int storiesUpdated = 452;
    public static final int switchedToLandscape = 453;
    public static final int switchedToPortrait = 454;
    public static final int switchRequestFailed = 455;
    public static final int switchStatesUpdated = 456;
    public static final int switchStatusLoaded = 457;
    public static final int switchToWalletTab = 458;
    public static final int systemArgsFailed = 459;
    public static final int systemArgsLoaded = 460;
    public static final int systemLimitsLoaded = 461;
    public static final int textCommentAdded = 462;
    public static final int textCommentRemoved = 463;
    public static final int themeListUpdated = 464;
    public static final int themeUpdated = 465;
    public static final int thumbBitmapLoaded = 466;
    public static final int tokenLoaded = 467;
    public static final int tokenLoadFailed = 468;
    public static final int transactionChecked = 469;
    public static final int transactionCheckFailed = 470;
    public static final int transactionConfigLoaded = 471;
    /**
     * Resolves to 77, the same number as checkOrderFailed.
     */
    public static final int transactionDealFailed = NotificationCenter.checkOrderFailed;
    public static final int transactionDetailFailed = 473;
    public static final int transactionDetailLoaded = 474;
    public static final int transactionHandled = 475;
    public static final int transactionHandleFailed = 476;
    public static final int transactionOrderCanceled = 477;
    /**
     * Resolves to 78, the same number as checkOrderLoaded.
     */
    public static final int transactionOrderInfoLoaded = NotificationCenter.checkOrderLoaded;
    public static final int transactionPayConfirmed = 479;
    public static final int transactionStatusChanged = 480;
    public static final int transferCreatorFailed = 481;
    public static final int transferCreatorSuccess = 482;
    public static final int transferFailed = 483;
    public static final int transferGroupFailed = 484;
    public static final int transferGroupSuccess = 485;
    public static final int transferHandleFailed = 486;
    public static final int transferInfoLoaded = 487;
    public static final int transferReceived = 488;
    public static final int transferRefundFailed = 489;
    public static final int transferSucceeded = 490;
    public static final int twoStepEmailPending = 491;
    public static final int twoStepPasswordChanged = 492;
    public static final int twoStepPasswordCleared = 493;
    public static final int unreadLoaded = 494;
    public static final int unreadUpdated = 495;
    public static final int updateInterfaces = 496;
    public static final int updateMessageMedia = 497;
    public static final int updateRedDot = 498;
    public static final int updateStateChanged = 499;
    public static final int userAvatarChanged = 500;
    public static final int userConfigChanged = 501;
    public static final int userFullInfoChanged = 502;
    public static final int userFullInfoDidLoad = 503;
    public static final int userGuidanceFinished = 504;
    public static final int userGuideLoaded = 505;
    public static final int userGuideShown = 506;
    public static final int userInfoChanged = 507;
    public static final int userInfoDidChange = 508;
    public static final int userInfoDidLoad = 509;
    public static final int userInfoRefresh = 510;
    public static final int usernameChanged = 511;
    public static final int usernameLookupChanged = 512;
    public static final int usernameLookupEnabled = 513;
    public static final int userPhotoChanged = 514;
    /**
     * Resolves to 598, which walletUserInfoLoaded, walletBalanceLoaded and USER_STATE_UPDATED also
     * use.
     */
    public static final int userStateLoaded = NotificationCenter.walletUserInfoLoaded;
    public static final int userUpdatedById = 516;
    public static final int videoStopRequested = 518;
    public static final int voipActivityResumed = 520;
    public static final int voipActivityStarted = 521;
    public static final int voipMoveToBackground = 522;
    public static final int voipStateUpdated = 523;
    public static final int walletActionFailed = 524;
    public static final int walletActionSucceeded = 525;
    public static final int walletAdsUpdated = 526;
    public static final int walletAssetsDidUpdate = 527;
    public static final int walletAssetsReload = 528;
    public static final int walletAssetsUpdated = 529;
    public static final int walletBalanceChanged = 530;
    /**
     * Resolves to 597, which walletUserInfoFailed and BALANCE_ERROR also use. The next line maps
     * walletBalanceLoaded to 598 in the same way.
     */
    public static final int walletBalanceFailed = NotificationCenter.walletUserInfoFailed;
    public static final int walletBalanceLoaded = NotificationCenter.walletUserInfoLoaded;
    public static final int walletBalanceUpdated = 533;
    public static final int walletBankSelected = 534;
    public static final int walletBindAccountFailed = 535;
    public static final int walletBindAccountSucceeded = 536;
    public static final int walletBindProgress = 537;
    public static final int walletBindStatusChanged = 538;
    public static final int walletChangePasswordFailed = 539;
    public static final int walletChangePasswordSuccess = 540;
    public static final int walletCheckOldPasswordResult = 541;
    public static final int walletCoinDetailChanged = 542;
    public static final int walletCoinFocusChanged = 543;
    public static final int walletConfigChanged = 544;
    public static final int walletConfigLoaded = 545;
    public static final int walletCurrencyChanged = 546;
    public static final int walletEmailCodeFailed = 547;
    public static final int walletEmailCodeSent = 548;
    public static final int walletInfoChanged = 549;
    public static final int walletInfoDidLoad = 550;
    public static final int walletInfoDidUpdate = 551;
    public static final int walletInfoUpdated = 552;
    public static final int walletInternalError = 553;
    public static final int walletLoadingEnd = 554;
    public static final int walletLoadingStart = 555;
    public static final int walletLocked = 556;
    public static final int walletLockedNotification = 557;
    public static final int walletMainInfoLoaded = 558;
    public static final int walletMainInfoUpdated = 559;
    public static final int walletMonthSumFailed = 560;
    public static final int walletMonthSumLoaded = 561;
    public static final int walletNoSecretPayPasswordVerified = 562;
    public static final int walletNoteLtr = 563;
    public static final int walletNoteRtl = 564;
    public static final int walletOrderListChanged = 565;
    public static final int walletOrderListFailed = 566;
    public static final int walletOrderListFinished = 567;
    public static final int walletOrderListLoaded = 568;
    public static final int walletOrdersUpdated = 569;
    public static final int walletPasswordChanged = 570;
    /**
     * Resolves to 585, which walletSetPasswordSuccess and PAY_PASSWORD_SET also use.
     */
    public static final int walletPasswordSet = NotificationCenter.walletSetPasswordSuccess;
    public static final int walletPasswordStatus = 572;
    public static final int walletPasswordStatusError = 573;
    public static final int walletPasswordUpdated = 574;
    /**
     * Resolves to 353, the same number as payConfigLoaded.
     */
    public static final int walletPayConfigLoaded = NotificationCenter.payConfigLoaded;
    public static final int walletPayEmailUpdated = 576;
    public static final int walletPaySetLoaded = 577;
    public static final int walletRequestEnded = 578;
    public static final int walletRequestError = 579;
    public static final int walletRequestFailed = 580;
    public static final int walletResetPasswordFailed = 581;
    public static final int walletResetPasswordSuccess = 582;
    public static final int walletResponseReceived = 583;
    public static final int walletSetPasswordFailed = 584;
    public static final int walletSetPasswordSuccess = 585;
    public static final int walletStateChecked = 586;
    public static final int walletStatusChanged = 587;
    public static final int walletTitleChanged = 588;
    public static final int walletTransferChanged = 589;
    public static final int walletTransferCompleted = 590;
    public static final int walletTransferConfigLoaded = 591;
    public static final int walletTransferError = 592;
    public static final int walletTransferFailed = 593;
    public static final int walletTransferInfoLoaded = 594;
    public static final int walletTransferMessage = 595;
    public static final int walletTransferSuccess = 596;
    public static final int walletUserInfoFailed = 597;
    public static final int walletUserInfoLoaded = 598;
    public static final int walletVerifyFailed = 599;
    public static final int walletVerifyPasswordFailed = 600;
    public static final int walletVerifyPasswordSuccess = 601;
    public static final int walletVerifySucceeded = 602;
    public static final int wallpapersDidLoad = 603;
    public static final int wallpapersLoaded = 604;
    public static final int web3ScanResult = 605;
    public static final int web3WalletChanged = 606;
    public static final int withdrawError = 607;
    public static final int withdrawFailed = 608;
    public static final int withdrawFlagsLoaded = 609;
    public static final int withdrawFlagsLoadFailed = 610;
    public static final int withdrawLimitFailed = 611;
    public static final int withdrawLimitLoaded = 612;
    public static final int withdrawRequestFailed = 613;
    public static final int withdrawRequestSucceeded = 614;
    public static final int withdrawStarted = 615;
    public static final int withdrawSucceeded = 616;
    public static final int withdrawSuccess = 617;
    /**
     * The upper-case names are ids of the same kind, delivered the same way. Several of them only
     * repeat an existing number, for example CHAT_CREATED is 52 and SETTINGS_CHANGED is 425. The
     * rest continue the numbering from 618.
     */
    public static final int ACCOUNT_INFO_UPDATED = 618;
    public static final int ACCOUNT_LOGIN_CHANGED = 619;
    public static final int ACTIVE_CODE_CONNECTING = 620;
    public static final int ASSETS_UPDATED = 621;
    public static final int AUTH_STATUS = 622;
    public static final int AUTO_DELETE_UPDATED = 623;
    /**
     * Resolves to 308, the number of nearbyOffset. The later D9, E9, F9, H9 and L9 likewise repeat
     * the numbers of nearbyStatus, nearbyDialogInfo, nearbyUnreadNum, nearbySendDialog and
     * nearbyDialogMessage.
     */
    public static final int B9 = nearbyOffset;
    public static final int BALANCE_ERROR = NotificationCenter.walletUserInfoFailed;
    public static final int BLOCKED_USERS_CHANGED = blockedUsersChanged;
    public static final int CALL_LOG_UPDATED = 626;
    public static final int CAPTCHA_REQUIRED = 627;
    public static final int CHAT_CREATED = chatCreated;
    public static final int CHAT_FULL_LOADED = chatFullLoaded;
    public static final int CHAT_INFO_UPDATED = chatInfoUpdated;
    public static final int COIN_DETAIL_UPDATED = 628;
    /**
     * This is 98 (connectionStateChanged), not 150 (EVENT_CONNECTION_STATE). Observers of one of
     * these two names do not receive posts made under the other.
     */
    public static final int CONNECTION_STATE_CHANGED = connectionStateChanged;
    public static final int CONTACTS_DID_LOAD = contactsDidLoad;
    public static final int CONTACTS_RESET = 629;
    public static final int D9 = nearbyStatus;
    public static final int DEVICE_COUNT_UPDATED = 631;
    public static final int DIALOG_PHOTO_UPDATED = 632;
    public static final int E9 = nearbyDialogInfo;
    public static final int EMAIL_BOUND = 634;
    public static final int EMAIL_SET = 635;
    public static final int ENCRYPTED_CHAT_CREATED = encryptedChatCreated;
    public static final int EVENT_ACTIVE_CODE_CONNECTED = 636;
    public static final int EVENT_CONNECT_TIMEOUT = 637;
    public static final int EVENT_CONNECTION_STATE = didUpdateConnectionState;
    public static final int EVENT_PROXY_PROGRESS = 639;
    public static final int EVENT_SERVER_CHECK_A = 640;
    public static final int EVENT_SERVER_CHECK_FAILED = 641;
    public static final int EVENT_SERVER_CHECK_OK = 642;
    public static final int F9 = nearbyUnreadNum;
    public static final int H9 = nearbySendDialog;
    public static final int I9 = 645;
    public static final int IP_STATE_CHANGED = 646;
    public static final int ITEM_LOADED = 647;
    public static final int J9 = 648;
    public static final int K9 = 649;
    public static final int L9 = nearbyDialogMessage;
    public static final int LOOKUP_BY_USERNAME_ENABLED = 651;
    public static final int LOOKUP_BY_USERNAME_TOGGLED = 652;
    public static final int MEDIA_DID_LOAD = mediaDidLoad;
    public static final int MESSAGES_DID_LOAD = messagesDidLoad;
    public static final int MISSED_CALLS_UPDATED = 653;
    public static final int MOMENT_IMAGE_UPDATED = 654;
    public static final int MOMENT_LIST_VISIBILITY = 655;
    public static final int MOMENT_SENT = momentSent;
    public static final int MOMENT_UNREAD_CLEAR = 656;
    public static final int MULTI_DEVICE_UPDATED = 657;
    public static final int NOTIFY_GUIDANCE_STEP_DONE = 658;
    public static final int NOTIFY_GUIDANCE_STEP_REPORTED = 659;
    public static final int NOTIFY_REFRESH_GUIDANCE = 660;
    public static final int NOTIFY_SHOW_GUIDANCE_VIEW = 661;
    public static final int PASSWORD_CHECKED = 662;
    public static final int PASSWORD_PENDING = 663;
    public static final int PASSWORD_STATE_UPDATED = 664;
    public static final int PAY_PASSWORD_SET = NotificationCenter.walletSetPasswordSuccess;
    public static final int PAYMENT_RESULT = 666;
    public static final int PHONE_BOUND = 667;
    public static final int PRIVACY_RULES_UPDATED = privacyRulesUpdated;
    public static final int PROFILE_CHANGED = 668;
    public static final int R = 669;
    public static final int RED_PACKET_HISTORY_ERROR = 670;
    public static final int RED_PACKET_HISTORY_LOADED = redPacketHistoryLoaded;
    public static final int REFRESH_DONE = 671;
    /**
     * Resolves to 579, the same number as walletRequestError.
     */
    public static final int REQUEST_RESULT = NotificationCenter.walletRequestError;
    public static final int SEND_CODE_RESULT = sendCodeResult;
    public static final int SETTINGS_CHANGED = settingsChanged;
    public static final int SHOW_ERROR = 673;
    public static final int SMS_CODE_SENT = 674;
    public static final int SMS_SEND_REPEAT = 675;
    public static final int SMS_SEND_SUCCESS = 676;
    public static final int UPDATE_INTERFACES = updateInterfaces;
    public static final int USER_CONTACT_CHANGED = 677;
    public static final int USER_DATA_RESET = 678;
    public static final int USER_DESELECTED = 679;
    public static final int USER_FULL_INFO_UPDATED = 680;
    public static final int USER_STATE_UPDATED = NotificationCenter.walletUserInfoLoaded;
    public static final int USER_UPDATED = 682;
    public static final int WALLET_BIND_INFO = NotificationCenter.paymentMethodsLoaded;
    public static final int WALLET_CLOSED = 684;
    public static final int WALLET_ERROR = 685;
    public static final int WALLET_STATE = 686;
    public static final int WALLET_STATUS = 687;
    public static final int WALLET_TOAST = NotificationCenter.paymentMethodsFailed;
    /** A chat's search found (or stepped to) a message: classGuid, the MessageObject or null, its index, the count. */
    public static final int chatSearchResultsAvailable = 900;
    /** A dialog's history was cleared on this device: its id. */
    public static final int historyCleared = 901;
    /** A live location share of the account started or ended. */
    public static final int liveLocationsChanged = 902;

    /**
     * Observers implement this interface. The id is the event's number and account is the posting
     * center's account (-1 for the global center). Args is the post's argument array, passed
     * through unchanged, and may be empty.
     */
    public interface NotificationCenterDelegate {
        void didReceivedNotification(int id, int account, Object... args);
    }

    /** Redraws the view, while it is on screen, each time the emoji finish loading. */
    public static void listenEmojiLoading(android.view.View view) {
        // A single lambda instance is created per call. The detach handler must pass this same
        // object, because removeObserver matches the observer it registered.
        NotificationCenterDelegate delegate = (id, account, args) -> view.invalidate();
        // Registration follows the view's window attachment, so a detached view keeps no entry in
        // the global center. The listener reacts only to later attach and detach events, so a view
        // already attached when this runs is registered at its next attach.
        view.addOnAttachStateChangeListener(new android.view.View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(android.view.View v) {
                // Uses the global center, not a per-account one, so an emojiDidLoad post reaches
                // the view only if it is made on getGlobalInstance().
                getGlobalInstance().addObserver(delegate, emojiDidLoad);
            }

            @Override
            public void onViewDetachedFromWindow(android.view.View v) {
                // If this runs during a delivery, the removal is queued and the delivery skips
                // this delegate from then on.
                getGlobalInstance().removeObserver(delegate, emojiDidLoad);
            }
        });
    }

    /**
     * Holds one lazily created center per account index. Its length is
     * UserConfig.MAX_ACCOUNT_COUNT, so getInstance(num) with num outside 0 to MAX_ACCOUNT_COUNT-1
     * throws ArrayIndexOutOfBoundsException.
     */
    private static final NotificationCenter[] Instance = new NotificationCenter[UserConfig.MAX_ACCOUNT_COUNT];
    /**
     * volatile, so the double-checked creation in getGlobalInstance publishes a fully built center
     * to other threads.
     */
    private static volatile NotificationCenter globalInstance;

    /**
     * Maps an event id to its observers in registration order, which is the order of delivery. A
     * list that becomes empty stays in the map.
     */
    private final SparseArray<ArrayList<NotificationCenterDelegate>> observers = new SparseArray<>();
    /**
     * Observers removed during a delivery, keyed by id. The delivery loop skips them at once, and
     * they are taken out of observers when the outermost delivery ends.
     */
    private final SparseArray<ArrayList<NotificationCenterDelegate>> removeAfterBroadcast = new SparseArray<>();
    /**
     * Observers added during a delivery, keyed by id. They take effect only when the outermost
     * delivery ends, so the current delivery never calls them.
     */
    private final SparseArray<ArrayList<NotificationCenterDelegate>> addAfterBroadcast = new SparseArray<>();
    /**
     * Posts held back by an animation, in arrival order, each with its own id and argument array.
     */
    private final ArrayList<DelayedPost> delayedPosts = new ArrayList<>();
    /**
     * The delivery nesting depth. An observer that posts from inside its callback raises it to 2,
     * and pending changes to the observer lists are applied only when it falls back to 0.
     */
    private int broadcasting;
    private boolean animationInProgress;
    /**
     * The ids that may be delivered while an animation is in progress. When null, no id passes and
     * every post waits for the animation to end.
     */
    private int[] allowedNotifications;
    /**
     * Passed as the account argument to each observer. It is the account index for per-account
     * centers and -1 for the global one.
     */
    private final int currentAccount;

    /**
     * Records one post held back during an animation so it can be sent again later with the same
     * id and arguments.
     */
    private static class DelayedPost {
        final int id;
        final Object[] args;

        DelayedPost(int id, Object[] args) {
            this.id = id;
            this.args = args;
        }
    }

    /**
     * Uses whichever account is selected at the moment of the call. A caller that keeps the result
     * keeps that account's center even after the user switches accounts.
     */
    public static NotificationCenter getInstance() {
        return getInstance(UserConfig.selectedAccount);
    }

    /**
     * Creates the center lazily. The second read inside the lock stops two threads that both saw
     * null from creating two centers for one account.
     */
    public static NotificationCenter getInstance(int num) {
        NotificationCenter localInstance = Instance[num];
        if (localInstance == null) {
            synchronized (NotificationCenter.class) {
                localInstance = Instance[num];
                if (localInstance == null) {
                    Instance[num] = localInstance = new NotificationCenter(num);
                }
            }
        }
        return localInstance;
    }

    /**
     * Uses the same double-checked pattern as getInstance(int). The global center gets account -1,
     * so its observers can tell its posts apart from any account's posts.
     */
    public static NotificationCenter getGlobalInstance() {
        NotificationCenter localInstance = globalInstance;
        if (localInstance == null) {
            synchronized (NotificationCenter.class) {
                localInstance = globalInstance;
                if (localInstance == null) {
                    globalInstance = localInstance = new NotificationCenter(-1);
                }
            }
        }
        return localInstance;
    }

    /**
     * Stores the account only. Observers and queues start empty.
     */
    public NotificationCenter(int account) {
        currentAccount = account;
    }

    /**
     * Keeps the array given, not a copy. The ids take effect on the next post, and passing null
     * blocks every id while the animation flag is set.
     */
    public void setAllowedNotificationsDuringAnimation(int[] notifications) {
        allowedNotifications = notifications;
    }

    /**
     * Another name for setAllowedNotificationsDuringAnimation, with identical behavior.
     */
    public void setAllowedNotifications(int[] notifications) {
        setAllowedNotificationsDuringAnimation(notifications);
    }

    /**
     * Setting true only raises the flag. Setting false sends every queued post again, in the order
     * it arrived.
     */
    public void setAnimationInProgress(boolean value) {
        animationInProgress = value;
        if (!animationInProgress && !delayedPosts.isEmpty()) {
            // Copies the queue and clears it before sending again. An observer that raises the
            // flag once more during the resend adds new posts to the empty queue, which the loop
            // is not iterating. Those posts then wait for the next end of animation.
            ArrayList<DelayedPost> posts = new ArrayList<>(delayedPosts);
            delayedPosts.clear();
            for (DelayedPost post : posts) {
                postNotificationName(post.id, post.args);
            }
        }
    }

    /**
     * The inverse form: setAnimationFinished(true) equals setAnimationInProgress(false) and so
     * flushes the queue.
     */
    public void setAnimationFinished(boolean value) {
        setAnimationInProgress(!value);
    }

    /**
     * Another name for postNotificationName, with identical behavior.
     */
    public void post(int id, Object... args) {
        postNotificationName(id, args);
    }

    /**
     * Another name for postNotificationName, with identical behavior.
     */
    public void postNotification(int id, Object... args) {
        postNotificationName(id, args);
    }

    /**
     * Delivers to the current observers of id, in registration order. A post made on the main
     * thread is delivered before this returns. A post from any other thread is delivered later, on
     * the main thread.
     */
    public void postNotificationName(final int id, final Object... args) {
        // Calls itself again on the UI thread and returns, so observer lists and the delivery
        // depth are only touched on the main thread.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            AndroidUtilities.runOnUIThread(() -> postNotificationName(id, args));
            return;
        }
        // While animating, an id missing from the allowed list is queued. For example, with
        // allowed = {98}, a post of 150 waits and a post of 98 goes through. Queued posts are sent
        // again when setAnimationInProgress(false) runs.
        if (animationInProgress && !isAllowed(id)) {
            delayedPosts.add(new DelayedPost(id, args));
            return;
        }
        // Raised before any observer runs, so add and remove calls made from callbacks are queued
        // instead of changing the list being walked.
        broadcasting++;
        ArrayList<NotificationCenterDelegate> objects = observers.get(id);
        if (objects != null && !objects.isEmpty()) {
            // Reads size() on every pass. The list does not grow or shrink here because changes
            // made during delivery are queued.
            for (int a = 0; a < objects.size(); a++) {
                NotificationCenterDelegate obj = objects.get(a);
                // Removal during delivery takes effect at once for the rest of this delivery. For
                // example, if observer A removes observer B, and B comes after A, then B is
                // skipped even though it is still in the list.
                ArrayList<NotificationCenterDelegate> removed = removeAfterBroadcast.get(id);
                if (removed != null && removed.contains(obj)) {
                    continue;
                }
                // An observer may post again from here. The nested call runs the same method with
                // broadcasting at 2, and the queued changes still wait for the outer call.
                obj.didReceivedNotification(id, currentAccount, args);
            }
        }
        // Lowered before the flush so that the removeObserver and addObserver calls below apply
        // directly instead of queuing again.
        broadcasting--;
        if (broadcasting == 0) {
            // Removals run before additions. An observer that removed and then re-added itself
            // during delivery therefore ends up registered once.
            for (int a = 0; a < removeAfterBroadcast.size(); a++) {
                int key = removeAfterBroadcast.keyAt(a);
                for (NotificationCenterDelegate obj : removeAfterBroadcast.get(key)) {
                    removeObserver(obj, key);
                }
            }
            removeAfterBroadcast.clear();
            // addObserver ignores an observer already in the list, so a repeated queued addition
            // registers it only once.
            for (int a = 0; a < addAfterBroadcast.size(); a++) {
                int key = addAfterBroadcast.keyAt(a);
                for (NotificationCenterDelegate obj : addAfterBroadcast.get(key)) {
                    addObserver(obj, key);
                }
            }
            addAfterBroadcast.clear();
        }
    }

    /**
     * Scans the allowed array linearly and returns false when no array is set.
     */
    private boolean isAllowed(int id) {
        if (allowedNotifications != null) {
            for (int allowed : allowedNotifications) {
                if (allowed == id) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Nothing is added twice for the same id. The same observer may still be registered under
     * several ids.
     */
    public void addObserver(NotificationCenterDelegate observer, int id) {
        // During a delivery the addition is queued without a duplicate check. The check happens
        // when the queue is applied.
        if (broadcasting != 0) {
            listFor(addAfterBroadcast, id).add(observer);
            return;
        }
        ArrayList<NotificationCenterDelegate> objects = listFor(observers, id);
        // contains uses equals, so two different lambda instances count as different observers
        // even if their code is the same.
        if (!objects.contains(observer)) {
            objects.add(observer);
        }
    }

    /**
     * Removing an observer that was never added, or one for an id with no list, does nothing.
     */
    public void removeObserver(NotificationCenterDelegate observer, int id) {
        if (broadcasting != 0) {
            listFor(removeAfterBroadcast, id).add(observer);
            return;
        }
        ArrayList<NotificationCenterDelegate> objects = observers.get(id);
        if (objects != null) {
            // ArrayList.remove takes out the first equal entry only. Because addObserver prevents
            // duplicates, that entry is the only one.
            objects.remove(observer);
        }
    }

    /**
     * Drops the whole list for id at once. Unlike addObserver and removeObserver, this is not
     * queued during a delivery.
     */
    public void clearObservers(int id) {
        observers.remove(id);
    }

    /**
     * Returns the list for id in the given map, creating and storing an empty one the first time
     * that id is seen.
     */
    private static ArrayList<NotificationCenterDelegate> listFor(SparseArray<ArrayList<NotificationCenterDelegate>> map, int id) {
        ArrayList<NotificationCenterDelegate> objects = map.get(id);
        if (objects == null) {
            map.put(id, objects = new ArrayList<>());
        }
        return objects;
    }
}
