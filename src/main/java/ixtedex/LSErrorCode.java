package ixtedex;

/** Codes of the errors raised by the solver. The order of the values is the native numbering. */
public enum LSErrorCode
{
	/**
	 * Ordinals 0 and 1 are the native error codes, so keep this order.
	 */
	Api, File
}
