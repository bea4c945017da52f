package com.taltelio.typemic.keyboard;

public final class R {
    private R() {}

    public static final class drawable {
        private drawable() {}

        public static int typemic_mark=0x7f0801a4;
    }

    public static final class string {
        private string() {}

        public static int typemic_accessibility_description=0x7f120150;
        public static int typemic_float_label=0x7f120151;
        public static int typemic_lost=0x7f120152;
        public static int typemic_mic_busy=0x7f120153;
        public static int typemic_no_field=0x7f120154;
        public static int typemic_no_mic=0x7f120155;
        public static int typemic_nothing_heard=0x7f120156;
        public static int typemic_sign_in=0x7f120157;
        public static int typemic_wall=0x7f120158;
        public static int typemic_wall_until=0x7f120159;
    }

    public static final class xml {
        private xml() {}

        public static int typemic_accessibility=0x7f150008;
    }
}
