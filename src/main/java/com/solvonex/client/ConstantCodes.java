/*
 * Holds a flat set of named int constants whose names spell out their own values. They are grouped
 * in runs of consecutive numbers with some gaps, such as 767 to 780, and 8215 to 8237 with 8219 to
 * 8222 skipped. Every field is public static final with a constant initializer, so the compiler
 * copies each value into the classes that read it.
 */
package com.solvonex.client;

/**
 * The class only carries constants, and nothing keeps the runs sorted, so the 6453 to 6554 group
 * comes before 3719 to 3724.
 */
public final class ConstantCodes {
	/**
	 * Because the names restate the values, changing a value without renaming its field puts name
	 * and number out of step. Classes compiled against the old value keep it until they are
	 * rebuilt.
	 */
	public static final int CODE_169 = 169;
	public static final int CODE_767 = 767;
	public static final int CODE_768 = 768;
	public static final int CODE_769 = 769;
	public static final int CODE_770 = 770;
	public static final int CODE_771 = 771;
	public static final int CODE_772 = 772;
	public static final int CODE_773 = 773;
	public static final int CODE_774 = 774;
	public static final int CODE_775 = 775;
	public static final int CODE_776 = 776;
	public static final int CODE_777 = 777;
	public static final int CODE_778 = 778;
	public static final int CODE_779 = 779;
	public static final int CODE_780 = 780;
	public static final int CODE_798 = 798;
	public static final int CODE_799 = 799;
	public static final int CODE_6453 = 6453;
	public static final int CODE_6454 = 6454;
	public static final int CODE_6460 = 6460;
	public static final int CODE_6461 = 6461;
	public static final int CODE_6463 = 6463;
	/**
	 * 6554 stands alone after 6453 to 6463, and that run itself skips 6455 to 6459 and 6462.
	 */
	public static final int CODE_6554 = 6554;
	public static final int CODE_3719 = 3719;
	public static final int CODE_3720 = 3720;
	public static final int CODE_3721 = 3721;
	public static final int CODE_3722 = 3722;
	public static final int CODE_3723 = 3723;
	public static final int CODE_3724 = 3724;
	public static final int CODE_8215 = 8215;
	public static final int CODE_8216 = 8216;
	public static final int CODE_8217 = 8217;
	public static final int CODE_8218 = 8218;
	public static final int CODE_8223 = 8223;
	public static final int CODE_8224 = 8224;
	public static final int CODE_8225 = 8225;
	public static final int CODE_8226 = 8226;
	public static final int CODE_8227 = 8227;
	public static final int CODE_8228 = 8228;
	public static final int CODE_8229 = 8229;
	public static final int CODE_8230 = 8230;
	public static final int CODE_8231 = 8231;
	public static final int CODE_8232 = 8232;
	public static final int CODE_8233 = 8233;
	public static final int CODE_8234 = 8234;
	public static final int CODE_8235 = 8235;
	public static final int CODE_8236 = 8236;
	public static final int CODE_8237 = 8237;
	/**
	 * The run from 900 to 914 has no gaps and is declared last, after the 8000s.
	 */
	public static final int CODE_900 = 900;
	public static final int CODE_901 = 901;
	public static final int CODE_902 = 902;
	public static final int CODE_903 = 903;
	public static final int CODE_904 = 904;
	public static final int CODE_905 = 905;
	public static final int CODE_906 = 906;
	public static final int CODE_907 = 907;
	public static final int CODE_908 = 908;
	public static final int CODE_909 = 909;
	public static final int CODE_910 = 910;
	public static final int CODE_911 = 911;
	public static final int CODE_912 = 912;
	public static final int CODE_913 = 913;
	public static final int CODE_914 = 914;
}
