/*
 * Exercises the solver API end to end. Each test builds its own IxteDex, often through smallModel,
 * then solves under phase limits or callbacks. It checks values, statuses, statistics, callback
 * counts, inconsistency causes, save and load round trips, and the LSErrorCode of expected
 * failures.
 */
package ixtedex;

import static org.junit.Assert.*;

import org.junit.Test;

public class IxteDexTest
{
	/**
	 * Passes only if the action throws an LSException with the given code. The AssertionError from
	 * fail() is not an LSException, so it escapes the catch and fails the test.
	 */
	static void assertError(LSErrorCode code, Runnable action)
	{
		try
		{
			action.run();
			fail("no LSException");
		}
		catch (LSException e)
		{
			assertEquals(code, e.getErrorCode());
		}
	}

	@Test
	public void environmentAndErrorsFromTheStandIn()
	{
		IxteDex solver = new IxteDex();
		assertEquals(LSState.Modeling, solver.getState());
		// A fresh environment reports 0 expressions.
		assertTrue(solver.toString().contains("0 expressions"));
		assertTrue(solver.getInfo().contains("status"));
		try
		{
			// No expression has this name, so the lookup raises an Api error that carries the
			// native file, the function name and a positive line.
			solver.getModel().getExpression("missing");
			fail();
		}
		catch (LSException e)
		{
			assertEquals(LSErrorCode.Api, e.getErrorCode());
			assertEquals("stubs/nativesolver.c", e.getFileName());
			assertEquals("get_expression_with_name", e.getFunctionName());
			assertTrue(e.getLineNumber() > 0);
		}
		solver.delete();
		// After delete(), even getState() raises an Api error.
		assertError(LSErrorCode.Api, solver::getState);
	}

	/** x, y, z in 0..5 with x + y + z <= 7, maximizing 2x + 3y + z: the optimum is 19. */
	static LSExpression[] smallModel(IxteDex solver)
	{
		LSModel model = solver.getModel();
		LSExpression[] x = new LSExpression[3];
		for (int i = 0; i < 3; i++)
		{
			x[i] = model.createExpression(LSOperator.Int, model.createConstant(0L), model.createConstant(5L));
		}
		LSExpression two = model.createConstant(2L), three = model.createConstant(3L);
		// The array x is passed as varargs, so the sum covers all three decisions. The optimum
		// traces as y = 5 (value 15), then x = 2 (value 4) fills the remaining capacity of 2,
		// giving 19 with z = 0.
		model.addConstraint(model.createExpression(LSOperator.Leq, model.createExpression(LSOperator.Sum, x), model.createConstant(7L)));
		LSExpression value = model.createExpression(LSOperator.Sum, model.createExpression(LSOperator.Prod, two, x[0]),
				model.createExpression(LSOperator.Prod, three, x[1]), x[2]);
		model.addObjective(value, LSObjectiveDirection.Maximize);
		model.close();
		solver.getParam().setVerbosity(0);
		return new LSExpression[] { x[0], x[1], x[2], value };
	}

	@Test
	public void solveReachesTheOptimumBound()
	{
		IxteDex solver = new IxteDex();
		LSExpression[] x = smallModel(solver);
		// With a bound of 19 on objective 0, the phase ends as soon as 19 is reached, well before
		// the 100000-iteration limit.
		solver.getParam().setObjectiveBound(0, 19L);
		solver.createPhase().setIterationLimit(100000);
		solver.solve();
		assertEquals(19, x[3].getValue());
		assertTrue(x[0].getValue() + x[1].getValue() + x[2].getValue() <= 7);
		assertEquals(LSSolutionStatus.Optimal, solver.getSolution().getStatus());
		assertTrue(solver.getStatistics().getNbIterations() < 100000);
		assertEquals(LSState.Stopped, solver.getState());
	}

	@Test
	public void phasesHaveTheirStatisticsAndDisplaysGoToTheLogFile() throws Exception
	{
		IxteDex solver = new IxteDex();
		smallModel(solver);
		java.io.File log = java.io.File.createTempFile("ixtedex", ".log");
		solver.getParam().setLogFile(log.getPath());
		solver.getParam().setVerbosity(1);
		// Phases run in order, each to its own limit. The per-phase statistics give 300 and 200,
		// and the whole-solve statistics give their sum, 500. Verbosity 1 sends the displays to
		// the log file.
		solver.createPhase().setIterationLimit(300);
		solver.createPhase().setIterationLimit(200);
		solver.solve();
		assertEquals(300, solver.getPhase(0).getStatistics().getNbIterations());
		assertEquals(200, solver.getPhase(1).getStatistics().getNbIterations());
		assertEquals(500, solver.getStatistics().getNbIterations());
		assertTrue(new String(java.nio.file.Files.readAllBytes(log.toPath())).contains("500 iterations"));
		log.delete();
	}

	@Test
	public void solveOfAnInfeasibleModel()
	{
		IxteDex solver = new IxteDex();
		LSModel model = solver.getModel();
		LSExpression x = model.createExpression(LSOperator.Int, model.createConstant(0L), model.createConstant(3L));
		model.addConstraint(model.createExpression(LSOperator.Geq, x, model.createConstant(5L)));
		// Solving an open model raises an Api error. Once closed, it solves, but x in 0..3 can
		// never satisfy x >= 5, so the status is Infeasible.
		assertError(LSErrorCode.Api, solver::solve);
		model.close();
		solver.getParam().setVerbosity(0);
		solver.createPhase().setIterationLimit(100);
		solver.solve();
		assertEquals(LSSolutionStatus.Infeasible, solver.getSolution().getStatus());
	}

	@Test
	public void callbacksAreCalledAndStopTheSolve()
	{
		IxteDex solver = new IxteDex();
		smallModel(solver);
		solver.getParam().setIterationBetweenTicks(100);
		// counts is indexed by callback type ordinal. The third IterationTicks callback, at 3 ×
		// 100 iterations, stops the solve. This yields 300 iterations and one call each for
		// PhaseStarted, PhaseEnded and Displays, with none for TimeTicks.
		int[] counts = new int[5];
		LSCallback counter = (s, type) ->
		{
			assertEquals(LSState.Running, s.getState());
			if (++counts[type.ordinal()] == 3 && type == LSCallbackType.IterationTicks)
			{
				s.stop();
			}
		};
		for (LSCallbackType type : LSCallbackType.values())
		{
			solver.addCallback(type, counter);
		}
		solver.solve();
		assertEquals(300, solver.getStatistics().getNbIterations());
		assertArrayEquals(new int[] { 1, 1, 1, 0, 3 }, counts);
	}

	@Test
	public void removedCallbacksAndExceptionsInCallbacks()
	{
		IxteDex solver = new IxteDex();
		smallModel(solver);
		RuntimeException thrown = new RuntimeException();
		LSCallback throwing = (s, type) ->
		{
			throw thrown;
		};
		solver.addCallback(LSCallbackType.PhaseStarted, throwing);
		// The callback is added twice. Its exception leaves solve() as the same object. After one
		// removal, a second removal returns false, and the next solve runs without it.
		solver.addCallback(LSCallbackType.PhaseStarted, throwing);
		try
		{
			solver.solve();
			fail();
		}
		catch (RuntimeException e)
		{
			assertSame(thrown, e);
		}
		assertTrue(solver.removeCallback(LSCallbackType.PhaseStarted, throwing));
		assertFalse(solver.removeCallback(LSCallbackType.PhaseStarted, throwing));
		solver.createPhase().setIterationLimit(10);
		solver.solve();
	}

	@Test
	public void inconsistencyKeepsTheContradictingConstraints()
	{
		IxteDex solver = new IxteDex();
		LSModel model = solver.getModel();
		LSExpression x = model.createExpression(LSOperator.Int, model.createConstant(0L), model.createConstant(10L));
		// x lies in 0..10. Only x >= 7 and x <= 5 contradict each other, so they are the two
		// causes, in constraint order. Computing on an open model raises an Api error. The
		// computation leaves x at 4 and the status at Inconsistent. Reopening the model to remove
		// x <= 5 leaves no causes.
		LSExpression[] constraints = { model.createExpression(LSOperator.Geq, x, model.createConstant(2L)),
				model.createExpression(LSOperator.Geq, x, model.createConstant(7L)),
				model.createExpression(LSOperator.Leq, x, model.createConstant(5L)),
				model.createExpression(LSOperator.Leq, x, model.createConstant(9L)) };
		for (LSExpression constraint : constraints)
		{
			model.addConstraint(constraint);
		}
		assertError(LSErrorCode.Api, solver::computeInconsistency);
		model.close();
		x.setValue(4);
		LSInconsistency inconsistency = solver.computeInconsistency();
		assertEquals(2, inconsistency.getNbCauses());
		assertEquals(constraints[1], inconsistency.getCause(0));
		assertEquals(constraints[2], inconsistency.getCause(1));
		assertEquals(LSSolutionStatus.Inconsistent, solver.getSolution().getStatus());
		assertEquals(4, x.getValue());
		model.open();
		model.removeConstraint(constraints[2]);
		model.close();
		assertEquals(0, solver.computeInconsistency().getNbCauses());
	}

	@Test
	public void savedEnvironmentLoadsIntoAnother() throws Exception
	{
		// The model, parameters, phase 1 and decision values survive a save and load. The name "y"
		// locates x[1] in the loaded model. The list decision, made after x, y and z, is decision
		// 3. Re-solving both environments gives the same objective. Loading from a missing folder
		// raises a File error.
		IxteDex solver = new IxteDex(), loaded = new IxteDex();
		LSExpression[] x = smallModel(solver);
		x[1].setName("y");
		solver.getModel().open();
		LSExpression list = solver.getModel().createExpression(LSOperator.List, solver.getModel().createConstant(3L));
		solver.getModel().close();
		solver.getParam().setSeed(7);
		solver.createPhase().setIterationLimit(50);
		LSPhase phase = solver.createPhase();
		phase.setTimeLimit(3);
		phase.setIterationLimit(20);
		solver.solve();
		String folder = java.nio.file.Files.createTempDirectory("ixtedex").toString();
		solver.saveEnvironment(folder);
		loaded.loadEnvironment(folder);
		LSModel model = loaded.getModel();
		assertEquals(solver.getModel().toString(), model.toString());
		assertEquals(solver.getParam().toString(), loaded.getParam().toString());
		assertEquals(solver.getPhase(1).toString(), loaded.getPhase(1).toString());
		assertEquals(x[1].getValue(), model.getExpression("y").getValue());
		assertEquals(list.getCollectionValue().toString(), model.getDecision(3).getCollectionValue().toString());
		solver.solve();
		loaded.solve();
		assertEquals(x[3].getValue(), model.getObjective(0).getValue());
		assertError(LSErrorCode.File, () -> loaded.loadEnvironment(folder + "/missing"));
	}
}
