package jp.co.norvolin.lib;

public final class R {
	private R(){}

	public static final class style {
		private style(){}
		public static final int AppBaseTheme=0x7f0e000c;
		public static final int AppTheme=0x7f0e000d;
		public static final int camp_sty_gray_btn=0x7f0e0185;
		public static final int camp_sty_red_btn=0x7f0e0186;
	}
	public static final class string {
		private string(){}
		public static final int btn_campain_close=0x7f0d0038;
		public static final int btn_campain_later=0x7f0d0039;
		public static final int btn_campain_no=0x7f0d003a;
		public static final int btn_campain_no2=0x7f0d003b;
		public static final int btn_campain_no_more=0x7f0d003c;
		public static final int btn_campain_yes=0x7f0d003d;
		public static final int txt_campaign_comment=0x7f0d0112;
		public static final int txt_campaign_info1=0x7f0d0113;
		public static final int txt_campaign_info2=0x7f0d0114;
		public static final int txt_campaign_info3=0x7f0d0115;
		public static final int txt_disInstall=0x7f0d0116;
	}
	public static final class layout {
		private layout(){}
		public static final int campaign_layout=0x7f0a002b;
		public static final int campaign_multi_app_layout=0x7f0a002c;
		public static final int row_campaign_app=0x7f0a005b;
		public static final int row_campaign_footer=0x7f0a005c;
		public static final int row_campaign_header=0x7f0a005d;
	}
	public static final class id {
		private id(){}
		public static final int appListView=0x7f08002c;
		public static final int appName=0x7f08002d;
		public static final int baseLayout=0x7f08003a;
		public static final int btnCampaignClose=0x7f08003f;
		public static final int btnCampaignLater=0x7f080040;
		public static final int btnCampaignNo=0x7f080042;
		public static final int btnCampaignNoMore=0x7f080043;
		public static final int btnCampaignYes=0x7f080044;
		public static final int btnNGLayout=0x7f080045;
		public static final int btnOKLayout=0x7f080046;
		public static final int buttonLayout=0x7f080049;
		public static final int campAppLayout=0x7f08006f;
		public static final int campaignMessage=0x7f080070;
		public static final int campaignTitle=0x7f080071;
		public static final int checkImage=0x7f080077;
		public static final int logoImage=0x7f080125;
		public static final int rowLayout=0x7f080170;
		public static final int scrollView1=0x7f080177;
		public static final int titleLayout=0x7f0801b6;
		public static final int txt_disInstall=0x7f0801d1;
		public static final int uncheckImage=0x7f0801d2;
	}
	public static final class drawable {
		private drawable(){}
		public static final int btn_red01_down=0x7f070099;
		public static final int btn_red01_up=0x7f07009a;
		public static final int camp_button_gray_shape_normal=0x7f0700bf;
		public static final int camp_button_gray_shape_press=0x7f0700c0;
		public static final int camp_button_gray_style=0x7f0700c1;
		public static final int camp_button_red_style=0x7f0700c2;
		public static final int ic_launcher=0x7f0700d3;
		public static final int icon_installed=0x7f0700e3;
		public static final int icon_uninstalled=0x7f0700e6;
	}
	public static final class color {
		private color(){}
		public static final int black=0x7f050023;
		public static final int font_gray=0x7f05003e;
		public static final int footer=0x7f050041;
		public static final int white=0x7f050083;
	}
}
