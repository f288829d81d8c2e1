package ixtedex;

/** Events for which a callback can be added. The order of the values is the native numbering. */
public enum LSCallbackType
{
	/**
	 * Ordinals 0 to 4 are the native numbers, and the tests count events by ordinal.
	 */
	PhaseStarted, PhaseEnded, Displays, TimeTicks, IterationTicks
}
