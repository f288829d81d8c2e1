package ixtedex;

/**
 * This class contains all JNI-wrapped functions
 * 
 */
class IxteDexJNI 
{	
    /**
     * Loading here means the library must be on java.library.path before the first native call, or
     * class initialization fails with UnsatisfiedLinkError.
     */
    static
    {
        System.loadLibrary("localsolvernativejava");
    }
    
    /**
     * Frees a hook reference made by a create_java_*_hook call. IxteDex.delete() calls it only
     * after the solver is gone.
     */
    public final static native void delete_java_hook(long ref);
    
    /**
     * Returns the native entry point used for exceptions, paired with the reference from
     * create_java_exception_hook in set_exception_callback.
     */
    public final static native long get_java_exception_hook_ptr();
    
    public final static native long create_java_exception_hook();
    
    public final static native long get_java_callback_hook_ptr();
    
    /**
     * The returned reference binds the solver and the Java callback object. It must be freed with
     * delete_java_hook.
     */
    public final static native long create_java_callback_hook(IxteDex jenv, Object hook_obj);
    
    public final static native long get_java_native_function_hook_ptr();
    
    /**
     * Same pattern as callback hooks, but for native function expressions. The reference is passed
     * as hook_ref to create_native_function.
     */
    public final static native long create_java_native_function_hook(IxteDex jenv, Object hook_obj);

	/**
	 * LS_CreateSolver
	 * 
	 * @return pointer to the solver structure
	 */
	public final static native long create_solver();
	
	/**
	 * LS_DeleteSolver
	 * 
	 * @param b_solver
	 *            pointer to the solver structure
	 */
	public final static native void delete_solver(long b_solver);
	
	/**
	 * LS_GetState
	 * 
	 * @param b_solver
	 *            pointer to the solver structure
	 * @return the index of the solver state
	 */
	public final static native int get_state(long b_solver);
	
	/**
	 * LS_Solve
	 * 
	 * @param b_solver
	 *            pointer to the solver structure
	 */
	public final static native void solve(long b_solver);
	
	/**
	 * LS_ComputeInconsistency
	 * 
	 * @param b_solver
	 *            pointer to the solver structure
	 */
	public final static native void compute_inconsistency(long b_solver);
	
	/**
	 * LS_Stop
	 * 
	 * @param b_solver
	 *            pointer to the solver structure
	 */
	public final static native void stop(long b_solver);
	
	/**
	 * IxteDexJNI.interrupt
	 * 
	 * @param b_solver
	 *            pointer to the solver structure
	 */
	public final static native void interrupt(long b_solver, StringBuilder errLog);
	
	/**
     * LS_AddPhase
	 * 
	 * @param b_solver
	 *            pointer to the solver structure
     * @return The phase we created.
     */
    public final static native int add_phase(long b_solver);
    
    /**
     * IxteDexJNI.nb_phases
	 * 
	 * @param b_solver
	 *            pointer to the solver structure
     * @return The number of phases.
     */
    public final static native int nb_phases(long b_solver);
	
	/**
	 * LS_SolverToString
	 * 
	 * @param b_solver
	 *            pointer to the solver structure
	 * @param s
	 *            model as model
	 * @return size of *s*
	 */
	public final static native int solver_to_string(long b_solver, StringBuilder s);
	
	
	/**
	 * LS_ParamtoString
	 * 
	 * @param b_solver
	 *            pointer to the solver structure
	 * @param s
	 *            param as param
	 * @return size of *s*
	 */
	public final static native int param_to_string(long b_solver, StringBuilder s);
	
	
	/**
	 * LS_GetInfo
	 * 
	 * @param b_solver
	 *            pointer to the solver structure
	 * @param s
	 *            information string
	 * @return size of *s*
	 */
	public final static native int solver_info(long b_solver, StringBuilder s);
	
	
	/**
	 * LS_CheckPausedOrStopped
	 * 
	 * @param b_solver
	 *            pointer to the solver structure
	 * @return true if the solver is paused or stopped
	 */
	public final static native boolean check_paused_or_stopped(long b_solver);
	
	
	/**
	 * LS_CheckNotRunning
	 * 
	 * @param b_solver
	 *            pointer to the solver structure
	 * @return true if the solver is not running
	 */
	public final static native boolean check_not_running(long b_solver);
	
	/**
	 * LS_SaveEnvironment
	 * location is the directory in which environment files will be saved
	 * 
	 * @param b_solver
	 *            pointer to the solver structure
	 * @param folder
	 *            path
	 */
	public final static native void save_environment(long b_solver, StringBuilder folder);
	
	
	/**
	 * LS_LoadEnvironment
	 * location is the directory from which environment files are read
	 * 
	 * @param b_solver
	 *            pointer to the solver structure
	 * @param folder
	 *            path
	 */
	public final static native void load_environment(long b_solver, StringBuilder folder);
	
	/**
	 * LS_AddCallback
	 * 
	 * @param b_solver
	 *            pointer to the solver structure
	 * @param type
	 *            type of callback
	 * @param jcallback
	 *            callback
	 * @param hook_ref
	 *            Hook reference
	 */
	public final static native void  add_callback(long b_solver, int type, long jcallback, long hook_ref);
	
	/**
	 * LS_RemoveCallback
	 * 
	 * @param b_solver
	 *            pointer to the solver structure
	 * @param type
	 *            type of callback
	 * @param jcallback
	 *            callback
	 * @return true iff successfully removed
	 */	
	public final static native boolean remove_callback(long b_solver, int type, long jcallback);

	/**
	 * Removes only the registration made with this hook_ref. Two registrations of the same
	 * callback can thus be told apart, unlike remove_callback.
	 */
	public final static native boolean remove_callback_2(long b_solver, int type, long jcallback, long hook_ref);
	
	/**
	 * LS_SetSeed
	 * 
	 * @param b_solver
	 *            pointer to the solver structure
	 * @param seed
	 *            seed as an int
	 */
	public final static native void set_seed(long b_solver, int seed);
	
	/**
	 * LS_GetSeed
	 * 
	 * @param b_solver
	 *            pointer to the solver structure
	 * @return The seed of the random generator.
	 */
	public final static native int get_seed(long b_solver);
	
	
	/**
	 * LS_SetNbThreads
	 * 
	 * @param b_solver
	 *            pointer to the solver structure
	 * @param nb_threads
	 *            number of threads to use
	 */
	public final static native void set_nb_threads(long b_solver, int nb_threads);
	
	/**
	 * LS_GetNbThreads
	 * 
	 * @param b_solver
	 *            pointer to the solver structure
	 * @return The number of threads used to optimize the model.
	 */
	public final static native int get_nb_threads(long b_solver);
	
	
	/**
	 * LS_SetAnnealingLevel
	 * 
	 * @param b_solver
	 *            pointer to the solver structure
	 * @param level
	 *            the annealing level
	 */
	public final static native void set_annealing_level(long b_solver,int level);
	
	/**
	 * LS_GetAnnealingLevel
	 * 
	 * @param b_solver
	 *            pointer to the solver structure
	 * @return The annealing level of the search.
	 */
	public final static native int get_annealing_level(long b_solver);
	
	
	/**
	 * LS_SetVerbosity
	 * 
	 * @param b_solver
	 *            pointer to the solver structure
	 * @param level
	 *            the verbosity level	
	 */
	public final static native void set_verbosity(long b_solver,int level);
	
	/**
	 * LS_GetVerbosity
	 * 
	 * @param b_solver
	 *            pointer to the solver structure
	 * @return The verbosity level of the solver
	 */
	public final static native int get_verbosity(long b_solver);
	
	/**
	 * LS_SetTimeBetweenDisplays
	 * 
	 * @param b_solver
	 *            pointer to the solver structure
	 * @param time
	 *            time between two displays
	 */
	public final static native void set_time_between_displays(long b_solver,int time);
	
	/**
	 * LS_GetTimeBetweenDisplays
	 * 
	 * @param b_solver
	 *            pointer to the solver structure
	 * @return The time between two displays of information during the optimization.
	 */
	public final static native int get_time_between_displays(long b_solver);
	
	
	/**
	 * LS_SetTimeBetweenTicks
	 * 
	 * @param b_solver
	 *            pointer to the solver structure
	 * @param time
	 *            time between two ticks
	 */
	public final static native void set_time_between_ticks(long b_solver,int time);
	
	
	/**
	 * LS_GetTimeBetweenTicks
	 * 
	 * @param b_solver
	 *            pointer to the solver structure
	 * @return The time between two ticks.
	 */
	public final static native int get_time_between_ticks(long b_solver);
	
	/**
	 * LS_SetIterationBetweenTicks
	 * 
	 * @param b_solver
	 *            pointer to the solver structure
	 * @param iterations
	 *            A long int representing a number of iterations
	 */
	public final static native void set_iteration_between_ticks(long b_solver,long iterations);
	
	/**
	 * LS_GetIterationBetweenTicks
	 * 
	 * @param b_solver
	 *            pointer to the solver structure
	 * @return The number of iterations between two ticks.
	 */
	public final static native long get_iteration_between_ticks(long b_solver);
	
	/**
	 * LS_SetLogFile
	 * 
	 * @param b_solver
	 *            pointer to the solver structure
	 * @param filename
	 *            the name of the log file
	 */
	public final static native void set_log_file(long b_solver,StringBuilder filename);
	
	
	/**
	 * IxteDexJNI.get_log_file
	 * 
	 * @param b_solver
	 *            pointer to the solver structure
	 * @param s
	 *            the name of the log file
	 * @return size of *s*
	 */
	public final static native int get_log_file(long b_solver,StringBuilder s);
	
	/**
	 * LS_AdvancedParamIsSet
	 * 
	 * @param b_solver
	 *            pointer to the solver structure
	 * @param key
	 *            parameter as a string
	 * @return true if the parameter has been set
	 */
	public final static native boolean advanced_param_is_set(long b_solver,StringBuilder key);
	
	
	/**
	 * LS_GetAdvancedParam
	 * 
	 * @param b_solver
	 *            pointer to the solver structure
	 * @param key
	 *            parameter as a string
	 * @param defaultValue
	 *            default value
	 * @return value of key
	 */
	public final static native int get_advanced_param(long b_solver,StringBuilder key,int defaultValue);
	
	
	/**
	 * LS_SetAdvancedParam
	 * 
	 * @param b_solver
	 *            pointer to the solver structure
	 * @param key
	 *            advanced parameter as a string
	 * @param value
	 *            int value of the parameter
	 */
	public final static native void set_advanced_param(long b_solver,StringBuilder key,int value);
	
	
	/**
	 * LS_GetAdvancedStrParam
	 * 
	 * @param b_solver
	 *            pointer to the solver structure
	 * @param key
	 *            parameter as a string
	 * @param output
	 *            value of key
	 * @param errorMsg
	 *            error string
	 */
	public final static native int get_advanced_str_param(long b_solver,StringBuilder key,StringBuilder output,StringBuilder errorMsg);
	
	
	/**
	 * LS_SetAdvancedStrParam
	 * 
	 * @param b_solver
	 *            pointer to the solver structure
	 * @param key
	 *            advanced parameter as a string
	 * @param value
	 *            string value of the parameter
	 */
	public final static native void set_advanced_str_param(long b_solver,StringBuilder key,StringBuilder value);
	
	
	/**
	 * LS_SetIntObjectiveBound
	 * 
	 * @param b_solver
	 *            pointer to the solver structure
	 * @param index
	 *            index of objective
	 * @param bound
	 *            long int representing the bound to set
	 */
	public final static native void set_int_objective_bound(long b_solver,int index,long bound);
	
	
	/**
	 * LS_SetDoubleObjectiveBound
	 * 
	 * @param b_solver
	 *            pointer to the solver structure
	 * @param index
	 *            index of objective
	 * @param bound
	 *            double representing the bound to set
	 */
	public final static native void set_double_objective_bound(long b_solver,int index,double bound);
	
	
	/**
	 * LS_GetIntObjectiveBound
	 * 
	 * @param b_solver
	 *            pointer to the solver structure
	 * @param index
	 *            index of objective
	 * @return long int value of the bound
	 */
	public final static native long get_int_objective_bound(long b_solver,int index);
	
	
	/**
	 * LS_GetDoubleObjectiveBound
	 * 
	 * @param b_solver
	 *            pointer to the solver structure
	 * @param index
	 *            index of objective
	 * @return double value of the bound
	 */
	public final static native double get_double_objective_bound(long b_solver,int index);
		
	/**
	 * LS_CreateIntConstant
	 * 
	 * @param b_solver
	 *            pointer to the solver structure
	 * @param value
	 *            long int representing the value of the new int constant.
	 * @return index of constant
	 */
	public final static native int create_int_constant(long b_solver,long value);
	
	
	/**
	 * LS_CreateDoubleConstant
	 * 
	 * @param b_solver
	 *            pointer to the solver structure
	 * @param value
	 *            double representing the value of the new double constant
	 * @return index of constant
	 */
	public final static native int create_double_constant(long b_solver,double value);
	
	
	/**
	 * LS_CreateExpression
	 * 
	 * @param b_solver
	 *            pointer to the solver structure
	 * @param op
	 *            operator index
	 * @return index of the expression.
	 */
	public final static native int create_expression(long b_solver,int op);
	
	
	/**
	 * LS_NativeFunction
	 * 
	 * @param b_solver
	 *            pointer to the solver structure
	 * @param jnativefunc
	 *            native function implementation
	 * @param hook_ref
	 *            Ref of the hook
	 * @return index of the native function expression.
	 */
	public final static native int create_native_function(long b_solver, long jnativefunc, long hook_ref);
	
	
	/**
	 * LS_NbExpressions
	 * 
	 * @param b_solver
	 *            pointer to the solver structure
	 * @return The number of expressions in the model of the given IxteDex environment. 
	 */
	public final static native int nb_expressions(long b_solver);
	
	
	/**
	 * LS_NbDecisions
	 * 
	 * @param b_solver
	 *            pointer to the solver structure
	 * @return The number of decisions of the current model.
	 */
	public final static native int nb_decisions(long b_solver);
	
		
	/**
	 * LS_GetDecision
	 * 
	 * @param b_solver
	 *            pointer to the solver structure
	 * @param index
	 *            index of decision
	 * @return index of decision
	 */
	public final static native int get_decision(long b_solver,int index);
	
	
	/**
	 * IxteDexJNI.get_expression_with_name
	 * 
	 * @param b_solver
	 *            pointer to the solver structure
	 * @param name
	 *            expression name to find
	 * @return index of the expression
	 */
	public final static native int get_expression_with_name(long b_solver, StringBuilder name);
	
	/**
	 * LS_AddConstraint
	 * 
	 * @param b_solver
	 *            pointer to the solver structure
	 * @param expr
	 *            expression index to add to the constraints array
	 */
	public final static native void add_constraint(long b_solver,int expr);
	
	
	
	
	/**
	 * LS_RemoveConstraint
	 * 
	 * @param b_solver
	 *            pointer to the solver structure
	 * @param index
	 *            index of the constraint
	 */
	public final static native void remove_constraint(long b_solver,int index);
	
	
	/**
	 * LS_RemoveConstraintWithExpr
	 * 
	 * @param b_solver
	 *            pointer to the solver structure
	 * @param expr
	 *            expression to remove from the constraints array
	 */
	public final static native void remove_constraint_with_expr(long b_solver,int expr);
	
	
	/**
	 * LS_NbConstraints
	 * 
	 * @param b_solver
	 *            pointer to the solver structure
	 * @return the size of the constraint tab
	 */
	public final static native int nb_constraints(long b_solver);
	
	/**
	 * LS_GetConstraint
	 * 
	 * @param b_solver
	 *            pointer to the solver structure
	 * @param index
	 *            index of the constraint
	 * @return the index of the constraint
	 */
	public final static native int get_constraint(long b_solver,int index);
	
	
	/**
	 * LS_AddObjective
	 * 
	 * @param b_solver
	 *            pointer to the solver structure
	 * @param expr
	 *            expression index to add to the objectives array
	 * @param obj_dir
	 *            objective direction
	 */
	public final static native void add_objective(long b_solver,int expr,int obj_dir);
	
	
	/**
	 * LS_RemoveObjective
	 * 
	 * @param b_solver
	 *            pointer to the solver structure
	 * @param index
	 *            index of the objective
	 */
	public final static native void remove_objective(long b_solver,int index);
	
	
	/**
	 * LS_NbObjectives
	 * 
	 * @param b_solver
	 *            pointer to the solver structure
	 * @return Size of the objective tab
	 */
	public final static native int nb_objectives(long b_solver);
	
	/**
	 * LS_GetObjective
	 * 
	 * @param b_solver
	 *            pointer to the solver structure
	 * @param index
	 *            index of the objective
	 * @return the index of the objective
	 */
	public final static native int get_objective(long b_solver,int index);
		
	/**
	 * LS_GetObjectiveDirection
	 * 
	 * @param b_solver
	 *            pointer to the solver structure
	 * @param index
	 *            index of the objective
	 * @return the direction of the objective
	 */
	public final static native int get_objective_direction(long b_solver,int index);
	
	
	/**
	 * IxteDexJNI.nb_operands
	 * 
	 * @param b_solver
	 *            pointer to the solver structure
	 * @return The number of available operands.
	 */
	public final static native int nb_operands(long b_solver);
	
	/**
	 * LS_CloseModel
	 * 
	 * @param b_solver
	 *            pointer to the solver structure
	 */
	public final static native void close(long b_solver);
	
	
	/**
	 * LS_OpenModel
	 * 
	 * @param b_solver
	 *            pointer to the solver structure
	 */
	public final static native void open(long b_solver);
	
	
	/**
	 * LS_ModelIsClosed
	 * 
	 * @param b_solver
	 *            pointer to the solver structure
	 * @return true if the model is closed
	 */
	public final static native boolean is_closed(long b_solver);
	
	/**
	 * LS_ModelToString
	 * 
	 * @param b_solver
	 *            pointer to the solver structure
	 * @param s
	 *            model as a string
	 * @return size of the model string
	 */
	public final static native int model_to_string(long b_solver,StringBuilder s);
	
	/**
	 * IxteDexJNI.expr_check_index
	 * 
	 * @param idx
	 *            the index of the expression.
	 * @param b_solver
	 *            pointer to the solver structure
	 */
	public final static native boolean expr_check_index(long b_solver,int idx);
	
	
	/**
	 * LS_ExprGetIntValue
	 * 
	 * @param b_solver
	 *            pointer to the solver structure
	 * @param index
	 *            index of expression
	 * @return value of expression
	 */
	public final static native long expr_get_int_value(long b_solver,int index);
	
	
	/**
	 * LS_ExprGetDoubleValue
	 * 
	 * @param b_solver
	 *            pointer to the solver structure
	 * @param index
	 *            index of expression
	 * @return value of expression
	 */
	public final static native  double expr_get_double_value(long b_solver,int index);
	
	
	/**
	 * LS_ExprIsViolated
	 * 
	 * @param b_solver
	 *            pointer to the solver structure
	 * @param index
	 *            index of an expression
	 * @return true if expression is violated
	 */
	public final static native boolean expr_is_violated(long b_solver,int index);
	
	
	/**
	 * LS_ExprSetIntValue
	 * 
	 * @param b_solver
	 *            pointer to the solver structure
	 * @param index
	 *            index of expression
	 * @param value
	 *            long int value
	 */
	public final static native void expr_set_int_value(long b_solver,int index,long value);
	
	
	/**
	 * LS_ExprSetDoubleValue
	 * 
	 * @param b_solver
	 *            pointer to the solver structure
	 * @param index
	 *            index of expression
	 * @param value
	 *            double value
	 */
	public final static native void expr_set_double_value(long b_solver,int index,double value);
	
	
	/**
	 * LS_ExprIsNamed
	 * 
	 * @param b_solver
	 *            pointer to the solver structure
	 * @param index
	 *            index of expression
	 * @return true if it has a name
	 */
	public final static native boolean expr_is_named(long b_solver,int index);
	
	
	/**
	 * LS_ExprGetName
	 * 
	 * @param b_solver
	 *            pointer to the solver structure
	 * @param index
	 *            index of expression
	 * @param name
	 *            name of the expression
	 * @return the size of the name
	 */
	public final static native int expr_get_name(long b_solver,int index,StringBuilder name);
	
	
	/**
	 * LS_ExprSetName
	 * 
	 * @param b_solver
	 *            pointer to the solver structure
	 * @param index
	 *            index of expression
	 * @param name
	 *            name of the expression
	 */
	public final static native void expr_set_name(long b_solver,int index,StringBuilder name);

	
	/**
	 * LS_ExprInfo
	 * 
	 * @param b_solver
	 *            pointer to the solver structure
	 * @param index
	 *            expression index
	 * @param s
	 *            information string
	 * @return the size of the information string
	 */
	public final static native int expr_info(long b_solver, int index, StringBuilder s);

	/**
	 * LS_ExprToString
	 * 
	 * @param b_solver
	 *            pointer to the solver structure
	 * @param index
	 *            expression index
	 * @param s
	 *            the expression as a string
	 * @return the size of the *s* string
	 */
	public final static native int expr_to_string(long b_solver, int index, StringBuilder s);
	
	
	/**
	 * LS_ExprNbOperands
	 * 
	 * @param b_solver
	 *            pointer to the solver structure
	 * @param index
	 *            index of expression
	 * @return the number of operands in the expression
	 */
	public final static native int expr_nb_operands(long b_solver,int index);
	
	
	/**
	 * LS_ExprSetOperand
	 * 
	 * @param b_solver
	 *            pointer to the solver structure
	 * @param x
	 *            expression index
	 * @param i
	 *            index of operand in the expression
	 * @param y
	 *            expression of operand to set
	 */
	public final static native void expr_set_operand(long b_solver,int x,int i,int y);
	
	
	/**
	 * LS_ExprAddOperand
	 * 
	 * @param b_solver
	 *            pointer to the solver structure
	 * @param x
	 *            expression 
	 * @param expr
	 *            expression to add
	 */
	public final static native void expr_add_operand(long b_solver,int x,int expr);
	
	
	/**
	 * LS_ExprGetOperand
	 * 
	 * @param b_solver
	 *            pointer to the solver structure
	 * @param x
	 *            expression with operand
	 * @param i
	 *            index of operand in the expression
	 * @return the expression of an operand inside x
	 */
	public final static native int expr_get_operand(long b_solver,int x,int i);
	
	
	/**
	 * IxteDexJNI.expr_is_array
	 * 
	 * @param idx
	 *            the index of the expression.
	 * @param b_solver
	 *            pointer to the solver structure
	 */
	public final static native boolean expr_is_array(long b_solver,int idx);
	
	
	/**
	 * IxteDexJNI.expr_is_collection
	 * 
	 * @param b_solver
	 *            pointer to the solver structure
	 * @param index
	 *            expression index
	 * @return True if expression is a collection
	 */
	public final static native boolean expr_is_collection(long b_solver,int index);
	
	
	/**
	 * IxtedexJNI.expr_is_function
	 * 
	 * @param b_solver
	 *            pointer to the solver structure
	 * @param expr
	 *            expression index
	 * @return true iff the expression is a function
	 */
	public final static native boolean expr_is_function(long b_solver,int expr);
	
	
	/**
	 * LS_ExprIsBool
	 * 
	 * @param b_solver
	 *            pointer to the solver structure
	 * @param index
	 *            expression index
	 * @return true iff expression is a boolean
	 */
	public final static native boolean expr_is_bool(long b_solver,int index);
	
	
	/**
	 * LS_ExprIsInt
	 * 
	 * @param b_solver
	 *            pointer to the solver structure
	 * @param index
	 *            expression index
	 * @return true iff expression is an int
	 */
	public final static native boolean expr_is_int(long b_solver,int index);
	
	
	/**
	 * LS_ExprIsDouble
	 * 
	 * @param b_solver
	 *            pointer to the solver structure
	 * @param index
	 *            expression index
	 * @return true if expression is double
	 */
	public final static native boolean expr_is_double(long b_solver,int index);
		
	
	/**
	 * LS_ExprIsObjective
	 * 
	 * @param b_solver
	 *            pointer to the solver structure
	 * @param index
	 *            expression index
	 * @return true iff expression is an objective
	 */
	public final static native boolean expr_is_objective(long b_solver,int index);
	
	
	/**
	 * LS_ExprIsDecision
	 * 
	 * @param b_solver
	 *            pointer to the solver structure
	 * @param index
	 *            expression index
	 * @return true iff expression is a decision
	 */
	public final static native boolean expr_is_decision(long b_solver,int index);
	
	
	/**
	 * LS_ExprIsConstraint
	 * 
	 * @param b_solver
	 *            pointer to the solver structure
	 * @param index
	 *            expression index
	 * @return true iff expression is a constraint
	 */
	public final static native boolean expr_is_constraint(long b_solver,int index);
	
	
	/**
	 * LS_ExprIsConstant
	 * 
	 * @param b_solver
	 *            pointer to the solver structure
	 * @param index
	 *            expression index
	 * @return true if expression is a constant
	 */
	public final static native boolean expr_is_constant(long b_solver,int index);
	
	
	/**
	 * LS_ExprGetOperator
	 * 
	 * @param b_solver
	 *            pointer to the solver structure
	 * @param index
	 *            expression index
	 * @return Integer representing the operator
	 */
	public final static native int expr_get_operator(long b_solver,int index);
	
	
	/**
	 * LS_BufferSize
	 * 
	 * @param b_solver
	 *            pointer to the solver structure
	 * @param buffer
	 *            arguments buffer
	 * @return the size of the buffer
	 */
	public final static native int buffer_size(long b_solver,long buffer);
	
	
	/**
	 * LS_BufferIsBool
	 * 
	 * @param b_solver
	 *            pointer to the solver structure
	 * @param buffer
	 *            arguments buffer
	 * @param idx
	 *            index of argument
	 * @return true if the argument is a boolean
	 */
	public final static native boolean buffer_is_bool(long b_solver,long buffer,int idx);
	
	
	/**
	 * LS_BufferIsInt
	 * 
	 * @param b_solver
	 *            pointer to the solver structure
	 * @param buffer
	 *            arguments buffer
	 * @param idx
	 *            index of argument
	 * @return true if the argument is an int
	 */
	public final static native boolean buffer_is_int(long b_solver,long buffer,int idx);
	
	
	/**
	 * LS_BufferIsDouble
	 * 
	 * @param b_solver
	 *            pointer to the solver structure
	 * @param buffer
	 *            arguments buffer
	 * @param idx
	 *            index of argument
	 * @return true if the argument is a double
	 */
	public final static native boolean buffer_is_double(long b_solver,long buffer,int idx);
	
	
	/**
	 * LS_BufferGetInt2
	 * 
	 * @param b_solver
	 *            pointer to the solver structure
	 * @param buffer
	 *            arguments buffer
	 * @param i
	 *            index of argument
	 * @return int value of the argument
	 */
	public final static native long buffer_get_int_value(long b_solver,long buffer,int i);
	
	
	/**
	 * LS_BufferGetDouble2
	 * 
	 * @param b_solver
	 *            pointer to the solver structure
	 * @param buffer
	 *            arguments buffer
	 * @param i
	 *            index of argument
	 * @return double value of the argument
	 */
	public final static native double buffer_get_double_value(long b_solver,long buffer,int i);
	
	/**
	 * LS_GetSolutionStatus
	 * 
	 * @param b_solver
	 *            pointer to the solver structure
	 * @return solution status
	 */
	public final static native int get_solution_status(long b_solver);
	
	/**
	 * LS_ClearSolution
	 * 
	 * @param b_solver
	 *            pointer to the solver structure
	 */
	public final static native void clear_solution(long b_solver);
	
	
	/**
	 * LS_CollectionClear
	 * 
	 * @param b_solver
	 *            pointer to the solver structure
	 * @param index
	 *            index of the collection
	 */
	public final static native void collection_clear(long b_solver,int index);
	
	
	/**
	 * LS_CollectionAdd
	 * 
	 * @param b_solver
	 *            pointer to the solver structure
	 * @param index
	 *            index of the collection
	 * @param value
	 *            value to add to the collection
	 */
	public final static native void collection_add(long b_solver,int index,long value);
	
	
	/**
	 * LS_CollectionCount
	 * 
	 * @param b_solver
	 *            pointer to the solver structure
	 * @param index
	 *            index of the collection
	 * @return the number of values contained by the collection
	 */
	public final static native long collection_count(long b_solver,int index);
	
	
	/**
	 * LS_CollectionGet
	 * 
	 * @param b_solver
	 *            pointer to the solver structure
	 * @param index
	 *            index of the collection
	 * @param i
	 *            index of the value
	 * @return the value at index *i* of the collection
	 */
	public final static native long collection_get(long b_solver,int index,int i);
	
	
	/**
	 * LS_CollectionToString
	 * 
	 * @param b_solver
	 *            pointer to the solver structure
	 * @param index
	 *            index of the collection
	 * @param s
	 *            string representing the collection
	 * @return the size of the *s* string
	 */
	public final static native int collection_to_string(long b_solver,int index,StringBuilder s);
	
		
	/**
	 * LS_Cause
	 * 
	 * @param b_solver
	 *            pointer to the solver structure
	 * @param index
	 *            index of the cause
	 * @return the expression responsible for the inconsistency
	 */
	public final static native int cause(long b_solver,int index);
	
	/**
	 * LS_NbCauses
	 * 
	 * @param b_solver
	 *            pointer to the solver structure
	 * @return the number of the expressions responsible for the inconsistency
	 */
	public final static native int nb_causes(long b_solver);
	
	/**
	 * LS_InconsistencyToString
	 * 
	 * @param s
	 *            string representing the inconsistency
	 * @param b_solver
	 *            pointer to the solver structure
	 * @return the size of the *s* string
	 */
	public final static native int inconsistency_to_string(long b_solver,StringBuilder s);
	
		
	/**
	 * LS_CheckPhaseIndex
	 * 
	 * @param b_solver
	 *            pointer to the solver structure
	 * @param idx
	 *            the index to be checked.
	 * @return true iff the index is a phase
	 */
	public final static native boolean phase_check_index(long b_solver, int idx);

	
	/**
    * LS_PhaseSetOptimizedObjective
    * 
	 * @param b_solver
	 *            pointer to the solver structure
    * @param iIdx
    *            the index of the phase.
    * @param objective
    *            the index of the optimized objective.
	 */
	public final static native void phase_set_optimized_objective(long b_solver, int iIdx, int objective);
	
	/**
    * LS_PhaseGetOptimizedObjective
    * 
	 * @param b_solver
	 *            pointer to the solver structure
    * @param iIdx
    *            the index of the phase.
    * @return the index of the optimized objective.
	 */
	public final static native int phase_get_optimized_objective(long b_solver, int iIdx);
	
	/**
    * LS_PhaseSetIterationLimit
    * 
	 * @param b_solver
	 *            pointer to the solver structure
    * @param iIdx
    *            the index of the phase.
    * @param iIter
    *            the iteration limit.
	 */
	public final static native void phase_set_iteration_limit(long b_solver, int iIdx, long iIter);
	
	/**
    * LS_PhaseGetIterationLimit
    * 
	 * @param b_solver
	 *            pointer to the solver structure
    * @param iIdx
    *            the index of the phase.
    * @return the iteration limit.
	 */
	public final static native long phase_get_iteration_limit(long b_solver, int iIdx);
	
	/**
    * LS_PhaseSetTimeLimit
    * 
	 * @param b_solver
	 *            pointer to the solver structure
    * @param iIdx
    *            the index of the phase.
    * @param iSeconds
    *            the time limit.
	 */
	public final static native void phase_set_time_limit(long b_solver, int iIdx, int iSeconds);
	
	/**
    * LS_PhaseGetTimeLimit
    * 
	 * @param b_solver
	 *            pointer to the solver structure
    * @param iIdx
    *            the index of the phase.
    * @return the time limit.
	 */
	public final static native int phase_get_time_limit(long b_solver, int iIdx);
	
	/**
    * LS_PhaseSetEnabled
    * 
	 * @param b_solver
	 *            pointer to the solver structure
    * @param iIdx
    *            the index of the phase.
    * @param bIsEnabled
    *            true to enable the phase.
	 */
	public final static native void phase_set_enabled(long b_solver, int iIdx, boolean bIsEnabled);
	
	/**
    * LS_PhaseIsEnabled
    * 
	 * @param b_solver
	 *            pointer to the solver structure
    * @param iIdx
    *            the index of the phase.
    * @return true if the phase is enabled.
	 */
	public final static native boolean phase_is_enabled(long b_solver, int iIdx);
	
	/**
	 * IxteDexJNI.phase_to_string
	 * 
	 * @param b_solver
	 *            pointer to the solver structure
	 * @param index
	 *            index of phase.
	 * @param s
	 *           phase as a string.
	 * @return the size of the string returned.
	 */
	public final static native int phase_to_string(long b_solver, int index, StringBuilder s);
	
	/**
    * LS_ResultGetRunningTime
    * 
	 * @param b_solver
	 *            pointer to the solver structure
    * @param index
    *            index of the statistics.
    * @return the running time used in the last solve.
	 */
	public final static native int stats_get_running_time(long b_solver,int index);
	
	/**
    * LS_ResultGetNbIterations
    * 
	 * @param b_solver
	 *            pointer to the solver structure
    * @param index
    *            index of the statistics.
    * @return the number of iterations used in the last solve.
	 */
	public final static native long stats_get_nb_iterations(long b_solver,int index);
	
	/**
    * LS_ResultGetNbMoves
    * 
	 * @param b_solver
	 *            pointer to the solver structure
    * @param index
    *            index of the statistics.
    * @return the number of moves used in the last solve.
	 */
	public final static native long stats_get_nb_moves(long b_solver,int index);
	
	/**
    * LS_ResultGetNbAcceptedMoves
    * 
    * @param b_solver
    *            pointer to the solver structure
    * @param index
    *            index of the statistics.
    * @return the number of accepted moves used in the last solve.
	 */
	public final static native long stats_get_nb_accepted_moves(long b_solver,int index);
	
	/**
    * LS_ResultGetNbImprovingMoves
    * 
    * @param b_solver
    *            pointer to the solver structure
    * @param index
    *            index of the statistics.
    * @return the number of improving moves used in the last solve.
	 */
	public final static native long stats_get_nb_improving_moves(long b_solver,int index);
	
	/**
    * LS_ResultGetNbRejectedMoves
    * 
    * @param b_solver
    *            pointer to the solver structure
    * @param index
    *            index of the statistics.
    * @return the number of rejected moves used in the last solve.
	 */
	public final static native long stats_get_nb_rejected_moves(long b_solver,int index);
	
	/**
    * LS_ResultGetNbInfeasibleMoves
    * 
    * @param b_solver
    *            pointer to the solver structure
    * @param index
    *            index of the statistics.
    * @return the number of infeasible moves used in the last solve.
	 */
	public final static native long stats_get_nb_infeasible_moves(long b_solver,int index);
	
	/**
    * LS_ResultGetPercentAcceptedMoves
    * 
    * @param b_solver
    *            pointer to the solver structure
    * @param index
    *            index of the statistics.
    * @return the percentage of accepted moves used in the last solve.
	 */
	public final static native double stats_get_percent_accepted_moves(long b_solver,int index);
	
	/**
    * LS_ResultGetPercentImprovingMoves
    * 
    * @param b_solver
    *            pointer to the solver structure
    * @param index
    *            index of the statistics.
    * @return the percentage of improving moves used in the last solve.
	 */
	public final static native double stats_get_percent_improving_moves(long b_solver,int index);
	
	/**
    * LS_ResultGetPercentRejectedMoves
    * 
    * @param b_solver
    *            pointer to the solver structure
    * @param index
    *            index of the statistics.
    * @return the percentage of rejected moves used in the last solve.
	 */
	public final static native double stats_get_percent_rejected_moves(long b_solver,int index);
	
	/**
    * LS_ResultGetPercentInfeasibleMoves
    * 
    * @param b_solver
    *            pointer to the solver structure
    * @param index
    *            index of the statistics.
    * @return the percentage of infeasible moves used in the last solve.
	 */
	public final static native double stats_get_percent_infeasible_moves(long b_solver,int index);
	
	/**
	 * LS_ResultToString
	 * 
	 * @param b_solver
	 *            pointer to the solver structure
	 * @param s
	 *            result of the last solve as a string
	 * @return the size of result string
	 */
	public final static native int stats_to_string(long b_solver,int index, StringBuilder s);

	/**
	 * LS_Statsinfo
	 * 
	 * @param b_solver
	 *            pointer to the solver structure
	 * @param s
	 *            result of the last solve as a string
	 * @return the size of result string
	 */
	public final static native int stats_info(long b_solver,int index, StringBuilder s);

	/**
	 * LS_MajorVersion
	 * 
	 * @return Major version number
	 */
	public final static native int major_version();
	
	/**
	 * LS_MinorVersion
	 * 
	 * @return Minor version number
	 */
	public final static native int minor_version();
	
	/**
	 * LS_BuildDate
	 * 
	 * @return building date
	 */
	public final static native int build_date();
	
	/**
	 * LS_VersionCode
	 * 
	 * @return version Code
	 */
	public final static native int version_code();
	
	/**
	 * LS_Info
	 * 
	 * @param s
	 *            information string
	 * @return information string size
	 */
	public final static native int info(StringBuilder s);
	
	
	/**
	 * LS_Version
	 * 
	 * @param s
	 *            version string
	 * @return version string size
	 */
	public final static native int version(StringBuilder s);
	
	
	/**
	 * LS_Platform
	 * 
	 * @param s
	 *            platform string
	 * @return platform string size
	 */
	public final static native int platform(StringBuilder s);
	
	
	/**
	 * LS_Copyright
	 * 
	 * @param s
	 *            copyright string
	 * @return copyright string size
	 */
	public final static native int copyright(StringBuilder s);
	
	
	/**
	 * LS_LicensePath
	 * 
	 * @param s
	 *            license path string
	 * @return license path string size
	 */
	public final static native int license_path(StringBuilder s);

	
	/**
	 * LS_SetLicensePath
	 * 
	 * @param s
	 *            license path string
	 */
	public final static native void set_license_path(StringBuilder s);


	/**
	 * LS_LicenseContent
	 * 
	 * @param s
	 *            license content string
	 * @return license content string size
	 */
	public final static native int license_content(StringBuilder s);
	
	
	/**
	 * LS_SetLicenseContent
	 * 
	 * @param content
	 *            license content string
	 */
	public final static native void set_license_content(StringBuilder content);

	/**
	 * Registers the Java exception hook process-wide. It takes no solver handle, so it applies to
	 * all solvers.
	 */
	public final static native void set_exception_callback(long hookPtr, long hookRef);
}
