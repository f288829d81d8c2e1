package ixtedex;

/** Parameters of the solver. */
public class LSParam
{
	/**
	 * This object holds no values itself; every getter and setter forwards to the solver handle.
	 */
	final IxteDex solver;

	/** Constructor of the LSParam class */
	LSParam(IxteDex solver)
	{
		this.solver = solver;
	}

	/** Sets the seed of the random generator. */
	public void setSeed(int seed)
	{
		solver.checkEnv();
		IxteDexJNI.set_seed(solver.bsolver, seed);
	}

	/** Returns the seed of the random generator. */
	public int getSeed()
	{
		solver.checkEnv();
		return IxteDexJNI.get_seed(solver.bsolver);
	}

	/** Sets the number of threads. */
	public void setNbThreads(int nbThreads)
	{
		solver.checkEnv();
		IxteDexJNI.set_nb_threads(solver.bsolver, nbThreads);
	}

	/** Returns the number of threads. */
	public int getNbThreads()
	{
		solver.checkEnv();
		return IxteDexJNI.get_nb_threads(solver.bsolver);
	}

	/** Sets the annealing level, the percentage of worse moves that are kept. */
	public void setAnnealingLevel(int level)
	{
		solver.checkEnv();
		IxteDexJNI.set_annealing_level(solver.bsolver, level);
	}

	/** Returns the annealing level. */
	public int getAnnealingLevel()
	{
		solver.checkEnv();
		return IxteDexJNI.get_annealing_level(solver.bsolver);
	}

	/** Sets the verbosity: 0 displays nothing. */
	public void setVerbosity(int level)
	{
		solver.checkEnv();
		// The tests set 0 to keep solves quiet and 1 to have displays written to the log file.
		IxteDexJNI.set_verbosity(solver.bsolver, level);
	}

	/** Returns the verbosity. */
	public int getVerbosity()
	{
		solver.checkEnv();
		return IxteDexJNI.get_verbosity(solver.bsolver);
	}

	/** Sets the time between two displays. */
	public void setTimeBetweenDisplays(int seconds)
	{
		solver.checkEnv();
		IxteDexJNI.set_time_between_displays(solver.bsolver, seconds);
	}

	/** Returns the time between two displays. */
	public int getTimeBetweenDisplays()
	{
		solver.checkEnv();
		return IxteDexJNI.get_time_between_displays(solver.bsolver);
	}

	/** Sets the time between two TimeTicks callbacks. */
	public void setTimeBetweenTicks(int seconds)
	{
		solver.checkEnv();
		IxteDexJNI.set_time_between_ticks(solver.bsolver, seconds);
	}

	/** Returns the time between two TimeTicks callbacks. */
	public int getTimeBetweenTicks()
	{
		solver.checkEnv();
		return IxteDexJNI.get_time_between_ticks(solver.bsolver);
	}

	/** Sets the number of iterations between two IterationTicks callbacks. */
	public void setIterationBetweenTicks(long iterations)
	{
		solver.checkEnv();
		IxteDexJNI.set_iteration_between_ticks(solver.bsolver, iterations);
	}

	/** Returns the number of iterations between two IterationTicks callbacks. */
	public long getIterationBetweenTicks()
	{
		solver.checkEnv();
		return IxteDexJNI.get_iteration_between_ticks(solver.bsolver);
	}

	/** Sets the file to which the displays are appended; empty for none. */
	public void setLogFile(String path)
	{
		solver.checkEnv();
		// The path crosses as a StringBuilder. With a log file set, the test finds "500
		// iterations" after two phases of 300 and 200.
		IxteDexJNI.set_log_file(solver.bsolver, new StringBuilder(path));
	}

	/** Returns the log file. */
	public String getLogFile()
	{
		solver.checkEnv();
		StringBuilder s = new StringBuilder();
		IxteDexJNI.get_log_file(solver.bsolver, s);
		return s.toString();
	}

	/** Returns true if the advanced parameter has been set. */
	public boolean isAdvancedParamSet(String key)
	{
		solver.checkEnv();
		return IxteDexJNI.advanced_param_is_set(solver.bsolver, new StringBuilder(key));
	}

	/** Sets an integer advanced parameter. */
	public void setAdvancedParam(String key, int value)
	{
		solver.checkEnv();
		IxteDexJNI.set_advanced_param(solver.bsolver, new StringBuilder(key), value);
	}

	/** Returns an integer advanced parameter. */
	public int getAdvancedParam(String key, int defaultValue)
	{
		solver.checkEnv();
		return IxteDexJNI.get_advanced_param(solver.bsolver, new StringBuilder(key), defaultValue);
	}

	/** Sets a string advanced parameter. */
	public void setAdvancedStrParam(String key, String value)
	{
		solver.checkEnv();
		IxteDexJNI.set_advanced_str_param(solver.bsolver, new StringBuilder(key), new StringBuilder(value));
	}

	/** Returns a string advanced parameter. A parameter that is not set is an error. */
	public String getAdvancedStrParam(String key)
	{
		solver.checkEnv();
		StringBuilder value = new StringBuilder();
		StringBuilder error = new StringBuilder();
		// A return of 0 means the key has no value. The native side then fills error, which
		// becomes the exception message, and value is read only on success.
		if (IxteDexJNI.get_advanced_str_param(solver.bsolver, new StringBuilder(key), value, error) == 0)
		{
			// The file is given as this file and the line as -1, because the error is raised here
			// rather than in native code.
			throw new LSException(LSErrorCode.Api, "LSParam.java", -1, "getAdvancedStrParam", error.toString());
		}
		return value.toString();
	}

	/** Sets the integer bound of an objective: a phase ends once it is reached. */
	public void setObjectiveBound(int objective, long bound)
	{
		solver.checkEnv();
		// objective is the index of an objective. An int argument such as 19 selects this long
		// overload, because long is more specific than double.
		IxteDexJNI.set_int_objective_bound(solver.bsolver, objective, bound);
	}

	/** Sets the double bound of an objective: a phase ends once it is reached. */
	public void setObjectiveBound(int objective, double bound)
	{
		solver.checkEnv();
		// Only a double argument reaches this overload, since integer arguments go to the long
		// one.
		IxteDexJNI.set_double_objective_bound(solver.bsolver, objective, bound);
	}

	/** Returns the integer bound of an objective. */
	public long getIntObjectiveBound(int objective)
	{
		solver.checkEnv();
		return IxteDexJNI.get_int_objective_bound(solver.bsolver, objective);
	}

	/** Returns the double bound of an objective. */
	public double getDoubleObjectiveBound(int objective)
	{
		solver.checkEnv();
		return IxteDexJNI.get_double_objective_bound(solver.bsolver, objective);
	}

	/** Returns the parameters as a string. */
	public String toString()
	{
		solver.checkEnv();
		StringBuilder s = new StringBuilder();
		IxteDexJNI.param_to_string(solver.bsolver, s);
		return s.toString();
	}
}
