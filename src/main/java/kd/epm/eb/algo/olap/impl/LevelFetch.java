/*
 * Builds one level of a member tree from the current row of a table. The constructor turns the
 * level definition's columns into Field readers, fetch finds or creates the node under a given
 * parent for the row, and finish copies the property data types, inferred from fetched values
 * where the definition gives none, onto the level's properties.
 */
package kd.epm.eb.algo.olap.impl;

import java.util.HashMap;

import kd.epm.eb.algo.olap.OlapException;
import kd.epm.eb.algo.olap.dbsource.Table;
import kd.epm.eb.algo.olap.def.LevelDef;
import kd.epm.eb.algo.olap.def.PropertyDef;
import kd.epm.eb.algo.olap.util.Util;

class LevelFetch {

	Field field;
	Field[] propFields = new Field[0];
	PropertyDef[] props = new PropertyDef[0];
	String[] propDataTypes = new String[0];
	LevelImpl level;
	LevelDef def;

	Field childField = null;
	Field parentField = null;
	Field orderByField = null;

	LevelFetch(LevelImpl _level, LevelDef _def) {
		def = _def;
		this.level = _level;
		field = new Field(def.column);		
		field.type = level.levelType;
		if (def.parentColumn != null) {
			parentField = new Field(def.parentColumn);
		}
		if (def.childColumn != null) {
			childField = new Field(def.childColumn);
		}
		if (def.properties != null) {
			this.props = def.properties;
			this.propFields = new Field[props.length];
			this.propDataTypes = new String[props.length];
			for (int i = 0; i < propFields.length; i++) {
				propFields[i] = new Field(props[i].column);
				propDataTypes[i] = props[i].dataType;
				// A property named "weight" flags the whole dimension as weighted, not just this
				// level.
				if(props[i].name.equals("weight"))
				{
					level.getDimension().setHasWeight(true);
				}
			}
		}
		if (def.orderBy != null) {
			orderByField = new Field(def.orderBy);
		}
	}

	MemberTreeNode fetch(MemberTreeNode parent, Table table)
			throws OlapException {
		Object key = field.getValue(table);
		// A row with a null key yields no node, and the caller gets null.
		if (key == null) {
			return null;
		}
		// Nodes are deduplicated by childKey, which is the key itself unless a child column is
		// defined.
		Object childKey = key;
		if (childField != null) {
			childKey = childField.getValue(table);
		}
		if (parent.childrenByKey == null) {
			parent.childrenByKey = new HashMap<>();
		}
		if (parent.childrenByName == null) {
			parent.childrenByName = new HashMap<>();
		}
		// A later row with the same childKey returns the existing node unchanged, so key,
		// properties and orderBy come only from the first such row.
		MemberTreeNode item = (MemberTreeNode) parent.childrenByKey.get(childKey);
		if (item == null) {
			MemberImpl member = new MemberImpl();
			member.level = this.level;
			member.memberType = 1;
			member.setKey(key);
			member.parent = (MemberImpl) parent.member;
			for (int i = 0; i < props.length; i++) {
				if (propFields[i] != null) {
					Object value = propFields[i].getValue(table);
					member.setProperty(props[i].name, value);
					// An undeclared type is inferred from the first value read and then stays
					// fixed for all later members.
					if (propDataTypes[i] == null) {
						propDataTypes[i] = Util.decideDataType(value);
					}
				}
			}
			if (this.orderByField != null) {
				Object value = orderByField.getValue(table);
				member.setProperty("orderBy", value);
			}
			item = new MemberTreeNode();
			item.member = member;
			if (parentField != null) {
				// Child and parent values are recorded only when the level has a parent column.
				item.childValue = childKey;
				item.parentValue = parentField.getValue(table);
			}
			item.levelDef = def;
			parent.childrenByKey.put(childKey, item);
		}
		return item;
	}

	public void finish() {
		if (level.props == null) {
			return;
		}
		// propDataTypes is indexed by the position in level.props, so both arrays must list
		// properties in the same order.
		for (int i = 0; i < level.props.length; i++) {
			level.props[i].setProperty("dataType", propDataTypes[i]);
		}
	}

}
