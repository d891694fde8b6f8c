package com.welritra.redwine.widget.date;

/**
 * Detects clicks that follow the last accepted click within 500 ms.
 */
public class ClickUtil {
	private static long mLastClickTime;  
	
	  public static boolean isFastDoubleClick() {  
	        long time = System.currentTimeMillis();    
	        boolean isFastDoubleClick =false;
	        // Rejected clicks leave mLastClickTime unchanged, so the window counts from the last
	        // accepted click; the first call always passes.
	        if ( time - mLastClickTime < 500) {
	        	isFastDoubleClick = true;
	        }else{
	           mLastClickTime = time;
	           isFastDoubleClick = false;
	        }
			return isFastDoubleClick;
	    }  
}
