package com.beldelix;

public final class R {
    public static final class attr {
    }
    public static final class drawable {
        public static final int cover=0x7f020000;
        public static final int icon=0x7f020001;
        public static final int page=0x7f020002;
    }
    public static final class id {
        public static final int LinearLayout01=0x7f070011;
        public static final int TableLayout01=0x7f070009;
        public static final int TableRow02=0x7f07000a;
        public static final int btnSearch=0x7f070013;
        public static final int detail=0x7f07000f;
        public static final int flipper=0x7f07000d;
        public static final int help=0x7f070010;
        public static final int lblEnglish=0x7f070007;
        public static final int lblPinyin=0x7f070005;
        public static final int lblSimplified=0x7f070001;
        public static final int lblTraditional=0x7f070003;
        public static final int lstWords=0x7f070014;
        public static final int scrllvwNo1=0x7f070000;
        public static final int scrllvwNo2=0x7f07000b;
        public static final int search=0x7f07000e;
        public static final int txtEnglish=0x7f070008;
        public static final int txtHelp=0x7f07000c;
        public static final int txtPinyin=0x7f070006;
        public static final int txtQuery=0x7f070012;
        public static final int txtSimplified=0x7f070002;
        public static final int txtTraditional=0x7f070004;
        public static final int xcd_about=0x7f070016;
        public static final int xcd_help=0x7f070015;
    }
    public static final class layout {
        public static final int detail=0x7f030000;
        public static final int help=0x7f030001;
        public static final int main=0x7f030002;
        public static final int search=0x7f030003;
    }
    public static final class menu {
        public static final int main_menu=0x7f060000;
    }
    public static final class string {
        public static final int app_name=0x7f040000;
        public static final int btnAbout=0x7f040002;
        public static final int btnBack=0x7f040004;
        public static final int btnHelp=0x7f040001;
        public static final int btnSearch=0x7f040003;
        public static final int dbUnpackText=0x7f040007;
        public static final int dbUnpackTitle=0x7f040006;
        public static final int lblEnglish=0x7f04000c;
        public static final int lblPinyin=0x7f04000b;
        public static final int lblSimplified=0x7f040009;
        public static final int lblTraditional=0x7f04000a;
        public static final int searchNoItems=0x7f040008;
        public static final int txtAbout=0x7f04000e;
        public static final int txtBlank=0x7f040005;
        public static final int txtHelp=0x7f04000d;
    }
    public static final class style {
        public static final int DetailLabel=0x7f050000;
        public static final int enText=0x7f050003;
        public static final int helpText=0x7f050004;
        public static final int pyText=0x7f050002;
        public static final int zhText=0x7f050001;
    }
}
