package ixtedex;

/** Current solution of the solver. */
public class LSSolution
{
	final IxteDex solver;

	/** Constructor of the LSSolution class */
	LSSolution(IxteDex solver)
	{
		this.solver = solver;
	}

	/** Returns the status of the solution. */
	public LSSolutionStatus getStatus()
	{
		solver.checkEnv();
		// The native status number indexes LSSolutionStatus, so the enum order must match the
		// native numbering.
		return LSSolutionStatus.values()[IxteDexJNI.get_solution_status(solver.bsolver)];
	}

	/** Puts the decisions back to their initial values. */
	public void clear()
	{
		solver.checkEnv();
		IxteDexJNI.clear_solution(solver.bsolver);
	}
}
