package com.devs.acr;

public final class R {

	public static final class layout {

		public static final int activity_erroe_reporter = 2131492894;
	}

	public static final class drawable {

		public static final int ic_warning_black_36dp = 2131230961;
		public static final int ic_warning_black_48dp = 2131230962;

	}

	public static final class id {

		public static final int ll_layout = 2131362075;
		public static final int tv_cancel = 2131362301;
		public static final int tv_message = 2131362311;
		public static final int tv_report = 2131362321;
		public static final int tv_title = 2131362329;
	}

	public static final class string {

		public static final int app_name = 2131755051;
	}

}
