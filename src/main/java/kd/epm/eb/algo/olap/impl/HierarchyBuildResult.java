/*
 * Maps arbitrary keys to members in an untyped HashMap; get casts the stored value back to
 * MemberImpl and returns null for an unknown key.
 */
package kd.epm.eb.algo.olap.impl;

import java.util.HashMap;

public class HierarchyBuildResult {

	private HashMap index = new HashMap();
	
	public void put( Object key, MemberImpl member ) {
		index.put(key,member);
	}
	
	public MemberImpl get( Object key ) {
		return (MemberImpl)index.get(key);
	}
	
}
