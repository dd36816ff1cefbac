/*
 * Holds one global, mutable flag, isDSP, which starts as true.
 */
package com.js.litv.purchase.data;

public class Config {

        public static boolean isDSP = true ;
																					
}
