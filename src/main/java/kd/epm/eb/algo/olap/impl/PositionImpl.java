/*
 * Holds the members that make up one axis position; the array is stored and returned as given, not
 * copied.
 */
package kd.epm.eb.algo.olap.impl;

import java.io.Serializable;

import kd.epm.eb.algo.olap.Member;
import kd.epm.eb.algo.olap.Position;

/**
 * 坐标轴上的一个位置。
 */
public class PositionImpl implements Position, Serializable {

	private static final long serialVersionUID = 1L;

	private final Member[] members;

	public PositionImpl(Member[] members) {
		this.members = members;
	}

	public Member[] getMembers() {
		return members;
	}
}
