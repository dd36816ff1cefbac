/*
 * Three constants naming kinds of purchase content.
 */
package app.purchase.content;

enum PurchaseContentType {
	PURCHASE_PROGRAM,		/* 購買節目 */
	PROGRAM_CONTENT,
	PROGRAM_CONTENT_FOR_WEBVIEW_PURCHASE,
}
