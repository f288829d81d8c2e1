package ixtedex;

/** Interface of the callbacks called by the solver during a solve. */
public interface LSCallback
{
	/** Called by the solver when an event of the type of this callback occurs. */
	void callback(IxteDex solver, LSCallbackType type);
}
