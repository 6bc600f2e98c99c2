package com.braroria.mahjongtravel;

// Wrapper for referenced resources.
public final class R
{
    public static final class attr
    {
    }
    public static final class drawable
    {
        public static final int logo = 0x7f020000;
    }
    public static final class layout
    {
    	/**
		 * Value declaration for <layout>main</layout>
		 *
		 */
        public static final int main = 0x7f040000;
    }
    public static final class mipmap
    {
    	/**
		 * Value declaration for <mipmap>ic_launcher</mipmap>
		 *
		 */
        public static final int ic_launcher = 0x7f030000;
    }
    public static final class string
    {
    	/**
		 * Value declaration for: <string>app_name</string>
		 *
		 */
        public static final int app_name = 0x7f050002;
    	/**
		 * Value declaration for: <string>appId</string>
		 *
		 */
        public static final int appId = 0x7f050000;
    	/**
		 * Value declaration for: <string>appSignature</string>
		 *
		 */
        public static final int appSignature = 0x7f050001;
    }
}
