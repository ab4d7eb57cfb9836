/*
 * Looks a term up in one fixed-width sorted index and loads the matching dictionary rows from the
 * .dat file. main checks the arguments, runs search and prints each hit's fields. search opens
 * data_rf, binary-searches the index and calls getRawRecord for each hit, which reads from
 * data_rf; destroy closes data_rf, so it must follow search.
 */
package com.beldelix.util;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class QueryIndex {

	public static void main(String[] args) {
		QueryIndex qi				= new QueryIndex();		

		// The length test short-circuits, so a QueryCommand is built only when three arguments
		// exist; a record length of zero means the index extension is not recognised.
		if ( args.length < 3 || new QueryCommand(args[0], args[1], args[2]).idx_record_length == 0 ) {
			System.out.println("");
			System.out.println("Usage: ");
			System.out.println("      QueryIndex <dictionary> <index> <criteria>");
			System.out.println("");
			System.out.println("Where <dictionary> is the path to the main .dat file without");
			System.out.println("the dat extension, and <index> is one of: ");
			System.out.println("      Pinyin: '"+IndexUser.PINY_IDX_EXT+"'");
			System.out.println("     English: '"+IndexUser.ENGL_IDX_EXT+"'");
			System.out.println("  Simplified: '"+IndexUser.SIMP_IDX_EXT+"'");
			System.out.println("");
			System.out.println("For example: ");
			System.out.println("      QueryIndex xcd .piny.idx wo3");
			System.exit(1);
		}
		
		try {
			QueryCommand qc		= new QueryCommand(args[0], args[1], args[2]);
			List<QueryHit> matches = qi.search(qc);
			if ( matches != null ) {
				Iterator<QueryHit> i			= matches.iterator();
				while (i.hasNext() ){
					QueryHit qh					= i.next();
					System.out.println(qh.getSimplifed()+" "+qh.getEnglish()+" "+qh.getPinyin()+" "+qh.getHSKLevel());
				}
			}
			qi.destroy();
		} catch (IOException e	) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Opened by each search call and left open for getRawRecord until destroy closes it.
	 */
	protected RandomAccessFile data_rf = null;
	
	/**
	 * Binary search on the sorted index; after a hit, neighbouring records are
	 * scanned in both directions so that all the hits are found.
	 * @return the hits sorted by term length, or null if nothing matched
	 * @throws IOException
	 */
	public List<QueryHit> search(QueryCommand qc) throws IOException {
		data_rf									= new RandomAccessFile(qc.datafile, "r");
		File idx_f								= new File(qc.file);
		long file_size							= idx_f.length();
		// Integer division, e.g. a 180-byte pinyin index with 18-byte records holds 10 records;
		// any trailing partial record is ignored.
		int total_records						= (int) file_size / qc.idx_record_length;
		RandomAccessFile rf						= new RandomAccessFile(idx_f, "r");
		int	first								= 0;
		int last								= total_records - 1;
		boolean	found							= false;
		byte[] test_bytes						= new byte[qc.idx_field_length];
		List<QueryHit> matches					= new ArrayList<QueryHit>();
		try {
			while( first <= last && found != true ) {
				// With first 0 and last 9, middle is 4 and the seek goes to byte 72 for 18-byte
				// records.
				int	middle							= (first + last) >> 1;
				rf.seek((qc.idx_record_length)*middle);
				rf.read(test_bytes);	
				// trim removes the zero padding that writeIndexFile leaves after short keys.
				String key_string					= new String(test_bytes).trim();
				// The next 4 bytes are the big-endian .dat offset written by intToByteArray.
				int join_offset						= rf.readInt();
				if( qc.compareTo(key_string) == 0 ) {
					found							= true;
					if ( qc.shouldAdd(key_string) ) {	
						QueryHit qh				= new QueryHit(key_string, join_offset);
						getRawRecord(qh);
						matches.add(qh);
					}
					// Now look "up" in the file for more hits.
					boolean search_backwards				= true;
					boolean search_forwards					= true;
					// Equal keys are adjacent in the sorted index, so other hits lie next to this
					// record; hit_pos lets the forward scan start from it.
					int hit_pos								= middle;
					while ( search_backwards && middle > 0 ) {
						middle--;
						rf.seek((qc.idx_record_length)*middle);
						rf.read(test_bytes);
						key_string							= new String(test_bytes).trim();
						join_offset							= rf.readInt();
						if ( qc.compareTo(key_string) == 0) {
							if ( qc.shouldAdd(key_string) ) {
								QueryHit qh					= new QueryHit(key_string, join_offset);
								getRawRecord(qh);
								matches.add(qh);
							}
						} else search_backwards				= false;
					}
					// Now look "down" in the file for more hits.
					middle									= hit_pos;
					while ( search_forwards && middle < total_records - 1 ) {
						middle++;
						rf.seek((qc.idx_record_length)*middle);
						rf.read(test_bytes);
						key_string							= new String(test_bytes).trim();
						join_offset							= rf.readInt();
						if ( qc.compareTo(key_string) == 0) {
							if ( qc.shouldAdd(key_string) ) {
								QueryHit qh					= new QueryHit(key_string, join_offset);
								getRawRecord(qh);
								matches.add(qh);
							}
						} else search_forwards				= false;
					}
				} else if( qc.compareTo(key_string) > 0 ) {
					// A positive result means the key sorts after the term, so the lower half is
					// kept.
					last							= middle - 1;
				} else if( qc.compareTo(key_string) < 0 ) {
					first							= middle + 1;
				}
			}
			// found is set only by a direct hit; Collections.sort is stable, so hits of equal term
			// length keep index order.
			if ( found ) {
				// Sort the item so results come back with shortest hit terms first.
				Collections.sort(matches);
			} else matches = null;
		} finally {
			rf.close();
		}
		return matches;
	}
	
	public void getRawRecord(QueryHit qh) throws IOException {
		// hit_offset points at the row's 4-byte length header; readFully then reads exactly that
		// many bytes or throws EOFException.
		data_rf.seek(qh.hit_offset);
		int row_len							= data_rf.readInt();
		byte[] testbytes					= new byte[row_len];
		data_rf.readFully(testbytes); 
		qh.setRawRecord(new String( testbytes, "UTF8"));		
	}
	
	public void destroy() throws IOException {
		data_rf.close();
	}
	
}
