package slots.vegas.casino.uwinjackpot.free;

public final class R {

	private R() {}

	public static final class drawable {
		private drawable() {}
		public static int uwin_icon_background = 0x7F080129;
	}

	public static final class mipmap {
		private mipmap() {}
		public static int uwin_icon = 0x7F0F0000;
		public static int uwin_icon_foreground = 0x7F0F0001;
		public static int uwin_icon_round = 0x7F0F0002;
	}

	public static final class string {
		private string() {}
		public static int app_name = 0x7F120052;
		public static int rewardedad_unit_id = 0x7F1200AF;
		public static int interstitial_ad = 0x7F1200AC;
		public static int deep_link_host = 0x7F1200A0;
		public static int facebook_app_id = 0x7F1200A1;
		public static int fb_login_protocol_scheme = 0x7F1200A5;
		public static int google_api_key = 0x7F1200A8;
		public static int google_app_id = 0x7F1200A9;
		public static int google_storage_bucket = 0x7F1200AB;
		public static int gcm_defaultSenderId = 0x7F1200A7;
		public static int google_crash_reporting_api_key = 0x7F1200AA;
		public static int appsflyer_dev_key = 0x7F120074;
		public static int com_google_firebase_crashlytics_mapping_file_id = 0x7F120075;
		public static int project_id = 0x7F1200AE;
	}

	public static final class xml {
		private xml() {}
		public static int backup_content = 0x7F150001;
		public static int network_security_config = 0x7F150003;
	}
}
