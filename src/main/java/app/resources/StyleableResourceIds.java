/*
 * Holds fixed integer constants and integer arrays for other code to read by name. The class has
 * no methods, so nothing here runs except building the arrays when the class is initialized. The
 * scalar fields are compile-time constants, which Java copies into each caller's compiled code, so
 * a changed value only takes effect once dependent code is rebuilt. The arrays are built once at
 * class initialization and shared by every reader. final fixes each array reference but not its
 * elements. Every array lists its values in ascending order.
 */
package app.resources;

/**
 * Declared final, so it cannot be subclassed; all of its members are static and are read through
 * the class name.
 */
public final class StyleableResourceIds {
    /**
     * Each lettered group pairs a base name with suffixes 0 to 4, and some groups lack some
     * suffixes. Values are not unique: attrIdA and attrIdW are both 12, and attrIdA0 and attrIdA3
     * are both 0. A value therefore cannot be mapped back to a single name.
     */
    public static final int attrIdA = 12;
    public static final int attrIdA0 = 0;
    public static final int attrIdA1 = 4;
    public static final int attrIdA2 = 2;
    public static final int attrIdA3 = 0;
    /**
     * The suffix-4 values rise by one per group from 52 here to 56 at attrIdE4, then jump to 59 at
     * attrIdF4 and reach 66 at attrIdM4.
     */
    public static final int attrIdA4 = 52;

    public static final int attrIdB = 13;
    public static final int attrIdB0 = 1;
    public static final int attrIdB1 = 5;
    public static final int attrIdB3 = 1;
    public static final int attrIdB4 = 53;

    public static final int attrIdC = 14;
    public static final int attrIdC0 = 2;
    public static final int attrIdC1 = 6;
    public static final int attrIdC2 = 0;
    public static final int attrIdC3 = 2;
    public static final int attrIdC4 = 54;

    public static final int attrIdD = 15;
    public static final int attrIdD0 = 3;
    public static final int attrIdD1 = 7;
    public static final int attrIdD2 = 1;
    public static final int attrIdD3 = 3;
    public static final int attrIdD4 = 55;

    public static final int attrIdE = 16;
    public static final int attrIdE0 = 4;
    public static final int attrIdE1 = 8;
    public static final int attrIdE2 = 2;
    public static final int attrIdE3 = 4;
    public static final int attrIdE4 = 56;

    public static final int attrIdF = 17;
    public static final int attrIdF0 = 5;
    public static final int attrIdF1 = 9;
    public static final int attrIdF3 = 5;
    public static final int attrIdF4 = 59;

    public static final int attrIdG = 18;
    public static final int attrIdG0 = 6;
    public static final int attrIdG1 = 10;
    public static final int attrIdG2 = 0;
    public static final int attrIdG3 = 6;
    public static final int attrIdG4 = 60;

    public static final int attrIdH = 19;
    public static final int attrIdH1 = 11;
    public static final int attrIdH2 = 1;
    public static final int attrIdH3 = 7;
    public static final int attrIdH4 = 61;

    public static final int attrIdI = 20;
    public static final int attrIdI0 = 0;
    public static final int attrIdI1 = 12;
    public static final int attrIdI2 = 2;
    public static final int attrIdI3 = 8;
    public static final int attrIdI4 = 62;

    public static final int attrIdJ0 = 1;
    public static final int attrIdJ1 = 13;
    public static final int attrIdJ2 = 3;
    public static final int attrIdJ3 = 9;
    public static final int attrIdJ4 = 63;

    /**
     * Base values restart at 0 with attrIdK and rise by one per group to 15 at attrIdZ, while
     * attrIdA through attrIdI run from 12 to 20. That overlap is why attrIdW and attrIdA are both
     * 12.
     */
    public static final int attrIdK = 0;
    public static final int attrIdK1 = 14;
    public static final int attrIdK2 = 4;
    public static final int attrIdK3 = 10;
    public static final int attrIdK4 = 64;

    public static final int attrIdL = 1;
    public static final int attrIdL0 = 0;
    public static final int attrIdL1 = 15;
    public static final int attrIdL3 = 11;
    public static final int attrIdL4 = 65;

    public static final int attrIdM = 2;
    public static final int attrIdM0 = 1;
    public static final int attrIdM1 = 16;
    public static final int attrIdM2 = 0;
    public static final int attrIdM3 = 12;
    public static final int attrIdM4 = 66;

    public static final int attrIdN = 3;
    public static final int attrIdN0 = 2;
    /**
     * The suffix-1 sequence that runs from 4 at attrIdA1 to 16 at attrIdM1 jumps to 19 here and 20
     * at attrIdO1.
     */
    public static final int attrIdN1 = 19;
    public static final int attrIdN3 = 13;

    public static final int attrIdO = 4;
    public static final int attrIdO1 = 20;
    public static final int attrIdO2 = 0;
    public static final int attrIdO3 = 14;
    /**
     * The suffix-4 values start again at 0 here and continue as 1 and 2 in the next two groups,
     * unlike the 52 to 66 run above.
     */
    public static final int attrIdO4 = 0;

    public static final int attrIdP = 5;
    public static final int attrIdP0 = 0;
    public static final int attrIdP3 = 15;
    public static final int attrIdP4 = 1;

    public static final int attrIdQ = 6;
    public static final int attrIdQ0 = 1;
    public static final int attrIdQ1 = 0;
    public static final int attrIdQ2 = 0;
    public static final int attrIdQ3 = 16;
    public static final int attrIdQ4 = 2;

    public static final int attrIdR = 7;
    public static final int attrIdR1 = 1;
    public static final int attrIdR2 = 1;
    public static final int attrIdR3 = 17;

    public static final int attrIdS = 8;
    public static final int attrIdS0 = 0;
    public static final int attrIdS1 = 2;
    public static final int attrIdS2 = 2;
    public static final int attrIdS3 = 18;

    public static final int attrIdT = 9;
    public static final int attrIdT0 = 1;
    public static final int attrIdT2 = 3;
    public static final int attrIdT3 = 19;

    public static final int attrIdU = 10;
    public static final int attrIdU0 = 2;
    public static final int attrIdU1 = 1;
    public static final int attrIdU2 = 4;
    public static final int attrIdU3 = 20;

    public static final int attrIdV = 11;
    public static final int attrIdV0 = 3;
    public static final int attrIdV1 = 2;
    public static final int attrIdV2 = 5;
    public static final int attrIdV3 = 21;

    public static final int attrIdW = 12;
    public static final int attrIdW0 = 4;
    public static final int attrIdW1 = 3;
    public static final int attrIdW2 = 6;
    public static final int attrIdW3 = 22;

    public static final int attrIdX = 13;
    public static final int attrIdX0 = 5;
    public static final int attrIdX1 = 4;
    public static final int attrIdX2 = 7;
    public static final int attrIdX3 = 23;

    public static final int attrIdY = 14;
    public static final int attrIdY0 = 6;
    public static final int attrIdY1 = 6;
    public static final int attrIdY2 = 8;
    public static final int attrIdY3 = 24;

    public static final int attrIdZ = 15;
    public static final int attrIdZ0 = 7;
    public static final int attrIdZ1 = 7;
    public static final int attrIdZ2 = 9;
    public static final int attrIdZ3 = 25;

    /**
     * The lowercase groups carry on two sequences. Suffix 0 runs from 16 here to 41 at
     * attrIdLowerY0, skipping 38 between attrIdLowerV0 and attrIdLowerW0. Suffix 4 runs from 26
     * here to 51 at attrIdLowerZ4, one below attrIdA4 at 52.
     */
    public static final int attrIdLowerA0 = 16;
    public static final int attrIdLowerA1 = 8;
    public static final int attrIdLowerA2 = 8;
    public static final int attrIdLowerA4 = 26;

    public static final int attrIdLowerB = 0;
    public static final int attrIdLowerB0 = 17;
    public static final int attrIdLowerB1 = 9;
    public static final int attrIdLowerB2 = 9;
    public static final int attrIdLowerB3 = 0;
    public static final int attrIdLowerB4 = 27;

    public static final int attrIdLowerC = 1;
    public static final int attrIdLowerC0 = 18;
    public static final int attrIdLowerC1 = 10;
    public static final int attrIdLowerC3 = 1;
    public static final int attrIdLowerC4 = 28;

    public static final int attrIdLowerD = 2;
    public static final int attrIdLowerD0 = 19;
    public static final int attrIdLowerD1 = 11;
    public static final int attrIdLowerD2 = 0;
    public static final int attrIdLowerD3 = 2;
    public static final int attrIdLowerD4 = 29;

    public static final int attrIdLowerE = 3;
    public static final int attrIdLowerE0 = 20;
    public static final int attrIdLowerE1 = 12;
    public static final int attrIdLowerE2 = 1;
    public static final int attrIdLowerE3 = 3;
    public static final int attrIdLowerE4 = 30;

    public static final int attrIdLowerF = 4;
    public static final int attrIdLowerF0 = 21;
    public static final int attrIdLowerF1 = 15;
    public static final int attrIdLowerF2 = 2;
    public static final int attrIdLowerF3 = 4;
    public static final int attrIdLowerF4 = 31;

    public static final int attrIdLowerG = 5;
    public static final int attrIdLowerG0 = 22;
    public static final int attrIdLowerG1 = 16;
    public static final int attrIdLowerG2 = 3;
    public static final int attrIdLowerG3 = 5;
    public static final int attrIdLowerG4 = 32;

    public static final int attrIdLowerH = 6;
    public static final int attrIdLowerH0 = 23;
    public static final int attrIdLowerH2 = 4;
    public static final int attrIdLowerH3 = 6;
    public static final int attrIdLowerH4 = 33;

    public static final int attrIdLowerI = 7;
    public static final int attrIdLowerI0 = 24;
    public static final int attrIdLowerI1 = 0;
    public static final int attrIdLowerI2 = 5;
    public static final int attrIdLowerI3 = 7;
    public static final int attrIdLowerI4 = 34;

    public static final int attrIdLowerJ0 = 25;
    public static final int attrIdLowerJ2 = 6;
    public static final int attrIdLowerJ4 = 35;

    public static final int attrIdLowerK = 0;
    public static final int attrIdLowerK0 = 26;
    public static final int attrIdLowerK1 = 0;
    public static final int attrIdLowerK2 = 7;
    public static final int attrIdLowerK3 = 0;
    public static final int attrIdLowerK4 = 36;

    public static final int attrIdLowerL = 1;
    public static final int attrIdLowerL0 = 27;
    public static final int attrIdLowerL1 = 1;
    public static final int attrIdLowerL2 = 8;
    public static final int attrIdLowerL3 = 1;
    public static final int attrIdLowerL4 = 37;

    public static final int attrIdLowerM = 2;
    public static final int attrIdLowerM0 = 28;
    public static final int attrIdLowerM2 = 9;
    public static final int attrIdLowerM3 = 2;
    public static final int attrIdLowerM4 = 38;

    public static final int attrIdLowerN0 = 29;
    public static final int attrIdLowerN1 = 0;
    public static final int attrIdLowerN3 = 3;
    public static final int attrIdLowerN4 = 39;

    public static final int attrIdLowerO = 0;
    public static final int attrIdLowerO0 = 30;
    public static final int attrIdLowerO1 = 1;
    public static final int attrIdLowerO2 = 0;
    public static final int attrIdLowerO3 = 4;
    public static final int attrIdLowerO4 = 40;

    public static final int attrIdLowerP = 1;
    public static final int attrIdLowerP0 = 31;
    public static final int attrIdLowerP1 = 2;
    public static final int attrIdLowerP2 = 1;
    public static final int attrIdLowerP3 = 5;
    public static final int attrIdLowerP4 = 41;

    public static final int attrIdLowerQ = 2;
    public static final int attrIdLowerQ0 = 32;
    public static final int attrIdLowerQ2 = 2;
    public static final int attrIdLowerQ3 = 6;
    public static final int attrIdLowerQ4 = 42;

    public static final int attrIdLowerR = 3;
    public static final int attrIdLowerR0 = 33;
    public static final int attrIdLowerR1 = 0;
    public static final int attrIdLowerR3 = 7;
    public static final int attrIdLowerR4 = 43;

    public static final int attrIdLowerS = 4;
    public static final int attrIdLowerS0 = 34;
    public static final int attrIdLowerS1 = 1;
    public static final int attrIdLowerS2 = 0;
    public static final int attrIdLowerS3 = 8;
    public static final int attrIdLowerS4 = 44;

    public static final int attrIdLowerT = 5;
    public static final int attrIdLowerT0 = 35;
    public static final int attrIdLowerT1 = 2;
    public static final int attrIdLowerT2 = 1;
    public static final int attrIdLowerT3 = 9;
    public static final int attrIdLowerT4 = 45;

    public static final int attrIdLowerU = 6;
    public static final int attrIdLowerU0 = 36;
    public static final int attrIdLowerU1 = 3;
    public static final int attrIdLowerU3 = 10;
    public static final int attrIdLowerU4 = 46;

    public static final int attrIdLowerV = 7;
    public static final int attrIdLowerV0 = 37;
    public static final int attrIdLowerV2 = 0;
    public static final int attrIdLowerV3 = 12;
    public static final int attrIdLowerV4 = 47;

    public static final int attrIdLowerW = 8;
    public static final int attrIdLowerW0 = 39;
    public static final int attrIdLowerW1 = 0;
    public static final int attrIdLowerW2 = 1;
    public static final int attrIdLowerW3 = 14;
    public static final int attrIdLowerW4 = 48;

    public static final int attrIdLowerX = 9;
    public static final int attrIdLowerX0 = 40;
    public static final int attrIdLowerX1 = 1;
    public static final int attrIdLowerX4 = 49;

    public static final int attrIdLowerY = 10;
    public static final int attrIdLowerY0 = 41;
    public static final int attrIdLowerY1 = 2;
    public static final int attrIdLowerY2 = 0;
    public static final int attrIdLowerY3 = 0;
    public static final int attrIdLowerY4 = 50;

    public static final int attrIdLowerZ = 11;
    public static final int attrIdLowerZ1 = 3;
    public static final int attrIdLowerZ2 = 1;
    public static final int attrIdLowerZ4 = 51;

    // Attribute arrays
    public static final int[] attrArrayA = new int[]{
            16842964,
            16843919,
            16844096,
            2130903427,
            2130903456,
            2130903705,
            2130903706,
            2130904033
    };

    /**
     * Three consecutive values. This is the only array whose source ends with a trailing comma,
     * which Java accepts in an array initializer without adding an element.
     */
    public static final int[] attrArrayJ = new int[] {
            2130903701,
            2130903702,
            2130903703,
    };

    /**
     * 22 entries, indexes 0 to 21: three smaller values, then nineteen larger ones. Its last two
     * values, 2130903975 and 2130903978, also appear in attrArrayUpperJ, attrArrayR0, attrArrayV1,
     * attrArrayU2 and attrArrayZ3. Each array holds its own copy of the literals, so editing them
     * here leaves the others unchanged.
     */
    public static final int[] attrArrayN = new int[] {
            16843039,
            16843040,
            16843840,
            2130903122,
            2130903136,
            2130903137,
            2130903138,
            2130903139,
            2130903140,
            2130903142,
            2130903143,
            2130903144,
            2130903534,
            2130903731,
            2130903732,
            2130903733,
            2130903870,
            2130903872,
            2130903873,
            2130903876,
            2130903975,
            2130903978
    };

    /**
     * 42 entries, indexes 0 to 41: seven smaller values, then 35 larger ones, in ascending order
     * like every array in this class.
     */
    public static final int[] attrArrayUpperJ = new int[] {
            16842804,
            16842901,
            16842904,
            16842923,
            16843039,
            16843087,
            16843237,
            2130903208,
            2130903209,
            2130903213,
            2130903214,
            2130903216,
            2130903217,
            2130903218,
            2130903220,
            2130903221,
            2130903222,
            2130903223,
            2130903224,
            2130903225,
            2130903226,
            2130903231,
            2130903232,
            2130903233,
            2130903235,
            2130903251,
            2130903252,
            2130903253,
            2130903254,
            2130903255,
            2130903256,
            2130903257,
            2130903443,
            2130903547,
            2130903560,
            2130903565,
            2130903950,
            2130903975,
            2130903978,
            2130903986,
            2130904142,
            2130904157
    };

    /**
     * Seven entries. 2130903972 and 2130903997 also appear in attrArrayP1.
     */
    public static final int[] attrArrayZ0 = new int[] {
            2130903207,
            2130903227,
            2130903228,
            2130903229,
            2130903972,
            2130903995,
            2130903997
    };

    public static final int[] attrArrayH0 = new int[] {
            2130903247,
            2130903250
    };

    /**
     * Three entries. Its middle value, 2130903762, is also the only element of attrArrayL2.
     */
    public static final int[] attrArrayK0 = new int[] {
            2130903248,
            2130903762,
            2130903973
    };

    /**
     * Two entries. Its first value, 2130903134, alone makes up attrArrayH1.
     */
    public static final int[] attrArrayO0 = new int[] {
            2130903134,
            2130903135
    };

    /**
     * 17 entries, indexes 0 to 16. It shares 2130903122, 2130903123 and 2130903427 with both
     * attrArrayA3 and attrArrayV1.
     */
    public static final int[] attrArrayR0 = new int[] {
            16842766,
            2130903122,
            2130903123,
            2130903148,
            2130903427,
            2130903443,
            2130903478,
            2130903479,
            2130903547,
            2130903558,
            2130903776,
            2130903924,
            2130903950,
            2130903975,
            2130903978,
            2130903986,
            2130904238
    };

    public static final int[] attrArrayH1 = new int[] {
            2130903134
    };

    public static final int[] attrArrayJ1 = new int[] {
            2130903613,
            2130903709
    };

    /**
     * Three entries: two smaller values, then one larger value.
     */
    public static final int[] attrArrayM1 = new int[] {
            16843017,
            16843264,
            2130903530
    };

    /**
     * Four entries: two smaller values, then two consecutive larger ones.
     */
    public static final int[] attrArrayQ1 = new int[] {
            16843296,
            16843916,
            2130903992,
            2130903993
    };

    /**
     * 21 entries, indexes 0 to 20. Indexes 1 to 4 hold 16843191 to 16843194, the same four values
     * that open attrArrayC2.
     */
    public static final int[] attrArrayV1 = new int[] {
            16842964,
            16843191,
            16843192,
            16843193,
            16843194,
            16843237,
            2130903122,
            2130903123,
            2130903343,
            2130903427,
            2130903559,
            2130903561,
            2130903562,
            2130903563,
            2130903566,
            2130903567,
            2130903950,
            2130903975,
            2130903978,
            2130904035,
            2130904036
    };

    public static final int[] attrArrayP1 = new int[] {
            2130903206,
            2130903972,
            2130903997
    };

    /**
     * Ten entries. The last three run consecutively from 2130904269 to 2130904271. That last value
     * is the largest literal in the class and still below Integer.MAX_VALUE, 2147483647, so every
     * literal here fits an int.
     */
    public static final int[] attrArrayT1 = new int[] {
            16843277,
            2130903370,
            2130903371,
            2130903372,
            2130903373,
            2130903854,
            2130903935,
            2130904269,
            2130904270,
            2130904271
    };

    /**
     * Ten entries: four consecutive smaller values at indexes 0 to 3, then six larger ones.
     */
    public static final int[] attrArrayC2 = new int[] {
            16843191,
            16843192,
            16843193,
            16843194,
            2130903594,
            2130903606,
            2130903607,
            2130903614,
            2130903615,
            2130903619
    };

    /**
     * Three entries. attrArrayR2 holds the same values without the middle 2130903199.
     */
    public static final int[] attrArrayN2 = new int[] {
            2130903179,
            2130903199,
            2130904239
    };

    /**
     * Index 1 here is 2130904239, not 2130903199 as in attrArrayN2, so the same index reads a
     * different value in the two arrays.
     */
    public static final int[] attrArrayR2 = new int[] {
            2130903179,
            2130904239
    };

    public static final int[] attrArrayU2 = new int[] {
            2130903975,
            2130903978
    };

    /**
     * Three entries. attrArrayB2 differs only at index 0, with 16842804 in place of 16843958, and
     * shares 16844159 and 2130903708.
     */
    public static final int[] attrArrayX2 = new int[] {
            16843958,
            16844159,
            2130903708
    };

    public static final int[] attrArrayB2 = new int[] {
            16842804,
            16844159,
            2130903708
    };

    public static final int[] attrArrayF2 = new int[] {
            2130903727,
            2130903729,
            2130903847,
            2130904044,
            2130904188
    };

    public static final int[] attrArrayL2 = new int[] {
            2130903762
    };

    /**
     * The b suffix keeps this one-element array apart from attrArrayN2; the two share no values.
     */
    public static final int[] attrArrayN2b = new int[] {
            2130903141
    };

    /**
     * Ten entries covering 2130903338 to 2130903348 with 2130903343 absent. That value appears in
     * attrArrayV1 instead.
     */
    public static final int[] attrArrayP2 = new int[] {
            2130903338,
            2130903339,
            2130903340,
            2130903341,
            2130903342,
            2130903344,
            2130903345,
            2130903346,
            2130903347,
            2130903348
    };

    /**
     * Eight entries. 16843039 at index 0 also appears in attrArrayN, attrArrayUpperJ and
     * attrArrayZ3.
     */
    public static final int[] attrArrayA3 = new int[] {
            16843039,
            2130903077,
            2130903097,
            2130903119,
            2130903122,
            2130903123,
            2130903427,
            2130903772
    };

    /**
     * 16 entries, indexes 0 to 15. It shares 16842901 and 16842904 with attrArrayUpperJ, and
     * 16842906 with attrArrayZ3.
     */
    public static final int[] attrArrayJ3 = new int[] {
            16842901,
            16842902,
            16842903,
            16842904,
            16842906,
            16842907,
            16843105,
            16843106,
            16843107,
            16843108,
            16843692,
            16844165,
            2130903518,
            2130903527,
            2130904097,
            2130904152
    };

    public static final int[] attrArrayX3 = new int[] {
            2130904147
    };

    /**
     * 67 entries, indexes 0 to 66, the longest array here. Seven smaller values come first,
     * followed by runs of consecutive larger values.
     */
    public static final int[] attrArrayZ3 = new int[] {
            16842766,
            16842906,
            16843039,
            16843071,
            16843088,
            16843095,
            16843098,
            2130903155,
            2130903156,
            2130903157,
            2130903158,
            2130903159,
            2130903160,
            2130903161,
            2130903162,
            2130903163,
            2130903164,
            2130903165,
            2130903349,
            2130903350,
            2130903351,
            2130903352,
            2130903353,
            2130903354,
            2130903435,
            2130903436,
            2130903437,
            2130903438,
            2130903439,
            2130903440,
            2130903447,
            2130903448,
            2130903449,
            2130903450,
            2130903451,
            2130903452,
            2130903453,
            2130903457,
            2130903542,
            2130903543,
            2130903544,
            2130903545,
            2130903550,
            2130903551,
            2130903552,
            2130903553,
            2130903880,
            2130903881,
            2130903882,
            2130903883,
            2130903884,
            2130903895,
            2130903896,
            2130903897,
            2130903920,
            2130903921,
            2130903922,
            2130903975,
            2130903978,
            2130904021,
            2130904022,
            2130904023,
            2130904024,
            2130904025,
            2130904048,
            2130904049,
            2130904050
    };

    /**
     * Three entries. 16842804 at index 0 also leads attrArrayUpperJ and attrArrayB2.
     */
    public static final int[] attrArrayN4 = new int[] {
            16842804,
            2130903441,
            2130903442
    };
}
