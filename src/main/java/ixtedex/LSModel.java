package ixtedex;

/** Model of a solver: its expressions, constraints and objectives. */
public class LSModel
{
	/**
	 * The model has no native handle of its own, so every call goes through the solver's handle.
	 */
	final IxteDex solver;

	/** Constructor of the LSModel class */
	LSModel(IxteDex solver)
	{
		this.solver = solver;
	}

	/** Creates an integer constant. */
	public LSExpression createConstant(long value)
	{
		solver.checkEnv();
		return new LSExpression(solver, IxteDexJNI.create_int_constant(solver.bsolver, value));
	}

	/** Creates a double constant. */
	public LSExpression createConstant(double value)
	{
		solver.checkEnv();
		return new LSExpression(solver, IxteDexJNI.create_double_constant(solver.bsolver, value));
	}

	/** Creates an expression of the given operator with the given operands. */
	public LSExpression createExpression(LSOperator op, LSExpression... operands)
	{
		solver.checkEnv();
		// The operator crosses as its ordinal. Operands are then added one by one, and with none
		// the expression starts empty, as the sums in Knapsack do.
		LSExpression expr = new LSExpression(solver, IxteDexJNI.create_expression(solver.bsolver, op.ordinal()));
		for (LSExpression operand : operands)
		{
			expr.addOperand(operand);
		}
		return expr;
	}

	/** Creates a native function, a Java function that the expressions of the model can call. */
	public LSExpression createNativeFunction(LSNativeFunction function)
	{
		solver.checkEnv();
		// The pointer is fetched without any argument, so it does not depend on the function,
		// while the reference ties this call to the given Java function.
		long functionHookPtr = IxteDexJNI.get_java_native_function_hook_ptr();
		long functionHookRef = IxteDexJNI.create_java_native_function_hook(solver, function);
		// The hook is recorded in hooks so that delete() releases it.
		solver.hooks.add(functionHookRef);
		return new LSExpression(solver, IxteDexJNI.create_native_function(solver.bsolver, functionHookPtr, functionHookRef));
	}

	/** Returns the number of expressions of the model. */
	public int getNbExpressions()
	{
		solver.checkEnv();
		return IxteDexJNI.nb_expressions(solver.bsolver);
	}

	/** Returns the number of decisions of the model. */
	public int getNbDecisions()
	{
		solver.checkEnv();
		return IxteDexJNI.nb_decisions(solver.bsolver);
	}

	/** Returns the decision of the given index, in the order of creation. */
	public LSExpression getDecision(int index)
	{
		solver.checkEnv();
		// The index counts decisions only; after three Int decisions, a List decision is decision
		// 3.
		return new LSExpression(solver, IxteDexJNI.get_decision(solver.bsolver, index));
	}

	/** Returns the expression of the given name. */
	public LSExpression getExpression(String name)
	{
		solver.checkEnv();
		// An unknown name raises an Api LSException rather than returning an expression.
		return new LSExpression(solver, IxteDexJNI.get_expression_with_name(solver.bsolver, new StringBuilder(name)));
	}

	/** Returns the number of operands of all the expressions of the model. */
	public int getNbOperands()
	{
		solver.checkEnv();
		return IxteDexJNI.nb_operands(solver.bsolver);
	}

	/** Adds a constraint. The expression must be boolean. */
	public void addConstraint(LSExpression expr)
	{
		solver.checkEnv();
		IxteDexJNI.add_constraint(solver.bsolver, expr.index);
	}

	/** Removes the constraint of the given index. */
	public void removeConstraint(int index)
	{
		solver.checkEnv();
		// This overload removes by position among the constraints, and the other removes by the
		// constraint expression.
		IxteDexJNI.remove_constraint(solver.bsolver, index);
	}

	/** Removes the given constraint. */
	public void removeConstraint(LSExpression expr)
	{
		solver.checkEnv();
		IxteDexJNI.remove_constraint_with_expr(solver.bsolver, expr.index);
	}

	/** Returns the number of constraints. */
	public int getNbConstraints()
	{
		solver.checkEnv();
		return IxteDexJNI.nb_constraints(solver.bsolver);
	}

	/** Returns the constraint of the given index. */
	public LSExpression getConstraint(int index)
	{
		solver.checkEnv();
		return new LSExpression(solver, IxteDexJNI.get_constraint(solver.bsolver, index));
	}

	/** Adds an objective. */
	public void addObjective(LSExpression expr, LSObjectiveDirection direction)
	{
		solver.checkEnv();
		// The direction crosses as its ordinal, with Minimize as 0 and Maximize as 1.
		IxteDexJNI.add_objective(solver.bsolver, expr.index, direction.ordinal());
	}

	/** Removes the objective of the given index. */
	public void removeObjective(int index)
	{
		solver.checkEnv();
		IxteDexJNI.remove_objective(solver.bsolver, index);
	}

	/** Returns the number of objectives. */
	public int getNbObjectives()
	{
		solver.checkEnv();
		return IxteDexJNI.nb_objectives(solver.bsolver);
	}

	/** Returns the objective of the given index. */
	public LSExpression getObjective(int index)
	{
		solver.checkEnv();
		return new LSExpression(solver, IxteDexJNI.get_objective(solver.bsolver, index));
	}

	/** Returns the direction of the objective of the given index. */
	public LSObjectiveDirection getObjectiveDirection(int index)
	{
		solver.checkEnv();
		return LSObjectiveDirection.values()[IxteDexJNI.get_objective_direction(solver.bsolver, index)];
	}

	/** Closes the model. A closed model can be solved but not changed. */
	public void close()
	{
		solver.checkEnv();
		// Solving and computing an inconsistency raise an Api error until the model is closed.
		IxteDexJNI.close(solver.bsolver);
	}

	/** Opens the model again, so that it can be changed. */
	public void open()
	{
		solver.checkEnv();
		// After changes, close the model again before the next solve or inconsistency computation.
		IxteDexJNI.open(solver.bsolver);
	}

	/** Returns true if the model is closed. */
	public boolean isClosed()
	{
		solver.checkEnv();
		return IxteDexJNI.is_closed(solver.bsolver);
	}

	/** Returns the model as a string. */
	public String toString()
	{
		solver.checkEnv();
		StringBuilder s = new StringBuilder();
		IxteDexJNI.model_to_string(solver.bsolver, s);
		return s.toString();
	}
}
