/*
 * Key-handling modes of the purchase area: menu navigation or page content.
 */
package app.purchase.content;

enum PurchaseAreaState {
	MENU,
	CONTENT
}
