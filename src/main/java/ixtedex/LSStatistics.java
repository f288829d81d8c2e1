package ixtedex;

/** Statistics of the last solve, for one phase or, with the index -1, for the whole solve. */
public class LSStatistics
{
	final IxteDex solver;
	/**
	 * -1 selects the whole solve and any other value a phase. The whole-solve iterations add up
	 * the phases, for example 300 + 200 = 500.
	 */
	final int index;

	/** Constructor of the LSStatistics class */
	LSStatistics(IxteDex solver, int index)
	{
		this.solver = solver;
		this.index = index;
	}

	/** Returns the running time. */
	public int getRunningTime()
	{
		solver.checkEnv();
		return IxteDexJNI.stats_get_running_time(solver.bsolver, index);
	}

	/** Returns the number of iterations. */
	public long getNbIterations()
	{
		solver.checkEnv();
		// Counts are long, like the iteration limits of phases, since they can exceed the int
		// range.
		return IxteDexJNI.stats_get_nb_iterations(solver.bsolver, index);
	}

	/** Returns the number of moves. */
	public long getNbMoves()
	{
		solver.checkEnv();
		return IxteDexJNI.stats_get_nb_moves(solver.bsolver, index);
	}

	/** Returns the number of accepted moves. */
	public long getNbAcceptedMoves()
	{
		solver.checkEnv();
		return IxteDexJNI.stats_get_nb_accepted_moves(solver.bsolver, index);
	}

	/** Returns the number of improving moves. */
	public long getNbImprovingMoves()
	{
		solver.checkEnv();
		return IxteDexJNI.stats_get_nb_improving_moves(solver.bsolver, index);
	}

	/** Returns the number of rejected moves. */
	public long getNbRejectedMoves()
	{
		solver.checkEnv();
		return IxteDexJNI.stats_get_nb_rejected_moves(solver.bsolver, index);
	}

	/** Returns the number of infeasible moves. */
	public long getNbInfeasibleMoves()
	{
		solver.checkEnv();
		return IxteDexJNI.stats_get_nb_infeasible_moves(solver.bsolver, index);
	}

	/** Returns the percentage of accepted moves. */
	public double getPercentAcceptedMoves()
	{
		solver.checkEnv();
		// The percentages come from the native side as doubles and are not derived from the counts
		// here.
		return IxteDexJNI.stats_get_percent_accepted_moves(solver.bsolver, index);
	}

	/** Returns the percentage of improving moves. */
	public double getPercentImprovingMoves()
	{
		solver.checkEnv();
		return IxteDexJNI.stats_get_percent_improving_moves(solver.bsolver, index);
	}

	/** Returns the percentage of rejected moves. */
	public double getPercentRejectedMoves()
	{
		solver.checkEnv();
		return IxteDexJNI.stats_get_percent_rejected_moves(solver.bsolver, index);
	}

	/** Returns the percentage of infeasible moves. */
	public double getPercentInfeasibleMoves()
	{
		solver.checkEnv();
		return IxteDexJNI.stats_get_percent_infeasible_moves(solver.bsolver, index);
	}

	/** Returns the statistics as a string. */
	public String toString()
	{
		solver.checkEnv();
		StringBuilder s = new StringBuilder();
		IxteDexJNI.stats_to_string(solver.bsolver, index, s);
		return s.toString();
	}

	/** Returns information about the statistics. */
	public String getInfo()
	{
		solver.checkEnv();
		StringBuilder s = new StringBuilder();
		IxteDexJNI.stats_info(solver.bsolver, index, s);
		return s.toString();
	}
}
