/*
 * Represents one level of a hierarchy, linked to its neighbours through parent and child
 * references and placed by its depth. Child levels are made lazily, inherit type and properties,
 * and raise the hierarchy's recorded depth. The level's members are collected once by a
 * breadth-first walk down from the hierarchy's members and cached in a transient array, which
 * backs the member lists and a name index built on the first lookup.
 */
package kd.epm.eb.algo.olap.impl;

import java.util.Iterator;
import java.util.LinkedList;

import kd.epm.eb.algo.olap.Dimension;
import kd.epm.eb.algo.olap.Hierarchy;
import kd.epm.eb.algo.olap.Level;
import kd.epm.eb.algo.olap.OlapElement;
import kd.epm.eb.algo.olap.OlapException;
import kd.epm.eb.algo.olap.Property;
import kd.epm.eb.algo.olap.collection.DefaultListFactory;
import kd.epm.eb.algo.olap.collection.IMemberList;
import kd.epm.eb.algo.olap.def.LevelDef;
import kd.epm.eb.algo.olap.mdx.FunDefBase;
import kd.epm.eb.algo.olap.mdx.SchemaReader;
import kd.epm.eb.algo.olap.mdx.type.LevelType;
import kd.epm.eb.algo.olap.mdx.type.Type;
import kd.epm.eb.algo.olap.util.UniqueNameUtil;

/**
 * 层级
 * 
 */
public class LevelImpl extends CubeElementBase implements Level {

	public static final long serialVersionUID = 348765589877547547L;

	private transient String uniqueName;
	HierarchyImpl hie;
	/**
	 * -1 marks the All level and -2 the measures level, as isAll and isMeasures test.
	 */
	byte levelType = 0;
	/**
	 * Zero-based, while default names count from one: depth 2 gives "Level #3".
	 */
	byte depth = 0;
	PropertyImpl[] props;
	LevelImpl child;
	LevelImpl parent;
	
	LevelImpl() {
		
	}
	
	public Property[] getMemberProperties() {
		return props;
	}

	public Level getChildLevel() {
		return child;
	}
	
	/**
	 * Returns the existing child when there is one, so repeated calls yield the same instance.
	 */
	LevelImpl createChildLevel() {
		if (child == null) {
			child = new LevelImpl();
			child.hie = hie;
			child.levelType = this.levelType;
			child.depth = (byte) (this.depth + 1);
			// The child gets the same props array object, not a copy of it.
			child.props = props;
			child.parent = this;
			child.name = "Level #" + (child.depth + 1);
			// The hierarchy keeps the greatest depth created: making the child of a depth-1 level
			// lifts hie.depth to 2 if it was lower.
			if (child.hie.depth < this.depth + 1) {
				child.hie.depth  = this.depth + 1;
			}
		}
		return child;
	}

	public Level getParentLevel() {
		return parent;
	}

	public Hierarchy getHierarchy() {

		return hie;
	}

	public byte getDepth() {

		return depth;
	}

	public byte getLevelType() {

		return levelType;
	}

	public Type getExpType() {

		return new LevelType(hie, this);
	}

	public int getCategory() {
		return FunDefBase.LEVEL;
	}
	
	private transient MemberImpl[] members = null;
	private transient MemberIndex memberIndex;
	
	public void createMembers() {
		if (members != null) {
			return;
		}
		IMemberList result = DefaultListFactory.instance.createMemberList();
		LinkedList<MemberImpl> tempList = new LinkedList<MemberImpl>();
		if (hie.getMembers() != null) {
			Iterator<MemberImpl> iter = hie.getMembers().iterator();
			while (iter.hasNext()) {
				tempList.add(iter.next());
			}
		}
		// A queued member at the target depth is kept. A shallower one adds its children directly
		// when it sits one level above, or queues them at the tail otherwise. A deeper one is
		// dropped. For target depth 2, a depth-0 root queues its depth-1 children, whose own
		// children are then added.
		while (tempList.size() > 0) {
			MemberImpl m = tempList.removeFirst();
			int memberDepth = m.getLevel().getDepth();
			if (memberDepth == depth) {
				result.add(m);
			} else if (memberDepth < depth) {
				MemberImpl[] children = m.getChildren();
				if (children != null) {
					if (memberDepth == depth - 1) {
						for (int i = 0; i < children.length; i++) {
							result.add(children[i]);
						}
					} else {
						for (int i = 0; i < children.length; i++) {
							tempList.add(children[i]);
						}
					}
				}
			}
		}
		// From here on members is non-null, so the early return makes later calls no-ops and the
		// set is never rebuilt.
		this.members = new MemberImpl[result.size()];
		result.toArray(members);
	}
	
	public IMemberList getMemberList() {
		if (members == null) {
			createMembers();
		}
		// Each call wraps the cached array in a new list object.
		return DefaultListFactory.instance.createMemberList(members);
	}
	
	public IMemberList getMemberListIgnoreInv(){
		if (members == null) {
			createMembers();
		}
		return DefaultListFactory.instance.createMemberListWithIgnore(members);
	}
	
	public OlapElement lookupChild(SchemaReader schemaReader, String name) throws OlapException {
		// The first lookup fills the whole name index while scanning for the name, and later
		// lookups use only the index. If names repeat, the first call returns the last match in
		// array order.
		if (this.memberIndex == null) {
			this.memberIndex = new MemberIndex(false);
			if (members == null) {
				this.createMembers();
			}
			MemberImpl found = null;
			for (int i = 0; i < members.length; i++) {
				MemberImpl m = members[i];
				memberIndex.put(m.getName(), m);
				if (m.getName().equals(name)) {
					found = m;
				}
			}
			return found;
		}
		return this.memberIndex.get(name);
	}

	@Override
	public String getUniqueName() {
		// Being transient, the name is rebuilt lazily after deserialization.
		if (this.uniqueName == null) {
			this.uniqueName = UniqueNameUtil.makeUniqueName(this.hie, this.getName());
		}
		return uniqueName;
	}

	public boolean isAll() {
		return levelType == -1;
	}
	
	public boolean isMeasures() {
		return levelType == -2;
	}
	
	public Dimension getDimension() {
		return getHierarchy().getDimension();
	}

	public String getName() {
		String name = super.getName();
		if (name != null) {
			return name;
		}
		if (isAll()) {
			return "All";
		}
		return "Level #" + (depth + 1);
	}

	public boolean isInner() {
		return false;
	}

	public LevelDef getLevelDef() {
		return null;
	}
	
}
