/*
 * Empty class with no fields or methods, so it carries no data.
 */
package com.normedex.home.oobe.data.obj;

public class GetPackageInfo {
	
}
