package com.valretec.adan.utils;

/**
 * Shapes Arabic text for views that draw letters one by one: each Arabic letter becomes its
 * contextual presentation form (isolated, final, initial or medial), and lam followed by alef
 * becomes one ligature. Any other character is left unchanged.
 */
public class ArabicUtilities {

    private static final char FIRST_LETTER = '\u0621';
    private static final char TATWEEL = '\u0640';
    private static final char LAM = '\u0644';

    /**
     * Number of presentation forms of each letter from U+0621 (hamza) to U+064A (yeh): 1 joins on
     * no side, 2 joins only to the letter before it, 4 joins on both sides, 0 has no forms. The
     * forms follow one another in Arabic Presentation Forms-B from U+FE80, each letter's in the
     * order isolated, final, initial, medial.
     */
    private static final String FORM_COUNTS = "1" + "2222" + "4242" + "44444" + "2222" + "44444444"
            + "00000" + "0" + "4444444" + "224";
    private static final char FIRST_FORM = '\uFE80';

    /**
     * Alefs that make a ligature after lam, in the order of their ligatures from U+FEF5 (each an
     * isolated then a final form).
     */
    private static final String LAM_ALEFS = "\u0622\u0623\u0625\u0627";
    private static final char FIRST_LAM_ALEF = '\uFEF5';

    private static final int[] FIRST_FORMS = new int[FORM_COUNTS.length()];

    static {
        int form = FIRST_FORM;
        for (int i = 0; i < FORM_COUNTS.length(); i++) {
            FIRST_FORMS[i] = form;
            form += FORM_COUNTS.charAt(i) - '0';
        }
    }

    public static String reshape(String text) {
        if (text == null) {
            return null;
        }
        StringBuilder shaped = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            int count = formCount(c);
            if (count == 0) {
                shaped.append(c);
                continue;
            }
            boolean joinsBefore = joinsAfter(previousLetter(text, i));
            int alef = i + 1 < text.length() ? LAM_ALEFS.indexOf(text.charAt(i + 1)) : -1;
            if (c == LAM && alef >= 0) {
                shaped.append((char) (FIRST_LAM_ALEF + 2 * alef + (joinsBefore ? 1 : 0)));
                i++;
                continue;
            }
            char next = nextLetter(text, i);
            boolean joinsNext = count == 4 && (formCount(next) >= 2 || next == TATWEEL);
            int form = FIRST_FORMS[c - FIRST_LETTER];
            if (count == 4 && joinsBefore && joinsNext) {
                form += 3;
            } else if (count == 4 && joinsNext) {
                form += 2;
            } else if (count >= 2 && joinsBefore) {
                form += 1;
            }
            shaped.append((char) form);
        }
        return shaped.toString();
    }

    /**
     * Forms of a letter, 0 for anything that is not a shaped Arabic letter.
     */
    private static int formCount(char c) {
        if (c < FIRST_LETTER || c >= FIRST_LETTER + FORM_COUNTS.length()) {
            return 0;
        }
        return FORM_COUNTS.charAt(c - FIRST_LETTER) - '0';
    }

    /**
     * Whether a letter connects to the one after it: letters with four forms and tatweel.
     */
    private static boolean joinsAfter(char c) {
        return formCount(c) == 4 || c == TATWEEL;
    }

    /**
     * The nearest character before index that is not a vowel mark, or 0.
     */
    private static char previousLetter(String text, int index) {
        for (int i = index - 1; i >= 0; i--) {
            if (!isMark(text.charAt(i))) {
                return text.charAt(i);
            }
        }
        return 0;
    }

    private static char nextLetter(String text, int index) {
        for (int i = index + 1; i < text.length(); i++) {
            if (!isMark(text.charAt(i))) {
                return text.charAt(i);
            }
        }
        return 0;
    }

    /**
     * Vowel marks sit on a letter without breaking its joins.
     */
    private static boolean isMark(char c) {
        return (c >= '\u064B' && c <= '\u065F') || c == '\u0670';
    }
}
