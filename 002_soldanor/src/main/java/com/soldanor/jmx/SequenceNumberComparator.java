/*
 * Orders Owner objects by ascending sequence number. For example, sequences 5 and 9 compare as -4,
 * so the first sorts ahead.
 */
package com.soldanor.jmx;

import com.soldanor.reflect.Owner;

import java.util.Comparator;

class SequenceNumberComparator implements Comparator<Owner>
{
  final TokenType type;
  
  SequenceNumberComparator (TokenType type)
  { this.type = type;
  }
  
	public int compare (Owner a, Owner b)
	{ return (int)(a.sequence-b.sequence);
	}

}
