package ixtedex;

/** Arguments of a call of a native function. */
public class LSNativeContext
{
	final IxteDex solver;
	/** Native buffer of the arguments, set by IxteDex.nativeFunctionHook before each call. */
	long buffer;

	/** Constructor of the LSNativeContext class */
	LSNativeContext(IxteDex solver)
	{
		this.solver = solver;
	}

	/** Returns the number of arguments. */
	public int count()
	{
		// Every accessor passes the buffer set by the last hook call, so reads reflect the
		// arguments of that call.
		solver.checkEnv();
		return IxteDexJNI.buffer_size(solver.bsolver, buffer);
	}

	/** Returns true if the argument of the given index is boolean. */
	public boolean isBool(int index)
	{
		solver.checkEnv();
		return IxteDexJNI.buffer_is_bool(solver.bsolver, buffer, index);
	}

	/** Returns true if the argument of the given index is an integer. */
	public boolean isInt(int index)
	{
		solver.checkEnv();
		return IxteDexJNI.buffer_is_int(solver.bsolver, buffer, index);
	}

	/** Returns true if the argument of the given index is a double. */
	public boolean isDouble(int index)
	{
		solver.checkEnv();
		return IxteDexJNI.buffer_is_double(solver.bsolver, buffer, index);
	}

	/** Returns the value of an integer or boolean argument. */
	public long getIntValue(int index)
	{
		solver.checkEnv();
		// Check isBool, isInt or isDouble first; boolean arguments are also read through this
		// method.
		return IxteDexJNI.buffer_get_int_value(solver.bsolver, buffer, index);
	}

	/** Returns the value of a double argument. */
	public double getDoubleValue(int index)
	{
		solver.checkEnv();
		return IxteDexJNI.buffer_get_double_value(solver.bsolver, buffer, index);
	}
}
