// Stand-in for the Easemob chat SDK 2.x (com.easemob.util.HanziToPinyin): splits a text into tokens,
// one per Chinese character with its pinyin (by pinyin4j), and one per run of other characters
// with the text itself.
package com.easemob.util;

import java.util.ArrayList;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

public class HanziToPinyin {

	private static final HanziToPinyin instance = new HanziToPinyin();

	public static class Token {
		public static final int LATIN = 1;
		public static final int PINYIN = 2;
		public static final int UNKNOWN = 3;

		public int type;
		public String source;
		public String target;

		Token(int type, String source, String target) {
			this.type = type;
			this.source = source;
			this.target = target;
		}
	}

	private final HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();

	private HanziToPinyin() {
		format.setCaseType(HanyuPinyinCaseType.UPPERCASE);
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		format.setVCharType(HanyuPinyinVCharType.WITH_V);
	}

	public static HanziToPinyin getInstance() {
		return instance;
	}

	public ArrayList<Token> get(String input) {
		ArrayList<Token> tokens = new ArrayList<Token>();
		if (input == null) {
			return tokens;
		}
		StringBuilder run = new StringBuilder();
		for (int i = 0; i < input.length(); i++) {
			char c = input.charAt(i);
			String[] pinyins = null;
			try {
				pinyins = PinyinHelper.toHanyuPinyinStringArray(c, format);
			} catch (BadHanyuPinyinOutputFormatCombination e) {
				// not with this format
			}
			if (pinyins != null && pinyins.length > 0) {
				addRun(tokens, run);
				tokens.add(new Token(Token.PINYIN, String.valueOf(c), pinyins[0]));
			} else {
				run.append(c);
			}
		}
		addRun(tokens, run);
		return tokens;
	}

	private static void addRun(ArrayList<Token> tokens, StringBuilder run) {
		if (run.length() == 0) {
			return;
		}
		String text = run.toString();
		boolean latin = true;
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			// Any space or ASCII punctuation makes the whole run UNKNOWN here and stays in its
			// text; Android's HanziToPinyin, which the Easemob class follows, drops spaces as
			// token breaks and calls characters below 256 LATIN.
			if (c >= 0x80 || !Character.isLetterOrDigit(c)) {
				latin = false;
			}
		}
		tokens.add(new Token(latin ? Token.LATIN : Token.UNKNOWN, text, text));
		run.setLength(0);
	}
}
