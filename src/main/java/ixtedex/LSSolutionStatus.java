package ixtedex;

/** Status of a solution. The order of the values is the native numbering. */
public enum LSSolutionStatus
{
	/**
	 * Inconsistent follows computeInconsistency, and Infeasible follows a solve that ends with a
	 * violated constraint.
	 */
	Inconsistent, Infeasible, Feasible, Optimal
}
