package notification.privacy.com.privacynotification;

public final class R {
    public static final class anim {
        public static final int popup_hide=0x7f05000a;
        public static final int popup_hide2=0x7f05000b;
    }
    public static final class id {
        public static final int buttondismiss=0x7f0e0082;
        public static final int textView=0x7f0e0080;
        public static final int textView_privacy=0x7f0e0081;
    }
    public static final class layout {
        public static final int notification_message=0x7f04002f;
    }
    public static final class mipmap {
        public static final int ic_launcher=0x7f030000;
    }
    public static final class string {
        public static final int care_privacy=0x7f080057;
        public static final int care_privacy_read_more=0x7f080058;
        public static final int dismiss=0x7f080061;
    }
    public static final class style {
        public static final int Animation=0x7f0a007d;
        public static final int Animation2=0x7f0a0080;
    }

}
