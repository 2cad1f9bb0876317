/*
 * Holds a flat table of public static int fields whose decimal values each equal the hexadecimal
 * number in the field's name, all sharing the upper half 0x7f09 and spanning 0x7f090001
 * (2131296257) to 0x7f090071 (2131296369). There are no methods or instances, and since names are
 * distinct and values match them, no two fields share a value. The fields are not final, so
 * callers read each one at run time rather than an inlined literal.
 */
package com.dalleria.oms;

/*
 * Style resource identifiers used by the library, named after their hexadecimal value.
 */

public final class ResourceStyleConstants {

	/**
	 * Private and empty so no instance can be created; every member is static.
	 */
	private ResourceStyleConstants() {
	}

	/**
	 * 0x7f09001f = 0x7f090000 (2131296256) + 0x1f (31) = 2131296287; that base plus the low two
	 * hex digits of the name gives every value here.
	 */
	public static int style7f09001f = 2131296287;
	public static int style7f090019 = 2131296281;
	public static int style7f090011 = 2131296273;
	public static int style7f09005e = 2131296350;
	public static int style7f090008 = 2131296264;
	public static int style7f090009 = 2131296265;
	public static int style7f090029 = 2131296297;
	public static int style7f090048 = 2131296328;
	public static int style7f09001e = 2131296286;
	public static int style7f090069 = 2131296361;
	public static int style7f09003c = 2131296316;
	public static int style7f090052 = 2131296338;
	public static int style7f090012 = 2131296274;

	public static int style7f090005 = 2131296261;

	public static int style7f090016 = 2131296278;

	/**
	 * 0x02 is 2, giving 2131296258, the second-lowest value in the class.
	 */
	public static int style7f090002 = 2131296258;

	public static int style7f090014 = 2131296276;

	public static int style7f090003 = 2131296259;
	public static int style7f090035 = 2131296309;
	public static int style7f090030 = 2131296304;
	public static int style7f09000d = 2131296269;
	public static int style7f090066 = 2131296358;
	public static int style7f090044 = 2131296324;
	public static int style7f090063 = 2131296355;
	public static int style7f09002e = 2131296302;
	public static int style7f09003d = 2131296317;
	public static int style7f090024 = 2131296292;

	public static int style7f09005f = 2131296351;

	public static int style7f090015 = 2131296277;

	public static int style7f09003f = 2131296319;

	public static int style7f09005c = 2131296348;

	public static int style7f090028 = 2131296296;

	public static int style7f090032 = 2131296306;

	public static int style7f090031 = 2131296305;
	public static int style7f09004a = 2131296330;

	public static int style7f09000f = 2131296271;

	public static int style7f090051 = 2131296337;

	public static int style7f090025 = 2131296293;

	public static int style7f090059 = 2131296345;
	public static int style7f090040 = 2131296320;
	public static int style7f090050 = 2131296336;
	public static int style7f09004e = 2131296334;
	public static int style7f090049 = 2131296329;

	public static int style7f090058 = 2131296344;

	public static int style7f09006c = 2131296364;

	public static int style7f090022 = 2131296290;

	public static int style7f090017 = 2131296279;
	public static int style7f090057 = 2131296343;
	public static int style7f09006a = 2131296362;
	public static int style7f090068 = 2131296360;
	/**
	 * Lowest value in the class: 2131296256 + 1 = 2131296257; no field uses offset 0x00.
	 */
	public static int style7f090001 = 2131296257;
	public static int style7f09005b = 2131296347;
	public static int style7f09005d = 2131296349;
	public static int style7f09004c = 2131296332;
	public static int style7f09001b = 2131296283;
	public static int style7f09004b = 2131296331;
	public static int style7f090004 = 2131296260;
	public static int style7f09001c = 2131296284;

	public static int style7f09006b = 2131296363;

	public static int style7f09002a = 2131296298;

	public static int style7f090006 = 2131296262;

	public static int style7f090023 = 2131296291;
	public static int style7f090034 = 2131296308;
	public static int style7f09003b = 2131296315;
	public static int style7f090018 = 2131296280;
	public static int style7f09000a = 2131296266;
	public static int style7f090061 = 2131296353;
	public static int style7f090038 = 2131296312;
	public static int style7f090067 = 2131296359;
	public static int style7f090065 = 2131296357;
	/**
	 * 0x6f is 111: 2131296256 + 111 = 2131296367.
	 */
	public static int style7f09006f = 2131296367;
	public static int style7f090045 = 2131296325;
	public static int style7f09002f = 2131296303;
	public static int style7f09002c = 2131296300;
	public static int style7f09003a = 2131296314;
	public static int style7f090056 = 2131296342;
	public static int style7f090046 = 2131296326;
	public static int style7f090013 = 2131296275;
	public static int style7f09004f = 2131296335;
	public static int style7f090041 = 2131296321;

	public static int style7f09001a = 2131296282;

	public static int style7f090053 = 2131296339;

	public static int style7f090010 = 2131296272;

	public static int style7f090039 = 2131296313;

	public static int style7f09001d = 2131296285;

	public static int style7f090064 = 2131296356;
	public static int style7f09002b = 2131296299;
	public static int style7f090007 = 2131296263;
	public static int style7f09000e = 2131296270;
	public static int style7f090033 = 2131296307;
	public static int style7f090036 = 2131296310;
	public static int style7f090026 = 2131296294;
	public static int style7f09006d = 2131296365;
	/**
	 * 0x70 is 112, giving 2131296368, the suffix 70 being hex rather than seventy.
	 */
	public static int style7f090070 = 2131296368;
	public static int style7f090037 = 2131296311;
	public static int style7f09002d = 2131296301;
	/**
	 * Highest value in the class: offset 0x71 is 113, so 2131296256 + 113 = 2131296369.
	 */
	public static int style7f090071 = 2131296369;
	public static int style7f090055 = 2131296341;

	public static int style7f09006e = 2131296366;

	public static int style7f090020 = 2131296288;

	public static int style7f09004d = 2131296333;

	public static int style7f090042 = 2131296322;

	public static int style7f090043 = 2131296323;
	public static int style7f090021 = 2131296289;

	/**
	 * 0x5a is 90: 2131296256 + 90 = 2131296346.
	 */
	public static int style7f09005a = 2131296346;

	public static int style7f090060 = 2131296352;

	public static int style7f090027 = 2131296295;

	public static int style7f090062 = 2131296354;

	public static int style7f090047 = 2131296327;
	public static int style7f090054 = 2131296340;

	public static int style7f09003e = 2131296318;

	public static int style7f09000b = 2131296267;

	/**
	 * 0x0c is 12, giving 2131296268. A new field needs an unused offset, with the name and value
	 * kept in step.
	 */
	public static int style7f09000c = 2131296268;
}
