package meltarex;

/**
 * An option descriptor represents a parameter of the application.
 */
public class OptionDescriptor {

	// Member variables - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -
	
	public String label;
	
	public String description;
	
	public String hint;

	/** Option value */
	private Object[] data;
	
	
	/**
	 * Search for a value in a sorted array. For an integer a and a sorted array of integer
	 * t such that t[i-1]<a<t[i+1], returns i. If a == t[i] then returns i. 
	 * If a < t[i] for all i, returns -2. If a > t[i] for all i, returns -1.
	 * Note that array t may contain several times the same value. In that case,
	 * returned i may vary.
	 * @param pt array of integer.
	 * @param offset not used; the search starts at index 0.
	 * @param size size of the array.
	 * @param search integer to search for.
	 * @return the right place i such that t[i-1]<a<t[i+1]
	 */
	public static int binarySearch(int[] pt, int offset, int size, int search) {
		// The search may read pt[size], so pt needs at least size+1 cells. Example: pt={1,3,5},
		// size 2, search 4 returns 1; search 0 returns -2.
		int amax = size;
		int min = 0;
		int max = amax +1;
		int mid = (min + max) / 2; 
		int value = pt[mid]; 
		while(true) {
			if(value == search){
				return mid;
			} else if(value < search){
				min = mid + 1;
			} else { 
				max = mid;
			} 
			if(min == max) break;
			mid = (min + max) / 2;
			value = pt[mid];
		} 
		if(min == 0) return -2;
		if(min == (amax + 1)) return -1;
		return min-1;
	}
	
	/**
	 * A descriptor always holds exactly one value.
	 */
	public int getSize() {
		return 1;
	}
	
	public void copyTo(Object[] dest, int offset) {
		// data must be set and dest must have a cell at offset, or arraycopy throws.
		System.arraycopy(data, 0, dest, offset, 1);
	}
	
	public void copyTo(Object[] dest) {
		copyTo(dest, 0);
	}
	
}
