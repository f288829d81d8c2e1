package ixtedex;

/** Result of an inconsistency analysis: constraints that no solution satisfies together. */
public class LSInconsistency
{
	/**
	 * This object holds no data of its own: each call queries the solver handle, and no index of
	 * this object is passed.
	 */
	final LSModel model;

	/** Constructor of the LSInconsistency class */
	LSInconsistency(LSModel model)
	{
		this.model = model;
	}

	/** Returns the number of causes of the inconsistency. */
	public int getNbCauses()
	{
		model.solver.checkEnv();
		return IxteDexJNI.nb_causes(model.solver.bsolver);
	}

	/** Returns the cause of the given index. */
	public LSExpression getCause(int index)
	{
		model.solver.checkEnv();
		return new LSExpression(model.solver, IxteDexJNI.cause(model.solver.bsolver, index));
	}

	/** Returns the inconsistency as a string. */
	public String toString()
	{
		model.solver.checkEnv();
		StringBuilder s = new StringBuilder();
		IxteDexJNI.inconsistency_to_string(model.solver.bsolver, s);
		return s.toString();
	}
}
