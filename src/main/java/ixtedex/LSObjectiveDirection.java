package ixtedex;

/** Directions of an objective. The order of the values is the native numbering. */
public enum LSObjectiveDirection
{
	/**
	 * addObjective sends these ordinals to the native side, so keep the order.
	 */
	Minimize, Maximize
}
