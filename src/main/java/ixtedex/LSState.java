package ixtedex;

/** States of the solver. The order of the values is the native numbering. */
public enum LSState
{
	/**
	 * Callbacks see Running, and after solve returns the state is Stopped.
	 */
	Modeling, Running, Stopped
}
