package com.talnoza.app.view;

/**
 * Supplies wheel item text by index; indexes run from 0 to getItemsCount() - 1.
 */
public interface WheelAdapter
{
	/**
	 * Gets items count
	 * @return the count of wheel items
	 */
	int getItemsCount();
	
	/**
	 * Gets a wheel item by index.
	 * @param index the item index
	 * @return the wheel item text
	 */
	String getItem(int index);
	
	/**
	 * Gets maximum item length.
	 * @return the maximum item length
	 */
	int getMaximumLength();
}
