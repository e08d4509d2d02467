package net.jalravan.ratingreminder;

public final class R {
    public static final class style {
        public static final int AppBaseTheme=0x7f0a0004;
        public static final int AppTheme=0x7f0a0005;
        public static final int editTextDefault=0x7f0a0029;
    }
    public static final class string {
        public static final int amazon_store_title=0x7f090001;
        public static final int app_name=0x7f090002;
        public static final int google_store_title=0x7f09006c;
        public static final int kurio_store_title=0x7f090070;
        public static final int rating_ask=0x7f09007d;
        public static final int rating_ask_basic_title=0x7f09007e;
        public static final int rating_ask_image_title=0x7f09007f;
        public static final int rating_basic_ok=0x7f090080;
        public static final int rating_image_ok=0x7f090081;
        public static final int rating_later=0x7f090082;
        public static final int rating_no=0x7f090083;
        public static final int rating_store_not_found=0x7f090084;
        public static final int rating_store_selection_title=0x7f090085;
        public static final int yandex_store_title=0x7f09008a;
    }
    public static final class layout {
        public static final int basic_dialog_fragment=0x7f030005;
        public static final int dialog_store_list_item=0x7f030007;
        public static final int image_dialog_fragment=0x7f030010;
    }
    public static final class id {
        public static final int askRatingText=0x7f0c002c;
        public static final int frameLayout1=0x7f0c002b;
        public static final int icon=0x7f0c002d;
        public static final int title=0x7f0c002e;
    }
    public static final class drawable {
        public static final int amazon_store_icon=0x7f020006;
        public static final int google_store_icon=0x7f0200a3;
        public static final int ic_launcher=0x7f0200a6;
        public static final int kurio_store_icon=0x7f0200ab;
        public static final int rating_screenshot=0x7f0200b8;
        public static final int yandex_store_icon=0x7f0200c9;
    }
    public static final class color {
        public static final int bg_text=0x7f060000;
        public static final int shadow=0x7f06000c;
    }
}
