/*
 * Two constants naming a purchase-area child and a program-content child.
 */
package com.js.litv.purchase.data;

public enum ActivityChild {
	
	PURCHASE_AREA,
	PROGRAM_CONTENT;
	

}
