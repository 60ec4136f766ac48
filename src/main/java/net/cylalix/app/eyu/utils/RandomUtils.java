package net.cylalix.app.eyu.utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Random picks.
 */
public class RandomUtils {

	/**
	 * @return count different random numbers from 0 to max - 1 (all of them when count >= max),
	 *         in random order
	 */
	public static int[] getRandom(int max, int count) {
		List<Integer> all = new ArrayList<Integer>();
		for (int i = 0; i < max; i++) {
			all.add(i);
		}
		Collections.shuffle(all);
		int n = Math.max(0, Math.min(count, max));
		int[] result = new int[n];
		for (int i = 0; i < n; i++) {
			result[i] = all.get(i);
		}
		return result;
	}
}
