/*
 * Builds a hierarchy's member tree from table rows and then turns it into ordered member arrays.
 * The constructor prepares one LevelFetch per defined level and, when the definition has an all
 * level, prepends a synthetic all level and puts an all member on the root node. fetch is called
 * for each row and walks the levels, finding or adding one tree node per level. finish is called
 * once afterwards: it numbers members, sorts siblings, links parent-child levels, and hands the
 * result to the HierarchyImpl. The globalOrder and memberCount counters are shared by every
 * recursive step.
 */
package kd.epm.eb.algo.olap.impl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import kd.epm.eb.algo.olap.OlapException;
import kd.epm.eb.algo.olap.ParentMemberRule;
import kd.epm.eb.algo.olap.dbsource.Table;
import kd.epm.eb.algo.olap.def.HierarchyDef;
import kd.epm.eb.algo.olap.def.LevelDef;

class HierarchyFetch {
	
	LevelImpl[] levels;
	LevelDef[] levelDefs;
	
	/**
	 * One fetcher per defined level, at the same index as levels; the all level added in the
	 * constructor has no fetcher.
	 */
	LevelFetch[] levelFetchs;
	
	int levelCount;
	/**
	 * Synthetic top node whose childrenByKey holds the first level's nodes; its member is set only
	 * when the hierarchy has an all level.
	 */
	MemberTreeNode root = new MemberTreeNode();
	HierarchyImpl hie;
	int memberCount = 0;
	/**
	 * Next global order to hand out; it increases by one for each rendered member, across the
	 * whole tree.
	 */
	int globalOrder = 0;
	
	public HierarchyFetch( HierarchyDef def, HierarchyImpl _hie ) {
		this.hie = _hie;
		levels = hie.levels;
		levelDefs = def.levels;
		// Taken before the all level is inserted, so fetch and the fetcher array cover only the
		// defined levels.
		levelCount = levels.length;
		
		levelFetchs = new LevelFetch[levelCount];
		for (int i=0;i<levelCount;i++) {
			levelFetchs[i] = new LevelFetch(levels[i],levelDefs[i]);
		}
		root.childrenByKey = new HashMap();
		if(def.hasAll) {
			LevelImpl allLevel = new LevelImpl();
			allLevel.hie = hie;
			allLevel.depth = 0;
			allLevel.parent = null;
			allLevel.child = levels[0];
			// The all level is linked above the first real level and stored only in hie.levels;
			// the local levels array keeps the defined levels alone.
			levels[0].parent = allLevel;
			allLevel.levelType = -1;
			LevelImpl[] ls = new LevelImpl[levels.length+1];
			System.arraycopy(levels,0,ls,1,levels.length);
			ls[0] = allLevel;
			hie.levels = ls;
			
			MemberImpl allMember = new MemberImpl();
			if(def.allMemberName!=null) {
				allMember.setName(def.allMemberName);
			}
			allMember.memberType = 8;
			allMember.level = allLevel;
			allMember.ordinal = 0;
			root.member = allMember;
		}
		
	}
	
	/**
	 * Each LevelFetch returns the node for this row beneath the current one, so after the last
	 * level the node holds the leaf member; a null from any level stops the walk and the row
	 * yields null.
	 */
	MemberImpl fetch(Table table) throws OlapException {
		MemberTreeNode current = root;
		for (int i=0;i<levelCount;i++) {
			current = levelFetchs[i].fetch( current, table );
			if(current==null) {
				return null;
			}
		}
		return (MemberImpl)current.member;
	}

	/**
	 * Gives the member the next consecutive global order and registers it under that number in its
	 * dimension's mapOrderToMember.
	 */
	private void renderMember( MemberImpl member ) {
		member.globalOrder = globalOrder++;
		memberCount++;
		((DimensionImpl)member.getDimension()).mapOrderToMember.put(member.globalOrder,member);		
	}

	
	/**
	 * Rendering the all member first gives it global order 0. Without an all level, the
	 * hierarchy's roots are the first-level members; with one, the all member is the single root
	 * and those members become its children.
	 */
	void finish() throws OlapException {
		if(root.member!=null) {
			renderMember((MemberImpl)root.member);
		}
		MemberImpl[] ms = buildMembers(root,true);
		if(root.member==null) {
			hie.setMembers(ms);
		} else {
			((MemberImpl)root.member).setChildren(ms);
			MemberImpl[] ms2 = new MemberImpl[1];
			ms2[0] = (MemberImpl)root.member;
			hie.setMembers(ms2);
		}
		hie.memberCount = memberCount;
		for (int i=0;i<levelFetchs.length;i++) {
			levelFetchs[i].finish();
		}
		
		
	}

	/**
	 * Returns null for a node that never got a children map and an empty array for an empty map.
	 * All siblings are numbered before any of their children. For roots A and B, where A has a1
	 * and a2 and B has b1, the orders are A=0, B=1, a1=2, a2=3, b1=4. Numbering follows HashMap
	 * iteration and happens before the orderBy sort, so global order can differ from ordinal.
	 */
	MemberImpl[] buildMembers( MemberTreeNode tree, boolean buildParentChild ) throws OlapException {
		if( tree.childrenByKey==null) {
			return null;
		}
		MemberTreeNode[] items = new MemberTreeNode[tree.childrenByKey.size()];
		tree.childrenByKey.values().toArray(items);
		if( items.length==0 ) {
			return new MemberImpl[0];
		}
		
		// The level definition is read from the first sibling and applied to all of them.
		LevelDef levelDef = items[0].levelDef;
		// Only the top call passes true, because the recursion below passes false; so parent-child
		// linking applies only to the root node's children, and the rule passed is always null
		// here.
		if( buildParentChild && levelDef.parentColumn!=null) {
			ParentMemberRule rule = null;
			// After this, items holds only the parentless nodes; the others now sit in their
			// parent's childrenByKey, so the recursion below builds them as children.
			items = buildParentChildMembers(items,tree.childrenByKey, rule );
		}
		
		MemberImpl[] members = new MemberImpl[items.length];
		for (int i = 0;i<items.length;i++) {
			renderMember((MemberImpl)items[i].member);
		}
		for (int i=0;i<items.length;i++) {		
			members[i] = (MemberImpl)items[i].member;
			members[i].setChildren(buildMembers(items[i],false));		
		}
		
		if( levelDef.orderBy!=null ) {			
			Arrays.sort( members, new MemberComparator( levelDef.orderBy, levelDef.orderMethod ));
		}

		// Ordinal is each member's position among its siblings after the optional sort.
		for (int i=0;i<members.length;i++) {
			members[i].ordinal = i;
		}
		if (buildParentChild && levelDef.parentColumn!=null) {
			buildParentChildLevels(members,levelDef.maxDepth);
		}
		return members;

	}
	
	/**
	 * A maxDepth of zero or less means unlimited. Top members receive maxDepth-1, so with maxDepth
	 * 2 they receive 1, their children receive 0 and lose their own children.
	 */
	void buildParentChildLevels(MemberImpl[] members, int maxDepth ) {
		if( maxDepth<=0) {
			maxDepth = Integer.MAX_VALUE;
		}
		
		for (int i=0;i<members.length;i++) {
			buildParentChildLevels(members[i],maxDepth-1);
		}
	}

	void buildParentChildLevels(MemberImpl member, int maxDepth ) {
		MemberImpl[] children = (MemberImpl[])member.getChildren();
		// The children array was read first, so the loop below still walks it even though the
		// member no longer holds it.
		if(maxDepth==0) {
			member.setChildren(null);
		}
		
		if( children==null || children.length==0 ) {
			return;
		}
		
		LevelImpl level = member.level;
		// All children of this member share the one level object created from its own level.
		LevelImpl childLevel = level.createChildLevel();
		
		for (int i=0;i<children.length;i++) {
			MemberImpl child = children[i];
			child.level = childLevel;
			buildParentChildLevels(child,maxDepth-1);
		}

	}
	
	/**
	 * Each node looks up its parent by parentValue, mapped through the rule when one is given,
	 * among the same sibling map. A node whose parent is missing, unset or itself stays a root.
	 * Any other node is filed under its parent's childrenByKey by childValue and gets its member's
	 * parent set.
	 */
	MemberTreeNode[] buildParentChildMembers( MemberTreeNode[] items, HashMap all, ParentMemberRule rule) throws OlapException {
		ArrayList<MemberTreeNode> v = new ArrayList<MemberTreeNode>();		
		for (int i = 0; i < items.length; i++) {
			MemberTreeNode item = items[i];
			MemberTreeNode parentItem = null;
			if (item.parentValue != null) {
				Object parentKey = item.parentValue;
				if (rule != null) {
					parentKey = rule.getParentValue(parentKey);
				}
				parentItem = (MemberTreeNode) all.get(parentKey);
			}
			if (parentItem == null) {
				// has no parent - root
				v.add(item);

			} else {
				if (parentItem.equals(item)) {				
					// has parent, and parent is itself
					v.add(item);
				} else {				
					// has parent
					if( parentItem.childrenByKey==null ) {
						parentItem.childrenByKey = new HashMap();
					}
					parentItem.childrenByKey.put(item.childValue, item );
					((MemberImpl)item.member).parent = (MemberImpl)parentItem.member;
				}
			}
		}
		return v.toArray(new MemberTreeNode[v.size()]);
		
	}
	
	
}
