/*
 * Holds a flat table of public static int fields whose decimal values each equal the hexadecimal
 * number spelled in the field's name, all sharing the upper half 0x7f0c and spanning 0x7f0c0001
 * (2131492865) to 0x7f0c00ad (2131493037). There are no methods and no instances; callers simply
 * read a field by name. Because every name is distinct and every value matches its name, no two
 * fields hold the same value. The fields are not final, so they are not compile-time constants:
 * they are assigned when the class is initialized, and each caller reads the field's current value
 * at run time instead of having a literal inlined.
 */
package com.dalleria.oms;

/*
 * Resource identifiers used by the library, named after their hexadecimal value.
 */

public final class ResourceIdConstants {

	/**
	 * Private and empty so no instance can be created; every member is reached statically.
	 */
	private ResourceIdConstants() {
	}

	/**
	 * 0x7f0c0062 = 0x7f0c0000 (2131492864) + 0x62 (98) = 2131492962; the same base plus the last
	 * two hex digits of the name yields every value in this class.
	 */
	public static int id7f0c0062 = 2131492962;

	/**
	 * Offset 0xa0 is 160, so 2131492864 + 160 = 2131493024.
	 */
	public static int id7f0c00a0 = 2131493024;

	public static int id7f0c009b = 2131493019;

	public static int id7f0c005f = 2131492959;

	public static int id7f0c0059 = 2131492953;

	public static int id7f0c000d = 2131492877;

	public static int id7f0c0003 = 2131492867;

	public static int id7f0c00a6 = 2131493030;

	public static int id7f0c0049 = 2131492937;

	public static int id7f0c0010 = 2131492880;

	public static int id7f0c002c = 2131492908;

	public static int id7f0c0055 = 2131492949;

	public static int id7f0c0018 = 2131492888;

	public static int id7f0c0099 = 2131493017;

	public static int id7f0c0040 = 2131492928;

	/**
	 * 0x0e is 14, giving 2131492864 + 14 = 2131492878. Fields are not listed in numeric order, so
	 * neighbouring declarations need not hold adjacent values.
	 */
	public static int id7f0c000e = 2131492878;

	public static int id7f0c000c = 2131492876;

	public static int id7f0c0077 = 2131492983;

	public static int id7f0c0026 = 2131492902;

	public static int id7f0c00a4 = 2131493028;

	public static int id7f0c0042 = 2131492930;

	public static int id7f0c009d = 2131493021;

	public static int id7f0c0027 = 2131492903;

	public static int id7f0c0034 = 2131492916;

	public static int id7f0c0098 = 2131493016;

	public static int id7f0c007d = 2131492989;

	public static int id7f0c0009 = 2131492873;

	public static int id7f0c0070 = 2131492976;

	public static int id7f0c0022 = 2131492898;

	public static int id7f0c002b = 2131492907;

	public static int id7f0c0090 = 2131493008;

	public static int id7f0c0044 = 2131492932;

	public static int id7f0c0019 = 2131492889;

	public static int id7f0c00ab = 2131493035;

	public static int id7f0c001b = 2131492891;

	public static int id7f0c0043 = 2131492931;

	public static int id7f0c001a = 2131492890;

	public static int id7f0c0050 = 2131492944;

	public static int id7f0c0017 = 2131492887;

	public static int id7f0c009a = 2131493018;

	/**
	 * The suffix 12 is hexadecimal, meaning 18 rather than twelve, so the value is 2131492864 + 18
	 * = 2131492882.
	 */
	public static int id7f0c0012 = 2131492882;

	public static int id7f0c008a = 2131493002;

	public static int id7f0c008f = 2131493007;

	public static int id7f0c0007 = 2131492871;

	public static int id7f0c003f = 2131492927;

	public static int id7f0c0091 = 2131493009;

	public static int id7f0c005e = 2131492958;

	public static int id7f0c00a5 = 2131493029;

	public static int id7f0c0004 = 2131492868;

	public static int id7f0c004b = 2131492939;

	public static int id7f0c0013 = 2131492883;

	public static int id7f0c0086 = 2131492998;

	public static int id7f0c004e = 2131492942;

	public static int id7f0c005d = 2131492957;

	public static int id7f0c0025 = 2131492901;

	public static int id7f0c0095 = 2131493013;

	public static int id7f0c001c = 2131492892;

	public static int id7f0c0021 = 2131492897;

	public static int id7f0c0020 = 2131492896;

	public static int id7f0c0028 = 2131492904;

	public static int id7f0c002f = 2131492911;

	public static int id7f0c006a = 2131492970;

	public static int id7f0c0094 = 2131493012;

	public static int id7f0c008d = 2131493005;

	public static int id7f0c001e = 2131492894;

	public static int id7f0c0084 = 2131492996;

	public static int id7f0c0045 = 2131492933;

	public static int id7f0c0041 = 2131492929;

	public static int id7f0c00a9 = 2131493033;

	public static int id7f0c00a8 = 2131493032;

	public static int id7f0c0081 = 2131492993;

	/**
	 * 0x0a is 10, giving 2131492874; a suffix with a hex letter maps exactly like one made only of
	 * digits.
	 */
	public static int id7f0c000a = 2131492874;

	public static int id7f0c0031 = 2131492913;

	public static int id7f0c002a = 2131492906;

	public static int id7f0c0088 = 2131493000;

	public static int id7f0c006d = 2131492973;

	public static int id7f0c0054 = 2131492948;

	public static int id7f0c009e = 2131493022;

	public static int id7f0c002e = 2131492910;

	public static int id7f0c0079 = 2131492985;

	public static int id7f0c00a7 = 2131493031;

	public static int id7f0c00a1 = 2131493025;

	public static int id7f0c0014 = 2131492884;

	public static int id7f0c0097 = 2131493015;

	public static int id7f0c0039 = 2131492921;

	public static int id7f0c0080 = 2131492992;

	public static int id7f0c0011 = 2131492881;

	public static int id7f0c0015 = 2131492885;

	public static int id7f0c0047 = 2131492935;

	public static int id7f0c0057 = 2131492951;

	/**
	 * 0x30 is 48, so the value is 2131492912.
	 */
	public static int id7f0c0030 = 2131492912;

	public static int id7f0c000f = 2131492879;

	public static int id7f0c0083 = 2131492995;

	public static int id7f0c003d = 2131492925;

	public static int id7f0c0075 = 2131492981;

	public static int id7f0c0016 = 2131492886;

	public static int id7f0c0024 = 2131492900;

	public static int id7f0c006c = 2131492972;

	public static int id7f0c007a = 2131492986;

	public static int id7f0c0029 = 2131492905;

	public static int id7f0c00ac = 2131493036;

	public static int id7f0c0069 = 2131492969;

	public static int id7f0c0023 = 2131492899;

	public static int id7f0c0082 = 2131492994;

	public static int id7f0c004d = 2131492941;

	public static int id7f0c008c = 2131493004;

	public static int id7f0c0060 = 2131492960;

	public static int id7f0c0092 = 2131493010;

	/**
	 * 0x2d is 45: 2131492864 + 45 = 2131492909.
	 */
	public static int id7f0c002d = 2131492909;

	public static int id7f0c0035 = 2131492917;

	public static int id7f0c0066 = 2131492966;

	public static int id7f0c005c = 2131492956;

	public static int id7f0c006e = 2131492974;

	public static int id7f0c004f = 2131492943;

	public static int id7f0c0046 = 2131492934;

	public static int id7f0c0065 = 2131492965;

	public static int id7f0c0006 = 2131492870;

	public static int id7f0c0072 = 2131492978;

	public static int id7f0c0048 = 2131492936;

	public static int id7f0c007f = 2131492991;

	public static int id7f0c0068 = 2131492968;

	public static int id7f0c0093 = 2131493011;

	public static int id7f0c0051 = 2131492945;

	public static int id7f0c0038 = 2131492920;

	public static int id7f0c0063 = 2131492963;

	public static int id7f0c0096 = 2131493014;

	public static int id7f0c0089 = 2131493001;

	public static int id7f0c001f = 2131492895;

	public static int id7f0c0032 = 2131492914;

	public static int id7f0c00a2 = 2131493026;

	public static int id7f0c000b = 2131492875;

	public static int id7f0c0053 = 2131492947;

	public static int id7f0c0008 = 2131492872;

	public static int id7f0c0005 = 2131492869;

	public static int id7f0c0067 = 2131492967;

	public static int id7f0c0071 = 2131492977;

	/**
	 * Lowest value in the class: 2131492864 + 1 = 2131492865; no field uses offset 0x00.
	 */
	public static int id7f0c0001 = 2131492865;

	public static int id7f0c0058 = 2131492952;

	public static int id7f0c003c = 2131492924;

	public static int id7f0c0087 = 2131492999;

	public static int id7f0c007e = 2131492990;

	public static int id7f0c0056 = 2131492950;

	public static int id7f0c0074 = 2131492980;

	public static int id7f0c001d = 2131492893;

	public static int id7f0c0061 = 2131492961;

	public static int id7f0c009c = 2131493020;

	public static int id7f0c0033 = 2131492915;

	public static int id7f0c008b = 2131493003;

	public static int id7f0c004c = 2131492940;

	public static int id7f0c0037 = 2131492919;

	/**
	 * 0x8e is 142: 2131492864 + 142 = 2131493006.
	 */
	public static int id7f0c008e = 2131493006;

	public static int id7f0c003b = 2131492923;

	public static int id7f0c005b = 2131492955;

	public static int id7f0c0085 = 2131492997;

	public static int id7f0c007b = 2131492987;

	public static int id7f0c004a = 2131492938;

	public static int id7f0c006b = 2131492971;

	public static int id7f0c0078 = 2131492984;

	public static int id7f0c0064 = 2131492964;

	public static int id7f0c007c = 2131492988;

	public static int id7f0c0002 = 2131492866;

	/**
	 * 0xaa is 170, so the value is 2131493034, three below the highest value in the class.
	 */
	public static int id7f0c00aa = 2131493034;

	public static int id7f0c003e = 2131492926;

	public static int id7f0c0036 = 2131492918;

	public static int id7f0c006f = 2131492975;

	/**
	 * Highest value in the class: offset 0xad is 173, giving 2131493037.
	 */
	public static int id7f0c00ad = 2131493037;

	public static int id7f0c0052 = 2131492946;

	public static int id7f0c005a = 2131492954;

	public static int id7f0c00a3 = 2131493027;

	public static int id7f0c0073 = 2131492979;

	public static int id7f0c0076 = 2131492982;

	public static int id7f0c003a = 2131492922;

	/**
	 * 0x9f is 159: 2131492864 + 159 = 2131493023. A new field needs an offset no other field uses,
	 * with the name and the decimal value kept in step so the one-to-one match holds.
	 */
	public static int id7f0c009f = 2131493023;
}
