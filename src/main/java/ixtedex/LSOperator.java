package ixtedex;

/** Operators of the expressions of a model. The order of the values is the native numbering. */
public enum LSOperator
{
	/**
	 * createExpression sends the ordinal and getOperator indexes values() with the native number,
	 * so never reorder these values.
	 */
	Bool, Float, Const, Sum, Sub, Prod, Max, Min, Eq, Neq, Geq, Leq, Gt, Lt, If,
	Not, And, Or, Xor, Abs, Div, Mod, Array, At, Int, List, Count, NativeFunction, Call
}
