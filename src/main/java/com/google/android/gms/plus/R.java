package com.google.android.gms.plus;

public final class R {

    private R() {
    }

    public static final class drawable {
        private drawable() {
        }

        public static int ic_plusone_medium_off_client = 0x7f0705f1;
        public static int ic_plusone_small_off_client = 0x7f0705f2;
        public static int ic_plusone_standard_off_client = 0x7f0705f3;
        public static int ic_plusone_tall_off_client = 0x7f0705f4;
    }
}
