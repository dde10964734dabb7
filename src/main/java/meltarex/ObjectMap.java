package meltarex;

/**
 * <p>
 * ObjectMap is a map from keys, compared by identity, to values, stored in a bucketed hash table.
 * 
 */
public final class ObjectMap {

	/** 
	 * Contains the object keys.  
	 */
	private Object[] keys; 
	
	/** 
	 * Contains the object values. 
	 * Binded to the keys with the indices. 
	 */
	private Object[] values;
	
	/** 
	 * Indicates the index of the last used object key in the keys 
	 * array. 
	 */
	private int keyCount = -1;
	
	/** 
	 * Indicates the index of the last used object value in the 
	 * values array. 
	 */
	private int valueCount = -1;
	
	/** 
	 * Arrays of arrays. 
	 * First index: modulo.
	 * First cell: number of used cells.
	 * Following cells: pairs of key index and value index.
	 */
	private int[][] hash;
	
	/** 
	 * Maximum charge of a bucket inside the hash table.
	 */
	private int rehashThreshold;
	
	
	/**
	 * Create a ObjectMap with 500 keys and 24 entries.
	 */
	public ObjectMap() {
		this(500);
	}

	/**
	 * Create a ObjectMap.
	 * 
	 * @param keysCount number of keys to expect.
	 */
	private ObjectMap(int keysCount) {
		this(500,24);
	}
	
	/**
	 * Create a ObjectMap.
	 * 
	 * @param keysCount number of keys to expect.
	 * @param modulos the number of entries in this object map.
	 */
	private ObjectMap(int keysCount, int modulos) {
		// Keys and values grow by doubling when they run out of room; the bucket table grows only
		// when a bucket is full.
		keys = new Object[keysCount];
		values = new Object[keysCount];
		hash = new int[modulos][];
		// A bucket of 21 cells holds one count cell plus 10 key/value index pairs.
		rehashThreshold = 21;
		int i = modulos;
		while(--i >= 0)	{
			hash[i] = new int[rehashThreshold];
			// Cell 0 is the next free cell, so 1 means empty; pairs start at cell 1.
			hash[i][0]=1;
		}
	}
	

	/**
	 * Get the object associated to the given object key.
	 * 
	 * @param key the key to get the corresponding object
	 * @return the object associated to the object name or null if the
	 * supplied key is not handled by this ObjectMap.
	 */
	public final Object lookup(Object key) {
		// Masking the sign bit keeps the index in range even for negative hash codes, e.g.
		// hashCode 50 with 24 buckets gives bucket 2. Keys are compared with ==, so an equal but
		// distinct key is not found.
		int a = (key.hashCode() & 0x7fffffff) % hash.length;
		int[] hashedList = hash[a];		
		int k = hashedList[0];
		// Walks the pairs from the last one down: the first decrement lands on the value cell, the
		// second on the key cell.
		while (--k > 0)
			if (key == keys[hashedList[--k]])
				return values[hashedList[k+1]];

		return null;
	}
	
	/**
	 * Set the given object to handle the given key.
	 * 
	 * @param key the key to set
	 * @param o the corresponding object
	 */
	public final void store(Object key, Object o) {
		int[] b;		// the bucket in hashedList array corresponding to hash code.
		int k;			// iterator in b array for comparing objects.
		int j;			// bucket number
		int used;		// next free cell in b
		int z = key.hashCode();
		loop1:while(true)
		{
			j = (z & 0x7fffffff) % hash.length;	// get the hash table number
				
			// try to find the object.
			b = hash[j];
			used = k = b[0];
			while (--k > 0)
				if (key == keys[b[--k]]) {
					// replace the value and return
					values[b[k+1]] = o;
					return;
				}
			// Only a full bucket triggers a rebuild; after the rebuild the outer loop retries the
			// store with the new table.
			if(used != rehashThreshold) break loop1;
			boolean overflowed;
			// alternates between doubling the buckets and enlarging them
			int rehashCount = 1;
			// The first pass doubles the bucket count. If a bucket overflows while redistributing,
			// the next pass keeps the count and widens every bucket to 2*threshold+1 cells, e.g.
			// 21 to 43. Values are copied into a fresh array in the new order, so value indices
			// change but key indices do not.
			do {
				overflowed = false;
				Object[] oldValues = values;
				values = new Object[keys.length];
				valueCount = -1;
				int[][] oldHash = hash;
				int nbBuckets,nbEntries;
				if(rehashCount != 0) {
					nbBuckets = hash.length << 1;
					nbEntries = oldHash[0].length;
				} else {
					nbBuckets = hash.length;
					nbEntries = rehashThreshold * 2 + 1;
					rehashThreshold = nbEntries;
				}
				hash = new int[nbBuckets][];
				int i = hash.length;
				while(--i >= 0) {
					hash[i] = new int[nbEntries];
					hash[i][0] = 1;
				}
				for(i = oldHash.length; --i >= 0;) {
					int[] oldBucket = oldHash[i];
					int ok = oldBucket[0];
					while(--ok>0) {
						int keyIndex = oldBucket[--ok];
						int hc = (keys[keyIndex].hashCode() & 0x7fffffff) % nbBuckets;
						int b2i;
						if((b2i=(b=hash[hc])[0]) == b.length-2) {
							if(!overflowed) {
								overflowed=true;
								rehashCount = 1 - rehashCount;
							}
							int[] nb = new int[b2i + 2];
							System.arraycopy(b, 0, nb, 0, b2i);
							hash[hc] = nb;
							b = nb;
						}
						b[b2i]=keyIndex;
						b[b2i+1]=addValue(oldValues[oldBucket[ok+1]]);
						b[0]=b2i+2;
					}
				}
			}while(overflowed);
			
		}
		try {
			// keyCount is already incremented when the store fails, so it equals the old length:
			// with 500 slots, index 500 throws, 500 keys are copied into 1000 slots and the key
			// goes to 500.
			keys[++keyCount] = key;
		} catch (ArrayIndexOutOfBoundsException e) { 	// no more space
			System.arraycopy(keys, 0, keys = new Object[keyCount<<1], 0, keyCount);
			keys[keyCount] = key;
		}
		b[used]=keyCount;
		b[used+1]=addValue(o);
		b[0]=used+2;
	}
	
	/**
	 * Appends a value and returns its index, growing the array the same way as keys.
	 */
	private int addValue(Object o) {
		try {
			values[++valueCount] = o;
		} catch (ArrayIndexOutOfBoundsException e) { 	// no more space
			System.arraycopy(values, 0, values = new Object[valueCount<<1], 0, valueCount);
			values[valueCount] = o;
		}
		return valueCount;
	}
	
	public final String toString() {
	    StringBuffer s;
	    (s = new StringBuffer()).append("{ ");
	    for(int i=hash.length;--i>=0;)
	    	for(int b1[],j=(b1=hash[i])[0];--j>0; j--) {
	    		if(b1[j]>=0)
	    			s.append(keys[b1[j-1]]==null?"null":keys[b1[j-1]].toString()).append('=').append(
	    					(values[b1[j]])==null?"null":(values[b1[j]]).toString()).append(", ");
	    	}
	    s.append('}');
	    return s.toString();
	}



}
