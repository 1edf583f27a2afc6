/*
 * Defines integer id constants in two groups: consecutive values from 0x7f050000 to 0x7f05000b
 * named after scan, decode, encode and query events, and values from 0x7f059911 upward for views
 * of the scan layout.
 */
package com.lorrovik.capture;

public class Ids {

	/**
	 * Values rise by one per entry, so the next one in this group would be 0x7f05000c.
	 */
	public static final int auto_focus = 0x7f050000;
	public static final int decode = 0x7f050001;
	public static final int decode_failed = 0x7f050002;
	public static final int decode_succeeded = 0x7f050003;
	public static final int encode_failed = 0x7f050004;
	public static final int encode_succeeded = 0x7f050005;
	public static final int launch_product_query = 0x7f050006;
	public static final int quit = 0x7f050007;
	public static final int restart_preview = 0x7f050008;
	public static final int return_scan_result = 0x7f050009;
	public static final int search_book_contents_failed = 0x7f05000a;
	public static final int search_book_contents_succeeded = 0x7f05000b;

	// View ids for the scan layout built in code
	public static final int scanPreviewID = 0x7f059911;
	public static final int scanContainerID = 0x7f059912;
	public static final int scanCropViewID = 0x7f059913;
	/**
	 * 0x7f059914 is skipped between the crop view and the shadow ids.
	 */
	public static final int topShadowID = 0x7f059915;
	public static final int bottomShadowID = 0x7f059916;
	public static final int leftShadowID = 0x7f059917;
	public static final int rightShadowID = 0x7f059918;
	public static final int scanBackID = 0x7f059919;
}
