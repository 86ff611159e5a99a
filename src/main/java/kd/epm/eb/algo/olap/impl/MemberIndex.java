/*
 * Maps member names to members. When case is ignored, names are upper-cased on both put and get,
 * so "east" and "East" share one entry.
 */
package kd.epm.eb.algo.olap.impl;

import java.io.Serializable;
import java.util.HashMap;

import kd.epm.eb.algo.olap.OlapElement;

/**
 * 按名字找成员；后放入的同名成员替换先放入的。
 */
class MemberIndex implements Serializable {

	private static final long serialVersionUID = 1L;

	private final boolean ignoreCase;
	private final HashMap<String, MemberImpl> index = new HashMap<String, MemberImpl>();

	MemberIndex(boolean ignoreCase) {
		this.ignoreCase = ignoreCase;
	}

	void put(String name, MemberImpl member) {
		// Upper-casing uses the default locale.
		index.put(ignoreCase ? name.toUpperCase() : name, member);
	}

	OlapElement get(String name) {
		return index.get(ignoreCase ? name.toUpperCase() : name);
	}
}
