/*
 * Produces random codes and random character samples from a fixed alphabet of 26 characters. get
 * picks each position independently, so characters can repeat. getSample draws distinct characters
 * from the set, and one overload first removes the characters given to exclude.
 */
package com.ralrotra.yan.util;

import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Random;
import java.util.Set;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.Predicate;
import org.apache.commons.math.random.RandomData;
import org.apache.commons.math.random.RandomDataImpl;

public class RandomCode {
	/**
	 * "ABCDEFGHJKMNPRTUVWXY346789"
	 */
	public final static String BASE = "ABCDEFGHJKMNPRTUVWXY346789";
	/**
	 * Holds the same 26 characters as BASE, as a set, so getSample can draw without repeats.
	 */
	public static Set<Character> FEEDS = new HashSet<Character>();
	static {
		for(char item:BASE.toCharArray()) {
			FEEDS.add(item);
		}
	}

	public static String get(int length) {
		StringBuffer sb = new StringBuffer();
		// Each position is chosen uniformly among 26 characters. For example, length 4 gives 26^4
		// = 456,976 possible codes.
		Random r = new SecureRandom();
		for (int i = 0; i < length; i++) {
			sb.append(BASE.charAt(r.nextInt(BASE.length())));
		}
		return sb.toString();
	}
	
	public static char[] getSample(int count) {
		RandomData rand = new RandomDataImpl();
		// nextSample draws without replacement, so count must be between 1 and the set size of 26.
		Object[] sample = rand.nextSample(FEEDS, count);
		char[] chars = new char[count];
		for(int i=0;i<sample.length;i++) {
			chars[i]=(Character)sample[i];
		}
		return chars;
	}
	public static char[] getSample(int count,final char[] exclude) {
		// Sorts a copy so that binarySearch works without reordering the caller's array.
		final char[] localCopy = Arrays.copyOf(exclude, exclude.length);
		Arrays.sort(localCopy);
		Collection<Character> filtered = CollectionUtils.select(FEEDS, new Predicate() {
			public boolean evaluate(Object o) {
				// A negative search result means the character is not excluded. For example,
				// excluding {'A','3'} leaves 24 characters, and count must not exceed that number.
				return Arrays.binarySearch(localCopy, (Character)o)<0;
			}
		});
		RandomData rand = new RandomDataImpl();
		Object[] sample = rand.nextSample(filtered, count);
		char[] chars = new char[count];
		for(int i=0;i<sample.length;i++) {
			chars[i]=(Character)sample[i];
		}
		return chars;
	}
}
