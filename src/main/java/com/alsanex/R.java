package com.alsanex;

public final class R {

    public static final class color {
        public static final int accent = 2131034137;
        public static final int accent_dark = 2131034138;
        public static final int background_card = 2131034143;
        public static final int background_dark = 2131034144;
        public static final int background_surface = 2131034149;
        public static final int background_surface_light = 2131034150;
        public static final int border = 2131034151;
        public static final int border_light = 2131034152;
        public static final int divider = 2131034209;
        public static final int error = 2131034210;
        public static final int error_light = 2131034213;
        public static final int glass_bg = 2131034216;
        public static final int glass_border = 2131034217;
        public static final int glass_highlight = 2131034218;
        public static final int grade_a = 2131034219;
        public static final int grade_b = 2131034220;
        public static final int grade_c = 2131034221;
        public static final int grade_d = 2131034222;
        public static final int grade_s = 2131034223;
        public static final int info = 2131034226;
        public static final int primary = 2131034749;
        public static final int primary_dark = 2131034750;
        public static final int primary_gradient_end = 2131034753;
        public static final int primary_light = 2131034754;
        public static final int success = 2131034767;
        public static final int success_light = 2131034768;
        public static final int text_hint = 2131034775;
        public static final int text_placeholder = 2131034776;
        public static final int text_primary = 2131034777;
        public static final int text_secondary = 2131034778;
        public static final int ui_bg = 2131034781;
        public static final int ui_border = 2131034782;
        public static final int ui_card = 2131034783;
        public static final int ui_divider = 2131034784;
        public static final int ui_field = 2131034785;
        public static final int ui_field_border = 2131034786;
        public static final int ui_surface = 2131034787;
        public static final int ui_text_hint = 2131034788;
        public static final int ui_text_on_color = 2131034789;
        public static final int ui_text_placeholder = 2131034790;
        public static final int ui_text_primary = 2131034791;
        public static final int ui_text_secondary = 2131034792;
        public static final int warning = 2131034795;

        private color() {
        }
    }

    private R() {
    }

    public static final class drawable {
        public static final int bg_calibration_button = 2131165305;
        public static final int bg_calibration_note = 2131165306;
        public static final int bg_role_selected = 2131165307;
        public static final int bg_role_unselected = 2131165308;
        public static final int btn_primary = 2131165313;
        public static final int btn_primary_rounded = 2131165314;
        public static final int card_bg = 2131165319;
        public static final int circle_btn_tap = 2131165320;
        public static final int circle_start_button = 2131165321;
        public static final int ic_orchestra = 2131165344;
        public static final int progress_green = 2131165417;
        public static final int recording_dot = 2131165418;
        public static final int v2_btn_gray = 2131165422;
        public static final int v2_btn_primary = 2131165423;
        public static final int v2_card_bg = 2131165424;
        public static final int v2_step_btn = 2131165425;

        private drawable() {
        }
    }

    public static final class mipmap {
        public static final int ic_launcher = 2131558400;
        public static final int ic_launcher_round = 2131558401;

        private mipmap() {
        }
    }

    public static final class layout {
        public static final int activity_audio_reference = 2131427356;
        public static final int activity_bar_evaluation_report = 2131427357;
        public static final int activity_bluetooth_connect = 2131427358;
        public static final int activity_countdown = 2131427359;
        public static final int activity_detect = 2131427360;
        public static final int activity_detect_settings = 2131427361;
        public static final int activity_error_analysis = 2131427362;
        public static final int activity_evaluation_report = 2131427363;
        public static final int activity_free_practice = 2131427364;
        public static final int activity_hardware_activate = 2131427365;
        public static final int activity_join_class = 2131427366;
        public static final int activity_login = 2131427367;
        public static final int activity_main = 2131427368;
        public static final int activity_onboarding = 2131427369;
        public static final int activity_password_reset = 2131427370;
        public static final int activity_plan = 2131427371;
        public static final int activity_plan_list = 2131427372;
        public static final int activity_practice = 2131427373;
        public static final int activity_privacy_policy = 2131427374;
        public static final int activity_progress = 2131427375;
        public static final int activity_record = 2131427376;
        public static final int activity_score_detail = 2131427377;
        public static final int activity_score_library = 2131427378;
        public static final int activity_score_selection = 2131427379;
        public static final int activity_self_study = 2131427380;
        public static final int activity_self_test = 2131427381;
        public static final int activity_settings = 2131427382;
        public static final int activity_sing_score = 2131427383;
        public static final int activity_solfege_calibration = 2131427384;
        public static final int activity_subscription = 2131427385;
        public static final int activity_teacher_recording = 2131427386;
        public static final int activity_voice_calibration = 2131427387;
        public static final int activity_welcome = 2131427388;
        public static final int activity_wifi_setup = 2131427389;
        public static final int dialog_mode_picker = 2131427406;
        public static final int dialog_mode_selector = 2131427407;
        public static final int dialog_plan_edit = 2131427408;
        public static final int dialog_plan_setup = 2131427409;
        public static final int item_error_record = 2131427410;
        public static final int item_practice_record = 2131427411;
        public static final int item_record = 2131427412;
        public static final int item_subscription_plan = 2131427413;
        public static final int v2_activity_hub = 2131427475;
        public static final int v2_activity_practice = 2131427476;

        private layout() {
        }
    }

    public static final class string {
        public static final int app_name = 2131755036;
        public static final int app_subtitle = 2131755037;
        public static final int back = 2131755039;
        public static final int bluetooth_connected = 2131755040;
        public static final int bluetooth_connecting = 2131755041;
        public static final int bluetooth_disconnected = 2131755042;
        public static final int bluetooth_scan = 2131755043;
        public static final int bluetooth_scanning = 2131755044;
        public static final int bluetooth_title = 2131755045;
        public static final int cancel = 2131755063;
        public static final int confirm = 2131755071;
        public static final int detect_frequency = 2131755105;
        public static final int detect_mode = 2131755106;
        public static final int detect_mode_instrument = 2131755107;
        public static final int detect_mode_midi = 2131755108;
        public static final int detect_mode_voice = 2131755109;
        public static final int detect_pitch = 2131755110;
        public static final int detect_stability = 2131755111;
        public static final int detect_start = 2131755112;
        public static final int detect_stop = 2131755113;
        public static final int detect_title = 2131755114;
        public static final int detect_volume = 2131755115;
        public static final int error = 2131755118;
        public static final int loading = 2131755130;
        public static final int menu_detect = 2131755165;
        public static final int menu_detect_sub = 2131755166;
        public static final int menu_practice = 2131755167;
        public static final int menu_practice_sub = 2131755168;
        public static final int menu_record = 2131755169;
        public static final int menu_record_sub = 2131755170;
        public static final int menu_settings = 2131755171;
        public static final int menu_settings_sub = 2131755172;
        public static final int practice_pause = 2131755244;
        public static final int practice_pitch = 2131755245;
        public static final int practice_progress = 2131755246;
        public static final int practice_rhythm = 2131755247;
        public static final int practice_start = 2131755248;
        public static final int practice_stop = 2131755249;
        public static final int practice_time = 2131755250;
        public static final int practice_title = 2131755251;
        public static final int practice_total = 2131755252;
        public static final int record_avg_score = 2131755255;
        public static final int record_streak = 2131755256;
        public static final int record_title = 2131755257;
        public static final int record_today = 2131755258;
        public static final int record_total_count = 2131755259;
        public static final int record_total_time = 2131755260;
        public static final int save = 2131755261;
        public static final int settings_achievement = 2131755268;
        public static final int settings_connect = 2131755269;
        public static final int settings_dark = 2131755270;
        public static final int settings_disconnect = 2131755271;
        public static final int settings_hardware = 2131755272;
        public static final int settings_metronome = 2131755273;
        public static final int settings_reminder = 2131755274;
        public static final int settings_title = 2131755275;
        public static final int settings_upload = 2131755276;
        public static final int settings_user = 2131755277;
        public static final int success = 2131755282;

        private string() {
        }
    }

    public static final class xml {
        public static final int file_paths = 2131951616;

        private xml() {
        }
    }

    public static final class id {
        public static final int bottomRow = 2131230815;
        public static final int btnActivate = 2131230820;
        public static final int btnActivateHw = 2131230821;
        public static final int btnBack = 2131230822;
        public static final int btnBack2 = 2131230823;
        public static final int btnBpmDown = 2131230824;
        public static final int btnBpmUp = 2131230825;
        public static final int btnCalibDone = 2131230826;
        public static final int btnCalibStart = 2131230827;
        public static final int btnCancel = 2131230828;
        public static final int btnCancelCountdown = 2131230829;
        public static final int btnDone = 2131230830;
        public static final int btnEditBpmMinus = 2131230831;
        public static final int btnEditBpmPlus = 2131230832;
        public static final int btnEditCancel = 2131230833;
        public static final int btnEditSave = 2131230834;
        public static final int btnEditTimesMinus = 2131230835;
        public static final int btnEditTimesPlus = 2131230836;
        public static final int btnFavorite = 2131230837;
        public static final int btnFreePractice = 2131230838;
        public static final int btnHwBack = 2131230839;
        public static final int btnJoin = 2131230840;
        public static final int btnLogin = 2131230841;
        public static final int btnManualStop = 2131230842;
        public static final int btnNewPlan = 2131230843;
        public static final int btnOnboardingStart = 2131230844;
        public static final int btnPlanBpmMinus1 = 2131230845;
        public static final int btnPlanBpmMinus10 = 2131230846;
        public static final int btnPlanBpmPlus1 = 2131230847;
        public static final int btnPlanBpmPlus10 = 2131230848;
        public static final int btnPlanStart = 2131230849;
        public static final int btnPlanTapTempo = 2131230850;
        public static final int btnPlayPause = 2131230851;
        public static final int btnPolicyBack = 2131230852;
        public static final int btnQuickStart = 2131230853;
        public static final int btnReRecord = 2131230854;
        public static final int btnReadBoxCode = 2131230855;
        public static final int btnRecord = 2131230856;
        public static final int btnRecordDetail = 2131230857;
        public static final int btnRefClear = 2131230858;
        public static final int btnRefSearch = 2131230859;
        public static final int btnRefUpload = 2131230860;
        public static final int btnRegister = 2131230861;
        public static final int btnResetBack = 2131230862;
        public static final int btnResetSubmit = 2131230863;
        public static final int btnReview = 2131230864;
        public static final int btnSave = 2131230865;
        public static final int btnScan = 2131230866;
        public static final int btnScanQr = 2131230867;
        public static final int btnSearch = 2131230868;
        public static final int btnSearchDevice = 2131230869;
        public static final int btnSelectAudio = 2131230870;
        public static final int btnSelectPlan = 2131230871;
        public static final int btnSelfStudy = 2131230872;
        public static final int btnSendCode = 2131230873;
        public static final int btnSendResetCode = 2131230874;
        public static final int btnShare = 2131230875;
        public static final int btnSkip = 2131230876;
        public static final int btnSmartCoach = 2131230877;
        public static final int btnStartBeat = 2131230878;
        public static final int btnStartConfig = 2131230879;
        public static final int btnStartHearing = 2131230880;
        public static final int btnStartPractice = 2131230881;
        public static final int btnStartSinging = 2131230882;
        public static final int btnStartSmartCoach = 2131230883;
        public static final int btnStartWithCountdown = 2131230884;
        public static final int btnStop = 2131230885;
        public static final int btnSubBack = 2131230886;
        public static final int btnTapTempo = 2131230887;
        public static final int btnTimesMinus = 2131230888;
        public static final int btnTimesPlus = 2131230889;
        public static final int btnUpload = 2131230890;
        public static final int cardAudioRef = 2131230895;
        public static final int cardBeatTest = 2131230896;
        public static final int cardCurrentVip = 2131230897;
        public static final int cardErrorRecord = 2131230898;
        public static final int cardHearingTest = 2131230899;
        public static final int cardPlan = 2131230900;
        public static final int cardRecord = 2131230901;
        public static final int cardReward = 2131230902;
        public static final int cardSingingTest = 2131230903;
        public static final int cardStage1 = 2131230904;
        public static final int cardStage2 = 2131230905;
        public static final int cardStage3 = 2131230906;
        public static final int cardStage4 = 2131230907;
        public static final int cardStartPractice = 2131230908;
        public static final int cardSubscription = 2131230909;
        public static final int cardTeacherRecord = 2131230910;
        public static final int cbAgreePrivacy = 2131230912;
        public static final int diagnosisCard = 2131230962;
        public static final int diagnosisList = 2131230963;
        public static final int etBoxCode = 2131230997;
        public static final int etBpm = 2131230998;
        public static final int etCode = 2131230999;
        public static final int etEditBookSource = 2131231000;
        public static final int etEditBpm = 2131231001;
        public static final int etEditSongName = 2131231002;
        public static final int etEmail = 2131231003;
        public static final int etHardwareId = 2131231004;
        public static final int etInviteCode = 2131231005;
        public static final int etPassword = 2131231006;
        public static final int etPlanBpm = 2131231007;
        public static final int etResetCode = 2131231008;
        public static final int etResetConfirm = 2131231009;
        public static final int etResetEmail = 2131231010;
        public static final int etResetPassword = 2131231011;
        public static final int etSearch = 2131231012;
        public static final int etSongName = 2131231013;
        public static final int etUsername = 2131231014;
        public static final int etWifiPassword = 2131231015;
        public static final int heatmapCard = 2131231048;
        public static final int heatmapLegend = 2131231049;
        public static final int layoutActivePlans = 2131231076;
        public static final int layoutAnalyzing = 2131231077;
        public static final int layoutBottomStart = 2131231078;
        public static final int layoutBoxCodeRow = 2131231079;
        public static final int layoutCalibRecording = 2131231080;
        public static final int layoutCodeRow = 2131231081;
        public static final int layoutContainer = 2131231082;
        public static final int layoutCountdown = 2131231083;
        public static final int layoutCountdownSection = 2131231084;
        public static final int layoutDimSummary = 2131231085;
        public static final int layoutErrorList = 2131231086;
        public static final int layoutErrorProblemBars = 2131231087;
        public static final int layoutFilter = 2131231088;
        public static final int layoutFreePractice = 2131231089;
        public static final int layoutHeadphoneTip = 2131231090;
        public static final int layoutHeatmap = 2131231091;
        public static final int layoutHistory = 2131231092;
        public static final int layoutInstrumentTabs = 2131231093;
        public static final int layoutKey = 2131231094;
        public static final int layoutModeTag = 2131231095;
        public static final int layoutMyClasses = 2131231096;
        public static final int layoutNewPlanBar = 2131231097;
        public static final int layoutPlanFeatures = 2131231098;
        public static final int layoutPlans = 2131231099;
        public static final int layoutRecordList = 2131231100;
        public static final int layoutRefActions = 2131231101;
        public static final int layoutRefAudio = 2131231102;
        public static final int layoutRefSelected = 2131231103;
        public static final int layoutResults = 2131231104;
        public static final int layoutRewardBadges = 2131231105;
        public static final int layoutRoleSelector = 2131231106;
        public static final int layoutRoot = 2131231107;
        public static final int layoutScores = 2131231108;
        public static final int layoutStageCards = 2131231109;
        public static final int layoutStats = 2131231110;
        public static final int layoutTempo = 2131231111;
        public static final int layoutTempoResult = 2131231112;
        public static final int layoutTimePicker = 2131231113;
        public static final int layoutTimeSig = 2131231114;
        public static final int layoutTodayPlans = 2131231115;
        public static final int lvDevices = 2131231124;
        public static final int optBasic = 2131231207;
        public static final int optDeep = 2131231208;
        public static final int optSelfStudy = 2131231209;
        public static final int progressAnalyzing = 2131231230;
        public static final int progressBar = 2131231231;
        public static final int progressBpm = 2131231232;
        public static final int progressPitch = 2131231233;
        public static final int progressRhythm = 2131231234;
        public static final int progressStability = 2131231235;
        public static final int progressVolume = 2131231236;
        public static final int reportContent = 2131231242;
        public static final int rowAgree = 2131231250;
        public static final int rvRecords = 2131231252;
        public static final int scoreBpm = 2131231257;
        public static final int scorePitch = 2131231258;
        public static final int scoreRhythm = 2131231259;
        public static final int scoreStability = 2131231260;
        public static final int scoreView = 2131231261;
        public static final int scoreVolume = 2131231262;
        public static final int scrollResults = 2131231267;
        public static final int spKey = 2131231312;
        public static final int spKeySignature = 2131231313;
        public static final int spPlanKeySignature = 2131231314;
        public static final int spPlanTimeSignature = 2131231315;
        public static final int spTimeSig = 2131231316;
        public static final int spTimeSignature = 2131231317;
        public static final int spectrumView = 2131231320;
        public static final int stepParamsContainer = 2131231337;
        public static final int stepReferenceContainer = 2131231338;
        public static final int stepStageContainer = 2131231339;
        public static final int trendChart = 2131231390;
        public static final int tvAnalyzingHint = 2131231392;
        public static final int tvArrowToParams = 2131231393;
        public static final int tvArrowToStart = 2131231394;
        public static final int tvAvgScore = 2131231395;
        public static final int tvBack = 2131231396;
        public static final int tvBeatScore = 2131231397;
        public static final int tvBestScore = 2131231398;
        public static final int tvBestValueBadge = 2131231399;
        public static final int tvBoxCodeHint = 2131231400;
        public static final int tvBpm = 2131231401;
        public static final int tvBpmDisplay = 2131231402;
        public static final int tvBpmWarning = 2131231403;
        public static final int tvCalibProgress = 2131231404;
        public static final int tvCalibPrompt = 2131231405;
        public static final int tvCalibStatus = 2131231406;
        public static final int tvCodeStatus = 2131231407;
        public static final int tvComposer = 2131231408;
        public static final int tvConfigStatus = 2131231409;
        public static final int tvCountdown = 2131231410;
        public static final int tvCountdownHint = 2131231411;
        public static final int tvCountdownNumber = 2131231412;
        public static final int tvCountdownTimeSig = 2131231413;
        public static final int tvCurrentCategory = 2131231414;
        public static final int tvCurrentHint = 2131231415;
        public static final int tvCurrentHw = 2131231416;
        public static final int tvCurrentNote = 2131231417;
        public static final int tvCurrentTime = 2131231418;
        public static final int tvDate = 2131231419;
        public static final int tvDateTime = 2131231420;
        public static final int tvDays = 2131231421;
        public static final int tvDescription = 2131231422;
        public static final int tvDetectedBpm = 2131231423;
        public static final int tvDeviceLimit = 2131231424;
        public static final int tvDeviceList = 2131231425;
        public static final int tvDiagnosisHint = 2131231426;
        public static final int tvDialogSubtitle = 2131231427;
        public static final int tvDialogTitle = 2131231428;
        public static final int tvDifficulty = 2131231429;
        public static final int tvDuration = 2131231430;
        public static final int tvEditScheduleTime = 2131231431;
        public static final int tvEditTimes = 2131231432;
        public static final int tvEmoji = 2131231433;
        public static final int tvEmpty = 2131231434;
        public static final int tvEmptyHint = 2131231435;
        public static final int tvError = 2131231436;
        public static final int tvErrorAvgScore = 2131231437;
        public static final int tvErrorLowCount = 2131231438;
        public static final int tvErrorScoreTitle = 2131231439;
        public static final int tvErrorSuggestion = 2131231440;
        public static final int tvErrorTime = 2131231441;
        public static final int tvErrorTotalCount = 2131231442;
        public static final int tvErrorTotalScore = 2131231443;
        public static final int tvFileName = 2131231444;
        public static final int tvForgotPassword = 2131231445;
        public static final int tvGrade = 2131231446;
        public static final int tvHearingScore = 2131231447;
        public static final int tvHint = 2131231448;
        public static final int tvHwStatus = 2131231449;
        public static final int tvIcon = 2131231450;
        public static final int tvImprovement = 2131231451;
        public static final int tvInstrument = 2131231452;
        public static final int tvJoinError = 2131231453;
        public static final int tvJoinStatus = 2131231454;
        public static final int tvKey = 2131231455;
        public static final int tvLastPractice = 2131231456;
        public static final int tvLastPracticeInfo = 2131231457;
        public static final int tvMicIcon = 2131231458;
        public static final int tvModeLabel = 2131231459;
        public static final int tvMyClassesLabel = 2131231460;
        public static final int tvPageTitle = 2131231461;
        public static final int tvParamsTitle = 2131231462;
        public static final int tvPitchScore = 2131231463;
        public static final int tvPlanBpmDisplay = 2131231464;
        public static final int tvPlanMeta = 2131231465;
        public static final int tvPlanName = 2131231466;
        public static final int tvPlanPeriod = 2131231467;
        public static final int tvPlanPrice = 2131231468;
        public static final int tvPlanSubtitle = 2131231469;
        public static final int tvPlanTitle = 2131231470;
        public static final int tvPolicyContent = 2131231471;
        public static final int tvPopularBadge = 2131231472;
        public static final int tvPracticeCount = 2131231473;
        public static final int tvPracticeDays = 2131231474;
        public static final int tvPrivacyLink = 2131231475;
        public static final int tvProgress = 2131231476;
        public static final int tvRating = 2131231477;
        public static final int tvRecentPractice = 2131231478;
        public static final int tvRecordHint = 2131231479;
        public static final int tvRecordMeta = 2131231480;
        public static final int tvRecordPerfect = 2131231481;
        public static final int tvRecordStatus = 2131231482;
        public static final int tvRecordTimer = 2131231483;
        public static final int tvRecordTitle = 2131231484;
        public static final int tvRecordWarning = 2131231485;
        public static final int tvRefFileName = 2131231486;
        public static final int tvRefStatus = 2131231487;
        public static final int tvReportTitle = 2131231488;
        public static final int tvRequiredStar = 2131231489;
        public static final int tvResetError = 2131231490;
        public static final int tvRewardBadgeCount = 2131231491;
        public static final int tvRewardBadgeIcons = 2131231492;
        public static final int tvRewardMastery = 2131231493;
        public static final int tvRewardStreak = 2131231494;
        public static final int tvRewardTierIcon = 2131231495;
        public static final int tvRewardTierLabel = 2131231496;
        public static final int tvRhythmScore = 2131231497;
        public static final int tvRoleParent = 2131231498;
        public static final int tvRoleStudent = 2131231499;
        public static final int tvRoleTeacher = 2131231500;
        public static final int tvScheduleTime = 2131231501;
        public static final int tvScore = 2131231502;
        public static final int tvScoreSummary = 2131231503;
        public static final int tvSettings = 2131231504;
        public static final int tvSingingScore = 2131231505;
        public static final int tvSkip = 2131231506;
        public static final int tvSongMeta = 2131231507;
        public static final int tvSongTitle = 2131231508;
        public static final int tvStageDescription = 2131231509;
        public static final int tvStatus = 2131231510;
        public static final int tvStepNumber = 2131231511;
        public static final int tvStepNumber3 = 2131231512;
        public static final int tvStreak = 2131231513;
        public static final int tvSubStatus = 2131231514;
        public static final int tvSubscriptionBadge = 2131231515;
        public static final int tvSubscriptionInfo = 2131231516;
        public static final int tvSuggestions = 2131231517;
        public static final int tvTimeSignature = 2131231518;
        public static final int tvTimer = 2131231519;
        public static final int tvTimes = 2131231520;
        public static final int tvTitle = 2131231521;
        public static final int tvToday = 2131231522;
        public static final int tvTodayBeat = 2131231523;
        public static final int tvTodayHearing = 2131231524;
        public static final int tvTodaySinging = 2131231525;
        public static final int tvToggleMode = 2131231526;
        public static final int tvTopTitle = 2131231527;
        public static final int tvTotalCount = 2131231528;
        public static final int tvTotalPracticeCount = 2131231529;
        public static final int tvTotalScore = 2131231530;
        public static final int tvTotalTime = 2131231531;
        public static final int tvUploadStatus = 2131231532;
        public static final int tvUserId = 2131231533;
        public static final int tvUserName = 2131231534;
        public static final int tvWifiName = 2131231535;
        public static final int uploadProgress = 2131231540;
        public static final int v2_btn_demo = 2131231542;
        public static final int v2_btn_photo = 2131231543;
        public static final int v2_btn_practice = 2131231544;
        public static final int v2_btn_record_ref = 2131231545;
        public static final int v2_card_five_steps = 2131231546;
        public static final int v2_card_score_lib = 2131231547;
        public static final int v2_card_self_train = 2131231548;
        public static final int v2_info_text = 2131231549;
        public static final int v2_practice_back = 2131231550;
        public static final int v2_score_webview = 2131231551;
        public static final int v2_step_1 = 2131231552;
        public static final int v2_step_2 = 2131231553;
        public static final int v2_step_3 = 2131231554;
        public static final int v2_step_4 = 2131231555;
        public static final int v2_step_5 = 2131231556;
        public static final int v2_step_text = 2131231557;
        public static final int voiceEnergyBar = 2131231567;
        public static final int dot1 = 2131230972;
        public static final int dot2 = 2131230973;
        public static final int dot3 = 2131230974;
        public static final int dot4 = 2131230975;
        public static final int dot5 = 2131230976;

        private id() {
        }
    }

    public static final class raw {
        public static final int builtin_solfege_model = 2131689472;
        public static final int click = 2131689473;
        public static final int click_weak = 2131689474;

        private raw() {
        }
    }

    public static final class style {
        public static final int BottomSheetDialogTheme = 2131820825;
        public static final int BottomSheetStyle = 2131820826;
        public static final int Theme_Lianban = 2131821085;

        private style() {
        }
    }
}
