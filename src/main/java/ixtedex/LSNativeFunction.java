package ixtedex;

/** Interface of the functions written in Java and evaluated inside a model. */
public interface LSNativeFunction
{
	/** Computes the value of the function. */
	double call(LSNativeContext context);
}
