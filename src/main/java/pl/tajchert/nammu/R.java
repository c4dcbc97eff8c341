package pl.tajchert.nammu;

public final class R {
    private R() {}

    public static final class attr {
    public static final int font=0x7f0401fb;
    public static final int fontProviderAuthority=0x7f0401fe;
    public static final int fontProviderCerts=0x7f0401ff;
    public static final int fontProviderFetchStrategy=0x7f040200;
    public static final int fontProviderFetchTimeout=0x7f040201;
    public static final int fontProviderPackage=0x7f040202;
    public static final int fontProviderQuery=0x7f040203;
    public static final int fontStyle=0x7f040204;
    public static final int fontWeight=0x7f040206;

    private attr() {}
  }

   public static final class bool {
    public static final int abc_action_bar_embed_tabs=0x7f050000;

    private bool() {}
  }

   public static final class color {
    public static final int notification_action_color_filter=0x7f060126;
    public static final int notification_icon_bg_color=0x7f060127;
    public static final int notification_material_background_media_default_color=0x7f060128;
    public static final int primary_text_default_material_dark=0x7f060147;
    public static final int ripple_material_light=0x7f0602a4;
    public static final int secondary_text_default_material_dark=0x7f0602a5;
    public static final int secondary_text_default_material_light=0x7f0602a6;

    private color() {}
  }

   public static final class dimen {
    public static final int compat_button_inset_horizontal_material=0x7f0700a3;
    public static final int compat_button_inset_vertical_material=0x7f0700a4;
    public static final int compat_button_padding_horizontal_material=0x7f0700a5;
    public static final int compat_button_padding_vertical_material=0x7f0700a6;
    public static final int compat_control_corner_material=0x7f0700a7;
    public static final int notification_action_icon_size=0x7f0701d7;
    public static final int notification_action_text_size=0x7f0701d8;
    public static final int notification_big_circle_margin=0x7f0701d9;
    public static final int notification_content_margin_start=0x7f0701da;
    public static final int notification_large_icon_height=0x7f0701db;
    public static final int notification_large_icon_width=0x7f0701dc;
    public static final int notification_main_column_padding_top=0x7f0701dd;
    public static final int notification_media_narrow_margin=0x7f0701de;
    public static final int notification_right_icon_size=0x7f0701df;
    public static final int notification_right_side_padding_top=0x7f0701e0;
    public static final int notification_small_icon_background_padding=0x7f0701e1;
    public static final int notification_small_icon_size_as_large=0x7f0701e2;
    public static final int notification_subtext_size=0x7f0701e3;
    public static final int notification_top_pad=0x7f0701e4;
    public static final int notification_top_pad_large_text=0x7f0701e5;

    private dimen() {}
  }

   public static final class drawable {
    public static final int notification_action_background=0x7f0801c6;
    public static final int notification_bg=0x7f0801c7;
    public static final int notification_bg_low=0x7f0801c8;
    public static final int notification_bg_low_normal=0x7f0801c9;
    public static final int notification_bg_low_pressed=0x7f0801ca;
    public static final int notification_bg_normal=0x7f0801cb;
    public static final int notification_bg_normal_pressed=0x7f0801cc;
    public static final int notification_icon_background=0x7f0801cd;
    public static final int notification_template_icon_bg=0x7f0801ce;
    public static final int notification_template_icon_low_bg=0x7f0801cf;
    public static final int notification_tile_bg=0x7f0801d0;
    public static final int notify_panel_notification_icon_bg=0x7f0801d4;

    private drawable() {}
  }

   public static final class id {
    public static final int action0=0x7f090032;
    public static final int action_container=0x7f09003c;
    public static final int action_divider=0x7f09003e;
    public static final int action_image=0x7f090041;
    public static final int action_text=0x7f09004b;
    public static final int actions=0x7f090052;
    public static final int async=0x7f090092;
    public static final int blocking=0x7f0900a8;
    public static final int cancel_action=0x7f090146;
    public static final int chronometer=0x7f0901e5;
    public static final int end_padder=0x7f0902c2;
    public static final int forever=0x7f0902f0;
    public static final int icon=0x7f09033a;
    public static final int icon_group=0x7f09033d;
    public static final int info=0x7f090371;
    public static final int italic=0x7f09038c;
    public static final int line1=0x7f09040a;
    public static final int line3=0x7f09040b;
    public static final int media_actions=0x7f09048a;
    public static final int normal=0x7f0904c8;
    public static final int notification_background=0x7f0904cb;
    public static final int notification_main_column=0x7f0904cc;
    public static final int notification_main_column_container=0x7f0904cd;
    public static final int right_icon=0x7f090578;
    public static final int right_side=0x7f090579;
    public static final int status_bar_latest_event_content=0x7f0905d8;
    public static final int text=0x7f0905fa;
    public static final int text2=0x7f0905fc;
    public static final int time=0x7f090668;
    public static final int title=0x7f09066a;

    private id() {}
  }

   public static final class integer {
    public static final int cancel_button_image_alpha=0x7f0a0004;
    public static final int status_bar_notification_info_maxnum=0x7f0a0017;

    private integer() {}
  }

   public static final class layout {
    public static final int notification_action=0x7f0c013f;
    public static final int notification_action_tombstone=0x7f0c0140;
    public static final int notification_media_action=0x7f0c0142;
    public static final int notification_media_cancel_action=0x7f0c0143;
    public static final int notification_template_big_media=0x7f0c0144;
    public static final int notification_template_big_media_custom=0x7f0c0145;
    public static final int notification_template_big_media_narrow=0x7f0c0146;
    public static final int notification_template_big_media_narrow_custom=0x7f0c0147;
    public static final int notification_template_custom_big=0x7f0c0148;
    public static final int notification_template_icon_group=0x7f0c0149;
    public static final int notification_template_lines_media=0x7f0c014a;
    public static final int notification_template_media=0x7f0c014b;
    public static final int notification_template_media_custom=0x7f0c014c;
    public static final int notification_template_part_chronometer=0x7f0c014d;
    public static final int notification_template_part_time=0x7f0c014e;

    private layout() {}
  }

   public static final class string {
    public static final int status_bar_notification_info_overflow=0x7f120516;

    private string() {}
  }

   public static final class style {
    public static final int TextAppearance_Compat_Notification=0x7f1301a6;
    public static final int TextAppearance_Compat_Notification_Info=0x7f1301a7;
    public static final int TextAppearance_Compat_Notification_Info_Media=0x7f1301a8;
    public static final int TextAppearance_Compat_Notification_Line2=0x7f1301a9;
    public static final int TextAppearance_Compat_Notification_Line2_Media=0x7f1301aa;
    public static final int TextAppearance_Compat_Notification_Media=0x7f1301ab;
    public static final int TextAppearance_Compat_Notification_Time=0x7f1301ac;
    public static final int TextAppearance_Compat_Notification_Time_Media=0x7f1301ad;
    public static final int TextAppearance_Compat_Notification_Title=0x7f1301ae;
    public static final int TextAppearance_Compat_Notification_Title_Media=0x7f1301af;
    public static final int Widget_Compat_NotificationActionContainer=0x7f1302a4;
    public static final int Widget_Compat_NotificationActionText=0x7f1302a5;

    private style() {}
  }

   public static final class styleable {
    public static final int[] FontFamily={0x7f0401fe,0x7f0401ff,0x7f040200,0x7f040201,0x7f040202,0x7f040203};
    public static final int FontFamily_fontProviderAuthority=0;
    public static final int FontFamily_fontProviderCerts=1;
    public static final int FontFamily_fontProviderFetchStrategy=2;
    public static final int FontFamily_fontProviderFetchTimeout=3;
    public static final int FontFamily_fontProviderPackage=4;
    public static final int FontFamily_fontProviderQuery=5;
    public static final int[] FontFamilyFont={0x01010532,0x01010533,0x0101053f,0x0101056f,0x01010570,0x7f0401fb,0x7f040204,0x7f040205,0x7f040206,0x7f040459};
    public static final int FontFamilyFont_android_font=0;
    public static final int FontFamilyFont_android_fontStyle=2;
    public static final int FontFamilyFont_android_fontVariationSettings=4;
    public static final int FontFamilyFont_android_fontWeight=1;
    public static final int FontFamilyFont_android_ttcIndex=3;
    public static final int FontFamilyFont_font=5;
    public static final int FontFamilyFont_fontStyle=6;
    public static final int FontFamilyFont_fontVariationSettings=7;
    public static final int FontFamilyFont_fontWeight=8;
    public static final int FontFamilyFont_ttcIndex=9;

    private styleable() {}
  }
}
