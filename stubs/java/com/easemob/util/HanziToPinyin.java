// Stand-in for the Easemob chat SDK's com.easemob.util.HanziToPinyin: splits a text into tokens, Chinese characters
// turned into pinyin by pinyin4j.
package com.easemob.util;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

import java.util.ArrayList;

public class HanziToPinyin {

    public static class Token {
        public static final int LATIN = 1;
        public static final int PINYIN = 2;
        public static final int UNKNOWN = 3;

        /** LATIN, PINYIN or UNKNOWN. */
        public int type;
        /** The characters of the text this token stands for. */
        public String source;
        /** The pinyin (upper case, no tone) of a PINYIN token, else the source itself. */
        public String target;

        public Token(int type, String source, String target) {
            this.type = type;
            this.source = source;
            this.target = target;
        }
    }

    private static final HanziToPinyin instance = new HanziToPinyin();

    private final HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();

    private HanziToPinyin() {
        format.setCaseType(HanyuPinyinCaseType.UPPERCASE);
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        format.setVCharType(HanyuPinyinVCharType.WITH_V);
    }

    public static HanziToPinyin getInstance() {
        return instance;
    }

    /**
     * One token per Chinese character, one per run of other characters of the same kind (Latin
     * letters and digits, or anything else); white space separates tokens and makes none.
     */
    public ArrayList<Token> get(String input) {
        ArrayList<Token> tokens = new ArrayList<Token>();
        if (input == null) {
            return tokens;
        }
        StringBuilder run = new StringBuilder();
        int runType = 0;
        for (int i = 0; i < input.length(); i++) {
            char c = input.charAt(i);
            String pinyin = Character.isWhitespace(c) ? null : toPinyin(c);
            int type = Character.isWhitespace(c) ? 0 : pinyin != null ? Token.PINYIN
                    : c < 128 && Character.isLetterOrDigit(c) ? Token.LATIN : Token.UNKNOWN;
            if (type != runType || type == Token.PINYIN) {
                addRun(tokens, run, runType);
                runType = type;
            }
            if (type == Token.PINYIN) {
                tokens.add(new Token(Token.PINYIN, String.valueOf(c), pinyin));
                runType = 0;
            } else if (type != 0) {
                run.append(c);
            }
        }
        addRun(tokens, run, runType);
        return tokens;
    }

    private static void addRun(ArrayList<Token> tokens, StringBuilder run, int type) {
        if (run.length() > 0) {
            tokens.add(new Token(type, run.toString(), run.toString()));
            run.setLength(0);
        }
    }

    /** The first reading pinyin4j gives for c, or null when c is not a Chinese character. */
    private String toPinyin(char c) {
        try {
            String[] readings = PinyinHelper.toHanyuPinyinStringArray(c, format);
            return readings == null || readings.length == 0 ? null : readings[0];
        } catch (BadHanyuPinyinOutputFormatCombination e) {
            return null;
        }
    }
}
