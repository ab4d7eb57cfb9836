package com.beldelix.util;

/**
 * static information for creating and using index files
 */
public class IndexUser {
	/**
	 * CreateIndex writes and QueryIndex reads index records of these widths.
	 */
	public static final int OFFSET_IDX_SIZE	= 4;
	public static final int PINYIN_IDX_SIZE	= 14;
	public static final int CHINESE_IDX_SIZE= 16;
	public static final int ENGLISH_IDX_SIZE= 14;
	public static final String SIMP_IDX_EXT = ".simp.idx";
	public static final String PINY_IDX_EXT = ".piny.idx";
	public static final String ENGL_IDX_EXT = ".engl.idx";
	public static final String DAT_EXT		= ".dat";
	
	// Used for pinyin replacements
	public static final char[] tone_letters	= { 'a', 'o', 'e', 'i', 'u', 'ü'};
	/**
	 * Index is (tone-1)*6 + vowel position. For "wo3" that is tone 3 and 'o' at 1, giving 12+1 =
	 * 13, which is 'ǒ'. Tone 5 maps to the unmarked vowel.
	 */
	public static final char[] tone_order = {
		// 1st tone
		'ā', 'ō', 'ē', 'ī', 'ū', 'ǖ',
		// 2nd tone
		'á', 'ó', 'é', 'í', 'ú', 'ǘ',
		// 3rd tone
		'ǎ', 'ǒ', 'ě', 'ǐ', 'ǔ', 'ǚ',
		// 4th tone
		'à', 'ò', 'è', 'ì', 'ù', 'ǜ',
		//5th tone
		'a', 'o', 'e', 'i', 'u', 'ü'
	};
	
	/**
	 * @return true if the string has a vowel
	 */
	public static boolean hasVowel( String str) {
		// Only ASCII a, e, i, o, u count; 'ü' does not.
		boolean vowel_found									= false;
		String s											= str.toLowerCase();
		if ( s.indexOf("a") >= 0 )								vowel_found = true;
		if ( s.indexOf("e") >= 0 )								vowel_found = true;
		if ( s.indexOf("i") >= 0 )								vowel_found = true;
		if ( s.indexOf("o") >= 0 )								vowel_found = true;
		if ( s.indexOf("u") >= 0 )								vowel_found = true;
		return vowel_found;
	}
	
	/**
	 * @return true if the string has a Pinyin tone
	 */
	public static boolean hasTone( String str) {
		boolean tone_found									= false;
		 if ( str.indexOf("1") >= 0 )							tone_found = true;
		 if ( str.indexOf("2") >= 0 )							tone_found = true;
		 if ( str.indexOf("3") >= 0 )							tone_found = true;
		 if ( str.indexOf("4") >= 0 )							tone_found = true;
		 if ( str.indexOf("5") >= 0 )							tone_found = true;
		 // '-' and '?' count as tones because QueryCommand treats them as wildcards.
		 if ( str.indexOf("-") >= 0 )							tone_found = true;
		 if ( str.indexOf("?") >= 0 )							tone_found = true;
		
		return tone_found;
	}
	
	/**
	 * @param st is a string in numbered Pinyin format (wo3)
	 * @return toned Pinyin, like wǒ
	 */
	public static String toPinyin( String st) {
		try {
			int tone_number										= 0;
			// An empty string throws here; the exception is caught and the input is returned
			// unchanged.
			char lastchar 									= st.charAt(st.length() - 1);
			if ( Character.isDigit(lastchar) )						tone_number = Integer.parseInt(lastchar+"");
			st												= st.replaceAll("[1-5]", "");
			st												= st.replaceAll("u:", "ü");
			int offset										= 0;
			char last_find_char;
			int last_find_idx;
			last_find_char									= ' ';
			last_find_idx									= 0;
			// The first vowel in a, o, e, i, u, ü order gets the mark, so "gui4" gives "guì".
			for ( int i=0; i < tone_letters.length; i++ ) {
				offset										= st.indexOf(tone_letters[i]);
				if ( offset >= 0 ) {
					last_find_char							= tone_letters[i];
					last_find_idx							= i;
					break;
				}
			}
			// Every occurrence of the chosen vowel is replaced. A final digit from 6 to 9 indexes
			// past tone_order; that exception is caught and the partly converted string returned.
			if ( tone_number > 0 )	st						= st.replace(last_find_char, tone_order[((tone_number-1)*6)+last_find_idx]);
		
		} catch ( Exception e ) {
			System.err.println("Pinyin Replacement failed.");
			e.printStackTrace();
		}
		return st;
	}
	
	/**
	 * Converts an integer to a 4-byte array
	 */
	public static final byte[] intToByteArray(int value) {
		// Big-endian order matches RandomAccessFile.readInt in QueryIndex.
		return new byte[] {
				(byte)(value >>> 24),
				(byte)(value >>> 16),
				(byte)(value >>> 8),
				(byte)value};
	}	
	
	/**
	 * Convert a 4-byte array to a 32-bit integer.
	 */
	public static final int byteArrayToInt(byte[] b) {
	    // b[0] is not masked so its sign carries into the result. For {0,0,1,0} the result is 256.
	    return (b[0] << 24)
	            + ((b[1] & 0xFF) << 16)
	            + ((b[2] & 0xFF) << 8)
	            + (b[3] & 0xFF);
	}
	
}
