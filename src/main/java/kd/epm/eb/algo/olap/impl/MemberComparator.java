/*
 * Orders sibling members by an ordering property, comparing numbers by value and other values by
 * their natural order.
 */
package kd.epm.eb.algo.olap.impl;

import java.util.Comparator;

/**
 * 按成员的orderBy属性比较兄弟成员；orderMethod为desc时倒序。空值排在后面。
 */
class MemberComparator implements Comparator<MemberImpl> {
	private final String orderBy;
	private final boolean desc;

	MemberComparator(String orderBy, String orderMethod) {
		this.orderBy = orderBy;
		this.desc = "desc".equalsIgnoreCase(orderMethod);
	}

	@SuppressWarnings({"unchecked", "rawtypes"})
	public int compare(MemberImpl m1, MemberImpl m2) {
		Object v1 = m1.getProperty("orderBy");
		Object v2 = m2.getProperty("orderBy");
		if (v1 == null || v2 == null) {
			// A null sorts after any value, and this return comes before desc is applied, so nulls
			// stay last in both directions.
			return v1 == v2 ? 0 : (v1 == null ? 1 : -1);
		}
		int c = v1 instanceof Number && v2 instanceof Number
				? Double.compare(((Number) v1).doubleValue(), ((Number) v2).doubleValue())
				: ((Comparable) v1).compareTo(v2);
		return desc ? -c : c;
	}
}
