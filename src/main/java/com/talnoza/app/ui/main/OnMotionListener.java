/*
 * Callbacks for the three stages of a touch: down, move and up.
 */
package com.talnoza.app.ui.main;

public interface OnMotionListener {


                public void onActionDown();
	
                public void onMove();
	
                public void onActionUp();

}
