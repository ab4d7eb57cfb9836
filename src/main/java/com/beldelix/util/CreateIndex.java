package com.beldelix.util;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

/**
 * Builds a .dat file and three fixed-width index files from a tab-separated dictionary. Each index
 * record is a zero-padded key followed by a 4-byte big-endian offset into .dat.
 */
public class CreateIndex{
	public static ArrayList<String> stopWords					= new ArrayList<>();

	public static void main(String[] args) {
		CreateIndex indexer						= new CreateIndex();
		indexer.stopWords.add("a");
		indexer.stopWords.add("the");
		indexer.stopWords.add("an");
		indexer.stopWords.add("of");
		
		
		// Convert the dictionary to a .dat file and three indexes.
		indexer.createIndexFiles(args[0]);
		// Sorting must follow creation, because QueryIndex runs a binary search that needs each
		// index ordered by key.
		indexer.sortIndexFiles(args[0]);
		indexer.verifyIndexFiles(args[0]);
	}
	
	/**
	 * The record is entry_limit key bytes followed by 4 offset bytes. The key is cut to
	 * entry_limit chars, then by whole chars until its encoded bytes fit entry_limit. With UTF8,
	 * 5 Chinese chars (15 bytes) fit in 16, and a 6th char is dropped.
	 */
	public void writeIndexFile(FileOutputStream f, String key, long value, int entry_limit, String enc) throws IOException {
		byte[] field = new byte[entry_limit];
		byte[] entry			= ( (key.length() > entry_limit) ? key.substring(0, entry_limit) : key ).getBytes(enc);
		for ( int n = Math.min(key.length(), entry_limit) - 1; entry.length > entry_limit; n-- ) entry = key.substring(0, n).getBytes(enc);
		// Copy the key into the fixed-width field; unused bytes stay zero.
		for ( int i=0; i < entry.length && i < field.length; i++ ) field[i] = entry[i];
		f.write(field);
		// The offset is narrowed to int, so .dat positions past Integer.MAX_VALUE do not
		// round-trip.
		f.write(IndexUser.intToByteArray((int) (value)));
	}
	
	public void createIndexFiles(String file_path) {
		File file					= new File(file_path);
		System.out.println("Creating Index Files For: "+file_path);
		try {
			FileOutputStream dat_file				= new FileOutputStream(new File(file_path+IndexUser.DAT_EXT));
			FileOutputStream simp_idx_file			= new FileOutputStream(new File(file_path+IndexUser.SIMP_IDX_EXT));
			FileOutputStream piny_idx_file			= new FileOutputStream(new File(file_path+IndexUser.PINY_IDX_EXT));
			FileOutputStream engl_idx_file			= new FileOutputStream(new File(file_path+IndexUser.ENGL_IDX_EXT));
			FileInputStream fis						= new FileInputStream(file);
			BufferedInputStream bis					= new BufferedInputStream(fis);
			ByteArrayOutputStream baos				= new ByteArrayOutputStream();
			int bytesread							= 0;
			long seek_position						= 0;
			long dat_seek_position					= 0;
			byte[] b 								= new byte[1];
			int row_length;
			// The file is read one byte at a time, and only bytes ended by '\n' form a line. Bytes
			// after the last newline are never indexed.
			while ((bytesread = bis.read(b)) >= 0) {
				// Checking a single byte for '\n' works for UTF-8, since no multi-byte sequence
				// contains 0x0A.
				char ch 								= (char) b[0];
				if ( ch != '\n' ) {
					baos.write(b[0]);
				} else {
					// OK, got a line. See if it is one we can index.
					String line							= baos.toString("UTF8");
								
					String[] fields						= line.split("\t");
				
					// Lines with fewer than four fields are skipped and take no space in .dat.
					if ( fields.length > 3 ) {
					
						// Write the line to the .dat file with length header.						
						row_length							= baos.toByteArray().length;
						// A .dat row is a 4-byte byte count, then the line's raw bytes without the
						// '\n'.
						dat_file.write(IndexUser.intToByteArray(row_length));
						dat_file.write(baos.toByteArray());
					
						// Make an index entry for Pinyin
						// ASCII encoding turns non-ASCII pinyin chars into '?'.
						writeIndexFile(piny_idx_file, fields[2], dat_seek_position, IndexUser.PINYIN_IDX_SIZE, "ASCII");
						// Make an index entry for Simplified
						writeIndexFile(simp_idx_file, fields[0], dat_seek_position, IndexUser.CHINESE_IDX_SIZE, "UTF8");
					
						// Make an index entry for English. This one's trickier since
						// there's more than one entry. Split on commas, split on
						// spaces, and drop words containing punctuation.
						String[] english					= fields[3].split(",");
						for ( int q=0; q < english.length; q++) {
							String[] english_words				= english[q].split(" ");
							for ( int z=0; z < english_words.length; z++) {
								// Any word containing one of ()?|[]\".!- anywhere becomes empty,
								// so "(slang)" or "e.g." is never indexed.
								english_words[z]	= english_words[z].replaceAll(".*[\\(\\)\\?\\|\\[\\]\\\\\"\\.\\!\\-]+.*", "");
								// Stop words match case-sensitively, so "The" is still indexed.
								// Empty strings left by ", " splits are skipped.
								if ( ! english_words[z].equals("") && ! stopWords.contains(english_words[z])) {
									writeIndexFile(engl_idx_file, english_words[z], dat_seek_position, IndexUser.ENGLISH_IDX_SIZE, "ASCII");
								}
							}
						}
						// Advance by header plus row so the next entry's offset equals its real
						// position in .dat.
						dat_seek_position					+= 4; // Plus 4 length bytes
						dat_seek_position					+= row_length;
					}
					baos.flush();
					baos.close();
					baos								= new ByteArrayOutputStream();
				}
				seek_position					+= bytesread;
			}
			dat_file.flush();
			dat_file.close();
			simp_idx_file.flush();
			simp_idx_file.close();
			piny_idx_file.flush();
			piny_idx_file.close();
			engl_idx_file.flush();
			engl_idx_file.close();
			fis.close();
			bis.close();
			
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}	
	}
	
	
	/**
	 * Rewrites one index in key order through a TreeMap, then replaces the original file with the
	 * sorted copy.
	 */
	public void sortIndexFile(String file_path, String ext, int size) throws IOException{
		String in_file					= file_path + ext;
		String out_file					= file_path + ext + "sort";
		FileInputStream idx_file		= new FileInputStream(new File(in_file));
		FileOutputStream idx_file_out	= new FileOutputStream(new File(out_file));
		Map<String, Integer> map = new TreeMap<String, Integer>();
		byte[]	record					= new byte[size + IndexUser.OFFSET_IDX_SIZE];
		byte[]	field					= new byte[size];
		byte[]	offset					= new byte[IndexUser.OFFSET_IDX_SIZE];
		// Assumes the file is whole records of size+4 bytes, as writeIndexFile produces.
		while ( idx_file.read(record) != -1 ) {
			// Split it
			System.arraycopy(record, 0	, field	, 0, size);
			System.arraycopy(record, size, offset, 0, IndexUser.OFFSET_IDX_SIZE);
			// The zero padding stays in the key, so "ab" sorts before "abc". The offset is appended
			// as two chars, high 16 bits first, so equal keys with different offsets stay distinct.
			int value = IndexUser.byteArrayToInt(offset);
			map.put(new String(field) + (char) (value >>> 16) + (char) value, value);
			
		}
		idx_file.close();		
		Iterator<Map.Entry<String, Integer>> i =map.entrySet().iterator();
		while(i.hasNext()) {
			Map.Entry<String, Integer> e = i.next();
			String key_string = e.getKey();
			// Drop the appended offset chars before writing.
			key_string = key_string.substring(0, key_string.length()-2);
			System.out.println("Making: key:" + key_string + " value:" + e.getValue());
			// The fixed width holds only if the key re-encodes to exactly size bytes.
			idx_file_out.write(key_string.getBytes());
			idx_file_out.write(IndexUser.intToByteArray(e.getValue()));
			
		}
		idx_file_out.flush();
		idx_file_out.close();
		new File(in_file).delete();
		// The temporary "...sort" file takes the original name.
		new File(out_file).renameTo(new File(in_file));
	}
	
	
	public void verifyIndexFile(String file_path, String ext, int size) throws IOException{
		String in_file					= file_path + ext;
		FileInputStream idx_file		= new FileInputStream(new File(in_file));
		long	file_size				= new File(in_file).length();
		// Integer division ignores a trailing partial record.
		int		records					= (int) file_size / (size + IndexUser.OFFSET_IDX_SIZE);		
		byte[]	record					= new byte[size + IndexUser.OFFSET_IDX_SIZE];
		byte[]	field					= new byte[size];
		byte[]	offset					= new byte[IndexUser.OFFSET_IDX_SIZE];
		System.out.println("File: "+file_path + ext +" has "+records+" records"); 
		while ( idx_file.read(record) != -1 ) {
			// Split it
			System.arraycopy(record, 0	, field	, 0, size);
			System.arraycopy(record, size, offset, 0, IndexUser.OFFSET_IDX_SIZE);
			System.out.println("key: "+new String(field)+" value: "+IndexUser.byteArrayToInt(offset));
		}
		idx_file.close();
	}
	
	public void sortIndexFiles(String file_path) {
		try {
			System.out.println("Sorting: " + file_path+IndexUser.PINY_IDX_EXT);
			sortIndexFile(file_path, IndexUser.PINY_IDX_EXT, IndexUser.PINYIN_IDX_SIZE);
			System.out.println("Sorting: " + file_path+IndexUser.SIMP_IDX_EXT);
			sortIndexFile(file_path, IndexUser.SIMP_IDX_EXT, IndexUser.CHINESE_IDX_SIZE);
			System.out.println("Sorting: " + file_path+IndexUser.ENGL_IDX_EXT);
			sortIndexFile(file_path, IndexUser.ENGL_IDX_EXT, IndexUser.ENGLISH_IDX_SIZE);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void verifyIndexFiles(String file_path) {
		try {
			System.out.println("Sorting: " + file_path+IndexUser.PINY_IDX_EXT);
			verifyIndexFile(file_path, IndexUser.PINY_IDX_EXT, IndexUser.PINYIN_IDX_SIZE);
			System.out.println("Sorting: " + file_path+IndexUser.SIMP_IDX_EXT);
			verifyIndexFile(file_path, IndexUser.SIMP_IDX_EXT, IndexUser.CHINESE_IDX_SIZE);
			System.out.println("Sorting: " + file_path+IndexUser.ENGL_IDX_EXT);
			verifyIndexFile(file_path, IndexUser.ENGL_IDX_EXT, IndexUser.ENGLISH_IDX_SIZE);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}	
}
