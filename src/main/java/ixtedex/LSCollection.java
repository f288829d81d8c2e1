package ixtedex;

/** Values of a collection expression, such as a list decision. */
public class LSCollection
{
	final IxteDex solver;
	/**
	 * This is the index of the collection expression in the model, not a position within the
	 * collection.
	 */
	final int expression;

	/** Constructor of the LSCollection class */
	LSCollection(IxteDex solver, int expression)
	{
		this.solver = solver;
		this.expression = expression;
	}

	/** Adds a value at the end of the collection. */
	public void add(long value)
	{
		// Each call checks that the solver environment is usable before it reaches the native
		// handle.
		solver.checkEnv();
		IxteDexJNI.collection_add(solver.bsolver, expression, value);
	}

	/** Removes every value of the collection. */
	public void clear()
	{
		solver.checkEnv();
		IxteDexJNI.collection_clear(solver.bsolver, expression);
	}

	/** Returns the number of values of the collection. */
	public long count()
	{
		solver.checkEnv();
		return IxteDexJNI.collection_count(solver.bsolver, expression);
	}

	/** Returns the value at the given position. */
	public long get(int position)
	{
		solver.checkEnv();
		return IxteDexJNI.collection_get(solver.bsolver, expression, position);
	}

	/** Returns the collection as a string. */
	public String toString()
	{
		solver.checkEnv();
		StringBuilder s = new StringBuilder();
		// The native side writes the text into a fresh builder, which is local to this call.
		IxteDexJNI.collection_to_string(solver.bsolver, expression, s);
		return s.toString();
	}
}
