/*
 * Holds a member, its level definition, parent and child values, and maps of its children keyed by
 * key and by name.
 */
package kd.epm.eb.algo.olap.impl;

import java.util.HashMap;

import kd.epm.eb.algo.olap.Member;
import kd.epm.eb.algo.olap.def.LevelDef;

/**
 * 读表建成员树时的节点：成员及其按键索引的子节点。
 */
class MemberTreeNode {
	HashMap childrenByKey;
	HashMap childrenByName;
	Member member;
	LevelDef levelDef;
	Object parentValue;
	Object childValue;
}
