/*
 * Filters another member iterator down to leaf members, reading ahead one element in hasNext and
 * handing it out in next.
 */
package kd.epm.eb.algo.olap.impl;

import java.util.Iterator;

import kd.epm.eb.algo.olap.Member;

public class LeafMemberIterator implements Iterator<Member>{

	private Iterator<Member> iter;
	private Member nextMember;

	public LeafMemberIterator(Iterator<Member> iter) {
		this.iter = iter;
	}
	@Override
	public boolean hasNext() {
		// A leaf buffered by an earlier hasNext is returned before the source advances again.
		if (this.nextMember != null) {
			return true;
		}
		while (iter.hasNext()) {
			this.nextMember = iter.next();
			if (nextMember.isLeaf()) {
				return true;
			}
		}
		this.nextMember = null;
		return false;
	}

	@Override
	public Member next() {
		// Without a prior true hasNext, next returns null instead of pulling from the source.
		Member m = this.nextMember;
		this.nextMember = null;
		return m;
	}

	@Override
	public void remove() {
	}	

}
