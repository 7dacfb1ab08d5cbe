public class SimUtil{
    
	/**
	 * Pads on the right: spaces are appended until the length reaches n, so
	 * rpad("ab", 4) gives "ab  ". Longer strings come back unchanged.
	 */
	public static String rpad(String s,int n) {
    	int len = s.length();
    	if(len < n) {
    		for(int i = 0;i < n - len;i++) {
    			s += " ";
    		}
    	}
    	return s;
    }
    
    /**
     * Pads on the left with pc, so lpad("7", '0', 3) gives "007"; strings of length n or more come
     * back unchanged.
     */
    public static String lpad(String s,char pc, int n) {
    	int len = s.length();
    	String tmp = "";
    	if(len < n) {
    		for(int i = 0;i < n - len;i++) {
    			tmp += pc;
    		}
    	}
    	return tmp + s;
    }
    
    /**
     * Wraps only at whitespace once a line holds at least n characters, pre included; the
     * whitespace character that triggers the break is dropped, and a word longer than n is never
     * split. Every output line starts with pre and ends with "\n".
     */
    public static String breakLines(String s, int n, String pre) {
    	String os = "";
    	String ln = pre;
    	for(int i=0;i<s.length();i++) {
    		char c = s.charAt(i);
    		if(ln.length() >= n && Character.isWhitespace(c)) {
    			os += ln + "\n";
    			ln = pre;
    		} else {
    			ln += c;
    		}
    	}
    	if(ln.length() > 0) {
    		os += ln + "\n";
    	}
    	return os;
    }
    
}
