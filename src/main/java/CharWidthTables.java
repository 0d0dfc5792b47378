/**
 * Holds fixed lookup tables that pair character codes with width values for several text and digit
 * sizes. Each short[] of codes sits beside a byte[] of widths, and the entry at index i of one
 * belongs to index i of the other, so both arrays of a pair must keep the same length and order
 * when either is edited. The four text pairs list the same 110 codes in the same order and differ
 * only in widths, and the digit pairs follow the same pattern with 12 or 11 entries. Every array
 * is public, static and non-final, so any class can read or replace its contents.
 */
public final class CharWidthTables
{
    /**
     * The codes are not in ascending order, so a lookup has to scan this array rather than
     * binary-search it; the width for the code at index i is textWidthsSmall[i].
     */
    public static short[] textCharsSmall = {65, 198, 66, 67, 338, 68, 69, 70, 71, 72, 73, 74, 75, 76, 77, 78, 79, 80, 81, 82, 83, 84,
            85, 86, 87, 88, 89, 90, 193, 192, 196, 197, 194, 195, 199, 268, 270, 201, 200, 203, 202, 205, 204, 207, 206,
            317, 209, 327, 211, 210, 214, 212, 213, 217, 218, 220, 219, 221, 366, 340, 344, 352, 346, 356, 381, 36, 35,
            38, 42, 64, 92, 8364, 91, 40, 123, 125, 41, 93, 124, 37, 60, 62, 43, 61, 35, 46, 44, 58, 59, 39, 33, 63, 45,
            95, 247, 48, 49, 50, 51, 52, 53, 54, 55, 56, 57, 161, 191, 223, 208, 32};
    /**
     * One width per code in textCharsSmall, 110 in all; index 0 holds 7 here, 10 in the Medium
     * table, 13 in the Large table and 6 in the Tiny table for the same code.
     */
    public static byte[] textWidthsSmall = {7, 9, 7, 7, 10, 7, 6, 6, 7, 6, 3, 5, 7, 6, 8, 7, 7, 7, 8, 7, 6, 7, 7, 6, 9, 7, 6, 7, 7, 7,
            7, 7, 7, 7, 6, 6, 7, 7, 6, 6, 6, 4, 4, 4, 4, 6, 7, 7, 8, 7, 8, 7, 7, 7, 7, 7, 7, 7, 7, 7, 6, 6, 6, 7, 6, 7,
            6, 8, 5, 8, 4, 7, 3, 4, 3, 5, 4, 3, 2, 9, 5, 4, 5, 5, 8, 3, 2, 4, 2, 5, 3, 5, 5, 6, 6, 7, 3, 7, 7, 6, 6, 6,
            6, 6, 6, 4, 6, 6, 7, 7};
    /**
     * Same code list as textCharsSmall, so an index found in any text code array can be reused
     * with this size's widths.
     */
    public static short[] textCharsLarge = {65, 198, 66, 67, 338, 68, 69, 70, 71, 72, 73, 74, 75, 76, 77, 78, 79, 80, 81, 82, 83, 84,
            85, 86, 87, 88, 89, 90, 193, 192, 196, 197, 194, 195, 199, 268, 270, 201, 200, 203, 202, 205, 204, 207, 206,
            317, 209, 327, 211, 210, 214, 212, 213, 217, 218, 220, 219, 221, 366, 340, 344, 352, 346, 356, 381, 36, 35,
            38, 42, 64, 92, 8364, 91, 40, 123, 125, 41, 93, 124, 37, 60, 62, 43, 61, 35, 46, 44, 58, 59, 39, 33, 63, 45,
            95, 247, 48, 49, 50, 51, 52, 53, 54, 55, 56, 57, 161, 191, 223, 208, 32};
    /**
     * Widths for the Large size, aligned with textCharsLarge; at index 1 this table holds 17 where
     * the Small table holds 9.
     */
    public static byte[] textWidthsLarge = {13, 17, 13, 12, 18, 12, 11, 12, 12, 12, 5, 9, 12, 11, 14, 13, 13, 13, 14, 13, 12, 12, 13,
            12, 15, 13, 13, 12, 12, 13, 13, 14, 12, 13, 11, 11, 12, 12, 12, 12, 12, 7, 6, 7, 6, 11, 12, 13, 14, 14, 13,
            14, 14, 12, 13, 13, 13, 13, 13, 13, 12, 11, 11, 13, 12, 12, 11, 14, 9, 15, 7, 13, 5, 8, 7, 6, 7, 5, 3, 16,
            8, 7, 9, 9, 14, 5, 4, 4, 4, 9, 6, 9, 8, 11, 11, 12, 6, 12, 12, 12, 11, 11, 11, 12, 11, 6, 10, 12, 14, 13};
    public static short[] textCharsMedium = {65, 198, 66, 67, 338, 68, 69, 70, 71, 72, 73, 74, 75, 76, 77, 78, 79, 80, 81, 82, 83, 84,
            85, 86, 87, 88, 89, 90, 193, 192, 196, 197, 194, 195, 199, 268, 270, 201, 200, 203, 202, 205, 204, 207, 206,
            317, 209, 327, 211, 210, 214, 212, 213, 217, 218, 220, 219, 221, 366, 340, 344, 352, 346, 356, 381, 36, 35,
            38, 42, 64, 92, 8364, 91, 40, 123, 125, 41, 93, 124, 37, 60, 62, 43, 61, 35, 46, 44, 58, 59, 39, 33, 63, 45,
            95, 247, 48, 49, 50, 51, 52, 53, 54, 55, 56, 57, 161, 191, 223, 208, 32};
    /**
     * At index 1 the Medium table holds 13, between Small's 9 and Large's 17.
     */
    public static byte[] textWidthsMedium = {10, 13, 10, 9, 13, 9, 9, 9, 10, 9, 4, 8, 9, 8, 11, 10, 11, 10, 11, 10, 10, 9, 9, 10, 11,
            10, 10, 9, 10, 11, 9, 11, 10, 9, 9, 9, 9, 9, 9, 9, 9, 5, 4, 5, 5, 8, 10, 9, 10, 11, 10, 11, 11, 9, 9, 9, 10,
            10, 9, 10, 10, 9, 9, 9, 9, 9, 8, 10, 6, 12, 6, 9, 4, 5, 5, 5, 5, 4, 3, 12, 6, 6, 7, 7, 11, 4, 4, 3, 3, 7, 5,
            7, 6, 8, 9, 9, 4, 9, 9, 10, 8, 9, 9, 9, 9, 4, 8, 10, 10, 10};
    public static short[] textCharsTiny = {65, 198, 66, 67, 338, 68, 69, 70, 71, 72, 73, 74, 75, 76, 77, 78, 79, 80, 81, 82, 83, 84,
            85, 86, 87, 88, 89, 90, 193, 192, 196, 197, 194, 195, 199, 268, 270, 201, 200, 203, 202, 205, 204, 207, 206,
            317, 209, 327, 211, 210, 214, 212, 213, 217, 218, 220, 219, 221, 366, 340, 344, 352, 346, 356, 381, 36, 35,
            38, 42, 64, 92, 8364, 91, 40, 123, 125, 41, 93, 124, 37, 60, 62, 43, 61, 35, 46, 44, 58, 59, 39, 33, 63, 45,
            95, 247, 48, 49, 50, 51, 52, 53, 54, 55, 56, 57, 161, 191, 223, 208, 32};
    /**
     * At index 1 the Tiny table holds 7 against Small's 9; the arrays stay aligned with
     * textCharsTiny entry for entry.
     */
    public static byte[] textWidthsTiny = {6, 7, 6, 5, 6, 5, 4, 5, 6, 6, 2, 4, 5, 4, 6, 5, 6, 5, 6, 6, 5, 5, 5, 5, 6, 5, 5, 6, 5, 5,
            5, 5, 5, 6, 5, 5, 5, 5, 5, 5, 5, 3, 3, 3, 3, 5, 5, 5, 6, 6, 5, 6, 5, 6, 4, 5, 5, 5, 5, 6, 5, 5, 5, 5, 5, 5,
            4, 5, 4, 6, 3, 5, 2, 3, 2, 3, 3, 3, 1, 7, 3, 3, 4, 4, 6, 3, 3, 2, 2, 3, 3, 4, 4, 5, 5, 5, 2, 4, 5, 5, 3, 4,
            4, 5, 5, 3, 4, 5, 6, 6};

    // Digits with slash and space
    public static short[] slashDigitCharsSmall = {48, 49, 50, 51, 52, 53, 54, 55, 56, 57, 47, 32};
    /**
     * Twelve widths, one per code in slashDigitCharsSmall; index 0 measures the same code in every
     * slash-digit table, giving 9 here, 18 Huge, 13 Large, 8 Tiny and 5 Micro.
     */
    public static byte[] slashDigitWidthsSmall = {9, 7, 10, 9, 8, 8, 9, 8, 8, 9, 8, 9};
    public static short[] slashDigitCharsHuge = {48, 49, 50, 51, 52, 53, 54, 55, 56, 57, 47, 32};
    public static byte[] slashDigitWidthsHuge = {18, 12, 18, 17, 17, 15, 15, 15, 16, 16, 16, 18};
    public static short[] slashDigitCharsLarge = {48, 49, 50, 51, 52, 53, 54, 55, 56, 57, 47, 32};
    public static byte[] slashDigitWidthsLarge = {13, 10, 13, 13, 13, 11, 13, 12, 12, 12, 13, 13};
    public static short[] slashDigitCharsTiny = {48, 49, 50, 51, 52, 53, 54, 55, 56, 57, 47, 32};
    public static byte[] slashDigitWidthsTiny = {8, 6, 7, 6, 7, 6, 6, 6, 6, 6, 6, 8};
    /**
     * Micro is the only size in this group below Tiny and has no counterpart among the plain digit
     * tables.
     */
    public static short[] slashDigitCharsMicro = {48, 49, 50, 51, 52, 53, 54, 55, 56, 57, 47, 32};
    public static byte[] slashDigitWidthsMicro = {5, 4, 5, 5, 4, 5, 5, 4, 5, 5, 4, 5};

    // Digits and space
    public static short[] digitCharsSmall = {48, 49, 50, 51, 52, 53, 54, 55, 56, 57, 32};
    /**
     * These arrays hold 11 entries, one fewer than the slash-digit arrays, so index 10 is the last
     * valid index.
     */
    public static byte[] digitWidthsSmall = {9, 6, 9, 9, 8, 8, 8, 7, 8, 8, 9};
    public static short[] digitCharsHuge = {48, 49, 50, 51, 52, 53, 54, 55, 56, 57, 32};
    public static byte[] digitWidthsHuge = {17, 12, 17, 16, 16, 15, 15, 14, 16, 16, 17};
    public static short[] digitCharsLarge = {48, 49, 50, 51, 52, 53, 54, 55, 56, 57, 32};
    public static byte[] digitWidthsLarge = {13, 9, 14, 12, 12, 11, 12, 11, 12, 12, 13};
    public static short[] digitCharsTiny = {48, 49, 50, 51, 52, 53, 54, 55, 56, 57, 32};
    public static byte[] digitWidthsTiny = {7, 5, 7, 7, 7, 6, 6, 6, 7, 6, 7};
    /**
     * The alt digit arrays use the same eleven codes as the plain digit arrays and differ only in
     * some widths.
     */
    public static short[] altDigitCharsSmall = {48, 49, 50, 51, 52, 53, 54, 55, 56, 57, 32};
    /**
     * Differs from digitWidthsSmall only at index 7, which holds 8 instead of 7.
     */
    public static byte[] altDigitWidthsSmall = {9, 6, 9, 9, 8, 8, 8, 8, 8, 8, 9};
    public static short[] altDigitCharsLarge = {48, 49, 50, 51, 52, 53, 54, 55, 56, 57, 32};
    public static byte[] altDigitWidthsLarge = {13, 9, 13, 12, 12, 11, 11, 12, 12, 11, 13};
    public static short[] altDigitCharsHuge = {48, 49, 50, 51, 52, 53, 54, 55, 56, 57, 32};
    public static byte[] altDigitWidthsHuge = {18, 13, 18, 16, 16, 14, 15, 15, 16, 16, 18};
    public static short[] altDigitCharsTiny = {48, 49, 50, 51, 52, 53, 54, 55, 56, 57, 32};
    /**
     * Against digitWidthsTiny some entries are one narrower, e.g. index 3 holds 6 instead of 7 and
     * index 10 holds 6 instead of 7.
     */
    public static byte[] altDigitWidthsTiny = {7, 5, 7, 6, 6, 6, 6, 5, 6, 6, 6};
}
