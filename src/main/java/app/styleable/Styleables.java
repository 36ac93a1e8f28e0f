/*
 * Holds 43 public static int arrays of attribute ids and has no methods or other state. Every
 * array lists its ids in strictly ascending order without repeats, so an added id goes where its
 * value falls, and inserting one shifts the position of each later entry in that array. Several
 * arrays share ids or repeat one another's contents, as noted at each, yet every declaration
 * creates its own array object.
 */
package app.styleable;

/** Attribute id arrays of the styleables. */
public final class Styleables {

   /**
    * Eight ids; its first value, 16842964, also opens attrIdsSet19 and attrIdsSet29.
    */
   public static final int[] attrIdsSet1 = {
      16842964,
      16843919,
      16844096,
      2130968902,
      2130968928,
      2130969271,
      2130969272,
      2130969518
   };

   public static final int[] attrIdsSet2 = {
      2130969268,
      2130969269
   };

   /**
    * Its last three ids are exactly the contents of attrIdsSet17, and its first two match the
    * first two of attrIdsSet4.
    */
   public static final int[] attrIdsSet3 = {
      2130968654,
      2130968902,
      2130968938,
      2130968939,
      2130968940,
      2130968941,
      2130968942,
      2130969033,
      2130969381,
      2130969383,
      2130969384
   };

   public static final int[] attrIdsSet4 = {
      2130968654,
      2130968902,
      2130969112,
      2130969115,
      2130969117,
      2130969118,
      2130969121,
      2130969133,
      2130969134,
      2130969135,
      2130969195,
      2130969329
   };

   /**
    * The run from 2130968666 to 2130968674 skips only 2130968671, the single entry of
    * attrIdsSet31, so the run gives eight entries, not nine.
    */
   public static final int[] attrIdsSet5 = {
      16843840,
      2130968654,
      2130968666,
      2130968667,
      2130968668,
      2130968669,
      2130968670,
      2130968672,
      2130968673,
      2130968674,
      2130969003,
      2130969465,
      2130969468
   };

   /**
    * The run from 2130968708 to 2130968714 skips 2130968711, which attrIdsSet23 holds; its first
    * two ids also appear in attrIdsSet43.
    */
   public static final int[] attrIdsSet6 = {
      16843071,
      16843072,
      2130968708,
      2130968709,
      2130968710,
      2130968712,
      2130968713,
      2130968714,
      2130968811,
      2130968812,
      2130968813,
      2130968814,
      2130968815
   };

   /**
    * With 41 ids this is the second-longest array after attrIdsSet41, and its six ids below
    * 2130968727 all come first to keep the ascending order.
    */
   public static final int[] attrIdsSet7 = {
      16842804,
      16842904,
      16842923,
      16843039,
      16843087,
      16843237,
      2130968727,
      2130968728,
      2130968729,
      2130968730,
      2130968732,
      2130968733,
      2130968734,
      2130968736,
      2130968737,
      2130968738,
      2130968739,
      2130968740,
      2130968741,
      2130968742,
      2130968747,
      2130968748,
      2130968749,
      2130968751,
      2130968756,
      2130968757,
      2130968758,
      2130968759,
      2130968760,
      2130968761,
      2130968762,
      2130968917,
      2130969031,
      2130969067,
      2130969088,
      2130969445,
      2130969465,
      2130969468,
      2130969474,
      2130969607,
      2130969611
   };

   /**
    * Shares 2130969464 and 2130969483 with attrIdsSet20, whose remaining id 2130968725 sits one
    * below this array's first entry.
    */
   public static final int[] attrIdsSet8 = {
      2130968726,
      2130968743,
      2130968744,
      2130968745,
      2130969464,
      2130969481,
      2130969483
   };

   /**
    * Seventeen ids; 2130968929 through 2130968935 form a run of seven consecutive entries.
    */
   public static final int[] attrIdsSet9 = {
      2130968767,
      2130968768,
      2130968816,
      2130968929,
      2130968930,
      2130968931,
      2130968932,
      2130968933,
      2130968934,
      2130968935,
      2130969322,
      2130969452,
      2130969454,
      2130969519,
      2130969631,
      2130969632,
      2130969642
   };

   public static final int[] attrIdsSet10 = {
      2130969212,
      2130969213
   };

   public static final int[] attrIdsSet11 = {
      2130968902,
      2130968936,
      2130969031,
      2130969474,
      2130969479
   };

   public static final int[] attrIdsSet12 = {
      2130968664,
      2130968665
   };

   /**
    * Starts with 16842766 as attrIdsSet34 and attrIdsSet41 do, and holds the pair 2130968654 and
    * 2130968655 found also in attrIdsSet19 and attrIdsSet35.
    */
   public static final int[] attrIdsSet13 = {
      16842766,
      2130968654,
      2130968655,
      2130968675,
      2130968902,
      2130968917,
      2130968943,
      2130968944,
      2130969031,
      2130969042,
      2130969321,
      2130969429,
      2130969445,
      2130969465,
      2130969468,
      2130969474,
      2130969672
   };

   /**
    * Holds only 2130968664, which is the first id of attrIdsSet12.
    */
   public static final int[] attrIdsSet14 = {
      2130968664
   };

   public static final int[] attrIdsSet15 = {
      2130969129,
      2130969275
   };

   public static final int[] attrIdsSet16 = {
      16843017,
      16843264,
      2130968983
   };

   /**
    * Same three ids, in the same order, as the tail of attrIdsSet3, but a separate array.
    */
   public static final int[] attrIdsSet17 = {
      2130969381,
      2130969383,
      2130969384
   };

   public static final int[] attrIdsSet18 = {
      16843296
   };

   /**
    * Its ids 16843191 to 16843194 also open attrIdsSet22, and its 2130968825 is the value absent
    * from the run in attrIdsSet32.
    */
   public static final int[] attrIdsSet19 = {
      16842964,
      16843191,
      16843192,
      16843193,
      16843194,
      16843237,
      2130968654,
      2130968655,
      2130968825,
      2130968902,
      2130969043,
      2130969071,
      2130969075,
      2130969084,
      2130969091,
      2130969092,
      2130969445,
      2130969465,
      2130969468,
      2130969521,
      2130969522
   };

   public static final int[] attrIdsSet20 = {
      2130968725,
      2130969464,
      2130969483
   };

   public static final int[] attrIdsSet21 = {
      16843277,
      2130968850,
      2130968851,
      2130968852,
      2130968853,
      2130969435,
      2130969701,
      2130969702,
      2130969703
   };

   public static final int[] attrIdsSet22 = {
      16843191,
      16843192,
      16843193,
      16843194,
      2130969113,
      2130969122,
      2130969123,
      2130969130,
      2130969131,
      2130969135
   };

   /**
    * The pair 2130969465 and 2130969468 here also appears in attrIdsSet5, 7, 13, 19, 26, 33 and
    * 41, eight arrays in all.
    */
   public static final int[] attrIdsSet23 = {
      16843237,
      2130968711,
      2130968727,
      2130968729,
      2130969445,
      2130969465,
      2130969468,
      2130969511,
      2130969521,
      2130969522
   };

   /**
    * attrIdsSet24 and attrIdsSet25 hold the same two ids in the same order yet are distinct
    * arrays, so changing an element of one leaves the other as it was.
    */
   public static final int[] attrIdsSet24 = {
      2130968705,
      2130969673
   };

   public static final int[] attrIdsSet25 = {
      2130968705,
      2130969673
   };

   /**
    * Equal to the first two entries of attrIdsSet33.
    */
   public static final int[] attrIdsSet26 = {
      2130969465,
      2130969468
   };

   /**
    * Equal to the last two entries of attrIdsSet28, whose extra first id is 16842804.
    */
   public static final int[] attrIdsSet27 = {
      16844159,
      2130969274
   };

   public static final int[] attrIdsSet28 = {
      16842804,
      16844159,
      2130969274
   };

   public static final int[] attrIdsSet29 = {
      16842964,
      16842973,
      16843039,
      2130968902,
      2130969025,
      2130969112,
      2130969114,
      2130969116,
      2130969117,
      2130969118,
      2130969119,
      2130969122,
      2130969123,
      2130969124,
      2130969125,
      2130969126,
      2130969127,
      2130969128,
      2130969132,
      2130969135,
      2130969329
   };

   public static final int[] attrIdsSet30 = {
      2130969105
   };

   public static final int[] attrIdsSet31 = {
      2130968671
   };

   /**
    * Ten ids from 2130968820 to 2130968830 with 2130968825 missing, so eleven values minus one
    * give ten entries.
    */
   public static final int[] attrIdsSet32 = {
      2130968820,
      2130968821,
      2130968822,
      2130968823,
      2130968824,
      2130968826,
      2130968827,
      2130968828,
      2130968829,
      2130968830
   };

   public static final int[] attrIdsSet33 = {
      2130969465,
      2130969468,
      2130969521,
      2130969522
   };

   public static final int[] attrIdsSet34 = {
      16842766,
      16842788,
      16843078,
      16843486,
      16843487,
      2130969022,
      2130969023,
      2130969193,
      2130969194,
      2130969617,
      2130969618,
      2130969619,
      2130969623,
      2130969624,
      2130969625,
      2130969656,
      2130969657,
      2130969658,
      2130969659
   };

   public static final int[] attrIdsSet35 = {
      16843039,
      2130968608,
      2130968630,
      2130968651,
      2130968654,
      2130968655,
      2130968902,
      2130969317
   };

   /**
    * Its single id 2130969673 also ends attrIdsSet24 and attrIdsSet25, and sits one above the last
    * id of attrIdsSet13.
    */
   public static final int[] attrIdsSet36 = {
      2130969673
   };

   public static final int[] attrIdsSet37 = {
      16842754,
      16842994,
      16843087
   };

   /**
    * A run from 2130969552 to 2130969577 with only 2130969574 absent: 26 values minus one give the
    * 25 entries.
    */
   public static final int[] attrIdsSet38 = {
      2130969552,
      2130969553,
      2130969554,
      2130969555,
      2130969556,
      2130969557,
      2130969558,
      2130969559,
      2130969560,
      2130969561,
      2130969562,
      2130969563,
      2130969564,
      2130969565,
      2130969566,
      2130969567,
      2130969568,
      2130969569,
      2130969570,
      2130969571,
      2130969572,
      2130969573,
      2130969575,
      2130969576,
      2130969577
   };

   /**
    * Twelve ids from 16842901 to 16844165 precede the four larger ones, keeping the ascending
    * order across the whole array.
    */
   public static final int[] attrIdsSet39 = {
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
      2130968973,
      2130968981,
      2130969582,
      2130969610
   };

   public static final int[] attrIdsSet40 = {
      2130969608
   };

   /**
    * Longest array at 62 ids, built mostly from runs of consecutive values; for example 2130968681
    * through 2130968691 supply eleven entries.
    */
   public static final int[] attrIdsSet41 = {
      16842766,
      16842906,
      16843088,
      2130968681,
      2130968682,
      2130968683,
      2130968684,
      2130968685,
      2130968686,
      2130968687,
      2130968688,
      2130968689,
      2130968690,
      2130968691,
      2130968831,
      2130968832,
      2130968833,
      2130968834,
      2130968835,
      2130968836,
      2130968909,
      2130968910,
      2130968911,
      2130968912,
      2130968913,
      2130968914,
      2130968920,
      2130968921,
      2130968922,
      2130968923,
      2130968924,
      2130968925,
      2130968926,
      2130969027,
      2130969028,
      2130969029,
      2130969030,
      2130969034,
      2130969035,
      2130969036,
      2130969037,
      2130969392,
      2130969393,
      2130969394,
      2130969395,
      2130969396,
      2130969407,
      2130969408,
      2130969409,
      2130969425,
      2130969426,
      2130969427,
      2130969465,
      2130969468,
      2130969503,
      2130969504,
      2130969505,
      2130969506,
      2130969507,
      2130969530,
      2130969531,
      2130969532
   };

   /**
    * Its first id 16842804 also leads attrIdsSet7, attrIdsSet28 and attrIdsSet43.
    */
   public static final int[] attrIdsSet42 = {
      16842804,
      2130968915,
      2130968916
   };

   /**
    * Six small ids precede 2130968654, the same id that appears in attrIdsSet3, 4, 5, 13, 19 and
    * 35.
    */
   public static final int[] attrIdsSet43 = {
      16842804,
      16842965,
      16842998,
      16843071,
      16843072,
      16843087,
      2130968654
   };
}
