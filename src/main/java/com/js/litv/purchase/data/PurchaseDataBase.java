/*
 * Empty abstract base type with no members of its own.
 */
package com.js.litv.purchase.data;

public abstract class PurchaseDataBase
{
}
