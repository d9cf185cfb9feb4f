package com.norvofen.union;

public final class R {
    public static final class layout {
        public static final int norvofen_activity_main=0x7f03001c;
    }
    public static final class id {
    	public static final int login=0x7f0a0091;
        public static final int setCommon=0x7f0a0092;  
        public static final int switchAccount=0x7f0a0093;
        public static final int quit=0x7f0a0094;
        public static final int logout=0x7f0a0095;
        public static final int showToolbar=0x7f0a0096;
        public static final int hideToolbar=0x7f0a0097;
        public static final int pay=0x7f0a0098;
        public static final int extension=0x7f0a009d;
        public static final int getConfig=0x7f0a009e;
    }
    public static final class drawable {
    	public static final int norvofen_demo_logo=0x7f020094;
    	public static final int start_logo=0x7f0200a3;
    }
}
