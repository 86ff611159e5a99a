/*
 * Wraps a Member or a Member array so arrays can serve as keys in hash-based de-duplication,
 * comparing by content instead of identity.
 */
package kd.epm.eb.algo.olap.mdx.func;

import kd.epm.eb.algo.olap.Member;

/**
 * 成员去重辅助类。
 */
public class MemberDistinctHelper
{
  private final Object mObject;

  public MemberDistinctHelper( Object entry)
  {
    // Null is allowed, and any other non-null type is rejected here, so later methods see only
    // null, Member or Member[].
    if ( entry != null )
      if ( !(entry instanceof Member) && !(entry instanceof Member []) )
        throw new IllegalArgumentException( "Expected Member or Member[]");
    mObject = entry;
  }

  public boolean equals( Object obj )
  {
    if ( obj == null )
      return false;
    if ( !( obj instanceof MemberDistinctHelper) )
      return false;
    if ( this == obj )
      return true;
    MemberDistinctHelper mh = (MemberDistinctHelper)obj;
    if ( mObject == null )
      return mh.mObject == null;
    if ( mh.mObject instanceof Member && mObject instanceof Member ) {
      return ((Member)mObject).equals( mh.mObject);
    }
    // Arrays match only when they have the same length and equal members at each position; a null
    // element throws NullPointerException.
    if ( mh.mObject instanceof Member [] && mObject instanceof Member [] ) {
      Member [] array1 = (Member [])mh.mObject;
      Member [] array2 = (Member [])mObject;
      if ( array1.length != array2.length)
        return false;
      for ( int idx = 0; idx < array1.length ; idx++ )
        if ( ! array1[idx].equals( array2[idx]) )
          return false;
      return true;
    }
    // A Member compared with a Member array, or the reverse, is never equal.
    return false;
  }

  public int hashCode()
  {
    if ( mObject instanceof Member)
      return mObject.hashCode();
    if ( mObject instanceof Member[] ) {
      // XOR makes the hash order-independent: [a,b] and [b,a] get the same hash but are not equal,
      // which still fits equals. An empty array hashes to 0.
      int hash = 0;
      Member [] array = (Member [])mObject;
      for ( int idx = 0; idx < array.length ; idx++ )
        hash ^= array[idx].hashCode();
      return hash;
    }
    // Because of the constructor check, only a null entry reaches here, giving 0.
    return mObject == null ? 0 : mObject.hashCode();
  }
}
// End MemberDistinctHelper.java
