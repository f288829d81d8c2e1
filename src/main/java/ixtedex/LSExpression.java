package ixtedex;

/** Expression of a model: a constant, a decision or an operator applied to operands. */
public class LSExpression
{
	final IxteDex solver;
	/**
	 * Two wrappers with the same solver and index denote the same expression, as equals and
	 * hashCode show.
	 */
	final int index;

	/** Constructor of the LSExpression class */
	LSExpression(IxteDex solver, int index)
	{
		this.solver = solver;
		this.index = index;
	}

	/** Returns the value of an integer or boolean expression. */
	public long getValue()
	{
		solver.checkEnv();
		return IxteDexJNI.expr_get_int_value(solver.bsolver, index);
	}

	/** Returns the value of a double expression. */
	public double getDoubleValue()
	{
		solver.checkEnv();
		return IxteDexJNI.expr_get_double_value(solver.bsolver, index);
	}

	/** Sets the value of an integer or boolean decision. */
	public void setValue(long value)
	{
		solver.checkEnv();
		IxteDexJNI.expr_set_int_value(solver.bsolver, index, value);
	}

	/** Sets the value of a double decision. */
	public void setDoubleValue(double value)
	{
		solver.checkEnv();
		IxteDexJNI.expr_set_double_value(solver.bsolver, index, value);
	}

	/** Returns true if this expression is a constraint that the current solution violates. */
	public boolean isViolated()
	{
		solver.checkEnv();
		return IxteDexJNI.expr_is_violated(solver.bsolver, index);
	}

	/** Returns true if the expression has a name. */
	public boolean isNamed()
	{
		solver.checkEnv();
		return IxteDexJNI.expr_is_named(solver.bsolver, index);
	}

	/** Returns the name of the expression. */
	public String getName()
	{
		solver.checkEnv();
		StringBuilder s = new StringBuilder();
		IxteDexJNI.expr_get_name(solver.bsolver, index, s);
		return s.toString();
	}

	/** Sets the name of the expression. */
	public void setName(String name)
	{
		solver.checkEnv();
		// Names cross to the native side in a StringBuilder, like every string of this API.
		IxteDexJNI.expr_set_name(solver.bsolver, index, new StringBuilder(name));
	}

	/** Returns information about the expression. */
	public String getInfo()
	{
		solver.checkEnv();
		StringBuilder s = new StringBuilder();
		IxteDexJNI.expr_info(solver.bsolver, index, s);
		return s.toString();
	}

	/** Returns the expression as a string. */
	public String toString()
	{
		solver.checkEnv();
		StringBuilder s = new StringBuilder();
		IxteDexJNI.expr_to_string(solver.bsolver, index, s);
		return s.toString();
	}

	/** Returns the number of operands. */
	public int getNbOperands()
	{
		solver.checkEnv();
		return IxteDexJNI.expr_nb_operands(solver.bsolver, index);
	}

	/** Returns the operand of the given index. */
	public LSExpression getOperand(int i)
	{
		solver.checkEnv();
		// Each call builds a new wrapper, so compare operands with equals, not ==.
		return new LSExpression(solver, IxteDexJNI.expr_get_operand(solver.bsolver, index, i));
	}

	/** Replaces the operand of the given index. */
	public void setOperand(int i, LSExpression operand)
	{
		solver.checkEnv();
		// Only the operand's index crosses to the native side, and its solver field is not checked
		// here.
		IxteDexJNI.expr_set_operand(solver.bsolver, index, i, operand.index);
	}

	/** Adds an operand. */
	public void addOperand(LSExpression operand)
	{
		solver.checkEnv();
		IxteDexJNI.expr_add_operand(solver.bsolver, index, operand.index);
	}

	/** Returns true if the expression is an array. */
	public boolean isArray()
	{
		solver.checkEnv();
		return IxteDexJNI.expr_is_array(solver.bsolver, index);
	}

	/** Returns true if the expression is a collection, such as a list. */
	public boolean isCollection()
	{
		solver.checkEnv();
		return IxteDexJNI.expr_is_collection(solver.bsolver, index);
	}

	/** Returns true if the expression is a function. */
	public boolean isFunction()
	{
		solver.checkEnv();
		return IxteDexJNI.expr_is_function(solver.bsolver, index);
	}

	/** Returns true if the expression is boolean. */
	public boolean isBool()
	{
		solver.checkEnv();
		return IxteDexJNI.expr_is_bool(solver.bsolver, index);
	}

	/** Returns true if the expression is an integer. */
	public boolean isInt()
	{
		solver.checkEnv();
		return IxteDexJNI.expr_is_int(solver.bsolver, index);
	}

	/** Returns true if the expression is a double. */
	public boolean isDouble()
	{
		solver.checkEnv();
		return IxteDexJNI.expr_is_double(solver.bsolver, index);
	}

	/** Returns true if the expression is an objective. */
	public boolean isObjective()
	{
		solver.checkEnv();
		return IxteDexJNI.expr_is_objective(solver.bsolver, index);
	}

	/** Returns true if the expression is a decision. */
	public boolean isDecision()
	{
		solver.checkEnv();
		return IxteDexJNI.expr_is_decision(solver.bsolver, index);
	}

	/** Returns true if the expression is a constraint. */
	public boolean isConstraint()
	{
		solver.checkEnv();
		return IxteDexJNI.expr_is_constraint(solver.bsolver, index);
	}

	/** Returns true if the expression is a constant. */
	public boolean isConstant()
	{
		solver.checkEnv();
		return IxteDexJNI.expr_is_constant(solver.bsolver, index);
	}

	/** Returns the operator of the expression. */
	public LSOperator getOperator()
	{
		solver.checkEnv();
		// The native operator number indexes values(), so LSOperator's order must match the native
		// numbering.
		return LSOperator.values()[IxteDexJNI.expr_get_operator(solver.bsolver, index)];
	}

	/** Returns the value of a collection expression, such as a list. */
	public LSCollection getCollectionValue()
	{
		solver.checkEnv();
		// The collection shares this expression's index, so it reads the values on each call
		// instead of holding a copy.
		return new LSCollection(solver, index);
	}

	/** Computes a hash code for this object */
	public int hashCode()
	{
		// For example, index 3 on a solver whose hash is 10 gives 893. This agrees with equals,
		// which compares the solver and the index.
		return 89 * solver.hashCode() + index;
	}

	public boolean equals(Object obj)
	{
		// instanceof is false for null, so equals(null) returns false.
		if (!(obj instanceof LSExpression))
		{
			return false;
		}
		LSExpression expr = (LSExpression) obj;
		return expr.solver.equals(this.solver) && expr.index == this.index;
	}
}
