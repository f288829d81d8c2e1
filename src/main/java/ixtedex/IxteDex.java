package ixtedex;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.jar.Attributes;
import java.util.jar.Manifest;

/**
 * This class contains IxteDex
 * 
 */
public class IxteDex 
{

	/**
	 * Bookkeeping for one registered callback. It pairs the user object and its type with the
	 * native hook reference that was passed to add_callback. removeCallback needs that reference
	 * to unregister exactly this registration.
	 */
	private class LSCallbackInfos
	{
		LSCallback callback;
		LSCallbackType type;
		long hook;
		
		public LSCallbackInfos(LSCallback callback, LSCallbackType type, long hook)
		{
			this.callback = callback;
			this.type = type;
			this.hook = hook;
		}
	}
	
	/**
	 * Each thread that enters nativeFunctionHook gets its own LSNativeContext. Concurrent native
	 * function calls therefore never overwrite each other's buffer field.
	 */
	final ThreadLocal<LSNativeContext> threadContext = new ThreadLocal<LSNativeContext>();
	final List<LSCallbackInfos> callbacks = new ArrayList<LSCallbackInfos>(); // Keep references to added LSCallbacks to avoid their deletion by the GC
	final List<Long> hooks = new ArrayList<Long>(); // Native hook references created for this solver, released in delete()
	/**
	 * Native handle of the solver; zero means deleted or never created. It is volatile so that a
	 * delete() on one thread is seen by checkEnv() on others.
	 */
	volatile long bsolver = 0;
	
	/**
	 * Guard called first by every public operation. It turns use after delete() into an
	 * LSException instead of passing a zero handle to native code.
	 */
	void checkEnv()
	{
	    if (bsolver == 0)
	    {
            throw new LSException(LSErrorCode.Api, "IxteDex", 0, "checkEnv", "Cannot call this method on a deleted environment");
	    }
	}
	
    // Create exception hook at the beginning
    private static long exceptionHookPtr;
    /**
     * Set once per class load and never released. The hook stays registered for as long as the
     * class lives.
     */
    private static long exceptionHookRef;
	
    /**
     * Runs before any instance exists, so native errors are reported as Java exceptions from the
     * very first native call. Touching IxteDexJNI here also triggers its static block, which
     * loads the native library.
     */
    static 
    {
		exceptionHookPtr = IxteDexJNI.get_java_exception_hook_ptr();
		exceptionHookRef = IxteDexJNI.create_java_exception_hook();
		IxteDexJNI.set_exception_callback(exceptionHookPtr, exceptionHookRef);
    }
    
	/**
	 * Constructor of the IxteDex class
	 */
	public IxteDex()
	{
	    // The version check runs before the native solver is created. A mismatch therefore throws
	    // without leaving a native solver behind.
	    checkVersion();
		bsolver = IxteDexJNI.create_solver();
	}
	
	/**
	 * Compares the jar's manifest version with the native library's "major.minor". For example,
	 * major 9 and minor 5 give "9.5". The check is skipped silently when there is no manifest, the
	 * manifest cannot be read, the title is not "ixtedex", or the version entry is missing.
	 * Only an actual mismatch throws.
	 */
	private void checkVersion() 
	{
	    // getResourceAsStream returns the first manifest the class loader finds. That may belong
	    // to another jar, which the title test below catches.
	    InputStream inputStream = this.getClass().getClassLoader().getResourceAsStream("META-INF/MANIFEST.MF");
	    if (inputStream == null)
	    {
	        return; // The check of the version works only with the jar file, not with a raw .class file
	    }
	    
	    Manifest manifest;
	    try (InputStream stream = inputStream)
	    {
	        manifest = new Manifest(stream);
	    }
	    catch (IOException e)
	    {
	        return;
	    }
        Attributes attributes = manifest.getMainAttributes();
        
        String manifestTitle = attributes.getValue(Attributes.Name.SPECIFICATION_TITLE);
        String manifestVersion = attributes.getValue(Attributes.Name.SPECIFICATION_VERSION);
        
        int version = LSVersion.getMajorVersionNumber();
        int subversion = LSVersion.getMinorVersionNumber();
        
        String nativeVersion = version + "." + subversion;
        
        // A constant-first equals also covers a null title.
        if (!"ixtedex".equals(manifestTitle))
        {
            return; // There may be other jar files using manifests without the SPECIFICATION_TITLE entry
        }
        if (manifestVersion == null || nativeVersion == null)
        {
            return;
        }
        if (!manifestVersion.equals(nativeVersion))
        {
            throw new LSException(LSErrorCode.Api, "IxteDex.java", -1, "checkVersion", 
                    "Version of the JAR file and version of the native library (localsolvernativejava) are not identical. "
                    + "JAR file version : " + manifestVersion + ", Native library version : " + nativeVersion +
                    ". Check your class path and your library path to correct this problem.");
        }
	}
	
	/**
	 * Safety net for solvers that are never deleted explicitly. delete() is idempotent, so an
	 * explicit delete followed by finalization is harmless.
	 */
	@Override
	protected void finalize() throws Throwable
	{
		delete();
		super.finalize();
	}
	
	/**
	 * Cleans IxteDex structure
	 */
	public synchronized void delete()
	{
		if (bsolver == 0)
		{
		    return;
		}
		// The solver is freed before the hooks it may still reference. The handle is zeroed last,
		// so later calls fail in checkEnv.
		IxteDexJNI.delete_solver(bsolver);
		for (Long hook : hooks)
		{
		    IxteDexJNI.delete_java_hook(hook);
		}
		hooks.clear();
        bsolver = 0;
	}

	/**
	 * Get the current state of the solver.
	 * 
	 * @return The current state of the solver
	 */
	public LSState getState()
	{
        checkEnv();
		// The native state index is used directly as the LSState ordinal. The enum order must
		// therefore match the native numbering.
		return LSState.values()[IxteDexJNI.get_state(this.bsolver)];
	}

	/**
	 * Get the model of the solver.
	 * This method allows you to create the expressions of your model.
	 * This method throws an exception if called after the solver has been deleted.
	 * 
	 * @return The model to define
	 * 
	 * @see LSModel
	 */
	public LSModel getModel() 
	{
		checkEnv();
		return new LSModel(this);
	}

	/**
     * Get the parameters of the solver.
     * This method allows you to set any advanced parameter of the solver.
     * This method throws an exception if called after the solver has been deleted.
     * 
     * @return The parameters of the solver
     * 
     * @see LSParam
     */
    public LSParam getParam() 
    {
        checkEnv();
        return new LSParam(this);
    }
	
	/**
	 * Solves the problem modeled in LSModel.
	 * This is the main method of the library. It runs the solver and waits for complete optimization.
	 */
	public void solve()
	{
		checkEnv();
		IxteDexJNI.solve(this.bsolver);
	}

	/**
	 * Computes an inconsistency of the optimization model.
	 * 
	 * It identifies a subset of constraints that are not satisfiable simultaneously by any solution.
	 * 
	 * @return The inconsistency analysis
	 * 
	 * @see LSSolution#getStatus()
	 * @see LSModel
	 */
	public LSInconsistency computeInconsistency()
	{
	    checkEnv();
		IxteDexJNI.compute_inconsistency(this.bsolver);
		// The analysis is stored inside the native solver. LSInconsistency reads it through the
		// model rather than holding it itself.
		return new LSInconsistency(this.getModel());
	}
	
	/**
	 * Stop and interrupt the last call to solve.
	 * 
	 * This method sends a stop signal to IxteDex in order to stop the last call to solve. 
	 * After you call this method, you should wait for the end of the solve.
	 */
	public void stop()
	{
	    checkEnv();
		IxteDexJNI.stop(this.bsolver);
	}
	
	/**
	 * Create a new phase.
	 * 
	 * @return The phase with the configuration we established.
	 * @see LSPhase
	 * @see LSPhaseType
	 */
	public LSPhase createPhase() 
	{
	    checkEnv();
		return new LSPhase(this, IxteDexJNI.add_phase(this.bsolver));
	}
	
	/**
	 * Search for a specified index.
	 * 
	 * @param idx - the index in the tab of phases.
	 * @return The phase with the configuration we established.
	 * 
	 * @see LSPhase
	 * @see LSPhaseType
	 */
	public LSPhase getPhase(final int idx) 
	{
	    checkEnv();
        // No native check is made here, so an out-of-range index is only detected when the phase
        // is used.
        return new LSPhase(this, idx);
	}
	
    /**
     * Get the number of phases added to the solver.
     * 
     * @return The number of phases.
     * 
     * @see LSPhase
     * @see LSPhaseType
     */
    public int getNbPhases() 
    {
        checkEnv();
        return IxteDexJNI.nb_phases(this.bsolver);
    }
	
	/**
	 * Returns the current best solution.
	 * 
	 * @return The best current solution
	 * 
	 * @see LSSolution
	 */
	public LSSolution getSolution()
	{
	    checkEnv();
		return new LSSolution(this);
	}
	
	/**
	 * Returns statistics of the solver
	 * 
	 * @return Statistics about the last call to the solve method.
	 * 
	 * @see LSStatistics
	 */
	public LSStatistics getStatistics()
	{
	    checkEnv();
		// -1 selects the statistics of the whole solve rather than those of a single phase index.
		return new LSStatistics(this, -1);
	}

	/**
	 * Returns the environment in its current state as a string.
	 * 
	 * @return The current environment as a string
	 */
	public String toString()
	{
	    checkEnv();
	    StringBuilder s = new StringBuilder();
		IxteDexJNI.solver_to_string(this.bsolver, s);
		return s.toString();
	}

	/**
	 * Returns information about the solver.
	 * 
	 * @return The information string of the solver. 
	 */
	public String getInfo()
	{
	    checkEnv();
	    StringBuilder s = new StringBuilder();
		IxteDexJNI.solver_info(this.bsolver, s);
		return s.toString();
	}

	/**
	 * Saves environment into a folder.
	 * 
	 * @param folder The folder to which the results must be saved
	 */
	public void saveEnvironment(final String folder)
	{
	    checkEnv();
		IxteDexJNI.save_environment(this.bsolver, new StringBuilder(folder));
	}

	/**
	 * Loads environment from a folder.
	 * 
	 * This methods loads environment from a folder.
	 * 
	 * @param folder The folder from which the environment must be loaded
	 */
	public void loadEnvironment(final String folder)
	{
	    checkEnv();
		IxteDexJNI.load_environment(this.bsolver, new StringBuilder(folder));
	}

	/**
	 * Adds a callback to IxteDex.
	 * 
	 * @param type The type of callback to add
	 * @param callback The callback to add
	 */
	public void addCallback(LSCallbackType type, LSCallback callback)
	{
		checkEnv();
		
		long callbackHookPtr = IxteDexJNI.get_java_callback_hook_ptr();
		long callbackHookRef = IxteDexJNI.create_java_callback_hook(this, callback);
		IxteDexJNI.add_callback(this.bsolver, type.ordinal(), callbackHookPtr, callbackHookRef);
		// Keeping the callback here holds a Java reference to it for the solver's lifetime. The
		// hook is also recorded in hooks so that delete() releases it.
		callbacks.add(new LSCallbackInfos(callback, type, callbackHookRef));
		hooks.add(callbackHookRef);
	}

	/**
	 * Removes one or several callbacks from IxteDex.
	 *
	 * @param type The type of callback to remove
	 * @param callback The callback to remove
	 * @return True if at least one callback has been removed
	 */
	public boolean removeCallback(LSCallbackType type, LSCallback callback) 
	{
		checkEnv();
		
		int nbRemoves = 0;
		long callbackHookPtr = IxteDexJNI.get_java_callback_hook_ptr();
		Iterator<LSCallbackInfos> iter = callbacks.iterator();
		while(iter.hasNext())
		{
			LSCallbackInfos infos = iter.next();
			if (infos.callback == callback && infos.type == type)
			{
				iter.remove();
				// Unregisters with the stored hook reference so the right native registration is
				// removed. The hook itself stays in hooks and is freed only in delete().
				IxteDexJNI.remove_callback_2(this.bsolver, type.ordinal(), callbackHookPtr, infos.hook);
				nbRemoves++;
			}
		}
		
		return nbRemoves > 0;
	}
	
	/**
	 * Computes a hash code for this object
	 */	
	public int hashCode() 
	{
		final int prime = 89;
		int result = 3;
		result = prime * result + (int) (this.bsolver ^ (this.bsolver >>> 32));
		return result;
	}

	public boolean equals(Object obj) 
	{
		if (obj == null)
		{
			return false;
		}
		if (!(obj instanceof IxteDex))
		{
			return false;		
		}
		IxteDex lsObj = (IxteDex) obj;
		if (lsObj.bsolver != this.bsolver) return false;
		return true;
	}
	
	/**
	 * Called from native code through the exception hook. err_type is used as an LSErrorCode
	 * ordinal, so the two orders must match.
	 */
	static void exceptionHook(int err_type, String err, String file, String fct, int line)
	{
		throw new LSException(LSErrorCode.values()[err_type], file, line, fct, err);
	}
	
	/**
	 * Entry point for native function evaluation. The per-thread context is reused, and only its
	 * buffer is replaced for each call.
	 */
	double nativeFunctionHook(long buffer, LSNativeFunction function)
	{
	    if (threadContext.get() == null)
	    {
	        threadContext.set(new LSNativeContext(this));
	    }
		LSNativeContext lsContext = threadContext.get();
		lsContext.buffer = buffer;
		return function.call(lsContext);
	}
	
	/**
	 * Called from native code. cbType is used as an LSCallbackType ordinal, matching
	 * type.ordinal() passed in addCallback.
	 */
	void callbackHook(int cbType, LSCallback callback)
	{
		callback.callback(this, LSCallbackType.values()[cbType]);
	}
}
