/*
 * Describes one lookup: the search term, the index file path, the matching .dat path and the
 * record widths for that index, chosen by comparing the index argument with the three extensions.
 * QueryIndex uses compareTo as its binary-search comparator, where zero means a hit.
 */
package com.beldelix.util;

public class QueryCommand {
	public String term;
	public String file;
	public String datafile;
	private String usingIndex		= "";
	public int idx_record_length;
	/**
	 * Both widths stay zero when the index argument matches none of the extensions;
	 * QueryIndex.main checks this.
	 */
	public int idx_field_length;
	
	public QueryCommand(String file, String index, String term) {
		this.term						= term;
		this.file						= file + index;
		datafile						= file + IndexUser.DAT_EXT;
		usingIndex						= index;
		if ( index.equals(IndexUser.PINY_IDX_EXT) ) {
			idx_record_length			= IndexUser.PINYIN_IDX_SIZE  + IndexUser.OFFSET_IDX_SIZE;
			idx_field_length			= IndexUser.PINYIN_IDX_SIZE;
		} else if (  index.equals(IndexUser.ENGL_IDX_EXT) ) {
			idx_record_length			= IndexUser.ENGLISH_IDX_SIZE  + IndexUser.OFFSET_IDX_SIZE;
			idx_field_length			= IndexUser.ENGLISH_IDX_SIZE;
		} else if (  index.equals(IndexUser.SIMP_IDX_EXT) ) {
			idx_record_length			= IndexUser.CHINESE_IDX_SIZE  + IndexUser.OFFSET_IDX_SIZE;
			idx_field_length			= IndexUser.CHINESE_IDX_SIZE;
		}
	}

	// We may add some criterea here.
	public boolean shouldAdd( String hit_item ) {
		boolean add_item		= true;
		if ( usingIndex.equals(IndexUser.PINY_IDX_EXT) ) {
			
		} 
		return add_item;
	}
	
	public int compareTo(String possible_hit) {
		int i;
		if ( isFuzzy() ) {
			// This should really be smarter depending on the number of wildcards
			i	= possible_hit.compareTo(term);
			// '-' stands for any tone digit and '?' for one or more pinyin characters, so "wo-"
			// becomes wo[1-5] and matches "wo3", which then counts as a hit.
			String regexTerm						= term.replaceAll("\\-", "[1-5]").replaceAll("\\?", "[a-zA-Z:1-5 ]+");
			i							= possible_hit.matches(regexTerm) ? 0 : i;
		} else	i									= possible_hit.compareTo(term);
		return i;
	}
	
	public boolean isFuzzy() {
		boolean fuzzy_search				= false;
		if ( term.contains("?") || term.contains("-") ) fuzzy_search = true;
		// A one-character term such as "?" is compared exactly.
		if ( term.length() == 1 )	fuzzy_search							= false;
		return fuzzy_search;
	}
}
