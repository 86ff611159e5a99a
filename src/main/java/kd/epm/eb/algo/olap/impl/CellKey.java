/*
 * A cell coordinate given as one ordinal per axis. Equality and hashing follow the array contents,
 * so two keys with the same ordinals find the same map entry.
 */
package kd.epm.eb.algo.olap.impl;

import java.io.Serializable;
import java.util.Arrays;

/**
 * 格子的坐标：每个坐标轴上的序号。按值比较。
 */
public class CellKey implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * The array is public and mutable, and changing it after the key is stored in a map changes
	 * its hash.
	 */
	public final int[] ordinals;

	public CellKey(int[] ordinals) {
		this.ordinals = ordinals;
	}

	/**
	 * Lets callers change ordinals without touching a key that may already be stored.
	 */
	public CellKey copy() {
		return new CellKey(ordinals.clone());
	}

	public boolean equals(Object o) {
		return o instanceof CellKey && Arrays.equals(ordinals, ((CellKey) o).ordinals);
	}

	public int hashCode() {
		return Arrays.hashCode(ordinals);
	}
}
