/*
 * Lists two PAC choices; ordinals follow declaration order, NORVIREX at zero.
 */
package org.priviria.factura32.model;

public enum PACS{
	NORVIREX,
	FACTURACIONMODERNA
}
