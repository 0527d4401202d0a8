package com.teldenor.hulaisanguo;

/** Automatically generated file. DO NOT MODIFY */
public final class R {
    public static final class anim {
        public static final int push_right_in=0x7f040000;
        public static final int push_right_out=0x7f040001;
    }
    public static final class attr {
    }
    public static final class drawable {
        public static final int btn_down=0x7f020000;
        public static final int btn_up=0x7f020001;
        public static final int button=0x7f020002;
        public static final int icon=0x7f020003;
        public static final int logo1=0x7f020004;
        public static final int logo2=0x7f020005;
        public static final int main=0x7f020006;
    }
    public static final class id {
        public static final int button1=0x7f080001;
        public static final int button2=0x7f080002;
        public static final int button3=0x7f080003;
        public static final int button4=0x7f080004;
        public static final int button5=0x7f080005;
        public static final int button6=0x7f080006;
        public static final int button7=0x7f080007;
        public static final int button8=0x7f080008;
        public static final int flipper=0x7f080000;
    }
    public static final class layout {
        public static final int main=0x7f030000;
    }
    public static final class raw {
        public static final int bg=0x7f050000;
    }
    public static final class string {
        public static final int app_name=0x7f060001;
        public static final int hello=0x7f060000;
    }
    public static final class style {
        public static final int white_text_shadow=0x7f070000;
    }
}
