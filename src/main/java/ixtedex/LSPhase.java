package ixtedex;

/** Phase of a solve, with its limits and its optimized objective. */
public class LSPhase
{
	final IxteDex solver;
	/**
	 * This is the index of the phase in creation order, so getPhase(0) is the first createPhase.
	 */
	final int index;

	/** Constructor of the LSPhase class */
	LSPhase(IxteDex solver, int index)
	{
		this.solver = solver;
		this.index = index;
	}

	/** Sets the time limit of the phase. */
	public void setTimeLimit(int seconds)
	{
		solver.checkEnv();
		IxteDexJNI.phase_set_time_limit(solver.bsolver, index, seconds);
	}

	/** Returns the time limit of the phase. */
	public int getTimeLimit()
	{
		solver.checkEnv();
		return IxteDexJNI.phase_get_time_limit(solver.bsolver, index);
	}

	/** Sets the iteration limit of the phase. */
	public void setIterationLimit(long iterations)
	{
		solver.checkEnv();
		// Phases run in order. Limits of 300 and 200 give 500 iterations for the whole solve.
		IxteDexJNI.phase_set_iteration_limit(solver.bsolver, index, iterations);
	}

	/** Returns the iteration limit of the phase. */
	public long getIterationLimit()
	{
		solver.checkEnv();
		return IxteDexJNI.phase_get_iteration_limit(solver.bsolver, index);
	}

	/** Sets the index of the last objective that the phase optimizes. */
	public void setOptimizedObjective(int objective)
	{
		solver.checkEnv();
		IxteDexJNI.phase_set_optimized_objective(solver.bsolver, index, objective);
	}

	/** Returns the index of the last objective that the phase optimizes. */
	public int getOptimizedObjective()
	{
		solver.checkEnv();
		return IxteDexJNI.phase_get_optimized_objective(solver.bsolver, index);
	}

	/** Enables or disables the phase. */
	public void setEnabled(boolean enabled)
	{
		solver.checkEnv();
		IxteDexJNI.phase_set_enabled(solver.bsolver, index, enabled);
	}

	/** Returns true if the phase is enabled. */
	public boolean isEnabled()
	{
		solver.checkEnv();
		return IxteDexJNI.phase_is_enabled(solver.bsolver, index);
	}

	/** Returns the statistics of the phase. */
	public LSStatistics getStatistics()
	{
		solver.checkEnv();
		// The statistics share the phase index. LSStatistics reserves -1 for the whole solve, and
		// phase indices start at 0.
		return new LSStatistics(solver, index);
	}

	/** Returns the phase as a string. */
	public String toString()
	{
		solver.checkEnv();
		StringBuilder s = new StringBuilder();
		IxteDexJNI.phase_to_string(solver.bsolver, index, s);
		return s.toString();
	}
}
