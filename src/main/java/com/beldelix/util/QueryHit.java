package com.beldelix.util;

/**
 * Orders hits by term length only, so two different hits can compare equal.
 */
public class QueryHit implements Comparable<QueryHit> {
	
	/** Constants to access the raw Chinese fields */
	public static final int	FIELD_SIMPLIFED	= 0;
	public static final int FIELD_TRADITIONAL= 1;
	public static final int FIELD_PINYIN	= 2;
	public static final int FIELD_ENGLISH	= 3;
	public static final int FIELD_HSKLEVEL	= 4;
	public static final int OFFSET_NO_HIT	= -1;
	protected String[] fields;
	protected String raw_record;

	public String hit_term					= "";
	protected int hit_offset				= OFFSET_NO_HIT;
	
	public QueryHit( String term, int offset ) {
		hit_term			= term;
		hit_offset			= offset;
	}

	/**
	 * Add the raw record. Having this string should be enough.
	 */
	public void setRawRecord( String record ) {
		raw_record						= record;
		// String.split drops trailing empty fields, so a missing HSK level reads back as ""
		// through getRawField.
		fields = raw_record.split("\t");
	}

	/**
	 * @return The HSK level of the hit.
	 */
	public String getHSKLevel() {
		return getRawField(FIELD_HSKLEVEL);
	}
	/**
	 * @return The simplified Chinese characters of the hit.
	 */
	public String getSimplifed() {
		return getRawField(FIELD_SIMPLIFED);
	}
	/**
	 * @return The traditional Chinese characters of the hit.
	 */
	public String getTraditional() {
		return getRawField(FIELD_TRADITIONAL);
	}
	/**
	 * @return The Pinyin of the hit, but with nice tones. 
	 */
	public String getPinyin() {
		String display_pinyin					= "";
		String[] raw_pinyin						= getRawField(FIELD_PINYIN).split(" ");
		for ( int i=0; i < raw_pinyin.length; i++ ) {
			// Every syllable is followed by a space, so the result ends with one.
			display_pinyin						= display_pinyin + IndexUser.toPinyin(raw_pinyin[i]) + " ";
		}
		return display_pinyin;
	}
	/**
	 * @return The English definition of the hit. 
	 */
	public String getEnglish() {
		// Only whole words are expanded, so "husband" stays as it is.
		return getRawField(FIELD_ENGLISH).replaceAll(",", ", ").replaceAll("\\bsth\\b", "something").replaceAll("\\bsb\\b", "somebody");
	}	
	
	
	private String getRawField(int field) {
		// Returns "" before setRawRecord is called or when the row has too few fields.
		return (fields != null && fields.length > field) ? fields[field] : "";
	}
	
	public int getHitOffset() {
		return hit_offset;
	}
	public String toString() {
		return hit_term;
	}
	
	/**
	 * Compares length of hit terms.
	 */
	public int compareTo(QueryHit o) {
		// Both lengths are non-negative, so the subtraction cannot overflow.
		return hit_term.length() - o.hit_term.length(); 
	}

}
