/*
 * Holds 336 named int values whose initial settings fill the run 2132148225 through 2132148560
 * exactly: the span is 560 − 225 + 1 = 336 values and no two fields share one, so each value picks
 * out a single field. The run does not overlap the values in the attr, color, layout, string and
 * theme classes, so the numbers stay distinct across all of them too. Being static and non-final,
 * every field is loaded when read and may be overwritten by any class.
 */
package com.dalleria.oms;

/**
 * Because no field is final, none is a constant expression: a read goes through the field at
 * runtime instead of being inlined, and none of them can serve as a switch case label or an
 * annotation element value. A plain write to one of them has no volatile or lock, so other threads
 * are not guaranteed to see the new value.
 */
public final class DimenResourceIds {
    /**
     * dimenA sits at position 132 of the run (2132148357 − 2132148225), so the alphabetically
     * first name is not the numerically first value.
     */
    public static int dimenA = 2132148357;
    public static int dimenAa = 2132148433;
    public static int dimenAb = 2132148443;
    public static int dimenAc = 2132148272;
    public static int dimenAd = 2132148487;
    public static int dimenAe = 2132148543;
    public static int dimenAf = 2132148344;
    public static int dimenAg = 2132148479;
    public static int dimenAi = 2132148233;
    public static int dimenAk = 2132148504;
    public static int dimenAm = 2132148383;
    public static int dimenAn = 2132148278;
    public static int dimenAo = 2132148516;
    /**
     * dimenB holds 2132148225, the lowest value in the class, position 0; subtracting that base
     * from any field gives its 0-based position in the run.
     */
    public static int dimenB = 2132148225;
    public static int dimenBa = 2132148534;
    public static int dimenBb = 2132148309;
    public static int dimenBc = 2132148446;
    public static int dimenBd = 2132148522;
    public static int dimenBe = 2132148393;
    public static int dimenBf = 2132148424;
    public static int dimenBg = 2132148389;
    public static int dimenBh = 2132148464;
    public static int dimenBj = 2132148472;
    public static int dimenBl = 2132148435;
    public static int dimenBm = 2132148282;
    public static int dimenBo = 2132148431;
    /**
     * The dimenC group reaches from dimenCc at 2132148237 to dimenCh at 2132148550, so the members
     * of one letter group are scattered across nearly the whole run.
     */
    public static int dimenC = 2132148374;
    public static int dimenCa = 2132148312;
    public static int dimenCb = 2132148308;
    public static int dimenCc = 2132148237;
    public static int dimenCd = 2132148328;
    public static int dimenCe = 2132148478;
    public static int dimenCf = 2132148481;
    public static int dimenCg = 2132148337;
    public static int dimenCh = 2132148550;
    public static int dimenCi = 2132148325;
    public static int dimenCj = 2132148304;
    public static int dimenCk = 2132148414;
    public static int dimenCl = 2132148436;
    public static int dimenCm = 2132148519;
    public static int dimenCn = 2132148270;
    public static int dimenCo = 2132148457;
    public static int dimenD = 2132148378;
    public static int dimenDa = 2132148359;
    public static int dimenDb = 2132148530;
    public static int dimenDc = 2132148428;
    public static int dimenDe = 2132148291;
    public static int dimenDf = 2132148445;
    public static int dimenDh = 2132148305;
    public static int dimenDj = 2132148335;
    public static int dimenDk = 2132148388;
    public static int dimenDl = 2132148268;
    public static int dimenDo = 2132148412;
    public static int dimenE = 2132148316;
    public static int dimenEa = 2132148385;
    public static int dimenEb = 2132148273;
    public static int dimenEc = 2132148248;
    public static int dimenEf = 2132148367;
    public static int dimenEg = 2132148334;
    public static int dimenEh = 2132148442;
    public static int dimenEi = 2132148437;
    public static int dimenEj = 2132148456;
    public static int dimenEk = 2132148500;
    public static int dimenEn = 2132148470;
    public static int dimenEo = 2132148465;
    public static int dimenF = 2132148484;
    public static int dimenFa = 2132148338;
    public static int dimenFb = 2132148321;
    public static int dimenFc = 2132148407;
    public static int dimenFd = 2132148541;
    public static int dimenFg = 2132148244;
    public static int dimenFh = 2132148264;
    public static int dimenFi = 2132148382;
    public static int dimenFj = 2132148513;
    public static int dimenFk = 2132148415;
    public static int dimenFl = 2132148460;
    public static int dimenFm = 2132148370;
    public static int dimenFn = 2132148475;
    /**
     * dimenG holds 2132148227, position 2 (227 − 225); with dimenGd at 2132148230 and dimenGi at
     * 2132148231 it lies among the lowest values, while the same group ends high with dimenGl at
     * 2132148538.
     */
    public static int dimenG = 2132148227;
    public static int dimenGa = 2132148235;
    public static int dimenGb = 2132148271;
    public static int dimenGc = 2132148274;
    public static int dimenGd = 2132148230;
    public static int dimenGe = 2132148347;
    public static int dimenGf = 2132148379;
    public static int dimenGi = 2132148231;
    public static int dimenGj = 2132148425;
    public static int dimenGk = 2132148476;
    public static int dimenGl = 2132148538;
    public static int dimenGm = 2132148310;
    public static int dimenGn = 2132148515;
    public static int dimenH = 2132148517;
    public static int dimenHa = 2132148358;
    public static int dimenHb = 2132148311;
    public static int dimenHc = 2132148498;
    public static int dimenHd = 2132148253;
    public static int dimenHe = 2132148452;
    public static int dimenHg = 2132148239;
    public static int dimenHh = 2132148287;
    public static int dimenHj = 2132148245;
    public static int dimenHk = 2132148496;
    public static int dimenHm = 2132148326;
    public static int dimenHn = 2132148535;
    public static int dimenHo = 2132148354;
    public static int dimenI = 2132148250;
    public static int dimenIa = 2132148361;
    public static int dimenIb = 2132148242;
    public static int dimenIc = 2132148463;
    public static int dimenId = 2132148295;
    public static int dimenIe = 2132148492;
    /**
     * dimenIf holds 2132148226, position 1, one above dimenB even though the two are declared far
     * apart.
     */
    public static int dimenIf = 2132148226;
    public static int dimenIh = 2132148365;
    public static int dimenIk = 2132148549;
    public static int dimenIm = 2132148238;
    public static int dimenIn = 2132148322;
    public static int dimenIo = 2132148280;
    public static int dimenJ = 2132148396;
    public static int dimenJa = 2132148482;
    public static int dimenJb = 2132148493;
    /**
     * dimenJc holds 2132148560, position 335 and the last of the run; dimenJk, declared a few
     * fields later, holds the value just below it, 2132148559.
     */
    public static int dimenJc = 2132148560;
    /**
     * dimenJd, dimenJh and dimenJj hold the consecutive values 2132148416, 2132148417 and
     * 2132148418 even though the two names between them, dimenJe and dimenJi... are not part of
     * that sequence.
     */
    public static int dimenJd = 2132148416;
    public static int dimenJe = 2132148518;
    public static int dimenJh = 2132148417;
    public static int dimenJi = 2132148240;
    public static int dimenJj = 2132148418;
    public static int dimenJk = 2132148559;
    public static int dimenJl = 2132148251;
    public static int dimenJm = 2132148392;
    public static int dimenJn = 2132148447;
    public static int dimenJo = 2132148532;
    public static int dimenK = 2132148495;
    public static int dimenKa = 2132148546;
    public static int dimenKb = 2132148387;
    public static int dimenKc = 2132148411;
    public static int dimenKd = 2132148290;
    public static int dimenKe = 2132148524;
    public static int dimenKf = 2132148421;
    public static int dimenKh = 2132148439;
    public static int dimenKi = 2132148405;
    /**
     * dimenKj, dimenKk and dimenKi take 2132148403, 2132148404 and 2132148405 in that order, so
     * neighbouring values need not follow name order even inside one group.
     */
    public static int dimenKj = 2132148403;
    public static int dimenKk = 2132148404;
    public static int dimenKl = 2132148279;
    public static int dimenKn = 2132148444;
    public static int dimenKo = 2132148386;
    public static int dimenL = 2132148299;
    public static int dimenLa = 2132148400;
    public static int dimenLb = 2132148497;
    public static int dimenLc = 2132148525;
    public static int dimenLd = 2132148360;
    public static int dimenLe = 2132148501;
    public static int dimenLf = 2132148372;
    public static int dimenLg = 2132148300;
    public static int dimenLi = 2132148461;
    public static int dimenLj = 2132148427;
    public static int dimenLk = 2132148553;
    public static int dimenLl = 2132148306;
    public static int dimenLm = 2132148423;
    public static int dimenLn = 2132148394;
    public static int dimenLo = 2132148485;
    public static int dimenM = 2132148261;
    public static int dimenMa = 2132148373;
    public static int dimenMb = 2132148462;
    public static int dimenMc = 2132148294;
    public static int dimenMd = 2132148526;
    public static int dimenMe = 2132148503;
    /**
     * dimenMf holds 2132148229, position 4, the lowest value in the dimenM group, whose highest
     * member, dimenMm, is at 2132148555.
     */
    public static int dimenMf = 2132148229;
    public static int dimenMg = 2132148249;
    public static int dimenMh = 2132148343;
    public static int dimenMi = 2132148453;
    public static int dimenMj = 2132148348;
    public static int dimenMk = 2132148377;
    public static int dimenMl = 2132148506;
    public static int dimenMm = 2132148555;
    public static int dimenMn = 2132148551;
    public static int dimenMo = 2132148451;
    /**
     * dimenN at 2132148547 and dimenNd at 2132148548 are consecutive values, with dimenNa just
     * below at 2132148544.
     */
    public static int dimenN = 2132148547;
    public static int dimenNa = 2132148544;
    public static int dimenNb = 2132148296;
    public static int dimenNc = 2132148340;
    public static int dimenNd = 2132148548;
    public static int dimenNe = 2132148432;
    public static int dimenNf = 2132148469;
    /**
     * dimenNg holds 2132148333 and the following field dimenNh holds 2132148332, one lower, so
     * declaration order can even run against value order for adjacent names.
     */
    public static int dimenNg = 2132148333;
    public static int dimenNh = 2132148332;
    public static int dimenNi = 2132148449;
    public static int dimenNj = 2132148297;
    public static int dimenNk = 2132148511;
    public static int dimenNl = 2132148256;
    public static int dimenNm = 2132148364;
    public static int dimenNn = 2132148483;
    public static int dimenO = 2132148508;
    public static int dimenOa = 2132148391;
    public static int dimenOb = 2132148486;
    public static int dimenOc = 2132148313;
    public static int dimenOd = 2132148371;
    public static int dimenOe = 2132148303;
    public static int dimenOf = 2132148260;
    public static int dimenOg = 2132148320;
    public static int dimenOj = 2132148363;
    public static int dimenOk = 2132148298;
    public static int dimenOl = 2132148390;
    public static int dimenOm = 2132148556;
    public static int dimenOn = 2132148537;
    public static int dimenP = 2132148259;
    public static int dimenPa = 2132148327;
    public static int dimenPb = 2132148241;
    public static int dimenPc = 2132148448;
    public static int dimenPd = 2132148468;
    public static int dimenPe = 2132148401;
    public static int dimenPf = 2132148341;
    public static int dimenPg = 2132148528;
    public static int dimenPh = 2132148330;
    public static int dimenPj = 2132148441;
    public static int dimenPk = 2132148540;
    public static int dimenPl = 2132148455;
    public static int dimenPm = 2132148376;
    public static int dimenQ = 2132148459;
    public static int dimenQa = 2132148531;
    public static int dimenQb = 2132148254;
    public static int dimenQc = 2132148430;
    public static int dimenQd = 2132148339;
    public static int dimenQe = 2132148369;
    public static int dimenQf = 2132148399;
    public static int dimenQg = 2132148346;
    public static int dimenQh = 2132148331;
    public static int dimenQj = 2132148262;
    public static int dimenQk = 2132148243;
    public static int dimenQl = 2132148545;
    public static int dimenQn = 2132148384;
    /**
     * The dimenR group has nine fields, from dimenRm at 2132148236 up to dimenRl at 2132148533.
     */
    public static int dimenR = 2132148521;
    public static int dimenRa = 2132148499;
    public static int dimenRb = 2132148426;
    public static int dimenRc = 2132148269;
    public static int dimenRg = 2132148380;
    public static int dimenRh = 2132148413;
    public static int dimenRk = 2132148480;
    public static int dimenRl = 2132148533;
    public static int dimenRm = 2132148236;
    public static int dimenS = 2132148257;
    /**
     * dimenSa holds 2132148557, position 332, among the five highest values of the run.
     */
    public static int dimenSa = 2132148557;
    public static int dimenSb = 2132148440;
    public static int dimenSc = 2132148510;
    public static int dimenSd = 2132148474;
    public static int dimenSe = 2132148512;
    public static int dimenSf = 2132148473;
    public static int dimenSg = 2132148420;
    public static int dimenSi = 2132148285;
    public static int dimenSj = 2132148232;
    public static int dimenSl = 2132148489;
    public static int dimenSm = 2132148315;
    public static int dimenT = 2132148507;
    public static int dimenTa = 2132148307;
    public static int dimenTb = 2132148263;
    public static int dimenTc = 2132148539;
    public static int dimenTd = 2132148458;
    public static int dimenTf = 2132148336;
    public static int dimenTg = 2132148234;
    public static int dimenTj = 2132148362;
    public static int dimenTk = 2132148509;
    public static int dimenTl = 2132148523;
    public static int dimenTm = 2132148419;
    public static int dimenTn = 2132148536;
    public static int dimenU = 2132148408;
    public static int dimenUa = 2132148429;
    public static int dimenUb = 2132148352;
    public static int dimenUc = 2132148491;
    public static int dimenUe = 2132148398;
    public static int dimenUf = 2132148467;
    public static int dimenUg = 2132148247;
    public static int dimenUi = 2132148558;
    public static int dimenUj = 2132148368;
    public static int dimenUl = 2132148490;
    public static int dimenUm = 2132148381;
    public static int dimenUn = 2132148353;
    public static int dimenV = 2132148324;
    public static int dimenVa = 2132148293;
    public static int dimenVb = 2132148356;
    public static int dimenVc = 2132148529;
    public static int dimenVd = 2132148502;
    public static int dimenVf = 2132148527;
    public static int dimenVj = 2132148246;
    public static int dimenVk = 2132148466;
    public static int dimenVl = 2132148319;
    public static int dimenVm = 2132148397;
    public static int dimenW = 2132148284;
    public static int dimenWa = 2132148255;
    public static int dimenWb = 2132148438;
    public static int dimenWc = 2132148552;
    public static int dimenWd = 2132148292;
    public static int dimenWe = 2132148434;
    public static int dimenWf = 2132148301;
    /**
     * dimenWg holds 2132148410 and the next field dimenWi holds 2132148409, again one lower than
     * its predecessor.
     */
    public static int dimenWg = 2132148410;
    public static int dimenWi = 2132148409;
    public static int dimenWj = 2132148505;
    public static int dimenWk = 2132148471;
    public static int dimenWl = 2132148477;
    public static int dimenWn = 2132148276;
    public static int dimenX = 2132148329;
    public static int dimenXa = 2132148314;
    public static int dimenXb = 2132148454;
    public static int dimenXc = 2132148228;
    public static int dimenXe = 2132148349;
    public static int dimenXf = 2132148395;
    public static int dimenXg = 2132148450;
    public static int dimenXh = 2132148488;
    public static int dimenXi = 2132148302;
    public static int dimenXj = 2132148542;
    public static int dimenXl = 2132148318;
    public static int dimenXm = 2132148342;
    public static int dimenXn = 2132148265;
    public static int dimenY = 2132148252;
    public static int dimenYa = 2132148258;
    public static int dimenYb = 2132148266;
    public static int dimenYc = 2132148514;
    public static int dimenYd = 2132148494;
    public static int dimenYe = 2132148422;
    public static int dimenYf = 2132148351;
    public static int dimenYg = 2132148288;
    public static int dimenYh = 2132148317;
    public static int dimenYk = 2132148355;
    public static int dimenYl = 2132148375;
    public static int dimenYm = 2132148366;
    public static int dimenYn = 2132148520;
    /**
     * dimenZ holds 2132148554, position 329, while the rest of the dimenZ group sits in the lower
     * half of the run, from dimenZh at 2132148267 to dimenZi at 2132148406.
     */
    public static int dimenZ = 2132148554;
    public static int dimenZa = 2132148286;
    public static int dimenZb = 2132148275;
    public static int dimenZc = 2132148345;
    public static int dimenZe = 2132148350;
    public static int dimenZg = 2132148283;
    public static int dimenZh = 2132148267;
    public static int dimenZi = 2132148406;
    public static int dimenZj = 2132148323;
    public static int dimenZk = 2132148281;
    public static int dimenZl = 2132148402;
    public static int dimenZm = 2132148289;
    /**
     * dimenZn, the last declared field, holds 2132148277, position 52: fields are declared
     * alphabetically by name, not by value.
     */
    public static int dimenZn = 2132148277;

    /**
     * The private constructor keeps the class from being instantiated from outside, so it serves
     * only as a holder of static fields.
     */
    private DimenResourceIds() {}
}
